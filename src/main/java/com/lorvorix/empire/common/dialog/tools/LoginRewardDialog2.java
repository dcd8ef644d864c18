/*
 * Shows the daily login reward list and lets the player claim each unlocked day. Rows are bound
 * from the city's login reward list, with days beyond the login gift base shown disabled. A claim
 * request goes through LoginRewardLogic, and its reply arrives on LoginRewardHandler, which marks
 * the entry claimed in shared data, refreshes the list and dismisses once every unlocked day is
 * claimed. Dismissing or cancelling sends one follow-up message to the current scene, at most once
 * per dialog.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsNewUIDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.LoginRewardData;
import com.lorvorix.empire.data.LoginRewardFinishedData;
import com.lorvorix.empire.logic.LoginRewardLogic;

import java.util.ArrayList;
import java.util.List;

public class LoginRewardDialog2 extends AbsNewUIDialog {
	private LoginRewardHandler mHandler;
	private LoginRewardLogic mLogic;
	private List<LoginRewardData> mDataList;
	private ListView mList;
	private final int REWARD_MAX_COUNT = 7;
	/**
	 * Set on the first call to sendNextNotification, so dismiss and cancel together send at most
	 * one scene message.
	 */
	private boolean mNextSent = false;

	private LoginRewardListAdapter mAdapter;

	public LoginRewardDialog2(Context context) {
		super(context);

		mHandler = new LoginRewardHandler();
		mLogic = new LoginRewardLogic(mHandler);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sendNextNotification();
			}
		});

		CloudAnalysisUitl.trackClickEvent("UI_Other", "LoginReward_New");
	}

	/**
	 * In forced-newbie mode a message goes out only on a second login (what 104); otherwise what
	 * 103 is sent. The flag is set before either branch, so a skipped message is not retried.
	 */
	private void sendNextNotification() {
		if (mNextSent) {
			return;
		}
		mNextSent = true;
		Message msg = new Message();
		if (CommonUtil.isForceNewBie()) {
			if (AppData.getInstance().getSystemData().isSecondLogin()) {
				msg.what = 104;
				GameScene.getInstance().getCurrentScene().sendMessage(msg);
			}
		} else {
			msg.what = 103;
			GameScene.getInstance().getCurrentScene().sendMessage(msg);
		}
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after the base dismiss; cancel also reaches sendNextNotification, and the flag
		// stops a second send.
		sendNextNotification();

	}

	@Override
	protected void setMainArea(FrameLayout container) {
		mList = (ListView) LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content, null);
		container.addView(mList);
	}

	@Override
	protected void viewDidLoad() {
		// Clears the login-show flag before filling the list.
		AppData.getInstance().getSystemData().setLoginShow(false);
		refurbishLoginRewardData();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.loginreward_title);
	}

	private void refurbishLoginRewardData() {
		mDataList = AppData.getInstance().getCityInfo().getLoginRewardList();
		// The first call builds the adapter; later calls only notify it, and the adapter keeps the
		// list it was given first.
		if (mAdapter == null) {
			mAdapter = new LoginRewardListAdapter(R.layout.login_reward_list_item, new LoginRewardDataBinder(), mDataList);
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	private void dismissIfAllTaken() {
		boolean isClose = true;
		List<LoginRewardData> loginRewardList = AppData.getInstance().getCityInfo().getLoginRewardList();
		if (loginRewardList != null) {
			// Only the first getBase() days are checked, and any of them still at status 0 keeps
			// the dialog open. With base 3 and statuses 1, 1, 0 it stays open, while a null list
			// closes it.
			for (int i = 0; i < AppData.getInstance().getCityInfo().getLoginGift().getBase(); i++) {
				LoginRewardData data = loginRewardList.get(i);
				if (data.getStatus() == 0) {
					isClose = false;
				}
			}
		}

		if (isClose)
			dismiss();
	}

	private void updateRewardData(int id) {
		List<LoginRewardData> loginRewardList = AppData.getInstance().getCityInfo().getLoginRewardList();
		if (loginRewardList != null) {
			for (int i = 0; i < loginRewardList.size(); i++) {
				LoginRewardData data = loginRewardList.get(i);
				// Marks the first entry with the matching reward id as claimed; an unknown id
				// changes nothing.
				if (id == data.getLoginRewardId()) {
					AppData.getInstance().getCityInfo().getLoginRewardList().get(i).setStatus(1);
					break;
				}
			}
		}

	}

	private class LoginRewardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 17100:
					LoginRewardFinishedData bean = (LoginRewardFinishedData) msg.obj;
					// A reply with status 0 counts as success; a null reply or any other status
					// only shows the failure toast.
					if (bean != null && bean.getStatus() == 0) {
						updateRewardData(bean.getId());
						refurbishLoginRewardData();
						DialogUtil.showToast(R.string.item_be_add_to_bag_tip);

						dismissIfAllTaken();
					}
					else {
						DialogUtil.showToast(R.string.task_get_reward_failure);
					}
					break;

			}
		}
	}

	/**
	 * Creates and activates a session if none exists, opens it for reading when it holds a cached
	 * token, then reports whether it is open.
	 */
	private boolean isFaceBookLogin() {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(mContext);
			Session.setActiveSession(session);
		}

		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
			session.openForRead(null);

		}
		return session != null && session.isOpened();
	}

	private class LoginRewardDataBinder implements CommonAdapterDataBinder {
		@Override
		public void bindView(View view, int position, Object data) {
			// Rows past the seventh, or any row while the login gift is missing, are left unbound.
			if (REWARD_MAX_COUNT < (position + 1) || AppData.getInstance().getCityInfo().getLoginGift() == null) {
				return;
			}
			final LoginRewardData data1 = (LoginRewardData) data;
			int status = data1.getStatus();

			// Days beyond the current login streak cannot be claimed yet
			if (position + 1 > AppData.getInstance().getCityInfo().getLoginGift().getBase()) {
				// With base 3, the fourth row gets status 2 and shows a disabled button whatever
				// its stored status.
				status = 2;
			}

			// The day label comes from a string resource named after the one-based day, e.g.
			// loginreward_day_4 for position 3.
			String key = "loginreward_day_" + String.valueOf(position + 1);
			int resid = CommonUtil.getResId(key);
			String strDay = CommonUtil.getStringName(resid);
			TextView tDay = (TextView) view.findViewById(R.id.loginreward_day_text);
			TextPaint targetP = tDay.getPaint();
			targetP.setFakeBoldText(true);
			tDay.setText(strDay);

			TextView tRewardText = (TextView) view.findViewById(R.id.loginreward_finished_text);
			tRewardText.getPaint().setFakeBoldText(true);

			final Button rewardBtn = (Button) view.findViewById(R.id.loginreward_reward_btn);
			TextView tHero = (TextView) view.findViewById(R.id.loginreward_hero_text);
			TextPaint tpHero = tHero.getPaint();
			tpHero.setFakeBoldText(true);
			View finishedView = view.findViewById(R.id.loginreward_finished_layout);
			// The hero text shows only on the last row of the list.
			if (mDataList != null && mDataList.size() == position + 1) {
				tHero.setVisibility(View.VISIBLE);
			}
			else {
				tHero.setVisibility(View.GONE);
			}
			switch (status) {
				// Status 0 is claimable, 1 claimed and 2 locked; other values leave the views as
				// they were.
				case 0:
					rewardBtn.setVisibility(View.VISIBLE);
					finishedView.setVisibility(View.GONE);
					rewardBtn.setEnabled(true);
					rewardBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mLogic.csGetLoginReward(data1.getLoginRewardId());
							// Claims with login base 3 also open the fan wall dialog alongside the
							// claim request.
							if(data1.getLoginBase() == 3){
								FBFansWallDialog fbFansWallDialog = new FBFansWallDialog(mContext);
								fbFansWallDialog.show();
							}
							CloudAnalysisUitl.trackClickEvent("UI_Other", "LoginReward_New", "RewardBtn");
						}
					});
					break;
				case 1:
					finishedView.setVisibility(View.VISIBLE);
					rewardBtn.setVisibility(View.GONE);
					break;
				case 2:
					rewardBtn.setVisibility(View.VISIBLE);
					finishedView.setVisibility(View.GONE);
					rewardBtn.setEnabled(false);
					break;
				default:
					break;

			}
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.loginreward_view);
			// Item views from an earlier binding are removed first, so rebinding a row doesn't
			// stack icons.
			layout.removeAllViews();
			List<ActivityRewardData> dataList = new ArrayList<ActivityRewardData>();
			dataList = data1.getRewardDataList();
			int count = dataList.size();
			for (int i = 0; i < count; i++) {
				View itemView = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.loginreward_item_view, null);
				ImageView icon = (ImageView) itemView.findViewById(R.id.loginreward_item_icon);
				TextView tCount = (TextView) itemView.findViewById(R.id.loginreward_item_count);
				ActivityRewardData data2 = dataList.get(i);
				icon.setImageResource(BagDataHelper.getBagItemDrawableId(data2.getType()));
				tCount.setText("×" + String.valueOf(data2.getCount()));
				// The count badge is shown only for counts above 1.
				if (data2.getCount() > 1) {
					tCount.setVisibility(View.VISIBLE);
				}
				else {
					tCount.setVisibility(View.GONE);
				}
				// Zero width with weight 1 makes the reward items share the row width equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.setMargins(0, 0, 10, 0);
				layout.addView(itemView, params);
			}
		}
	}

	private class LoginRewardListAdapter extends CommonListAdapter<LoginRewardData> {
		public LoginRewardListAdapter(int resource, CommonAdapterDataBinder binder, List<LoginRewardData> dataList) {
			super(resource, binder, dataList);

		}
	}
}
