/*
 * Shows a two-tab dialog: a vitality ranking and daily log, and the vitality rewards with an
 * exchange button. Requests go out through AILogic's cs methods, and the replies arrive as
 * messages on MyHandler, which fills the rank and daily lists, the reward slots and the exchange
 * schedule. The pieces share some state: mRankPage for ranking pages, mSelectedIndex for the
 * chosen exchange reward, and mStatus with a countdown timer that moves the activity phase forward
 * when it ends. The handler expects the tab views to exist already, and onClose cancels the timer,
 * logic events and the notification observer.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.MenuForClipboardListener;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.DailyVitalityDataHelper;
import com.lorvorix.empire.data.VitalityData;
import com.lorvorix.empire.logic.AILogic;

import java.util.List;

public class VitalityDialog extends AbsTabDialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final int TAB_INDEX_INFO = 0;
	public static final int TAB_INDEX_REWARD = 1;

	private static final int STATUS_OUT_ACTIVITY = 102;
	private static final int STATUS_IN_ACTIVITY_A = 103;
	private static final int STATUS_IN_ACTIVITY_B = 104;

	/**
	 * Current activity phase, one of the three STATUS_ constants; set from the server schedule in
	 * MyHandler and moved forward by VitalityCountDownTimer.onFinish.
	 */
	private int mStatus;

	private View mVitalityInfoView;
	private View mVitalityRewardView;
	private TextView mVitalityInRewardView;

	private CommonListAdapter<VitalityData.VitalityRank> mRankListAdapter;
	private CommonListAdapter<VitalityData.DailyVitalityData> mDailyListAdapter;

	/**
	 * Footer row of the rank list. It is tagged TAG_LIST_MORE so onItemClick can tell it from
	 * ranking rows, and it is shown only while more pages may exist.
	 */
	private View more;
	private static final int TAG_LIST_MORE = 101;

	/**
	 * Three system reward rows. Slot 0 holds three item views, slots 1 and 2 hold two each, as
	 * configured in MyHandler.
	 */
	private View[] mSysRewards = new View[3];
	/**
	 * Four exchangeable reward views, indexed the same way as mSelectedIndex. Each one's tag holds
	 * the item type later passed to ItemInfoLayerHelper.
	 */
	private View[] mConvertRewards = new View[4];

	private TextView mCountDownText;
	private VitalityCountDownTimer mCountDownTimer;

	private Button mExchangeBtn;

	/**
	 * Crop amount offered by the crop exchange reward, taken from the last reward reply; onClick
	 * adds it to current crop to decide whether to ask for confirmation.
	 */
	private int mCropNum;

	/**
	 * 请求兑换哪一个奖励项，从0开始
	 */
	private int mSelectedIndex;

	/**
	 * Next ranking page to request. It starts at 1 and is reset to 1 whenever full info is
	 * requested; each reply that has more data moves it one page forward.
	 */
	private int mRankPage = 1;

	/**
	 * Receives server replies posted by AILogic and dispatches on msg.what to the three vitality
	 * responses; msg.obj is always cast to ISFSObject.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NotificationConst.N_VITALITY_INFO) {
				ISFSObject data = (ISFSObject) msg.obj;
				VitalityData vitalityData = VitalityData.fromSFSObject(data);

				refreshVitalityInfo(vitalityData);

				// A first page with fewer than 10 rows is taken as the whole list. Otherwise the
				// page counter moves on, so a full first page of 10 means the next "more" click
				// asks for page 2.
				if ((vitalityData.getRankList().size()) < 10) {
					more.setVisibility(View.GONE);
				} else {
					mRankPage++;
					more.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == NotificationConst.N_VITALITY_RANK) {
				ISFSObject data = (ISFSObject) msg.obj;
				List<VitalityData.VitalityRank> retData = VitalityData.VitalityRank
						.fromSFSArray(data.getSFSArray("rank_array"));
				refreshRankInfo(retData);
				// For follow-up pages the server's "d" flag, not the row count, decides whether
				// another page exists.
				boolean d = data.getBool("d");
				if (d) {
					mRankPage++;
					more.setVisibility(View.VISIBLE);
				} else {
					more.setVisibility(View.GONE);
				}
			} else if (msg.what == NotificationConst.N_VITALITY_REWARD) {
				ISFSObject data = (ISFSObject) msg.obj;

				ISFSArray sysReward = data.getSFSArray("sysreward");
				ISFSObject sysRewardTmp;
				// The server's sysreward array is read at fixed positions: the first entry fills
				// three item views, and the next two fill two each. configSysReward picks the item
				// keys from the reward number.
				sysRewardTmp = sysReward.getSFSObject(0);
				configSysReward(sysRewardTmp, 0, 1);
				configSysReward(sysRewardTmp, 0, 2);
				configSysReward(sysRewardTmp, 0, 3);
				sysRewardTmp = sysReward.getSFSObject(1);
				configSysReward(sysRewardTmp, 1, 1);
				configSysReward(sysRewardTmp, 1, 2);
				sysRewardTmp = sysReward.getSFSObject(2);
				configSysReward(sysRewardTmp, 2, 1);
				configSysReward(sysRewardTmp, 2, 2);

				// 兑换奖励
				ISFSArray convertReward = data.getSFSArray("convertreward");
				ISFSObject convertRewardTmp;
				int len = convertReward.size();
				// Each convert reward entry fills the view at the same index. The loop assumes no
				// more than four entries, the size of mConvertRewards.
				for (int i = 0; i < len; i++) {
					convertRewardTmp = convertReward.getSFSObject(i);
					ImageView image = (ImageView) mConvertRewards[i]
							.findViewById(R.id.reward_img);
					TextView text = (TextView) mConvertRewards[i]
							.findViewById(R.id.reward_cost);
					// An item1_id of 0 marks the crop reward. Its crop amount is stored here and
					// in the city info, and the view gets a fixed tag that depends on the design
					// data version instead of an item id. If crop is also 0, the view keeps its
					// old image and tag.
					if (convertRewardTmp.getInt("item1_id") == 0) {
						if (convertRewardTmp.getInt("crop") != 0) {
							mCropNum = convertRewardTmp.getInt("crop");
							AppData.getInstance().getCityInfo()
									.setVitalityCrop(mCropNum);
							if (AppData.getInstance().getSwitchData()
									.getDesign_data_version() == 3) {
								image.setBackgroundResource(R.drawable.vitality_crop_v3);
								mConvertRewards[i].setTag(99998);
							} else {
								image.setBackgroundResource(R.drawable.vitality_crop);
								mConvertRewards[i].setTag(99999);
							}
						}
					} else {
						image.setBackgroundResource(BagDataHelper
								.getBagItemDrawableId(convertRewardTmp
										.getInt("item1_id")));
						mConvertRewards[i].setTag(convertRewardTmp
								.getInt("item1_id"));
					}
					text.setText(String.valueOf(convertRewardTmp
							.getInt("expand")) + "P");
				}

				// 活动当前状态、下次时间
				ISFSObject schedule = data.getSFSObject("schedule");
				long startTime = schedule.getLong("start_date");
				long endTime = schedule.getLong("end_date");
				long rewardEndTime = schedule.getLong("reward_end_date");
				long now = AppData.getInstance().getCityInfo().getUtcTime();
				long timeLeft;
				// Splits time into phases: before start_date and after reward_end_date are outside
				// the activity, up to end_date is phase A, and up to reward_end_date is phase B.
				// For example, now=100, start=50, end=200 and rewardEnd=300 gives phase A with
				// timeLeft 100. Exchange is enabled only in phase B.
				if (now < startTime) {
					mStatus = STATUS_OUT_ACTIVITY;
					timeLeft = 0;
					mExchangeBtn.setEnabled(false);
					mCountDownText.setVisibility(View.INVISIBLE);
				} else if (now < endTime) {
					mStatus = STATUS_IN_ACTIVITY_A;
					timeLeft = endTime - now;
					mExchangeBtn.setEnabled(false);
					mCountDownText.setVisibility(View.VISIBLE);
				} else if (now < rewardEndTime) {
					mStatus = STATUS_IN_ACTIVITY_B;
					timeLeft = rewardEndTime - now;
					mExchangeBtn.setEnabled(true);
					mCountDownText.setVisibility(View.VISIBLE);
				} else {
					mStatus = STATUS_OUT_ACTIVITY;
					timeLeft = 0;
					mExchangeBtn.setEnabled(false);
					mCountDownText.setVisibility(View.INVISIBLE);
				}
				// Any timer from an earlier reply is cancelled first, so only one timer can fire
				// onFinish and change mStatus.
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
				}
				// 剩余时间大于0即可倒计时
				if (timeLeft > 0) {
					mCountDownTimer = new VitalityCountDownTimer(timeLeft, 1000);
					mCountDownTimer.setCountDownText(mCountDownText);
					mCountDownTimer.start();
				}
			}
		}
	}

	/**
	 * Fills one item view of a system reward row. rewardNo 1 to 3 selects the view id and the
	 * itemN_id and itemN_count keys, so (slot 0, rewardNo 2) reads item2_id and item2_count into
	 * sys_reward_1's reward_2 view. Any other rewardNo leaves the id 0 and the keys empty. The
	 * item id is also stored as the image's tag, so a tap opens that item's info.
	 */
	private void configSysReward(ISFSObject sysRewardTmp, int slot, int rewardNo) {
		String item_id = "";
		String item_count = "";
		int rewardViewId = 0;
		switch (rewardNo) {
		case 1:
			rewardViewId = R.id.reward_1;
			item_id = "item1_id";
			item_count = "item1_count";
			break;
		case 2:
			rewardViewId = R.id.reward_2;
			item_id = "item2_id";
			item_count = "item2_count";
			break;
		case 3:
			rewardViewId = R.id.reward_3;
			item_id = "item3_id";
			item_count = "item3_count";
			break;
		default:
			break;
		}
		ImageView image = (ImageView) mSysRewards[slot].findViewById(
				rewardViewId).findViewById(R.id.image);
		TextView text = (TextView) mSysRewards[slot].findViewById(rewardViewId)
				.findViewById(R.id.count);
		image.setBackgroundResource(BagDataHelper.getBagItemDrawableId(sysRewardTmp
				.getInt(item_id)));
		image.setTag(sysRewardTmp.getInt(item_id));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = (Integer) v.getTag();
				ItemInfoLayerHelper.showNormalItemInfo(v, type);
			}
		});
		text.setText(String.valueOf(sysRewardTmp.getInt(item_count)));
	}

	/**
	 * Must be declared before mLogic, because the mLogic initializer runs in field order and hands
	 * this handler to AILogic.
	 */
	private Handler mHandler = new MyHandler();

	private AILogic mLogic = new AILogic(mHandler);

	private ListView mRankListView;
	private ListView mDailyListView;
	private TextView myRankView;
	private TextView myVitalityView;
	private TextView myDailyVitalityView;

	/**
	 * Registers onVitalityChanged by name for "msg_vitality_changed", so a vitality change
	 * elsewhere triggers a fresh info request; onClose removes the registration.
	 */
	public VitalityDialog(Context context) {
		super(context);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onVitalityChanged", "msg_vitality_changed",
				null);
	}

	@Override
	protected void addTab(AbsTabDialog.GoeTabHost tabHost) {
		// Both tab views are built here when the tabs are added, which gives MyHandler the list,
		// text and reward views it writes to.
		tabHost.addTabSpec(newTabSpec("tab1")
				.setTitle(
						mContext.getResources().getString(
								R.string.vitality_dialog_tab_info))
				.setContent(getVitalityInfoView()));

		tabHost.addTabSpec(newTabSpec("tab2")
				.setTitle(
						mContext.getResources().getString(
								R.string.vitality_dialog_tab_reward))
				.setContent(getVitalityRewardView()));
	}

	@Override
	protected String getTitle() {
		return mContext.getResources().getString(R.string.vitality_info_title);
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_vitality_changed");
	}

	@Override
	protected void onTabChanged(int index) {
		// Opening the info tab reloads the whole ranking and resets paging. The reply then clears
		// the old rows and moves mRankPage on again if needed.
		super.onTabChanged(index);
		if (index == TAB_INDEX_INFO) {
			mLogic.csVitalityInfo();
			mRankPage = 1;
		}
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// Reward configuration and schedule are requested once when the dialog loads, not on each
		// visit to the reward tab.
		mLogic.csRankReward();
	}

	/**
	 * Inflates the reward tab once and caches it with its slot views and listeners. Every call
	 * then redraws the highlight for mSelectedIndex, which starts at 0, the first convert reward.
	 */
	private View getVitalityRewardView() {
		if (mVitalityRewardView == null) {
			mVitalityRewardView = LayoutInflater.from(mContext).inflate(
					R.layout.vitality_reward_content, null);

			mVitalityInRewardView = (TextView) mVitalityRewardView
					.findViewById(R.id.my_vitality);

			mSysRewards[0] = mVitalityRewardView.findViewById(R.id.sys_reward_1);
			mSysRewards[1] = mVitalityRewardView.findViewById(R.id.sys_reward_2);
			mSysRewards[2] = mVitalityRewardView.findViewById(R.id.sys_reward_3);

			mConvertRewards[0] = mVitalityRewardView
					.findViewById(R.id.convert_reward_1);
			mConvertRewards[1] = mVitalityRewardView
					.findViewById(R.id.convert_reward_2);
			mConvertRewards[2] = mVitalityRewardView
					.findViewById(R.id.convert_reward_3);
			mConvertRewards[3] = mVitalityRewardView
					.findViewById(R.id.convert_reward_4);

			mConvertRewards[0].setOnClickListener(this);
			mConvertRewards[1].setOnClickListener(this);
			mConvertRewards[2].setOnClickListener(this);
			mConvertRewards[3].setOnClickListener(this);

			mCountDownText = (TextView) mVitalityRewardView
					.findViewById(R.id.time_left);
			mCountDownText.setVisibility(View.INVISIBLE);

			mExchangeBtn = (Button) mVitalityRewardView
					.findViewById(R.id.exchange);
			// Exchange starts disabled until the schedule reply shows the activity is in phase B.
			mExchangeBtn.setEnabled(false);
			mExchangeBtn.setOnClickListener(this);
		}

		selectedHighlight(mSelectedIndex);
		return mVitalityRewardView;
	}

	private View getVitalityInfoView() {
		if (mVitalityInfoView == null) {
			mVitalityInfoView = LayoutInflater.from(mContext).inflate(
					R.layout.vitality_info_content, null);

			// The header row uses the same layout as a ranking row, filled with column titles, so
			// the columns line up with the data rows.
			View title = LayoutInflater.from(mContext).inflate(
					R.layout.rank_list_item, null);
			TextView rankText = (TextView) title.findViewById(R.id.rank);
			TextView nameText = (TextView) title.findViewById(R.id.name);
			TextView valueText = (TextView) title.findViewById(R.id.value);
			rankText.setText(R.string.total_rank);
			nameText.setText(R.string.alliance_member_list_name);
			valueText.setText(R.string.total_vitality);
			title.setBackgroundResource(R.drawable.ui_item_bg_0);

			more = LayoutInflater.from(mContext).inflate(
					R.layout.rank_list_item_more, null);
			more.setTag(TAG_LIST_MORE);
			mRankListView = (ListView) mVitalityInfoView
					.findViewById(R.id.list);

			// The header and footer are attached here, before refreshRankInfo first calls
			// setAdapter on this list.
			mRankListView.addHeaderView(title);
			mRankListView.addFooterView(more);
			mRankListView.setOnItemClickListener(this);

			myRankView = (TextView) mVitalityInfoView.findViewById(R.id.my_rank);
			myVitalityView = (TextView) mVitalityInfoView
					.findViewById(R.id.my_vitality);
			myDailyVitalityView = (TextView) mVitalityInfoView
					.findViewById(R.id.my_vitality_today);

			mDailyListView = (ListView) mVitalityInfoView
					.findViewById(R.id.daily_list);
		}

		return mVitalityInfoView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the tagged "more" footer reacts. The header and ranking rows carry no such tag and
		// are ignored; the footer asks for the page held in mRankPage.
		if (view.getTag() instanceof Integer
				&& (Integer) view.getTag() == TAG_LIST_MORE) {
			mLogic.csVitalityRank(mRankPage);
		}
	}

	/**
	 * Handles a full info reply: it clears the ranking rows, so the appended list becomes the
	 * first page, and replaces the daily list. It also fills the player's rank and vitality on
	 * both tabs.
	 */
	public void refreshVitalityInfo(VitalityData data) {
		if (mRankListAdapter != null) {
			mRankListAdapter.getDataList().clear();
		}
		refreshRankInfo(data.getRankList());
		refreshDailyInfo(data.getDailyVitalityList());

		myRankView.setVisibility(View.VISIBLE);
		myRankView.setText(String.valueOf(data.getMyRank()));
		myVitalityView.setVisibility(View.VISIBLE);
		myVitalityView.setText(String.valueOf(data.getMyVitality()) + "P");
		mVitalityInRewardView.setText(CommonUtil
				.getStringName(R.string.my_vitality) + ":"
				+ data.getMyVitality() + "P");
		myDailyVitalityView.setVisibility(View.VISIBLE);
		myDailyVitalityView.setText(CommonUtil.getStringName(
				R.string.today_vitality, data.getMyDailyVitality()));
	}

	private class RankItemDataBinder implements CommonAdapterDataBinder {
		@Override
		public void bindView(View view, int position, Object data) {
			VitalityData.VitalityRank rank = (VitalityData.VitalityRank) data;
			TextView rankText = (TextView) view.findViewById(R.id.rank);
			TextView nameText = (TextView) view.findViewById(R.id.name);
			TextView valueText = (TextView) view.findViewById(R.id.value);
			rankText.setText(String.valueOf(rank.getRank()));
			nameText.setText(String.valueOf(rank.getName()));
			valueText.setText(String.valueOf(rank.getVitality()));

			// Each row gets a context-menu listener built from that player's name.
			view.setOnCreateContextMenuListener(new MenuForClipboardListener(rank.getName()));
		}
	}

	private class DailyItemDataBinder implements CommonAdapterDataBinder {
		@Override
		public void bindView(View view, int position, Object data) {
			VitalityData.DailyVitalityData _data = (VitalityData.DailyVitalityData) data;
			String stringId = DailyVitalityDataHelper.getStringByType(_data);
			// A daily entry whose type has no known text is only logged, and the row's text view
			// is left as it is.
			if (stringId == null) {
				Log.e("VitalityDialog", "DailyItemDataBinder--type error");
			} else {
				TextView text = (TextView) view.findViewById(R.id.text);
				text.setText(stringId);
			}
		}
	}

	/**
	 * The first call creates the adapter around the given list. Later calls append, so paging adds
	 * rows below the current ones, and a full refresh must clear the data list first, as
	 * refreshVitalityInfo does.
	 */
	private void refreshRankInfo(List<VitalityData.VitalityRank> list) {
		if (mRankListAdapter == null) {
			mRankListAdapter = new CommonListAdapter<VitalityData.VitalityRank>(
					R.layout.rank_list_item, new RankItemDataBinder(), list);
			mRankListView.setAdapter(mRankListAdapter);
		} else {
			mRankListAdapter.getDataList().addAll(list);
			mRankListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the rank list, the daily list is always replaced, never appended.
	 */
	private void refreshDailyInfo(List<VitalityData.DailyVitalityData> list) {
		if (mDailyListAdapter == null) {
			mDailyListAdapter = new CommonListAdapter<VitalityData.DailyVitalityData>(
					R.layout.daily_list_item, new DailyItemDataBinder(), list);
			mDailyListView.setAdapter(mDailyListAdapter);
		} else {
			mDailyListAdapter.getDataList().clear();
			mDailyListAdapter.getDataList().addAll(list);
			mDailyListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.exchange) {
			// 如果点击兑换粮食并且粮食超出存储，先弹出确认框
			if(mSelectedIndex == 3 ){
				int maxGranary = AppData.getInstance().getCityInfo().getMaxStore();
				int nowGranary = AppData.getInstance().getCityInfo().getCrop()
						.intValue();
				if((mCropNum+nowGranary)>maxGranary){
					String msg = CommonUtil.getStringName(R.string.vitality_exchange_error_exceed_storage);
					DialogUtil.showConfrimAlert(msg, Gravity.CENTER,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// mSelectedIndex is read when the player confirms, not when
									// the dialog opens.
									mLogic.csExchageReward(mSelectedIndex);
								}
							}, null);
					return;
				}
			}
			mLogic.csExchageReward(mSelectedIndex);
		} else if (id == R.id.convert_reward_1) {
			// Tapping a reward selects it for exchange, redraws the highlight and shows info for
			// the item type stored in the view's tag.
			mSelectedIndex = 0;
			selectedHighlight(mSelectedIndex);
			int type = (Integer) view.getTag();
			ItemInfoLayerHelper.showNormalItemInfo(view, type);
		} else if (id == R.id.convert_reward_2) {
			mSelectedIndex = 1;
			selectedHighlight(mSelectedIndex);
			int type = (Integer) view.getTag();
			ItemInfoLayerHelper.showNormalItemInfo(view, type);
		} else if (id == R.id.convert_reward_3) {
			mSelectedIndex = 2;
			selectedHighlight(mSelectedIndex);
			int type = (Integer) view.getTag();
			ItemInfoLayerHelper.showNormalItemInfo(view, type);
		} else if (id == R.id.convert_reward_4) {
			mSelectedIndex = 3;
			selectedHighlight(mSelectedIndex);
			int type = (Integer) view.getTag();
			ItemInfoLayerHelper.showNormalItemInfo(view, type);
		}
	}

	/**
	 * Resets all four frames to the normal look and then marks only the selected one. selected
	 * must be between 0 and 3.
	 */
	private void selectedHighlight(int selected) {
		int len = mConvertRewards.length;
		for (int i = 0; i < len; i++) {
			mConvertRewards[i].findViewById(R.id.selected).setBackgroundResource(
					R.drawable.ui_rect_0_normal);
		}
		mConvertRewards[selected].findViewById(R.id.selected).setBackgroundResource(
				R.drawable.ui_rect_0_pressed);
	}

	/**
	 * Counts down the time left in the current phase and shows it in the text view, which must be
	 * set through setCountDownText before start.
	 */
	public class VitalityCountDownTimer extends CountDownTimer {
		private TextView countDownText;

		public VitalityCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (countDownText == null) {
				Log.e("VitalityDialog", "VitalityCountDownTimer--not set time textview");
			} else {
				countDownText.setText(DateUtil
						.changeMillisToTime(millisUntilFinished));
			}
		}

		@Override
		public void onFinish() {
			// When phase A runs out, the dialog moves to phase B with exchange enabled and asks
			// for the reward data again. That reply then starts a new timer counting to
			// reward_end_date. When phase B runs out, exchange closes and the countdown is hidden.
			if (mStatus == STATUS_IN_ACTIVITY_A) {
				mExchangeBtn.setEnabled(true);
				mStatus = STATUS_IN_ACTIVITY_B;
				mLogic.csRankReward();
			} else if (mStatus == STATUS_IN_ACTIVITY_B) {
				mExchangeBtn.setEnabled(false);
				mStatus = STATUS_OUT_ACTIVITY;
				countDownText.setVisibility(View.INVISIBLE);
			}
		}

		public TextView getCountDownText() {
			return countDownText;
		}

		public void setCountDownText(TextView countDownText) {
			this.countDownText = countDownText;
		}
	}

	/**
	 * Called by NotificationCenter through the name registered in the constructor; it reloads the
	 * first ranking page like opening the info tab.
	 */
	public void onVitalityChanged(Object object) {
		mLogic.csVitalityInfo();
		mRankPage = 1;
	}
}
