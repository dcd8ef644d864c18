/*
 * Shows up to twelve daily targets and a row of activity-point rewards. On load it asks DTLogic
 * for the info. The N_GET_DAILY_BEHAVIOR_INFO reply goes to configDailyBehaviorInfo, which parses
 * the server config and fills the vitality number, the progress bar, the target slots and the
 * reward slots. While filling the reward slots it counts the rewards that can be claimed now. The
 * reward button sends csGetReward, sometimes after a confirm dialog. The
 * N_GET_DAILY_BEHAVIOR_REWARD reply shows a success alert and requests the info again. Tapping a
 * target opens its per-type dialog or a level-limit toast; tapping a reward icon shows item info
 * from its tag.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.XNumberImageView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.DailyTargetData;
import com.lorvorix.empire.data.DailyTargetDataHelper;
import com.lorvorix.empire.data.DailyTargetRewardData;
import com.lorvorix.empire.data.DailyTargetRewardDataHelper;
import com.lorvorix.empire.data.GemRankRewardDataHelper;
import com.lorvorix.empire.logic.DTLogic;

import java.util.List;

/**
 * 每日目标对话窗口
 */
public class DailyTargetDialog extends AbstractGoeDialog implements
		View.OnClickListener {
	/**
	 * Matches the fixed layout ids daily_target_1 to daily_target_12 and the checks in
	 * isDailyTargetClicked.
	 */
	private static final int MAX_TARGET_COUNT = 12;

	private Button mBtnReward;
	private Button mBtnQuery;

	private XNumberImageView mDailyVitality;

	private ProgressBar mProgressBar;

	private View[] mRewardViews;
	private View mRewardsRoot;

	private View mDailyTargetRoot;
	private View[] mDailyTargetViews;

	private List<DailyTargetData> mDailyTargetList;
	private List<DailyTargetRewardData> mDailyRewardsList;

	/**
	 * Number of rewards whose points are reached and whose claim flag is 0; set in
	 * configDailyBehaviorInfo and read by onClick.
	 */
	private int rewardsCount = 0;
	/**
	 * Activity points from times_count in the latest info reply.
	 */
	private int points;
	// 最后一档奖励所需的活动值
	private int mLv3Points = 30;

	/**
	 * Must be initialized before mLogic, which receives it; it is built on the constructing
	 * thread's looper.
	 */
	private MyHandler mHandler = new MyHandler();

	private DTLogic mLogic = new DTLogic(mHandler);

	public DailyTargetDialog(Context context) {
		super(context);
	}

	@Override
	protected void setMainArea(FrameLayout frameLayout) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.daily_target_content, null);

		// 初始化按钮
		mBtnReward = (Button) view.findViewById(R.id.get_reward);
		mBtnReward.setOnClickListener(this);
		mBtnQuery = (Button) view.findViewById(R.id.totem_query);
		mBtnQuery.setOnClickListener(this);

		mDailyVitality = (XNumberImageView) view
				.findViewById(R.id.daily_vitality);

		// 进度条
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		// 三种奖励项
		mRewardsRoot = view.findViewById(R.id.rewards_root);
		// Reward slots are filled by list position, so the reward list must have at most three
		// entries.
		mRewardViews = new View[3];
		mRewardViews[0] = mRewardsRoot.findViewById(R.id.daily_reward_1);
		mRewardViews[1] = mRewardsRoot.findViewById(R.id.daily_reward_2);
		mRewardViews[2] = mRewardsRoot.findViewById(R.id.daily_reward_3);

		// 12个每日目标
		mDailyTargetRoot = view.findViewById(R.id.daily_target_group);
		mDailyTargetViews = new View[MAX_TARGET_COUNT];
		// Slot ids are looked up by name through CommonUtil.getResourceId. Every slot starts
		// hidden and is shown only when data fills it.
		String rid = "daily_target_";
		for (int i = 0; i < MAX_TARGET_COUNT; i++) {
			mDailyTargetViews[i] = mDailyTargetRoot
					.findViewById(CommonUtil.getResourceId(rid + (i + 1), "id"));
			mDailyTargetViews[i].setOnClickListener(this);
			mDailyTargetViews[i].setVisibility(View.INVISIBLE);
		}

		// Clears the frame so only this content is shown.
		frameLayout.removeAllViews();
		frameLayout.addView(view);
	}

	@Override
	protected String getTitle() {
		return CommonUtil.getStringName(R.string.daily_target_title);
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}

	/**
	 * Runs on every info reply and reuses the same views, so each pass must reset every colour
	 * filter and state it sets.
	 */
	public void configDailyBehaviorInfo(ISFSObject respData) {
		int lv = AppData.getInstance().getCityInfo().getLevel();

		// 解析服务器下发的模板数据
		mDailyTargetList = DailyTargetData
				.fromISFSArray(respData
						.getSFSArray("daily_behavior_config"));

		// More than twelve targets would overrun the slot array. The method returns before
		// changing any view, so the board keeps its previous state.
		int size = mDailyTargetList.size();
		if (size > MAX_TARGET_COUNT) {
			Log.e("DailyTargetDialog", "Daily targets exceed the max!");
			return;
		}

		// 顶端活动值进度条
		ISFSObject targetData = respData
				.getSFSObject("user_daily_behavior");
		points = targetData.getInt("times_count");

		mDailyVitality.setNumber(points);

		// The bar's maximum comes from DailyTargetDataHelper.getMaxTimes over the target list; the
		// current points set its progress.
		mProgressBar.setMax(DailyTargetDataHelper
				.getMaxTimes(mDailyTargetList));
		mProgressBar.setProgress(points);

		Log.d("DailyTargetDialog", "total: "
				+ targetData.getInt("times_count"));

		// 每日目标项
		int i = 0;
		for (; i < size; i++) {
			// The completion count is read from user_daily_behavior under the target's type string
			// as key.
			DailyTargetData data = mDailyTargetList.get(i);

			// 修改每日目标的完成次数
			data.setTimes(targetData.getInt(data.getType()));

			// data显示，显示每日目标项
			mDailyTargetViews[i].setVisibility(View.VISIBLE);

			// 每日目标项的控件引用
			ImageView image = (ImageView) mDailyTargetViews[i]
					.findViewById(R.id.image);
			TextView name = (TextView) mDailyTargetViews[i]
					.findViewById(R.id.name);
			TextView count = (TextView) mDailyTargetViews[i]
					.findViewById(R.id.count);

			// 动态设置数据
			image.setBackgroundResource(DailyTargetDataHelper
					.getDrawbleResourceId(data.getType()));
			name.setText(DailyTargetDataHelper.getStringId(data.getType()));

			// 将数据绑定到view
			mDailyTargetViews[i].setTag(data);

			// 等级不足时置灰
			if (lv >= data.getGeneralLevel()) {
				// Both the slot background and the icon background are set explicitly, because a
				// slot greyed in an earlier pass must regain colour once the level is reached.
				setGray(mDailyTargetViews[i].getBackground(), false);
				setGray(image.getBackground(), false);

				// 设置完成的次数
				count.setText(CommonUtil.getStringName(R.string.fraction_numer,
						data.getTimes(), data.getTimesLimit()));

			} else {
				setGray(mDailyTargetViews[i].getBackground(), true);
				setGray(image.getBackground(), true);

				// 显示等级限制
				count.setText(CommonUtil.getStringName(
						R.string.target_lv_limit, data.getGeneralLevel()));
			}
		}

		// 三种奖励的判断
		targetData = respData
				.getSFSObject("user_daily_behavior_reward_log");
		// The reward config is built with the city level passed in, alongside the raw server
		// array.
		mDailyRewardsList = DailyTargetRewardData.fromSFSArray(
				respData.getSFSArray("daily_behavior_reward_config"), lv);

		int len = mDailyRewardsList.size();
		Log.d("DailyTargetDialog", "rewards list size: " + len);
		ImageView image, statusOK;
		TextView text, count;
		// Reset so counts from earlier replies do not build up.
		rewardsCount = 0;
		for (i = 0; i < len; i++) {
			DailyTargetRewardData data = mDailyRewardsList.get(i);

			// 显示奖励物品图标
			image = (ImageView) mRewardViews[i].findViewById(R.id.image);
			image.setImageResource(DailyTargetRewardDataHelper.getDrawableId(
					data.getType(), data.getItemId()));
			image.setOnClickListener(this);

			// 设置所需活动值
			text = (TextView) mRewardViews[i].findViewById(R.id.text);
			text.setText("" + data.getPoints());
			// Overwritten on each pass, so after the loop it holds the points of the last reward
			// in the list.
			mLv3Points = data.getPoints();

			// 设置物品数量：荣誉、物品、其他
			count = (TextView) mRewardViews[i].findViewById(R.id.count);
			// For type 1001 the count is prestigeParam1 × level + prestigeParam2; for example 5 ×
			// 10 + 20 = 70. Type 1002 shows the item count, and any other type shows the totem
			// value.
			if (data.getType() == 1001) {
				count.setText((data.getPrestigeParam1() * lv + data
						.getPrestigeParam2()) + "");
			} else if (data.getType() == 1002) {
				count.setText("" + data.getItemCount());
			} else {
				count.setText("" + data.getTotem());
			}

			// 设置是否接受奖励
			String key = DailyTargetRewardDataHelper.getFlagsKey(
					data.getType());
			// The flag is read from the reward log under a per-type key. The branches below treat
			// 0 as not yet claimed and 1 as claimed.
			int flag = targetData.getInt(key);
			// There are three states. Points reached with flag 0: coloured and counted as
			// claimable. Points reached with flag 1: coloured with the status_ok mark. Otherwise:
			// grey. For example, 25 points against a 20-point reward with flag 0 is claimable.
			statusOK = (ImageView) mRewardViews[i].findViewById(R.id.status_ok);

			// 子物品可以被领取时
			if ((points >= data.getPoints() && flag == 0)) {
				Log.d("DailyTargetDialog", "可以领");
				setGray(image.getBackground(), false);
				setGray(image.getDrawable(), false);
				setGray(count.getBackground(), false);
				statusOK.setVisibility(View.GONE);
				rewardsCount++;
			} else if (points >= data.getPoints() && flag == 1) {
				setGray(image.getBackground(), false);
				setGray(image.getDrawable(), false);
				setGray(count.getBackground(), false);
				statusOK.setVisibility(View.VISIBLE);
			} else {
				Log.d("DailyTargetDialog", "不能领");
				setGray(image.getBackground(), true);
				setGray(image.getDrawable(), true);
				setGray(count.getBackground(), true);
				statusOK.setVisibility(View.GONE);
			}

			// 设置tag
			image.setTag(DailyTargetRewardDataHelper
					.generateTag(data));
		}

		// The button is enabled only when at least one reward is claimable now.
		if (rewardsCount > 0){
			mBtnReward.setEnabled(true);
		}
		else {
			mBtnReward.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.totem_query) {
			// 神将招募
			HeroRecruitDialog dlg = new HeroRecruitDialog(mContext);
			dlg.show();
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "HeroRecruit");
		} else if (viewId == R.id.get_reward) {
			// 领取奖励
			if (this.rewardsCount == 1 && this.points >= mLv3Points) {

				// Shown only when exactly one reward is claimable and the points reach the last
				// reward's threshold. Confirming needs 40 gold: with 25 gold the shortfall of 15
				// goes to the lack-coin dialog; otherwise csGetReward(1) is sent.
				DialogInterface.OnClickListener sureListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int coin = AppData.getInstance().getCityInfo().getGold();
						int lack = 40 - coin;
						if(lack > 0){
							DialogUtil.showLackCoinDialog(lack, "TotemRedeem");
						}else{
							mLogic.csGetReward(1);
							CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "DailyRewardClick", "ExchangeHigherTotem");
						}
					}
				};

				// Declining still claims, sending csGetReward(0).
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLogic.csGetReward(0);
						CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "DailyRewardClick");
					}
				};

				DialogUtil.showConfrimAlert(R.string.totem_redeem_confirm,
						sureListener, cancelListener);

			} else {
				mLogic.csGetReward(0);
				CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "DailyRewardClick");
			}

		} else if (this.isDailyTargetClicked(viewId)) {
			// The tag was set in configDailyBehaviorInfo; a slot becomes visible, and so
			// clickable, only in that same pass.
			DailyTargetData data = (DailyTargetData) v.getTag();
			int lv = AppData.getInstance().getCityInfo().getLevel();
			// The level is checked again here because the city level may have risen since the
			// board was drawn.
			if (lv < data.getGeneralLevel()) {
				DialogUtil.showToast(CommonUtil.getStringName(
						R.string.target_lv_limit, data.getGeneralLevel()));
			} else {
				DailyTargetDataHelper.showDialog(data.getType());
			}

		} else if (viewId == R.id.image) {
			// Only the reward icons have this listener, so their tag is always the Integer from
			// generateTag. The target icons share the R.id.image id but never reach this branch.
			int tag = (Integer) v.getTag();
			GemRankRewardDataHelper.showItem(v, tag);
		}
	}

	/**
	 * 判断点击的view是否为每日目标项
	 * 
	 * @param viewId
	 * @return
	 */
	private boolean isDailyTargetClicked(int viewId) {
		// Compares the id against each of the twelve target slot ids.
		return viewId == R.id.daily_target_1 || viewId == R.id.daily_target_2
				|| viewId == R.id.daily_target_3 || viewId == R.id.daily_target_4
				|| viewId == R.id.daily_target_5 || viewId == R.id.daily_target_6
				|| viewId == R.id.daily_target_7 || viewId == R.id.daily_target_8
				|| viewId == R.id.daily_target_9 || viewId == R.id.daily_target_10
				|| viewId == R.id.daily_target_11
				|| viewId == R.id.daily_target_12;
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// The reply arrives in MyHandler as N_GET_DAILY_BEHAVIOR_INFO.
		mLogic.csDailyTargetInfo();

		// The tip toast appears once; the switch is then cleared so later openings skip it.
		if (AppData.getInstance().getSwitchData().isShowDailyTips()) {
			DialogUtil.showToast(R.string.daily_target_tips);
			AppData.getInstance().getSwitchData().setShowDailyTips(false);
		}
	}

	/**
	 * 设置为灰色的方法
	 * 
	 * @param drawable
	 * @param grey
	 */
	private void setGray(Drawable drawable, boolean grey) {
		// mutate gives this drawable its own state, so the filter does not spread to other views
		// that share the same resource.
		drawable.mutate();// 这句很关键
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns the image greyscale; a null filter restores the original colours.
		cm.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

		if (grey) {
			drawable.setColorFilter(cf);
		} else {
			// removed the color filter
			drawable.setColorFilter(null);
		}

	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Info replies carry an ISFSObject in msg.obj, which configDailyBehaviorInfo parses.
			if (msg.what == NotificationConst.N_GET_DAILY_BEHAVIOR_INFO) {
				ISFSObject respData = (ISFSObject) msg.obj;
				configDailyBehaviorInfo(respData);

			} else if (msg.what == NotificationConst.N_GET_DAILY_BEHAVIOR_REWARD) {
				DialogUtil.showConfrimAlertDlg(R.string.fb_receive_sucess);
				// 向服务器再次请求数据
				mLogic.csDailyTargetInfo();
				--rewardsCount;
				CloudAnalysisUitl.trackClickEvent("UI_CityView", "DailyTarget", "DailyRewardClick", "Success");
			}
		}

	}
}
