/*
 * Shows a three-tab gem event dialog with daily login stars, a 100-quest count reward and a
 * leaderboard. Selecting a tab sends a request through GemRankLogic, whose replies arrive as
 * messages on MyHandler; the handler fills that tab's views from ISFSObject fields and then calls
 * refreshTimer. refreshTimer compares the city's UTC time with the design start, end and reward
 * times to set mStatus, the rank claim button background and a countdown, and the countdown's
 * onFinish advances that status. Clicks are routed by Integer tag to claim requests, the explorer
 * dialog or item info, and untagged help buttons open help dialogs. refreshTimer needs
 * btnGetRewardRank and countdownView, so it only works after addTab built the rank tab and
 * setMainArea found the countdown layer.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.GemRankDesignData;
import com.lorvorix.empire.data.GemRankItemData;
import com.lorvorix.empire.data.GemRankRewardDataHelper;
import com.lorvorix.empire.logic.GemRankLogic;

import java.util.ArrayList;
import java.util.List;

public class GemRankDialog extends AbsTabDialog implements
		View.OnClickListener {

	// gemRank
	private Handler mHandler = new MyHandler();
	private GemRankLogic mLogic = new GemRankLogic(mHandler);
	/**
	 * Holds one of the STATUS_* values; refreshTimer sets it from the clock and
	 * GemEventCountDownTimer.onFinish advances it.
	 */
	private int mStatus;
	private GemEventCountDownTimer mTimer;
	private View countdownView;
	/**
	 * Set to 1 from the server's "rewardmax" when the daily claim limit is reached; reset to 0 at
	 * the start of each daily reply.
	 */
	private int ismax;
	/**
	 * Number of lit daily stars from the "daily" field; 7 lights all six small stars and the big
	 * one.
	 */
	private int index;
	/**
	 * Current reward day from the "reward" field, sent back with the daily claim; forced to 7 once
	 * ismax is 1, and 0 before any reply.
	 */
	private int day;
	private TextView tvCurrentCount;
	private TextView tvTotem1;
	private TextView tvTotem2;

	// tab1
	private Button btnGetRewardDaily;
	private Button btnExploreDaily;
	private Button btnHelpDaily;
	private TextView tvDay;
	/**
	 * Slots 0 to 5 are small stars with a count label and image; slot 6 is the big star, whose own
	 * background is swapped directly.
	 */
	private View[] stars = new View[7];
	/**
	 * Four reward cells for the selected day: two gem types, money and a totem.
	 */
	private View[] dailyItems = new View[4];

	// tab3
	private ListView mListView;
	private CommonListAdapter<GemRankItemData> mListAdapter;
	private List<GemRankItemData> mList = new ArrayList<GemRankItemData>();
	private Button btnGetRewardRank;
	private Button btnHelpRank;

	// tab2
	private Button btnGetRewardCount100;
	private Button btnExploreCount100;
	private Button btnHelpCount100;

	/**
	 * Button tags in the 300s select actions in onClick; any other Integer tag, such as 10301,
	 * 20401, 30501 or 30502 on reward cells, is passed to GemRankRewardDataHelper.showItem.
	 */
	private static final int BTN_GET_REWARD_DAILY = 301;
	private static final int BTN_GET_REWARD_RANK = 302;
	private static final int BTN_GET_REWARD_COUNT100 = 303;
	private static final int BTN_EXPLORE_DAILY = 304;
	private static final int BTN_EXPLORE_COUNT100 = 305;
	private static final int TAG_OTHERS = 500;
	/**
	 * OUT is outside any window, A runs from startTime to endTime with the rank claim grayed, and
	 * B runs from endTime to rewardTime with the rank claim shown normal.
	 */
	private static final int STATUS_OUT_ACTIVITY = 102;
	private static final int STATUS_IN_ACTIVITY_A = 103;
	private static final int STATUS_IN_ACTIVITY_B = 104;

	public GemRankDialog(Context context) {
		super(context);
	}

	@Override
	protected void addTab(GoeTabHost goeTabHost) {

		// Tab order must match onTabChanged, which maps index 0, 1 and 2 to the daily, count and
		// rank requests.
		goeTabHost.addTabSpec(newTabSpec("tab1").setTitle(
				mContext.getResources().getString(R.string.gem_rank_tab_1))
				.setContent(getDailyTabInfo()));
		goeTabHost.addTabSpec(newTabSpec("tab2").setTitle(
				mContext.getResources().getString(R.string.gem_rank_tab_2))
				.setContent(getCount100TabInfo()));
		goeTabHost.addTabSpec(newTabSpec("tab3").setTitle(
				mContext.getResources().getString(R.string.gem_rank_tab_3))
				.setContent(getRankTabInfo()));

	}

	@Override
	protected String getTitle() {
		return CommonUtil.getStringName(R.string.gem_rank_title);
	}

	/**
	 * Claim and explore buttons get Integer tags while the help button stays untagged, so onClick
	 * routes help by view id instead.
	 */
	private View getDailyTabInfo() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.gem_rank_tab_1_content, null);
		btnGetRewardDaily = (Button) v.findViewById(R.id.get_reward);
		btnGetRewardDaily.setTag(BTN_GET_REWARD_DAILY);
		btnGetRewardDaily.setOnClickListener(this);
		btnExploreDaily = (Button) v.findViewById(R.id.explore);
		btnExploreDaily.setTag(BTN_EXPLORE_DAILY);
		btnExploreDaily.setOnClickListener(this);
		btnHelpDaily = (Button) v.findViewById(R.id.help_daily);
		btnHelpDaily.setOnClickListener(this);
		tvDay = (TextView) v.findViewById(R.id.day);
		stars[0] = v.findViewById(R.id.star_1);
		stars[1] = v.findViewById(R.id.star_2);
		stars[2] = v.findViewById(R.id.star_3);
		stars[3] = v.findViewById(R.id.star_4);
		stars[4] = v.findViewById(R.id.star_5);
		stars[5] = v.findViewById(R.id.star_6);
		stars[6] = v.findViewById(R.id.star_7);

		// Only the six small stars are labelled and reset here; for example slot 2 shows "3", and
		// the big star is left until a daily reply lights it.
		for (int i = 0; i < 6; i++) {
			((TextView) stars[i].findViewById(R.id.count)).setText(String
					.valueOf(i + 1));
			stars[i].findViewById(R.id.image).setBackgroundResource(
					R.drawable.star_small_off);
			stars[i].findViewById(R.id.image_extra).setVisibility(View.INVISIBLE);
		}

		dailyItems[0] = v.findViewById(R.id.item_1);
		dailyItems[1] = v.findViewById(R.id.item_2);
		dailyItems[2] = v.findViewById(R.id.item_3);
		dailyItems[3] = v.findViewById(R.id.item_4);

		return v;
	}

	/**
	 * Reward cells are filled once from the design SumRewardData as loaded at build time; only the
	 * counts and totem texts change with later replies.
	 */
	private View getCount100TabInfo() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.gem_rank_tab_3_content, null);

		btnGetRewardCount100 = (Button) v.findViewById(R.id.get_reward);
		btnGetRewardCount100.setTag(BTN_GET_REWARD_COUNT100);
		btnGetRewardCount100.setOnClickListener(this);
		btnExploreCount100 = (Button) v.findViewById(R.id.explore);
		btnExploreCount100.setTag(BTN_EXPLORE_COUNT100);
		btnExploreCount100.setOnClickListener(this);
		btnHelpCount100 = (Button) v.findViewById(R.id.help_count100);
		btnHelpCount100.setOnClickListener(this);
		tvCurrentCount = (TextView) v.findViewById(R.id.count);
		tvTotem1 = (TextView) v.findViewById(R.id.totem1);
		tvTotem2 = (TextView) v.findViewById(R.id.totem2);

		GemRankDesignData.SumRewardData data = AppData.getInstance()
				.getGemRankDesignData().mSumRewardData;
		v.findViewById(R.id.reward1).findViewById(R.id.image)
				.setBackgroundResource(R.drawable.gem_exp);
		v.findViewById(R.id.reward1).setTag(10301);
		v.findViewById(R.id.reward1).setOnClickListener(this);
		((TextView) v.findViewById(R.id.reward1).findViewById(R.id.count))
				.setText("" + data.getGemExpCount());

		// Totem type 1 gets heraldry_1 and tag 30501, any other type heraldry_2 and 30502; the
		// rank and daily cells repeat this choice from their own design data.
		if (data.getTotemType() == 1) {
			v.findViewById(R.id.reward2).findViewById(R.id.image)
					.setBackgroundResource(R.drawable.icon_heraldry_1);
			v.findViewById(R.id.reward2).setTag(30501);
			v.findViewById(R.id.reward2).setOnClickListener(this);
		} else {
			v.findViewById(R.id.reward2).findViewById(R.id.image)
					.setBackgroundResource(R.drawable.icon_heraldry_2);
			v.findViewById(R.id.reward2).setTag(30502);
			v.findViewById(R.id.reward2).setOnClickListener(this);
		}
		((TextView) v.findViewById(R.id.reward2).findViewById(R.id.count))
				.setText("" + data.getTotemCount());

		return v;
	}

	/**
	 * The claim button sits in a list footer, added here before the adapter is first set in the
	 * rank reply, an order older ListView versions require.
	 */
	private View getRankTabInfo() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.gem_rank_tab_2_content, null);
		btnHelpRank = (Button) v.findViewById(R.id.help_rank);
		btnHelpRank.setOnClickListener(this);
		mListView = (ListView) v.findViewById(R.id.list);
		View footView = LayoutInflater.from(mContext).inflate(
				R.layout.gem_rank_list_footer, null);
		btnGetRewardRank = (Button) footView.findViewById(R.id.get_reward);
		btnGetRewardRank.setTag(BTN_GET_REWARD_RANK);
		btnGetRewardRank.setOnClickListener(this);
		mListView.addFooterView(footView);

		return v;
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
	}

	/**
	 * Every tab selection sends a fresh request, so reopening a tab refreshes it; the reply is
	 * handled in MyHandler.
	 */
	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);

		if (index == 0) {
			mLogic.csGemEventDaily();
			Log.d("jsmith", "tab1 send");

		} else if (index == 1) {
			mLogic.csGemEventCount100();
			Log.d("jsmith", "tab2 send");
		} else if (index == 2) {
			mLogic.csGemEvnetRank();
			Log.d("jsmith", "tab3 send");
		}
	}

	/**
	 * Tags that are not Integer are ignored; untagged views are matched by id to a help file name
	 * for DetailedHelpDialog.
	 */
	@Override
	public void onClick(View v) {

		if (v.getTag() != null) {
			if (v.getTag() instanceof Integer) {
				int tag = (Integer) v.getTag();
				if (tag == BTN_GET_REWARD_DAILY) {
					// Sends whatever day the last daily reply set, which is 0 if no reply has
					// arrived yet.
					mLogic.csGemEventDailyReward(day);
					CloudAnalysisUitl.trackClickEvent("UI_CityView",
							"GemRank", "DailyRewardClick");
				} else if (tag == BTN_GET_REWARD_RANK) {
					mLogic.csGemEventRankReward();
					CloudAnalysisUitl.trackClickEvent("UI_CityView",
							"GemRank", "RankRewardClick");
				} else if (tag == BTN_GET_REWARD_COUNT100) {
					mLogic.csGemEventCount100Reward();
					CloudAnalysisUitl.trackClickEvent("UI_CityView",
							"GemRank", "Count100RewardClick");
				} else if (tag == BTN_EXPLORE_DAILY || tag == BTN_EXPLORE_COUNT100) {
					// Explore opens only when isUnlockByGeneralLv(10, 0) passes; otherwise the
					// click does nothing, and on success this dialog is dismissed after showing
					// the explorer.
					if(UnlockManager.isUnlockByGeneralLv(10, 0)) {
						GemExplorerDialog dlg = new GemExplorerDialog(mContext);
						dlg.show();
						dismiss();
					}
				} else {
					// Any remaining Integer tag, for example 30501 from a totem cell, is treated
					// as an item to show info for.
					GemRankRewardDataHelper.showItem(v, tag);
				}

			}
		} else {
			int id = v.getId();
			String filename = "";
			if (id == R.id.help_daily) {
				filename = "gem_rank_daily";
				DetailedHelpDialog dlg = new DetailedHelpDialog(mContext,
						filename);
				dlg.show();
			} else if (id == R.id.help_count100) {
				filename = "gem_rank_count100";
				DetailedHelpDialog dlg = new DetailedHelpDialog(mContext,
						filename);
				dlg.show();
			} else if (id == R.id.help_rank) {
				filename = "gem_rank_rank";
				DetailedHelpDialog dlg = new DetailedHelpDialog(mContext,
						filename);
				dlg.show();
			}
		}
	}

	/**
	 * Binds one leaderboard row: ranks 1 to 5 look up design reward data by the row's index and
	 * use black text, ranks above 5 get red text and no reward data.
	 */
	private class GemRankAdapterBinder implements CommonAdapterDataBinder {

		@Override
		public void bindView(View view, int viewId, Object data) {
			GemRankItemData pData = (GemRankItemData) data;
			// dData stays null for ranks above 5, and configRankReward only reads it when rank is
			// 5 or less.
			GemRankDesignData.GemRankData dData = null;
			if (pData.getRank() <= 5) {
				dData = AppData.getInstance().getGemRankDesignData().mRankDatas
						.get(pData.getIndex());
				((TextView) view.findViewById(R.id.sum))
						.setTextColor(Color.BLACK);
				((TextView) view.findViewById(R.id.nickname))
						.setTextColor(Color.BLACK);
			} else {
				((TextView) view.findViewById(R.id.sum)).setTextColor(Color.RED);
				((TextView) view.findViewById(R.id.nickname))
						.setTextColor(Color.RED);
			}

			// Ranks 1 to 3 show a medal image instead of the number; the switch needs no default
			// because this branch only covers those ranks.
			if (pData.getRank() <= 3) {
				view.findViewById(R.id.rank).setVisibility(View.GONE);
				view.findViewById(R.id.rank_top3).setVisibility(View.VISIBLE);
				switch(pData.getRank()) {
				case 1:
					view.findViewById(R.id.rank_top3).setBackgroundResource(R.drawable.rank_1);
					break;
				case 2:
					view.findViewById(R.id.rank_top3).setBackgroundResource(R.drawable.rank_2);
					break;
				case 3:
					view.findViewById(R.id.rank_top3).setBackgroundResource(R.drawable.rank_3);
					break;
				}
			} else {
				view.findViewById(R.id.rank).setVisibility(View.VISIBLE);
				view.findViewById(R.id.rank_top3).setVisibility(View.GONE);
				TextView rankTv = ((TextView) view.findViewById(R.id.rank)
						.findViewById(R.id.text));
				rankTv.setText("" + pData.getRank());
			}
			configRankReward(dData, view, pData.getRank());

			((TextView) view.findViewById(R.id.sum)).setText("" + pData
					.getCount());
			((TextView) view.findViewById(R.id.nickname)).setText(pData
					.getName());
		}

		/**
		 * All four cells are made visible first because list rows are recycled, so a cell hidden
		 * for one row would otherwise stay hidden for the next.
		 */
		private void configRankReward(GemRankDesignData.GemRankData dData,
				View view, int rank) {
			View item1 = view.findViewById(R.id.item1);
			View item2 = view.findViewById(R.id.item2);
			View item3 = view.findViewById(R.id.item3);
			View item4 = view.findViewById(R.id.item4);
			item1.setVisibility(View.VISIBLE);
			item2.setVisibility(View.VISIBLE);
			item3.setVisibility(View.VISIBLE);
			item4.setVisibility(View.VISIBLE);
			if (rank <= 5) {
				// Two gems: one each of type 101 and 102 at the design star, then gem exp in slot
				// 3 and the totem in slot 4.
				if (dData.getGemCount() == 2) {
					item1.findViewById(R.id.image).setBackgroundResource(
							GemItemDataHelper.getDrawableResId(
									101,
									dData.getGemStar()));
					((TextView) item1.findViewById(R.id.count)).setText("1");
					// The click tag is derived from the same drawable id, so tapping the cell
					// shows info for the gem it displays.
					item1.setTag(GemRankRewardDataHelper
							.getIdFromGemResId(GemItemDataHelper
									.getDrawableResId(101,
											dData.getGemStar())));
					item1.setOnClickListener(GemRankDialog.this);
					item2.findViewById(R.id.image).setBackgroundResource(
							GemItemDataHelper.getDrawableResId(
									102, dData.getGemStar()));
					((TextView) item2.findViewById(R.id.count)).setText("1");
					item2.setTag(GemRankRewardDataHelper
							.getIdFromGemResId(GemItemDataHelper
									.getDrawableResId(102,
											dData.getGemStar())));
					item2.setOnClickListener(GemRankDialog.this);
					item3.findViewById(R.id.image).setBackgroundResource(
							R.drawable.gem_exp);
					((TextView) item3.findViewById(R.id.count)).setText(""
							+ dData.getGemExpCount());
					item3.setTag(10301);
					item3.setOnClickListener(GemRankDialog.this);
					if (dData.getTotemStar() == 1) {
						item4.findViewById(R.id.image).setBackgroundResource(
								R.drawable.icon_heraldry_1);
						((TextView) item4.findViewById(R.id.count)).setText(""
								+ dData.getTotemCount());
						item4.setTag(30501);
						item4.setOnClickListener(GemRankDialog.this);
					} else {
						item4.findViewById(R.id.image).setBackgroundResource(
								R.drawable.icon_heraldry_2);
						((TextView) item4.findViewById(R.id.count)).setText(""
								+ dData.getTotemCount());
						item4.setTag(30502);
						item4.setOnClickListener(GemRankDialog.this);
					}

				} else if (dData.getGemCount() == 1) {
					int type = 102;
					if (rank == 2) {
						type = 101;
					}
					item1.findViewById(R.id.image).setBackgroundResource(
							GemItemDataHelper.getDrawableResId(type,
									dData.getGemStar()));
					((TextView) item1.findViewById(R.id.count)).setText("1");
					item1.setTag(GemRankRewardDataHelper
							.getIdFromGemResId(GemItemDataHelper
									.getDrawableResId(type, dData.getGemStar())));
					item1.setOnClickListener(GemRankDialog.this);
					item2.findViewById(R.id.image).setBackgroundResource(
							R.drawable.gem_exp);
					((TextView) item2.findViewById(R.id.count)).setText(""
							+ dData.getGemExpCount());
					item2.setTag(10301);
					item2.setOnClickListener(GemRankDialog.this);

					if (dData.getTotemStar() == 1) {
						item3.findViewById(R.id.image).setBackgroundResource(
								R.drawable.icon_heraldry_1);
						((TextView) item3.findViewById(R.id.count)).setText(""
								+ dData.getTotemCount());
						item3.setTag(30501);
						item3.setOnClickListener(GemRankDialog.this);
					} else {
						item3.findViewById(R.id.image).setBackgroundResource(
								R.drawable.icon_heraldry_2);
						((TextView) item3.findViewById(R.id.count)).setText(""
								+ dData.getTotemCount());
						item3.setTag(30502);
						item3.setOnClickListener(GemRankDialog.this);
					}

					item4.setVisibility(View.INVISIBLE);
				} else {
					item1.findViewById(R.id.image).setBackgroundResource(
							R.drawable.gem_exp);
					((TextView) item1.findViewById(R.id.count)).setText(""
							+ dData.getGemExpCount());
					item1.setTag(10301);
					item1.setOnClickListener(GemRankDialog.this);
					if (dData.getTotemStar() == 1) {
						item2.findViewById(R.id.image).setBackgroundResource(
								R.drawable.icon_heraldry_1);
						((TextView) item2.findViewById(R.id.count)).setText(""
								+ dData.getTotemCount());
						item2.setTag(30501);
						item2.setOnClickListener(GemRankDialog.this);
					} else {
						item2.findViewById(R.id.image).setBackgroundResource(
								R.drawable.icon_heraldry_2);
						((TextView) item2.findViewById(R.id.count)).setText(""
								+ dData.getTotemCount());
						item2.setTag(30502);
						item2.setOnClickListener(GemRankDialog.this);
					}
					item3.setVisibility(View.INVISIBLE);
					item4.setVisibility(View.INVISIBLE);
				}
			} else {
				// Rows ranked above 5 hide every cell but keep the space, since INVISIBLE still
				// takes part in layout.
				item1.setVisibility(View.INVISIBLE);
				item2.setVisibility(View.INVISIBLE);
				item3.setVisibility(View.INVISIBLE);
				item4.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * index is zero-based, so day 1 reads mDailyDatas.get(0); both gem cells use the same star and
	 * count, differing only in gem type 101 or 102.
	 */
	private void updateDailyRewardInfo(int index) {
		GemRankDesignData.GemRankDailyData data = AppData.getInstance().getGemRankDesignData().mDailyDatas
				.get(index);
		int resId = GemItemDataHelper.getDrawableResId(
				101, data.getGemStar());
		dailyItems[0].findViewById(R.id.image).setBackgroundResource(resId);
		((TextView) dailyItems[0].findViewById(R.id.count)).setText(""
				+ data.getGemCount());
		dailyItems[0].setTag(GemRankRewardDataHelper
				.getIdFromGemResId(resId));
		dailyItems[0].setOnClickListener(GemRankDialog.this);

		resId = GemItemDataHelper.getDrawableResId(102,
				data.getGemStar());
		dailyItems[1].findViewById(R.id.image).setBackgroundResource(resId);
		((TextView) dailyItems[1].findViewById(R.id.count)).setText(""
				+ data.getGemCount());
		dailyItems[1].setTag(GemRankRewardDataHelper
				.getIdFromGemResId(resId));
		dailyItems[1].setOnClickListener(GemRankDialog.this);

		dailyItems[2].findViewById(R.id.image).setBackgroundResource(
				R.drawable.res_money);
		((TextView) dailyItems[2].findViewById(R.id.count)).setText(""
				+ data.getMoney());
		dailyItems[2].setTag(20401);
		dailyItems[2].setOnClickListener(GemRankDialog.this);
		if (data.getTotemStar() == 1) {
			dailyItems[3].findViewById(R.id.image).setBackgroundResource(
					R.drawable.icon_heraldry_1);
			((TextView) dailyItems[3].findViewById(R.id.count)).setText(""
					+ data.getTotemCount());
			dailyItems[3].setTag(30501);
			dailyItems[3].setOnClickListener(GemRankDialog.this);
		} else {
			dailyItems[3].findViewById(R.id.image).setBackgroundResource(
					R.drawable.icon_heraldry_2);
			((TextView) dailyItems[3].findViewById(R.id.count)).setText(""
					+ data.getTotemCount());
			dailyItems[3].setTag(30502);
			dailyItems[3].setOnClickListener(GemRankDialog.this);
		}
	}

	@Override
	protected void setMainArea(FrameLayout fLayout) {
		super.setMainArea(fLayout);
		// The countdown layer is found inside the first child of the main area, and refreshTimer
		// runs here so the countdown shows on open before any server reply.
		View v = fLayout.getChildAt(0);
		countdownView = v.findViewById(R.id.countdown_layer);
		refreshTimer();
	}

	/**
	 * Shows the time left in the current event window and switches mStatus when that window ends;
	 * refreshTimer creates it with a one-second interval.
	 */
	private class GemEventCountDownTimer extends CountDownTimer {
		private TextView textView;
		private View countDownView;

		public GemEventCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// setCountDownText sets both the view and its label together, so this check on the
			// view also covers the label written below.
			if (countDownView == null) {
				Log.e("jsmith",
						"VitalityCountDownTimer--not set time textview");
			} else {
				textView.setText(DateUtil.changeMillisToDayTime2(millisUntilFinished));
			}
		}

		@Override
		public void onFinish() {
			// When the event window ends, the rank claim is shown normal and a rank request is
			// sent; its reply calls refreshTimer, which starts the next countdown to rewardTime.
			if (mStatus == STATUS_IN_ACTIVITY_A) {
				btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_normal);
				mStatus = STATUS_IN_ACTIVITY_B;
				mLogic.csGemEvnetRank();
			} else if (mStatus == STATUS_IN_ACTIVITY_B) {
				btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_gray);
				mStatus = STATUS_OUT_ACTIVITY;
				countDownView.setVisibility(View.GONE);
			}
		}

		/**
		 * Must be called before start, otherwise every tick only logs an error.
		 */
		public void setCountDownText(View view) {
			this.countDownView = view;
			textView = (TextView) view.findViewById(R.id.countdown_label);
		}

	}

	@Override
	protected void onClose() {
		super.onClose();

		// Stops the logic posting further replies and cancels the timer so onFinish cannot touch
		// views after the dialog closes.
		mLogic.removeEvent();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		stopDaysAnimation();
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NotificationConst.N_GEM_EVENT_DAILY_INFO) {
				ISFSObject obj = (ISFSObject) msg.obj;
				ismax = 0;
				if (obj.containsKey("rewardmax")) {
					ismax = obj.getInt("rewardmax");
				}
				if (obj.containsKey("daily")) {
					index = obj.getInt("daily");
					// Stars are only lit here, never turned off; for example index 3 lights small
					// stars 0 to 2.
					if (index == 7) {
						stars[6].setBackgroundResource(R.drawable.star_big_on);
						for (int i = 0; i < 6; i++) {
							stars[i].findViewById(R.id.image)
									.setBackgroundResource(
											R.drawable.star_small_on);
						}
					} else {
						for (int i = 0; i < (index); i++) {
							stars[i].findViewById(R.id.image)
									.setBackgroundResource(
											R.drawable.star_small_on);
						}
					}
				}
				if (obj.containsKey("reward")) {
					day = obj.getInt("reward");
					if (ismax == 0) {
						// Starts the blinking for the current day only when the claim limit is not
						// reached.
						startDaysAnimation(day);//check是否已经达到领奖次数
					}
					tvDay.setText("Day " + day);
					for (int i = 0; i < 6; i++) {
						stars[i].findViewById(R.id.image_extra).setVisibility(
								View.INVISIBLE);
					}
					// Marks the current day's star only for days 1 to 6 that are already reached;
					// for example day 3 with index 5 marks slot 2.
					if (day < 7 && index > 0 && day <= index) {
						stars[day - 1].findViewById(R.id.image_extra)
								.setVisibility(View.VISIBLE);
					}
					
					if(day > index) {//回退领不了
						btnGetRewardDaily.setBackgroundResource(R.drawable.ui_btn_gray);
						Log.d("jsmith","cannot");
					} else {
						btnGetRewardDaily.setBackgroundResource(R.drawable.ui_btn_normal);
						Log.d("jsmith","can");
					}
					// Needs day to be at least 1, since day 1 maps to design entry 0.
					updateDailyRewardInfo(day - 1);
				}

				// At the claim limit every star is lit, the claim button disabled and the label
				// fixed at Day 7.
				if (ismax == 1) {//check领奖次数是否到上限
					for (int i = 0; i < 6; i++) {
						stars[i].findViewById(R.id.image_extra).setVisibility(
								View.INVISIBLE);
						stars[i].findViewById(R.id.image).setBackgroundResource(
								R.drawable.star_small_on);
						stars[6].setBackgroundResource(R.drawable.star_big_on);
					}
					btnGetRewardDaily.setEnabled(false);
					day = 7;
					tvDay.setText("Day " + day);
					stopAnimationTabBtn();
				}
				// Each info reply resyncs the status and countdown with the current clock.
				refreshTimer();
			} else if (msg.what == NotificationConst.N_GEM_EVENT_RANK_INFO) {
				ISFSObject obj = (ISFSObject) msg.obj;
				// The list is rebuilt from "topdataOfPage"; the player's own row is appended only
				// when ranked above 5, and its index is the list size before the add, for example
				// 5 after five entries.
				mList.clear();
				mList = GemRankItemData.fromSFSArray(obj
						.getSFSArray("topdataOfPage"));
				int rank = obj.getInt("selfRank");
				int count = obj.getInt("selfCount");
				String nickname = AppData.getInstance().getCityInfo()
						.getNickName();
				GemRankItemData gRData = new GemRankItemData();
				gRData.setRank(rank);
				gRData.setCount(count);
				gRData.setName(nickname);
				gRData.setIndex(mList.size());
				if (rank > 5) {
					mList.add(gRData);
					btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_gray);
				} else {
					btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_normal);
				}
				// The adapter is created on the first reply; later replies hand over the new list
				// object, since mList is reassigned each time.
				if (mListAdapter == null) {
					mListAdapter = new CommonListAdapter<GemRankItemData>(
							R.layout.gem_rank_list_item,
							new GemRankAdapterBinder(), mList);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.notifyDataSetChanged(mList);
				}
				refreshTimer();
			} else if (msg.what == NotificationConst.N_GEM_EVENT_COUNT100_INFO) {
				ISFSObject obj = (ISFSObject) msg.obj;
				if (obj.containsKey("questcount")) {
					int current = obj.getInt("questcount");
					tvCurrentCount.setText(String.valueOf(current));
					// The count claim looks normal only from 100 upward; for example 99 stays
					// gray.
					if (current < 100) {
						btnGetRewardCount100.setBackgroundResource(R.drawable.ui_btn_gray);
					} else {
						btnGetRewardCount100.setBackgroundResource(R.drawable.ui_btn_normal);
					}
				}
				if (obj.containsKey("totem1count")) {
					tvTotem1.setText(String.valueOf(obj.getInt("totem1count")));
				}
				if (obj.containsKey("totem2count")) {
					tvTotem2.setText(String.valueOf(obj.getInt("totem2count")));
				}
				refreshTimer();
			} else if (msg.what == NotificationConst.N_GEM_EVENT_DAILY_REWARD) {
				// Re-requesting daily info redraws the tab after the claim, and the reply object
				// feeds the reward board.
				mLogic.csGemEventDaily();
				ISFSObject obj = (ISFSObject) msg.obj;
				DialogUtil.showRewardBoardAndGone(
						ActivityRewardData.setGemRankRewardData(obj), null);
			} else if (msg.what == NotificationConst.N_GEM_EVENT_RANK_REWARD) {
				mLogic.csGemEvnetRank();
				ISFSObject obj = (ISFSObject) msg.obj;
				DialogUtil.showRewardBoardAndGone(
						ActivityRewardData.setGemRankRewardData(obj), null);
			} else if (msg.what == NotificationConst.N_GEM_EVENT_COUNT100_REWARD) {
				mLogic.csGemEventCount100();
				ISFSObject obj = (ISFSObject) msg.obj;
				DialogUtil.showRewardBoardAndGone(
						ActivityRewardData.setGemRankRewardData(obj), null);
			}

		}
	}

	/**
	 * Clears blinking on the six day labels and resets them and the day title to black; the tvDay
	 * check covers calls before the daily tab exists.
	 */
	private void stopDaysAnimation() {
		if(stars.length == 0) {
			return ;
		}
		for (int i = 0; i < 6; i++) {
			stars[i].findViewById(R.id.count).clearAnimation();
			((TextView) stars[i].findViewById(R.id.count)).setTextColor(Color.BLACK);
		}
		if(tvDay != null) {
			tvDay.clearAnimation();
			tvDay.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Stops any earlier blink first so only one label blinks; only days 1 to 6 blink, and nothing
	 * runs once the limit is reached.
	 */
	private void startDaysAnimation(int day) {
		stopDaysAnimation();
		if (day < 1 || day > 6) {
			return;
		}
		if(stars.length == 0) {
			return ;
		}
		if(tvDay == null) {
			return;
		}
		if(ismax == 1) {
			return ;
		}

		final int index = day - 1;

		final TextView tvStar = (TextView)stars[index].findViewById(R.id.count);
		// The tag tracks the label's current color, starting black, so each repeat can flip it.
		tvStar.setTag(Color.BLACK);
		// Starts the blink after a 500 ms delay.
		tvStar.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Alpha runs 0.8 to 1.0 and back every 600 ms forever, and each repeat flips the
				// star label and day title between black and green.
				AlphaAnimation alphAnim = new AlphaAnimation(0.8f, 1.0f);
				alphAnim.setRepeatCount(Animation.INFINITE);
				alphAnim.setRepeatMode(Animation.REVERSE);
				alphAnim.setDuration(600);
				alphAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// toggle the text color between black and green on every repeat
						int cantainer = (Integer)tvStar.getTag();
						if(cantainer == Color.GREEN) {
							tvStar.setTag(Color.BLACK);
							tvStar.setTextColor(Color.BLACK);
							tvDay.setTextColor(Color.BLACK);
						}else {
							tvStar.setTag(Color.GREEN);
							tvStar.setTextColor(Color.GREEN);
							tvDay.setTextColor(Color.GREEN);
						}
					}
				});
				tvStar.startAnimation(alphAnim);

			}
		}, 500);

	}

	/**
	 * Picks the window from the clock; for example start 1000, end 5000, reward 8000 and current
	 * 6000 give status B with a 2000 ms countdown and the claim shown normal.
	 */
	private void refreshTimer() {
		long startTime = AppData.getInstance().getGemRankDesignData().startTime;
		long endTime = AppData.getInstance().getGemRankDesignData().endTime;
		long rewardEndTime = AppData.getInstance().getGemRankDesignData().rewardTime;
		long currentTime = AppData.getInstance().getCityInfo().getUtcTime();
		long millis = 0;

		if (currentTime < startTime) {
			mStatus = STATUS_OUT_ACTIVITY;
			btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_gray);
			countdownView.setVisibility(View.GONE);
		} else if (currentTime < endTime) {
			mStatus = STATUS_IN_ACTIVITY_A;
			millis = endTime - currentTime;
			btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_gray);
			countdownView.setVisibility(View.VISIBLE);
		} else if (currentTime < rewardEndTime) {
			mStatus = STATUS_IN_ACTIVITY_B;
			millis = rewardEndTime - currentTime;
			btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_normal);
			countdownView.setVisibility(View.VISIBLE);
		}else {
			mStatus = STATUS_OUT_ACTIVITY;
			btnGetRewardRank.setBackgroundResource(R.drawable.ui_btn_gray);
			countdownView.setVisibility(View.GONE);
		}

		// Cancels the previous timer so two timers never fire onFinish; outside any window millis
		// stays 0 and no new timer starts.
		if (mTimer != null) {
			mTimer.cancel();
		}

		if(millis > 0) {
			mTimer = new GemEventCountDownTimer(millis, 1000L);
			mTimer.setCountDownText(countdownView);
			mTimer.start();
		}


	}

}
