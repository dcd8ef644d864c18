/*
 * Runs a three-tab dialog for a timed ranking event: a paged ranking list, a points-for-rewards
 * table, and a list of daily targets. Each tab switch sends a request through KingOfWorldLogic.
 * Replies come back as Messages to MyHandler, which fills the list adapters or rebuilds the reward
 * table. The rank reply also carries the event schedule, which drives refreshTimer and
 * MyCountdownTimer. Both of these write mStatus, which then controls the reward button and whether
 * reward cells are grayed or clickable. refreshTimer needs countdownView and mRankRewardBtn, which
 * are set in setMainArea and getTabRankInfo.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.dialog.arena.ArenaDialog;
import com.lorvorix.empire.common.dialog.buildings.PVETowerDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.AlwaysMarqueeTextView;
import com.lorvorix.empire.common.view.LotteryView;
import com.lorvorix.empire.common.view.XNumberImageView;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.core.manager.SceneManager;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.GemRankRewardDataHelper;
import com.lorvorix.empire.logic.KingOfWorldLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single click listener for many views: headers, reward cells, item icons and daily
 * rows. onClick tells them apart by view id, and then by the type of the view's tag.
 */
public class KingOfWorldDialog extends AbsTabDialog implements View.OnClickListener {

	/**
	 * Status values: outside the event windows, in the play window before endTime (A), or in the
	 * reward window between endTime and rewardEndTime (B).
	 */
	private static final int STATUS_OUT_ACTIVITY = 102;
	private static final int STATUS_IN_ACTIVITY_A = 103;
	private static final int STATUS_IN_ACTIVITY_B = 104;

	/**
	 * Matched against the "name" field of each daily config entry. The name selects that row's
	 * icon, its text, and the screen opened when the row is clicked.
	 */
	private static final String TARGET_TOWER_WIN = "tower_attack_win";
	private static final String TARGET_TOWER_START = "tower_start";
	private static final String TARGET_PVP_ATTACK = "pvp_attack";
	private static final String TARGET_OCCUPY_WILD = "pve_oases_occupied";
	private static final String TARGET_LOTTERY_LOW = "lottery_low";
	private static final String TARGET_LOTTERY_ADVANCED = "lottery_advanced";
	private static final String TARGET_GEM_QUEST = "gem_quest";
	private static final String TARGET_BUILDING_UPGRADE = "village_upgrade";
	private static final String TARGET_ARENA_ATTACK = "arena_attack";

	private ListView mRankListView;

	private TableLayout mRewardTable;

	/**
	 * Holds ranked rows gathered across pages. It may end with a "more" placeholder row and with
	 * the player's own row, and both are removed and re-added on each reply.
	 */
	private List<ISFSObject> mRankList;

	private List<ISFSObject> mDailyList;

	private TextView tvPoints;

	/**
	 * The next page to request. It is reset to 1 whenever the rank tab is shown and goes up by one
	 * each time a reply says more pages exist.
	 */
	private int mPage;

	/**
	 * The player's own row from the last reply. It is removed before the next page is merged so
	 * that it never appears twice.
	 */
	private ISFSObject myRankObj;

	/**
	 * The player's rank from the last rank reply, which is sent when the rank reward is claimed.
	 */
	private int myRank;

	private View countdownView;
	private MyCountdownTimer mCountDownTimer;

	/**
	 * Read from the "schedule" object in the rank reply and compared with the city's UTC time.
	 * refreshTimer passes their differences to CountDownTimer, which treats them as milliseconds.
	 */
	long startTime;
	long endTime;
	long rewardEndTime;
	/**
	 * Left at 0 (no status) until the first rank reply with a schedule. Until then reward cells
	 * stay gray and reward clicks send the redeem request without a confirmation.
	 */
	private int mStatus;

	/**
	 * The placeholder row that shows "more"; clicking it loads the next page.
	 */
	private ISFSObject moreObj;
	private AlwaysMarqueeTextView textView;

	private CommonListAdapter<ISFSObject> mRankAdapter;

	private CommonListAdapter<ISFSObject> mDailyAdapter;

	private ListView mDailyListView;

	/**
	 * Per-player progress keyed by target name, read by the daily row binder for the done count.
	 */
	private ISFSObject userObj;

	/**
	 * The Handler is made when the dialog is constructed, so it is bound to that thread's looper.
	 * It is given to the logic object so server replies arrive in handleMessage.
	 */
	private MyHandler mHandler = new MyHandler();
	private KingOfWorldLogic mLogic = new KingOfWorldLogic(mHandler);

	/**
	 * Kept so a pending delayed start can be removed before it runs.
	 */
	private Runnable mDelayedTimerStart;

	private Button mRankRewardBtn;

	public KingOfWorldDialog(Context context) {
		super(context);
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();

		if (mDelayedTimerStart != null) {
			mHandler.removeCallbacks(mDelayedTimerStart);
			mDelayedTimerStart = null;
		}

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		super.setMainArea(container);
		View view = container.getChildAt(0);
		countdownView = view.findViewById(R.id.countdown_layer);
		textView = (AlwaysMarqueeTextView) countdownView.findViewById(R.id.countdown_label);
	}

	@Override
	protected void addTab(GoeTabHost host) {
		host.addTabSpec(newTabSpec("tab1").setTitle(mContext.getResources().getString(R.string.king_of_world_tab_rank))
				.setContent(getTabRankInfo()));
		host.addTabSpec(newTabSpec("tab2")
				.setTitle(mContext.getResources().getString(R.string.king_of_world_tab_reward))
				.setContent(getTabRewardInfo()));
		host.addTabSpec(newTabSpec("tab3")
				.setTitle(mContext.getResources().getString(R.string.king_of_world_tab_daily))
				.setContent(getTabDailyInfo()));
	}

	@SuppressLint("InflateParams")
	private View getTabDailyInfo() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.king_of_world_daily_content, null);
		View more = view.findViewById(R.id.more_text_info);
		more.setTag(R.string.king_of_world_daily_long_desc);
		more.setOnClickListener(this);

		mDailyListView = (ListView) view.findViewById(R.id.list);
		View header = LayoutInflater.from(mContext).inflate(R.layout.king_of_world_daily_list_header, null);
		// The header is added here, before the handler sets an adapter on this list.
		mDailyListView.addHeaderView(header);
		return view;
	}

	@SuppressLint("InflateParams")
	private View getTabRewardInfo() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.king_of_world_reward_content, null);
		View more = view.findViewById(R.id.more_text_info);
		more.setTag(R.string.king_of_world_reward_long_desc);
		more.setOnClickListener(this);

		tvPoints = (TextView) view.findViewById(R.id.points);
		mRewardTable = (TableLayout) view.findViewById(R.id.reward_table);
		mRewardTable.removeAllViews();

		return view;
	}

	@SuppressLint("InflateParams")
	private View getTabRankInfo() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.king_of_world_rank_content, null);
		View more = view.findViewById(R.id.more_text_info);
		more.setTag(R.string.king_of_world_rank_long_desc);
		more.setOnClickListener(this);

		mRankListView = (ListView) view.findViewById(R.id.list);
		mRankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getTag() != null && view.getTag() instanceof String) {
					if (((String) view.getTag()).equals("more")) {
						mLogic.csGetRankInfo(mPage);
					}
				}
			}
		});

		View footer = LayoutInflater.from(mContext).inflate(R.layout.gem_rank_list_footer, null);
		mRankRewardBtn = (Button) footer.findViewById(R.id.get_reward);
		mRankRewardBtn.setOnClickListener(this);
		// The footer holding the claim button is added here, before the handler first sets the
		// adapter.
		mRankListView.addFooterView(footer);

		return view;
	}

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		if (index == 0) {
			mPage = 1;
			if (mRankList == null) {
				mRankList = new ArrayList<ISFSObject>();
			} else {
				mRankList.clear();
			}
			moreObj = null;
			myRankObj = null;

			mLogic.csGetRankInfo(mPage);

			CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "RankTab");
		} else if (index == 1) {
			mLogic.csGetRedeemRewardInfo();

			CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "RewardTab");
		} else if (index == 2) {
			mLogic.csGetDailyInfo();

			CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "DailyTab");
		}
	}

	@Override
	protected String getTitle() {
		return CommonUtil.getStringName(R.string.king_of_world_title);
	}

	/**
	 * Sets mStatus, the button state and the countdown from game time. Example: start=1000,
	 * end=20000, game=6000 gives A and time=14000; the text shows the time at once, and after 4000
	 * a 10000 timer starts and ends exactly at end. With game=18000 the time is 2000, so the timer
	 * starts at once. Before start or after rewardEnd the time stays 0 and no timer runs.
	 */
	private void refreshTimer() {
		long gameTime = AppData.getInstance().getCityInfo().getUtcTime();
		long time = 0;
		if (gameTime < startTime) {
			// 如果未开启
			mStatus = STATUS_OUT_ACTIVITY;
			// Before the event starts the claim button is disabled; in every other state it is
			// enabled and only its background changes.
			mRankRewardBtn.setEnabled(false);
			countdownView.setVisibility(View.INVISIBLE);
		} else if (gameTime < endTime) {
			// 活动进行中
			mStatus = STATUS_IN_ACTIVITY_A;
			time = endTime - gameTime;
			mRankRewardBtn.setEnabled(true);
			mRankRewardBtn.setBackgroundResource(R.drawable.ui_btn_gray);
			countdownView.setVisibility(View.VISIBLE);
		} else if (gameTime < rewardEndTime) {
			// 可以领取
			mStatus = STATUS_IN_ACTIVITY_B;
			time = rewardEndTime - gameTime;
			mRankRewardBtn.setEnabled(true);
			mRankRewardBtn.setBackgroundResource(R.drawable.ui_btn_normal);
			countdownView.setVisibility(View.VISIBLE);
		} else {
			// 活动结束
			mStatus = STATUS_OUT_ACTIVITY;
			mRankRewardBtn.setEnabled(true);
			mRankRewardBtn.setBackgroundResource(R.drawable.ui_btn_gray);
			countdownView.setVisibility(View.INVISIBLE);
		}

		// Stops any running countdown and any pending delayed start, so only one timer is active.
		// refreshTimer runs again on each schedule reply and from the timer's onFinish.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if (mDelayedTimerStart != null) {
			mHandler.removeCallbacks(mDelayedTimerStart);
			mDelayedTimerStart = null;
		}

		// For more than 4 seconds left, the full text is shown as a one-pass marquee. The timer
		// starts 4 seconds later with 4000 taken off, so it still ends at the original moment.
		if (time > 4000) {
			final long times = time;
			textView.setText(CommonUtil.getStringName(R.string.king_of_world_expire)
					+ DateUtil.changeMillisToDayTime2(time));
			textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textView.setMarqueeRepeatLimit(1);

			if (mStatus == STATUS_IN_ACTIVITY_B) {
				textView.setTextColor(Color.RED);
			} else {
				textView.setTextColor(Color.WHITE);
			}

			mDelayedTimerStart = new Runnable() {
				@Override
				public void run() {
					// Cleared before starting, so onClose and refreshTimer see no pending start
					// once this has run.
					mDelayedTimerStart = null;
					mCountDownTimer = new MyCountdownTimer(times - 4000, 1000);
					mCountDownTimer.setCountDownText(countdownView);
					mCountDownTimer.start();
				}
			};
			mHandler.postDelayed(mDelayedTimerStart, 4000);

		} else if (time > 0) {
			mCountDownTimer = new MyCountdownTimer(time, 1000);
			mCountDownTimer.setCountDownText(countdownView);
			mCountDownTimer.start();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.get_reward) {
			mLogic.csGetRankReward(myRank);

			CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "RankTab", "GetRewardClick");
		} else if (id == R.id.item1) {
			int type = (Integer) v.getTag();
			ItemInfoLayerHelper.showNormalItemInfo(v, type);
		} else if (id == R.id.item2) {
			int type = (Integer) v.getTag();
			ItemInfoLayerHelper.showNormalItemInfo(v, type);
		} else if (id == R.id.item3) {
			int type = (Integer) v.getTag();
			ItemInfoLayerHelper.showNormalItemInfo(v, type);
		} else if (id == R.id.reward_item) {
			// The tag is the ISFSObject built for each reward cell in the redeem-info reply.
			ISFSObject tag = (ISFSObject) v.getTag();
			final int index = tag.getInt("index");
			int points = tag.getInt("points");
			int cost = tag.getInt("cost");
			int resid = tag.getInt("resid");

			// In the reward window, enough points means strictly more than the cost. For example,
			// points=100 and cost=100 shows the not-enough message and sends nothing. Otherwise a
			// confirmation shows the cost, name and description, and only confirming sends the
			// redeem request.
			if (mStatus == STATUS_IN_ACTIVITY_B) {
				if (points > cost) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.kow_reward_cofirm_view, null);
					TextView tvCost = (TextView) view.findViewById(R.id.cost);
					tvCost.setText("" + cost);

					TextView tvName = (TextView) view.findViewById(R.id.name);
					tvName.setText(BagDataHelper.getPrizeItemName(resid));

					TextView tvDesc = (TextView) view.findViewById(R.id.desc);
					tvDesc.setText(BagDataHelper.getBagItemDesc(resid));

					DialogUtil.showConfrimAlert(view, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLogic.csRedeemReward(index);
						}
					}, null);
				} else {
					DialogUtil.showConfrimAlertDlg(R.string.king_of_world_get_reward_status_1);
				}
			} else {
				// Outside the reward window the request goes straight to the server, and the
				// status code in its reply chooses the message shown.
				mLogic.csRedeemReward(index);
			}

			CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "RewardTab", "GetRewardClick");
		} else if (id == R.id.more_text_info) {
			// The tag is the string resource id set on each tab's info view.
			int resid = (Integer) v.getTag();
			showPopStrengthInfo(v.getRootView(), resid);
		} else if (id == R.id.reward_img) {
			int bagId = (Integer) v.getTag();
			GemRankRewardDataHelper.showItem(v, bagId);
		} else if (v.getTag() != null && v.getTag() instanceof String) {
			String name = (String) v.getTag();
			showDialogByName(name);
		}
	}

	/**
	 * Returns 0 for an unknown name, and setBackgroundResource(0) then clears the icon. The two
	 * lottery names share one image, and so do the two tower names.
	 */
	private static int getImageByName(String name) {
		int resid = 0;
		if (name.equals(TARGET_ARENA_ATTACK)) {
			resid = R.drawable.target_arena;
		} else if (name.equals(TARGET_BUILDING_UPGRADE)) {
			resid = R.drawable.target_build;
		} else if (name.equals(TARGET_GEM_QUEST)) {
			resid = R.drawable.target_gem;
		} else if (name.equals(TARGET_LOTTERY_ADVANCED)) {
			resid = R.drawable.target_lottery;
		} else if (name.equals(TARGET_LOTTERY_LOW)) {
			resid = R.drawable.target_lottery;
		} else if (name.equals(TARGET_OCCUPY_WILD)) {
			resid = R.drawable.target_wild;
		} else if (name.equals(TARGET_PVP_ATTACK)) {
			resid = R.drawable.target_city;
		} else if (name.equals(TARGET_TOWER_START)) {
			resid = R.drawable.target_tower;
		} else if (name.equals(TARGET_TOWER_WIN)) {
			resid = R.drawable.target_tower;
		}
		return resid;
	}

	/**
	 * Opens the screen where a daily target can be worked on. Uses the activity from GameContext
	 * as the context, not the dialog's own. The building-upgrade name opens nothing, and an
	 * unknown name does nothing.
	 */
	private static void showDialogByName(String name) {
		Context ctx = GameContext.getActivityInstance();
		if (name.equals(TARGET_ARENA_ATTACK)) {
			// The arena and gem screens open only when UnlockManager reports them unlocked;
			// otherwise the click has no effect.
			if (UnlockManager.isUnlock(9, 4)) {
				new ArenaDialog(ctx).show();
			}
		} else if (name.equals(TARGET_BUILDING_UPGRADE)) {
			// building upgrade target opens no dialog
		} else if (name.equals(TARGET_GEM_QUEST)) {
			if (UnlockManager.isUnlock(10, 0)) {
				new GemExplorerDialog(ctx).show();
			}
		} else if (name.equals(TARGET_LOTTERY_ADVANCED)) {
			LotteryView.show(2);
		} else if (name.equals(TARGET_LOTTERY_LOW)) {
			LotteryView.show();
		} else if (name.equals(TARGET_OCCUPY_WILD)) {
			// The map confirmation is offered only from MainScene; confirming switches to the map
			// scene.
			if (SceneManager.getInstance().getCurrentScene() instanceof MainScene) {
				DialogUtil.showConfrimAlert(R.string.target_pvp_wild_tips, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameScene.getInstance().goMapScene();
					}
				}, null);
			}
		} else if (name.equals(TARGET_PVP_ATTACK)) {
			if (SceneManager.getInstance().getCurrentScene() instanceof MainScene) {
				DialogUtil.showConfrimAlert(R.string.target_pvp_city_tips, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameScene.getInstance().goMapScene();
					}
				}, null);
			}
		} else if (name.equals(TARGET_TOWER_START)) {
			new PVETowerDialog(ctx).show();
		} else if (name.equals(TARGET_TOWER_WIN)) {
			new PVETowerDialog(ctx).show();
		}
	}

	/**
	 * Returns 0 for a name not listed here, for which the caller shows no text.
	 */
	private static int getInfoByName(String name) {
		int resid = 0;
		if (name.equals(TARGET_ARENA_ATTACK)) {
			resid = R.string.target_arena;
		} else if (name.equals(TARGET_BUILDING_UPGRADE)) {
			resid = R.string.target_build_upgrade;
		} else if (name.equals(TARGET_GEM_QUEST)) {
			resid = R.string.target_gem_gold;
		} else if (name.equals(TARGET_LOTTERY_ADVANCED)) {
			resid = R.string.target_lottery_advance;
		} else if (name.equals(TARGET_LOTTERY_LOW)) {
			resid = R.string.target_lottery_low;
		} else if (name.equals(TARGET_OCCUPY_WILD)) {
			resid = R.string.target_kow_wild;
		} else if (name.equals(TARGET_PVP_ATTACK)) {
			resid = R.string.target_kow_city;
		} else if (name.equals(TARGET_TOWER_START)) {
			resid = R.string.target_tower_start;
		} else if (name.equals(TARGET_TOWER_WIN)) {
			resid = R.string.target_tower_win;
		}
		return resid;
	}

	@SuppressLint("InflateParams")
	private void showPopStrengthInfo(View parent, int resid) {
		View descriptionPopView = LayoutInflater.from(mContext).inflate(R.layout.barrack_v3_strengthen_info_pop, null);
		TextView pop_desc = (TextView) descriptionPopView.findViewById(R.id.pop_desc);
		pop_desc.setText(resid);

		View topHeadView = dialogLayoutRoot.findViewById(R.id.dialog_root_header_layout);
		DialogUtil.showResInfoPop(parent, descriptionPopView, topHeadView.getHeight());
	}

	@SuppressWarnings("deprecation")
	private void setGray(Drawable drawable, boolean b) {
		drawable.mutate();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		if (b) {
			drawable.setColorFilter(cf);
		} else {
			drawable.setColorFilter(null);
		}
	}

	/**
	 * Handles the four reply types by msg.what; in each, msg.obj is the reply's ISFSObject.
	 */
	private class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mRankList must already exist; it is created in onTabChanged(0), which sends this
			// request.
			if (msg.what == NotificationConst.N_WOK_GET_RANK_INFO) {
				ISFSObject obj = (ISFSObject) msg.obj;
				ISFSArray array = obj.getSFSArray("rank_array");

				final int len = array.size();

				// playerCount counts only real ranked rows. Example: page 1 has 10 rows and
				// d=true, my rank is 25, giving 10 rows plus "more" plus my row, 12 in all. Page 2
				// adds 10 for 22, removing "more" gives 21, removing my row gives 20, and since 25
				// > 20 my row is added again at the end.
				int playerCount = mRankList.size() + len;
				for (int i = 0; i < len; i++) {
					ISFSObject o = array.getSFSObject(i);
					mRankList.add(o);
				}

				// The old placeholder is removed after the new rows are appended, so the rows stay
				// in order and "more" is only ever last.
				if (moreObj != null) {
					mRankList.remove(moreObj);
					playerCount--;
					moreObj = null;
				}

				// "d" says whether another page exists. Only then is the page advanced and a fresh
				// placeholder added.
				boolean hasNext = obj.getBool("d");
				if (hasNext) {
					mPage++;

					moreObj = new SFSObject();
					moreObj.putUtfString("tag", "more");
					mRankList.add(mRankList.size(), moreObj);
				}

				if (myRankObj != null) {
					if (mRankList.remove(myRankObj)) {
						playerCount--;
					}
					myRankObj = null;
				}

				if (obj.containsKey("my_rank_obj")) {
					myRankObj = obj.getSFSObject("my_rank_obj");

					myRank = myRankObj.getInt("rank");
					// The own row is appended only when its rank is beyond the rows loaded so far;
					// otherwise it already appears in the list.
					if (myRank > playerCount) {
						mRankList.add(mRankList.size(), myRankObj);
					}
				}

				if (obj.containsKey("schedule")) {
					ISFSObject schedule = obj.getSFSObject("schedule");
					startTime = schedule.getLong("start_date");
					endTime = schedule.getLong("end_date");
					rewardEndTime = schedule.getLong("reward_end_date");

					refreshTimer();
				}

				// The adapter is created once, and later replies refresh it with the same list.
				if (mRankAdapter == null) {
					mRankAdapter = new CommonListAdapter<ISFSObject>(R.layout.king_of_world_rank_list_item,
							new WOKRankAdapterBinder(), mRankList);
					mRankListView.setAdapter(mRankAdapter);
				} else {
					mRankAdapter.notifyDataSetChanged(mRankList);
				}
			} else if (msg.what == NotificationConst.N_WOK_GET_REDEEM_REWARD_INFO) {
				// Rebuilds the reward table from scratch, two rewards per row. Example: 5 rewards
				// give rows (0,1) and (2,3) from the loop, then an odd row holding reward 4 with
				// its second cell hidden.
				ISFSObject obj = (ISFSObject) msg.obj;
				final int points = obj.getInt("points");
				tvPoints.setText("" + points);
				mRewardTable.removeAllViews();

				ISFSArray array = obj.getSFSArray("convertreward");
				final int len = array.size();

				boolean isOdd = (len % 2 == 1);

				for (int i = 0; i < len / 2; i++) {
					TableRow row = (TableRow) LayoutInflater.from(mContext).inflate(
							R.layout.king_of_world_reward_table_row, null);

					View first = row.findViewById(R.id.first);

					ISFSObject rewardObj = array.getSFSObject(i * 2);

					View rewardImg = first.findViewById(R.id.reward_img);
					ImageView image = (ImageView) rewardImg.findViewById(R.id.image);
					TextView count = (TextView) rewardImg.findViewById(R.id.count);

					image.setBackgroundResource(BagDataHelper.getBagItemDrawableId(rewardObj.getInt("item1_id")));
					count.setText("" + rewardObj.getInt("item1_count"));

					XNumberImageView costImg = (XNumberImageView) first.findViewById(R.id.points);
					// "expand" is the reward's cost in points, shown on the cell and compared with
					// the player's points.
					int cost = rewardObj.getInt("expand");
					costImg.setNumber(cost);

					// A cell is shown in color only in the reward window with strictly more points
					// than the cost; otherwise it is grayed.
					if (points > cost && mStatus == STATUS_IN_ACTIVITY_B) {
						setGray(first.getBackground(), false);
					} else {
						setGray(first.getBackground(), true);
					}

					View rewardItem = first.findViewById(R.id.reward_item);
					// Packs what onClick needs into the cell's tag: index to redeem, points, cost,
					// and item id for the name and description.
					ISFSObject tag = new SFSObject();
					tag.putInt("index", rewardObj.getInt("index"));
					tag.putInt("points", points);
					tag.putInt("cost", cost);
					tag.putInt("resid", rewardObj.getInt("item1_id"));
					tag.putInt("count", rewardObj.getInt("item1_count"));
					rewardItem.setTag(tag);
					rewardItem.setOnClickListener(KingOfWorldDialog.this);

					// Clicking the icon itself shows item info by bag id instead of starting a
					// redeem.
					rewardImg.setOnClickListener(KingOfWorldDialog.this);
					rewardImg.setTag(rewardObj.getInt("item1_id"));

					View second = row.findViewById(R.id.second);

					rewardObj = array.getSFSObject(i * 2 + 1);

					rewardImg = second.findViewById(R.id.reward_img);
					image = (ImageView) rewardImg.findViewById(R.id.image);
					count = (TextView) rewardImg.findViewById(R.id.count);

					image.setBackgroundResource(BagDataHelper.getBagItemDrawableId(rewardObj.getInt("item1_id")));
					count.setText("" + rewardObj.getInt("item1_count"));

					costImg = (XNumberImageView) second.findViewById(R.id.points);
					cost = rewardObj.getInt("expand");
					costImg.setNumber(cost);

					if (points > cost && mStatus == STATUS_IN_ACTIVITY_B) {
						setGray(second.getBackground(), false);
					} else {
						setGray(second.getBackground(), true);
					}

					rewardItem = second.findViewById(R.id.reward_item);
					tag = new SFSObject();
					tag.putInt("index", rewardObj.getInt("index"));
					tag.putInt("points", points);
					tag.putInt("cost", cost);
					tag.putInt("resid", rewardObj.getInt("item1_id"));
					tag.putInt("count", rewardObj.getInt("item1_count"));
					rewardItem.setTag(tag);
					rewardItem.setOnClickListener(KingOfWorldDialog.this);

					rewardImg.setOnClickListener(KingOfWorldDialog.this);
					rewardImg.setTag(rewardObj.getInt("item1_id"));

					mRewardTable.addView(row);
				}
				if (isOdd) {
					TableRow row = (TableRow) LayoutInflater.from(mContext).inflate(
							R.layout.king_of_world_reward_table_row, null);
					View first = row.findViewById(R.id.first);

					ISFSObject rewardObj = array.getSFSObject(len - 1);

					View rewardImg = first.findViewById(R.id.reward_img);
					ImageView image = (ImageView) rewardImg.findViewById(R.id.image);
					TextView count = (TextView) rewardImg.findViewById(R.id.count);

					image.setBackgroundResource(BagDataHelper.getBagItemDrawableId(rewardObj.getInt("item1_id")));
					count.setText("" + rewardObj.getInt("item1_count"));

					XNumberImageView costImg = (XNumberImageView) first.findViewById(R.id.points);
					int cost = rewardObj.getInt("expand");
					costImg.setNumber(cost);

					if (points > cost && mStatus == STATUS_IN_ACTIVITY_B) {
						setGray(first.getBackground(), false);
					} else {
						setGray(first.getBackground(), true);
					}

					View rewardItem = first.findViewById(R.id.reward_item);
					ISFSObject tag = new SFSObject();
					tag.putInt("index", rewardObj.getInt("index"));
					tag.putInt("points", points);
					tag.putInt("cost", cost);
					tag.putInt("resid", rewardObj.getInt("item1_id"));
					tag.putInt("count", rewardObj.getInt("item1_count"));
					rewardItem.setTag(tag);
					rewardItem.setOnClickListener(KingOfWorldDialog.this);

					rewardImg.setOnClickListener(KingOfWorldDialog.this);
					rewardImg.setTag(rewardObj.getInt("item1_id"));

					View second = row.findViewById(R.id.second);
					// INVISIBLE rather than GONE keeps the lone cell in the left column.
					second.setVisibility(View.INVISIBLE);

					mRewardTable.addView(row);
				}
			} else if (msg.what == NotificationConst.N_WOK_GET_DAILY_INFO) {
				// Rebuilds the daily list. userObj is stored for the binder, which looks up each
				// target's progress by name.
				ISFSObject obj = (ISFSObject) msg.obj;

				if (mDailyList == null) {
					mDailyList = new ArrayList<ISFSObject>();
				} else {
					mDailyList.clear();
				}

				ISFSArray array = obj.getSFSArray("activity_config");
				int len = array.size();
				for (int i = 0; i < len; i++) {
					ISFSObject o = array.getSFSObject(i);
					mDailyList.add(o);
				}

				if (mDailyAdapter == null) {
					mDailyAdapter = new CommonListAdapter<ISFSObject>(R.layout.king_of_world_daily_list_item,
							new WOKDailyAdapterBinder(), mDailyList);
					mDailyListView.setAdapter(mDailyAdapter);
				} else {
					mDailyAdapter.notifyDataSetChanged(mDailyList);
				}

				userObj = obj.getSFSObject("user_activity_detail");
			} else if (msg.what == NotificationConst.N_WOK_GET_REWARD) {
				// The status codes select the message: 0 success, 1 not enough points, 2 limit
				// exceeded, 3 bag full, 4 event not ended, 5 not top 5, 6 already taken. Any other
				// code shows nothing.
				ISFSObject obj = (ISFSObject) msg.obj;

				int status = obj.getInt("status");

				if (status == 0) {
					DialogUtil.showConfrimAlertDlg(R.string.fb_receive_sucess);
					// On success the redeem info is fetched again, so the points and cell graying
					// update.
					mLogic.csGetRedeemRewardInfo();

					CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "GetReward", "Success");
				} else if (status == 1) {
					DialogUtil.showConfrimAlertDlg(R.string.king_of_world_get_reward_status_1);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "GetReward", "Fail",
							"NotEnoughPoints");
				} else if (status == 2) {
					DialogUtil.showConfrimAlertDlg(R.string.king_of_world_get_reward_status_2);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "GetReward", "Fail", "ExceedLimit");
				} else if (status == 3) {
					DialogUtil.showConfrimAlertDlg(R.string.bag_has_no_enough_space_desc);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "GetReward", "Fail",
							"BagCapacityNotEnough");
				} else if (status == 4) {
					DialogUtil.showConfrimAlertDlg(R.string.king_of_world_get_reward_status_4);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "GetReward", "Fail", "EventNotEnd");
				} else if (status == 5) {
					DialogUtil.showConfrimAlertDlg(R.string.king_of_world_get_reward_status_5);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "GetReward", "Fail", "NotTop5");
				} else if (status == 6) {
					DialogUtil.showConfrimAlertDlg(R.string.king_of_world_get_reward_status_6);
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "KingOfWorld", "GetReward", "Fail",
							"HaveTakenReward");
				}
			}
		}
	}

	private class WOKDailyAdapterBinder implements CommonAdapterDataBinder {
		@Override
		@SuppressLint("InflateParams")
		public void bindView(View view, final int position, final Object data) {
			ISFSObject obj = (ISFSObject) data;

			String name = obj.getUtfString("name");

			ImageView targetImg = (ImageView) view.findViewById(R.id.daily_target);
			targetImg.setBackgroundResource(getImageByName(name));

			TextView tvInfo = (TextView) view.findViewById(R.id.daily_info);
			// getInfoByName returns 0 for unknown names, and that case shows empty text rather
			// than passing 0 to getString.
			tvInfo.setText(getInfoByName(name) == 0 ? "" : mContext.getString(getInfoByName(name)));

			TextView tvPoints = (TextView) view.findViewById(R.id.points);
			tvPoints.setText("" + obj.getInt("point"));

			TextView tvCounts = (TextView) view.findViewById(R.id.counts);
			tvCounts.setText(CommonUtil.getStringName(R.string.fraction_numer, userObj.getInt(name),
					obj.getInt("count_max")));

			view.setTag(name);
			view.setOnClickListener(KingOfWorldDialog.this);
		}
	}

	private class WOKRankAdapterBinder implements CommonAdapterDataBinder {
		@Override
		public void bindView(View view, final int position, final Object data) {
			ISFSObject obj = (ISFSObject) data;

			// After the rank tab is shown, mPage is always at least 1, so this check holds
			// whenever the tab has been opened.
			if (obj.containsKey("tag") && (obj.getUtfString("tag").equals("more")) && mPage > 0) {
				view.setBackgroundDrawable(null);
				view.findViewById(R.id.rank_info).setVisibility(View.GONE);
				view.findViewById(R.id.reward_info).setVisibility(View.GONE);
				view.findViewById(R.id.points_info).setVisibility(View.GONE);

				TextView more = (TextView) view.findViewById(R.id.nickname);
				more.setPadding(5, 5, 5, 5);
				more.setText(R.string.rank_more);

				view.setTag("more");
			} else {
				int rank = obj.getInt("rank");
				int points = obj.getInt("vitality");
				String nickname = obj.getUtfString("nickname");
				view.setTag(null);

				view.findViewById(R.id.rank_info).setVisibility(View.VISIBLE);
				view.findViewById(R.id.reward_info).setVisibility(View.VISIBLE);
				view.findViewById(R.id.points_info).setVisibility(View.VISIBLE);

				// Rank 1 gets its own background before the nickname check, so the player's row is
				// highlighted only when it is not first.
				if (rank == 1) {
					view.setBackgroundResource(R.drawable.rank_one_bg);
				} else if (nickname.equals(AppData.getInstance().getCityInfo().getNickName())) {
					view.setBackgroundResource(R.drawable.ui_item_bg_h1);
				} else {
					view.setBackgroundDrawable(null);
				}

				// Ranks 1 to 3 use medal images, 4 and 5 use a number image, and all other ranks
				// use plain text; exactly one of the three views is shown.
				if (rank >= 1 && rank <= 3) {
					if (rank == 1) {
						view.findViewById(R.id.rank_top3).setBackgroundResource(R.drawable.rank_1);
					} else if (rank == 2) {
						view.findViewById(R.id.rank_top3).setBackgroundResource(R.drawable.rank_2);
					} else if (rank == 3) {
						view.findViewById(R.id.rank_top3).setBackgroundResource(R.drawable.rank_3);
					}

					view.findViewById(R.id.rank_top3).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rank_others).setVisibility(View.GONE);
					view.findViewById(R.id.rank_me).setVisibility(View.GONE);
				} else if (rank >= 4 && rank <= 5) {
					XNumberImageView num_view = (XNumberImageView) view.findViewById(R.id.rank_others);
					num_view.setNumber(rank);

					view.findViewById(R.id.rank_top3).setVisibility(View.GONE);
					view.findViewById(R.id.rank_others).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rank_me).setVisibility(View.GONE);
				} else {
					TextView rank_view = (TextView) view.findViewById(R.id.rank_me);
					rank_view.setText("" + rank);

					view.findViewById(R.id.rank_top3).setVisibility(View.GONE);
					view.findViewById(R.id.rank_others).setVisibility(View.GONE);
					view.findViewById(R.id.rank_me).setVisibility(View.VISIBLE);
				}

				TextView tvNickname = (TextView) view.findViewById(R.id.nickname);
				tvNickname.setText(nickname);

				TextView tvPoints = (TextView) view.findViewById(R.id.player_points);
				tvPoints.setText("" + points);

				View item1 = view.findViewById(R.id.item1);
				View item2 = view.findViewById(R.id.item2);
				View item3 = view.findViewById(R.id.item3);
				// All three reward slots are hidden first. Each one is shown only when its item id
				// is above 0, and its tag holds the item id for the info popup.
				item1.setVisibility(View.INVISIBLE);
				item2.setVisibility(View.INVISIBLE);
				item3.setVisibility(View.INVISIBLE);

				if (obj.containsKey("reward_item")) {
					ISFSObject rewards = obj.getSFSObject("reward_item");

					if (rewards.getInt("item1_id") > 0) {
						item1.setVisibility(View.VISIBLE);
						int itemId = rewards.getInt("item1_id");
						ImageView image = (ImageView) item1.findViewById(R.id.image);
						TextView count = (TextView) item1.findViewById(R.id.count);

						image.setBackgroundResource(BagDataHelper.getBagItemDrawableId(itemId));
						count.setText("" + rewards.getInt("item1_count"));

						item1.setTag(Integer.valueOf(itemId));
						item1.setOnClickListener(KingOfWorldDialog.this);
					}

					if (rewards.getInt("item2_id") > 0) {
						item2.setVisibility(View.VISIBLE);
						int itemId = rewards.getInt("item2_id");
						ImageView image = (ImageView) item2.findViewById(R.id.image);
						TextView count = (TextView) item2.findViewById(R.id.count);

						image.setBackgroundResource(BagDataHelper.getBagItemDrawableId(itemId));
						count.setText("" + rewards.getInt("item2_count"));

						item2.setTag(Integer.valueOf(itemId));
						item2.setOnClickListener(KingOfWorldDialog.this);
					}

					if (rewards.getInt("item3_id") > 0) {
						item3.setVisibility(View.VISIBLE);
						int itemId = rewards.getInt("item3_id");
						ImageView image = (ImageView) item3.findViewById(R.id.image);
						TextView count = (TextView) item3.findViewById(R.id.count);

						image.setBackgroundResource(BagDataHelper.getBagItemDrawableId(itemId));
						count.setText("" + rewards.getInt("item3_count"));

						item3.setTag(Integer.valueOf(itemId));
						item3.setOnClickListener(KingOfWorldDialog.this);
					}
				}
			}
		}
	}

	// 每个1秒刷新手机时间
	private class MyCountdownTimer extends CountDownTimer {
		/**
		 * These are the timer's own references, separate from the dialog's. They are filled by
		 * setCountDownText, which both callers run before start.
		 */
		private AlwaysMarqueeTextView textView;
		private View countDownView;

		public MyCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 倒计时结束执行
		@Override
		public void onFinish() {
			// At the end of the play window this moves to the reward state, then calls
			// refreshTimer, which recomputes the status from game time and starts the
			// reward-window countdown. At the end of the reward window it hides the bar with GONE.
			if (mStatus == STATUS_IN_ACTIVITY_A) {
				mRankRewardBtn.setEnabled(true);
				mRankRewardBtn.setBackgroundResource(R.drawable.ui_btn_normal);
				mStatus = STATUS_IN_ACTIVITY_B;
				textView.setTextColor(Color.RED);

				refreshTimer();
			} else if (mStatus == STATUS_IN_ACTIVITY_B) {
				mRankRewardBtn.setEnabled(true);
				mRankRewardBtn.setBackgroundResource(R.drawable.ui_btn_gray);
				mStatus = STATUS_OUT_ACTIVITY;
				countDownView.setVisibility(View.GONE);
			}
		}

		// 按照设置的interval周期执行
		@Override
		public void onTick(long millisUntilFinished) {
			// If setCountDownText was not called, each tick only logs instead of updating the
			// label.
			if (countDownView == null) {
				Log.e("KingOfWorldDialog", "KOW Timer--not set time textview");
			} else {
				textView.setText(CommonUtil.getStringName(R.string.king_of_world_expire)
						+ DateUtil.changeMillisToDayTime2(millisUntilFinished));
			}
		}

		/**
		 * Switches the ellipsize from the marquee used during the 4-second delay to START, and
		 * colors the text red in the reward window, white otherwise.
		 */
		public void setCountDownText(View countDownView) {
			this.countDownView = countDownView;
			this.textView = (AlwaysMarqueeTextView) countDownView.findViewById(R.id.countdown_label);
			textView.setEllipsize(TextUtils.TruncateAt.START);

			if (mStatus == STATUS_IN_ACTIVITY_B) {
				textView.setTextColor(Color.RED);
			} else {
				textView.setTextColor(Color.WHITE);
			}
		}
	}
}
