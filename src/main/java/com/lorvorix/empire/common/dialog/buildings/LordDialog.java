/*
 * Shows a two-tab lord dialog: the first tab shows the lord's profile from the server, and the
 * second tab lists the player's occupied wild tiles with their troops, output rate and mining
 * controls. Server replies come back through two Handler-backed logic objects. CityHallLogic fills
 * the profile and the wild list. MapLogic's wild-callback and dig replies both trigger a fresh
 * wild-list request, which then comes back through CityHallLogic. The wild response stores
 * mWildArray and mLastUpdateWildTime, which the adapter and tryUpdateInfo read. Every countdown
 * timer is kept in mCachedTickerList or mDiggingTimer, so onDismiss can cancel them and detach
 * both handlers.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.tools.PrestigeDialog;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;
import com.lorvorix.empire.logic.CityHallLogic;
import com.lorvorix.empire.logic.MapLogic;

import java.util.ArrayList;
import java.util.Map;

public class LordDialog extends AbsTabDialog {

	private String strLordLv = "";
	private ListView mWildListView;
	private WildListAdapter mWildAdapter;
	/**
	 * The N_GET_ALL_WILD branch replaces mWildArray on every reply. The adapter is built and
	 * attached on the first non-empty reply; after that it is only notified. Both the empty and
	 * non-empty paths end in tryUpdateInfo, which switches between the list and the status text.
	 */
	private CityHallLogic mCityInfoLogic = new CityHallLogic(new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == NotificationConst.N_GET_ALL_WILD) {

				ISFSObject result = (ISFSObject) msg.obj;
				mWildArray = (SFSArray) result.getSFSArray("list");
				// Stamped on every reply, even an empty one. It is the reference point for mining
				// countdowns: the adapter subtracts the time elapsed since this moment from the
				// server's remaining seconds.
				mLastUpdateWildTime = System.currentTimeMillis();
				if (mWildArray != null && mWildArray.size() != 0) {

					// mWildListView must already exist here; getOccupyWildListView creates it when
					// addTab builds the tabs.
					if (mWildAdapter == null) {
						mWildAdapter = new WildListAdapter();
						mWildListView.setAdapter(mWildAdapter);
					} else
						mWildAdapter.notifyDataSetChanged();

					tryUpdateInfo();

				} else {
					// no wild data
					if (mWildAdapter != null) {
						// getCount reads mWildArray, which may now be null or empty, so notifying
						// makes the old rows disappear.
						mWildAdapter.notifyDataSetChanged();
					}

					setEmptyContent(mContext
							.getString(R.string.wilderness_empty));
					tryUpdateInfo();
				}

			} else if (msg.what == NotificationConst.N_GET_CITY_INFO) {
				// Writes into kingInfoView, which getKingDetailView inflated during addTab. For
				// title "Baron" and level 5 the title field reads "Baron (5)". The wild and
				// fortress fields show current/maximum, e.g. cur_oasis 2 and oasis 4 give "2/4".
				ISFSObject result = (ISFSObject) msg.obj;
				TextView prestigelabel = (TextView) kingInfoView
						.findViewById(R.id.cityhall_prestige_label);
				prestigelabel.setText(mContext.getString(R.string.prestige)
						+ ":");
				TextView levelLabel = (TextView) kingInfoView
						.findViewById(R.id.cityhall_level_label);
				levelLabel.setText(mContext.getString(R.string.alliance_level)
						+ ":");
				TextView heronumberLabel = (TextView) kingInfoView
						.findViewById(R.id.cityhall_heronumber_label);
				heronumberLabel.setText(mContext
						.getString(R.string.hero_number) + ":");
				TextView nickname = (TextView) kingInfoView
						.findViewById(R.id.nickname);
				TextView prestige = (TextView) kingInfoView
						.findViewById(R.id.prestige);
				TextView title = (TextView) kingInfoView
						.findViewById(R.id.title);
				TextView heroNumber = (TextView) kingInfoView
						.findViewById(R.id.hero_number);

				TextView oasisNumber = (TextView) kingInfoView
						.findViewById(R.id.oasis_number);

				TextView oasiaLabel = (TextView) kingInfoView
						.findViewById(R.id.cityhall_oasis_label);

				TextView fortNumber = (TextView) kingInfoView
						.findViewById(R.id.fort_number);
				TextView fortLabel = (TextView) kingInfoView
						.findViewById(R.id.cityhall_fort_label);

				nickname.setText(AppData.getInstance().getCityInfo()
						.getNickName());
				prestige.setText(String.valueOf(result.getInt("prestige")));
				title.setText("" + result.getUtfString("title") + " ("
						+ result.getInt("level") + ")");
				heroNumber.setText(String.valueOf(result.getInt("hnum")));
				// Kept so the window title can append it, e.g. "<tab title> Lv5".
				strLordLv = String.valueOf(result.getInt("level"));

				oasiaLabel.setText(mContext.getString(R.string.map_wild) + ":");
				oasisNumber.setText(result.getInt("cur_oasis") + "/"
						+ result.getInt("oasis"));

				fortLabel.setText(mContext.getString(R.string.map_stronghold)
						+ ":");
				fortNumber.setText(result.getInt("cur_fort") + "/"
						+ result.getInt("fort"));

				// Copies the server's level into the shared city info, so other readers of AppData
				// see the same level this dialog shows.
				AppData.getInstance().getCityInfo()
						.setLevel(result.getInt("level"));
				getTitleView().setText(
						getTitle() + " Lv" + strLordLv );
			}
		};
	});
	private View kingInfoView;
	private TextView noWildInfo;
	private View mRewardFooter;

	/**
	 * Requests the profile, then sets the footer by the AB flag. Exactly "level_up_show_panel_A"
	 * hides the footer; any other value shows it. Calling equals on the literal means a null flag
	 * simply shows the footer.
	 */
	private void doGetLordInfo() {
		mCityInfoLogic.csGetCityInfo();
		if (mRewardFooter != null) {
			boolean isABTest_Upgrade_Reward = "level_up_show_panel_A"
					.equals(AppData.getInstance().getCityInfo().getAbtestFlag());
			if (isABTest_Upgrade_Reward) {
				mRewardFooter.setVisibility(View.GONE);
			} else {
				mRewardFooter.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * With wild tiles, a positive next-mine cooldown starts a ticking label in noWildInfo;
	 * otherwise that label is hidden. Without tiles, the label shows alert_no_wild and the list is
	 * hidden.
	 */
	private void tryUpdateInfo() {
		boolean hasWild = mWildArray != null && mWildArray.size() > 0;
		if (hasWild) {
			if (AppData.getInstance().getCityInfo().getDig_next_mine_cd() > 0) {
				startCountDown_Dig(noWildInfo, AppData.getInstance()
						.getCityInfo().getDig_next_mine_cd());
			} else {
				noWildInfo.setVisibility(View.GONE);
			}
		} else {
			// Cancelled first so a running cooldown tick cannot overwrite the no-wild text a
			// second later.
			if (mDiggingTimer != null) {
				mDiggingTimer.cancel();
			}
			noWildInfo.setVisibility(View.VISIBLE);
			noWildInfo.setText(R.string.alert_no_wild);
		}
		mWildListView.setVisibility(hasWild ? View.VISIBLE : View.GONE);
	}

	private SFSArray mWildArray;

	private long mLastUpdateWildTime;
	/**
	 * The N_CALLBACK_WILD and N_GET_DIG_INFO replies both reload the whole wild list rather than
	 * patching one row. Any other message code is only logged.
	 */
	private MapLogic mMapLogic = new MapLogic(new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == NotificationConst.N_CALLBACK_WILD) {
				mCityInfoLogic.csGetAllWild();
			} else if (msg.what == NotificationConst.N_GET_DIG_INFO) {
				mCityInfoLogic.csGetAllWild();
			} else {
				Log.w("CityHallDialog", "unhandled message in CityHallDialog Handler with "
						+ "MapLogic" + ", msg.what=" + msg.what);
			}
		};
	});

	public LordDialog(Context context) {
		super(context);
	}

	public LordDialog(Context context, int tab_index) {
		super(context, tab_index);
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.cityhall_tab_king_title);
	}

	@Override
	protected void addTab(GoeTabHost host) {

		// The insertion order fixes the tab indexes that onTabChanged tests: 0 is the lord profile
		// and 1 is the wild list. Building both contents here guarantees kingInfoView, noWildInfo
		// and mWildListView exist before any server reply arrives.
		host.addTabSpec(newTabSpec("tag1")
				.setTitle(mContext.getString(R.string.cityhall_tab_king_title))
				.setContent(getKingDetailView()));

		host.addTabSpec(newTabSpec("tag2")
				.setTitle(mContext.getString(R.string.map_wild))
				.setContent(getOccupyWildListView()));
	}

	/**
	 * Clears the header background and sets a short description; tapping the header pops the same
	 * text anchored to the header inside dialogLayoutRoot.
	 */
	protected void getKingHeaderView(View view) {
		final View discriptionHeader = view.findViewById(R.id.top_layout);
		discriptionHeader.setBackgroundDrawable(null);
		TextView discription = (TextView) discriptionHeader
				.findViewById(R.id.discription);
		discription.setText(getDiscription());
		discriptionHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showBuildingPopTextInfo(discriptionHeader,
						dialogLayoutRoot, getDiscription());
			}
		});
	}

	private int getDiscription() {
		return R.string.cityhall_tab_king_detail;
	}

	private View getKingDetailView() {
		kingInfoView = LayoutInflater.from(mContext).inflate(
				R.layout.cityhall_king_info, null);
		getKingHeaderView(kingInfoView);
		return kingInfoView;
	}

	/**
	 * Upgrading is never offered from this dialog, though the max level and item table below still
	 * come from city hall data.
	 */
	@Override
	protected boolean canBuildingUpgrade() {

		return false;
	}

	@Override
	protected int getBuildingUpgradeId() {
		return 0;
	}

	@Override
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getCityHall_MaxLv();
	}

	@Override
	protected Map<Integer, ItemData> getBuildingUpgradeItemData() {
		return AppData.getInstance().getItemList().getCityhalls();
	}

	/**
	 * Stacks the status text above the list in one vertical layout; tryUpdateInfo decides which of
	 * the two is visible.
	 */
	private View getOccupyWildListView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		noWildInfo = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.no_wild_info, null);

		ll.addView(noWildInfo);

		mWildListView = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_list_content, null);
		ll.addView(mWildListView);

		return ll;
	}

	/**
	 * Each switch re-requests its data, so a tab is refreshed every time it is shown. Tab 0 shows
	 * the footer, and the reward footer follows isHideRewardFooter; tab 1 hides both footers.
	 */
	@Override
	protected void onTabChanged(int tab) {
		super.onTabChanged(tab);
		if (tab == 0) {
			mCityInfoLogic.csGetCityInfo();
			showFooterLayout();
			if (mRewardFooter != null) {
				if (isHideRewardFooter()) {
					mRewardFooter.setVisibility(View.GONE);
				} else {
					mRewardFooter.setVisibility(View.VISIBLE);
				}
			}
		} else if (tab == 1) {
			mCityInfoLogic.csGetAllWild();
			hiddenFooterLayout();
			if (mRewardFooter != null) {
				mRewardFooter.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected View getFooterView() {
		// Stored in mRewardFooter so doGetLordInfo and onTabChanged can toggle it later.
		mRewardFooter = LayoutInflater.from(mContext).inflate(
				R.layout.cityhall_reward_footer, null);
		// The reward button opens PrestigeDialog; its listener is attached only in this branch.
		if (!isHideRewardFooter()) {
			mRewardFooter.setVisibility(View.VISIBLE);
			mRewardFooter.findViewById(R.id.reward).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PrestigeDialog dialog = new PrestigeDialog(mContext);
							dialog.show();
						}
					});
		}else{
			mRewardFooter.setVisibility(View.GONE);
		}
		return mRewardFooter;
	}

	/**
	 * The reward footer is hidden whenever the unlock-by-general-level switch is open.
	 */
	private boolean isHideRewardFooter() {
		return AppData.getInstance().getSwitchData().isOpenUnlockByGeneralLv();
	}
	
	/**
	 * Maps a level to a band: 1–3 gives "01", 4–6 gives "02", and 7 or more gives "03".
	 */
	private String getImageId(int level) {
		return level < 4 ? "01" : level < 7 ? "02" : "03";
	}

	/**
	 * Rows read mWildArray directly, so every change to it must be followed by
	 * notifyDataSetChanged; getCount returns 0 while it is null.
	 */
	private class WildListAdapter extends BaseAdapter {

		public int getCount() {
			return mWildArray == null ? 0 : mWildArray.size();
		}

		public ISFSObject getItem(int position) {
			return mWildArray.getSFSObject(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every visibility, listener and timer below is reset on each bind
		 * rather than assumed fresh.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.wild_occupy_list_item, parent, false);
			} else {
				v = convertView;
			}
			TextView location = (TextView) v.findViewById(R.id.location);
			TextView level = (TextView) v.findViewById(R.id.level);
			TextView rate = (TextView) v.findViewById(R.id.rate);
			TextView troop1_count = (TextView) v.findViewById(R.id.troop1_count);
			TextView troop2_count = (TextView) v.findViewById(R.id.troop2_count);
			TextView troop3_count = (TextView) v.findViewById(R.id.troop3_count);
			TextView troop4_count = (TextView) v.findViewById(R.id.troop4_count);
			Button giveUpBtn = (Button) v.findViewById(R.id.giveup);
			Button callbackBtn = (Button) v.findViewById(R.id.callback);

			ImageView iconImg = (ImageView) v.findViewById(R.id.icon_type_img);
			ImageView typeImage = (ImageView)v.findViewById(R.id.res_type);
			int mapType = getItem(position).getInt("type");
			int lv = getItem(position).getInt("level");

			iconImg.setImageResource(CommonUtil.getMapTileDrawable(mapType, lv));
			typeImage.setBackgroundResource(CommonUtil.getResType(mapType));

			// tile id from coordinates, 600 tiles per map row
			final int mapId = 600 * getItem(position).getInt("y") + getItem(position).getInt("x") + 1;

			final int xx = getItem(position).getInt("x");
			final int yy = getItem(position).getInt("y");
			location.setText(CommonUtil.getHtmlPiont(xx, yy));
			// Closes this dialog before moving the map scene to the tile's coordinates.
			location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					GameScene.getInstance().goMapScene(xx, yy);
				}
			});
			level.setText("Lv" + lv);
			// Type 3 takes its hourly rate from the fort table; every other type uses the oases
			// table. Both tables are keyed by the tile level.
			if (mapType == 3) {
				rate.setText(String.valueOf(AppData.getInstance().getItemList()
						.getFort().get(lv)) + "/h");
			} else {
				rate.setText(String.valueOf(AppData.getInstance().getItemList()
						.getOases().get(lv)) + "/h");
			}

			troop1_count.setText(String
					.valueOf(getItem(position).getInt("infantry")));
			troop2_count.setText(String.valueOf(getItem(position).getInt(
					"cavalry")));
			troop3_count.setText(String
					.valueOf(getItem(position).getInt("archer")));
			troop4_count.setText(String.valueOf(getItem(position).getInt(
					"catapult")));

			// The callback button appears only when at least one of h1–h4 is non-zero.
			if (getItem(position).getInt("h1") == 0
					&& getItem(position).getInt("h2") == 0
					&& getItem(position).getInt("h3") == 0
					&& getItem(position).getInt("h4") == 0) {
				callbackBtn.setVisibility(View.GONE);
			} else {
				callbackBtn.setVisibility(View.VISIBLE);
			}

			// After confirmation, give-up sends csCallbackWild and callback sends csCallbackOases,
			// both with this row's mapId.
			giveUpBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					DialogUtil.showConfrimAlert(R.string.confirm_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mMapLogic.csCallbackWild(mapId);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			});
			callbackBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					DialogUtil.showConfrimAlert(R.string.confirm_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mMapLogic.csCallbackOases(mapId);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			});

			final TextView dig_countdown_time = (TextView) v.findViewById(R.id.dig_countdown_time);
			final ImageView icon_dig_img = (ImageView) v.findViewById(R.id.icon_dig_img);
			icon_dig_img.setVisibility(View.INVISIBLE);
			dig_countdown_time.setVisibility(View.INVISIBLE);
			// A recycled row may still carry the previous binding's timer in its tag. Cancelling
			// it and dropping it from the cache stops it from writing into this row's countdown
			// text.
			if (dig_countdown_time.getTag() instanceof CountDownTimer) {
				CountDownTimer ticker = (CountDownTimer) dig_countdown_time
						.getTag();
				ticker.cancel();
				dig_countdown_time.setTag(null);
				mCachedTickerList.remove(ticker);
			}

			final Button dig_op_btn = (Button) v.findViewById(R.id.dig_op_btn);
			// Dig controls need both the server switch and the general-level unlock check; if
			// either fails, the button is made invisible.
			boolean isOpenDig = AppData.getInstance().getSwitchData().isOpen_wildness_mine();
			if(!UnlockManager.isUnlockByGeneralLv(18, 4, false)){
				isOpenDig = false;
			}
			if (isOpenDig && getItem(position).containsKey("mine_info")) {
				SFSObject mineInfo = (SFSObject) getItem(position).getSFSObject("mine_info");
				int mine_total = mineInfo.getInt("mine_total");
				final int mine_status = mineInfo.getInt("mine_status");
				final boolean has_troop = mineInfo
						.getBool("has_troop");
				// mine_process is optional; when absent, the whole mine_total counts as remaining.
				int mine_process = 0;
				if(mineInfo.containsKey("mine_process")){
					mine_process = mineInfo.getInt("mine_process");
				}
				// Status 0 shows an enabled dig button. Status 1 shows a disabled collect button
				// with a running countdown. Status 2 shows an enabled collect button with the
				// finished icon.
				switch (mine_status) {
				case 0:
					dig_op_btn.setVisibility(View.VISIBLE);
					dig_op_btn.setText(R.string.map_dig_label);
					dig_op_btn.setEnabled(true);
					break;
				case 1:
					dig_op_btn.setVisibility(View.VISIBLE);
					dig_op_btn
							.setText(R.string.map_collect_dig_money_label);
					dig_op_btn.setEnabled(false);

					icon_dig_img.setVisibility(View.VISIBLE);
					icon_dig_img.setImageResource(R.drawable.icon_digging);

					dig_countdown_time.setVisibility(View.VISIBLE);
					// Server seconds minus local elapsed time. Example: mine_total 3600,
					// mine_process 600 and 5 s since the reply give 3000*1000-5000 = 2,995,000 ms.
					// A non-positive value makes CountDownTimer call onFinish as soon as it
					// starts.
					long remindTime = (mine_total - mine_process) * 1000L - (System.currentTimeMillis() - mLastUpdateWildTime);
					CountDownTimer ticker = new CountDownTimer(remindTime,
							1000L) {
						public void onTick(long millisUntilFinished) {
							dig_countdown_time
									.setText(DateUtil
											.changeMillisToTime(millisUntilFinished));
						}

						// Enables collecting and unregisters itself from both the cache and the
						// tag, so later rebinds and onDismiss do not touch it again.
						public void onFinish() {
							dig_op_btn.setEnabled(true);
							mCachedTickerList.remove(this);
							dig_countdown_time.setTag(null);
							dig_countdown_time.setText("00:00:00");
							icon_dig_img.setImageResource(R.drawable.icon_dig_over);
						}
					};
					// The tag ties the timer to the row view for recycling; the list lets
					// onDismiss reach timers whose rows have scrolled away.
					dig_countdown_time.setTag(ticker);
					mCachedTickerList.add(ticker);
					ticker.start();

					break;
				case 2:
					icon_dig_img.setImageResource(R.drawable.icon_dig_over);
					icon_dig_img.setVisibility(View.VISIBLE);
					dig_op_btn.setVisibility(View.VISIBLE);
					dig_op_btn
							.setText(R.string.map_collect_dig_money_label);
					dig_op_btn.setEnabled(true);

					break;
				}

				// The unlock check is repeated at click time with its third argument true. Status
				// 0 must first pass canDig with has_troop before csDig(0, mapId) is sent; statuses
				// 1 and 2 send csDig(3, mapId).
				dig_op_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(UnlockManager.isUnlockByGeneralLv(18, 0, true)){
							if (mine_status == 0) {
								// 点击挖矿
								if(mMapLogic.canDig(has_troop)){
									mMapLogic.csDig(0,
											mapId);
								}
							} else {
								// 点击采集
								mMapLogic.csDig(3, mapId);
							}
						}
						
					}
				});
			} else {
				dig_op_btn.setVisibility(View.INVISIBLE);
			}

			return v;
		}

	}

	/**
	 * Holds every row countdown that is still running, so onDismiss can cancel them all.
	 */
	private ArrayList<CountDownTimer> mCachedTickerList = new ArrayList<CountDownTimer>();
	private CountDownTimer mDiggingTimer;

	/**
	 * Only one cooldown timer exists at a time; starting a new one cancels the old one, so they
	 * never alternate writes to the same label. onFinish changes nothing, so the final tick's text
	 * stays.
	 */
	private void startCountDown_Dig(final TextView timeTickText, long timeInFuture) {
		if (mDiggingTimer != null) {
			mDiggingTimer.cancel();
		}
		mDiggingTimer = new CountDownTimer(timeInFuture, 1000L) {
			public void onTick(long millisUntilFinished) {
				String tips = CommonUtil
						.getStringName(R.string.map_dig_next_mine_cd_label);
				timeTickText.setText(tips
						+ DateUtil.changeMillisToTime(millisUntilFinished));
			}

			public void onFinish() {
			}
		};
		mDiggingTimer.start();
	}

	/**
	 * Removing the handlers' events first keeps late server replies from touching views after the
	 * dialog is gone; then the cooldown timer and all row timers are stopped.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		mCityInfoLogic.removeEvent();
		mMapLogic.removeEvent();
		if (mDiggingTimer != null) {
			mDiggingTimer.cancel();
		}
		for (CountDownTimer ticker : mCachedTickerList) {
			ticker.cancel();
		}
	}

	@Override
	protected void onDataChanged() {
		super.onDataChanged();
	}

	
	/**
	 * Runs the base upgrade handling first. Outside forced newbie mode, it then triggers newbie
	 * step 6005 pointed at the close button's position.
	 */
	@Override
	protected void onUpgradeBtnClicked() {
		super.onUpgradeBtnClicked();
		if (!CommonUtil.isForceNewBie()) {
			Newbie.getInstance().triggerNewbie(6005, FormulaUtil.getPositionForView(getCloseBtn()), getCloseBtn(), null);
		}
	}

	/**
	 * Uses the same unlock switch that hides the reward footer to choose the building description
	 * key.
	 */
	@Override
	protected String getBuildingDesp() {
		return AppData.getInstance().getSwitchData().isOpenUnlockByGeneralLv() ?
				"lord_open_unlock" : "lord";
	}

}
