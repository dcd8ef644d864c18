/*
 * Shows a purchasable fund panel with a daily reward, a weekly reward and a buy button, all filled
 * from server replies. viewDidLoad asks FeteLogic for the panel info, and FeteLogic posts its
 * replies to MyHandler. MyHandler fills the labels, stores the price, picks button backgrounds and
 * starts countdown timers. When a timer finishes it requests the info again, so the panel
 * refreshes once a cooldown or the buy window runs out. onClose calls mLogic.removeEvent and
 * cancels all three timers.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbsNewUIDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.FeteLogic;

public class FeteDialog extends AbsNewUIDialog implements View.OnClickListener{

	private TextView tvWeeklyStatus;
	
	private TextView tvDailyMoney;
	private TextView tvWeeklyMoney;
	private TextView tvWeeklyGold;
	private TextView tvDailyCountdown;
	private TextView tvWeeklyCountdown;
	private TextView tvFeteCountdown;
	
	private View dailyCountdownView;
	private View weeklyCountdownView;
	private View feteCountdownView;
	
	private Button btnDailyReward;
	private Button btnWeeklyReward;
	private Button btnFeteBuy;
	/**
	 * Every info reply replaces these timers, cancelling the old one first so two timers never
	 * write to the same label.
	 */
	private MyCountDownTimer feteTimer;
	private MyCountDownTimer dailyTimer;
	private MyCountDownTimer weeklyTimer;
	private FeteLogic mLogic;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * dialog, and handleMessage writes to views, so that thread must be the UI thread.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Holds the amount from the last info reply. It is 0 until that reply arrives, so a buy tap
	 * made earlier sees no shortfall and goes straight to csFeteBuy.
	 */
	private int price;
	
	public FeteDialog(Context ctx){
		super(ctx);
		// The logic is built here, before setMainArea and viewDidLoad, so it is ready when the
		// first request is sent.
		mLogic = new FeteLogic(mHandler);
	}

	@Override
	protected void onClose() {
		super.onClose();
		// Everything is torn down here so that no late reply or timer tick reaches a closed
		// dialog.
		mLogic.removeEvent();
		if(feteTimer!=null){
			feteTimer.cancel();
			feteTimer=null;
		}
		if(dailyTimer!=null){
			dailyTimer.cancel();
			dailyTimer=null;
		}
		if(weeklyTimer!=null){
			weeklyTimer.cancel();
			weeklyTimer=null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setMainArea(FrameLayout container) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fete_content,null);
		tvWeeklyStatus = (TextView) view.findViewById(R.id.weekly_reward_text);
		
		tvDailyMoney = (TextView) view.findViewById(R.id.daily_money);
		tvWeeklyMoney = (TextView) view.findViewById(R.id.weekly_money);
		tvWeeklyGold = (TextView) view.findViewById(R.id.weekly_gold);
		dailyCountdownView = view.findViewById(R.id.daily_countdown);
		// All three countdown blocks use the same label id, so each label is looked up inside its
		// own container rather than from the root view.
		tvDailyCountdown = (TextView) dailyCountdownView.findViewById(R.id.countdown_label);
		
		weeklyCountdownView = view.findViewById(R.id.weekly_countdown);
		tvWeeklyCountdown = (TextView) weeklyCountdownView.findViewById(R.id.countdown_label);
		
		feteCountdownView = view.findViewById(R.id.fete_countdown);
		tvFeteCountdown = (TextView) feteCountdownView.findViewById(R.id.countdown_label);
		
		btnDailyReward = (Button) view.findViewById(R.id.daily_reward_btn);
		btnWeeklyReward = (Button) view.findViewById(R.id.weekly_reward_btn);
		btnFeteBuy = (Button) view.findViewById(R.id.fete_buy_btn);
		
		View more = view.findViewById(R.id.more_text_info);
		// The tag carries the string resource id that onClick reads back to fill the description
		// popup.
		more.setTag(R.string.fete_long_desc);
		more.setOnClickListener(this);

		btnDailyReward.setOnClickListener(this);
		btnWeeklyReward.setOnClickListener(this);
		btnFeteBuy.setOnClickListener(this);

		container.removeAllViews();
		container.addView(view);
		
	}

	@Override
	protected String getTitle() {
		
		return CommonUtil.getStringName(R.string.fete_title);
	}

	@Override
	protected void viewDidLoad() {
		// This is the only initial request, and it runs after setMainArea, so the views the
		// handler writes to already exist.
		mLogic.csGetFeteInfo();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.fete_buy_btn == id){
			int coin = AppData.getInstance().getCityInfo().getGold();
			// Example: with price 500 and gold 320, lackCoin is 180 and the lack-coin dialog
			// opens; with gold 500 or more, lackCoin is 0 or less and the purchase is sent.
			int lackCoin = price - coin;
			if(lackCoin>0){
				DialogUtil.showLackCoinDialog(lackCoin,"BuyFete");
			}else{
				mLogic.csFeteBuy();
			}
		}else if(R.id.daily_reward_btn == id){
			// Argument 0 is the daily reward and 1 is the weekly one, the same order as the reward
			// config array read in the handler.
			mLogic.csGetFeteReward(0);
		}else if(R.id.weekly_reward_btn == id){
			mLogic.csGetFeteReward(1);
		}else if(R.id.more_text_info == id){
			int resid = (Integer) v.getTag();
			showPopStrengthInfo(v.getRootView(),resid);
		}
		
	}

	/**
	 * 显示说明文字的pop
	 * @param parent
	 * @param resid
	 */
	private void showPopStrengthInfo(View parent,int resid) {
		View descriptionPopView = LayoutInflater.from(mContext).inflate(R.layout.barrack_v3_strengthen_info_pop, null);
		TextView pop_desc = (TextView) descriptionPopView.findViewById(R.id.pop_desc);
		pop_desc.setText(resid);
		// The header height is passed so the popup can be placed relative to the dialog header.
		View topHeadView = dialogLayoutRoot.findViewById(R.id.dialog_root_header_layout);
		DialogUtil.showResInfoPop(parent,descriptionPopView,topHeadView.getHeight());
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == NotificationConst.N_GET_FETE_INFO){
				ISFSObject obj = (ISFSObject) msg.obj;
				//基金配置信息
				ISFSArray rewardConfigArray = obj.getSFSArray("foundation_reward_config");
				// Entry 0 of the reward config is the daily reward, which only has money; entry 1
				// is the weekly reward, which has gold and money.
				ISFSObject dailyRewardObj = rewardConfigArray.getSFSObject(0);
				tvDailyMoney.setText(""+dailyRewardObj.getInt("money"));
				ISFSObject weeklyRewardObj = rewardConfigArray.getSFSObject(1);
				tvWeeklyGold.setText(""+weeklyRewardObj.getInt("gold"));
				tvWeeklyMoney.setText(""+weeklyRewardObj.getInt("money"));
				
				ISFSObject feteConfigObj = obj.getSFSObject("foundation_config");
				int max = feteConfigObj.getInt("weekly_max");
				int cur = obj.getInt("weekly_reward_count");
				tvWeeklyStatus.setText(CommonUtil.getStringName(R.string.fete_weekly_reward,cur,max));
				
				FeteDialog.this.price = feteConfigObj.getInt("amount");
				btnFeteBuy.setText(""+FeteDialog.this.price);
				long now = AppData.getInstance().getCityInfo().getUtcTime();
				long start = feteConfigObj.getLong("buy_start_time");
				long end = feteConfigObj.getLong("buy_end_time");
				// Both ends of the window count as inside it. The difference end - now goes
				// straight to CountDownTimer as milliseconds; for example, now 4000 and end 5000
				// give a 1000 ms timer.
				if(now>=start && now<=end){
					//购买方案还有时间
					btnFeteBuy.setBackgroundResource(R.drawable.ui_btn_red);
					long timeInFurture = end - now;
					if(feteTimer!=null){
						feteTimer.cancel();
					}
					feteTimer = new MyCountDownTimer(timeInFurture,1000);
					feteTimer.setShowDay(true);
					feteTimer.setCountdownView(tvFeteCountdown);
					tvFeteCountdown.setTextColor(Color.WHITE);
					feteTimer.start();
				}else{
					// Outside the window the button only turns gray, and no new timer is started.
					btnFeteBuy.setBackgroundResource(R.drawable.ui_btn_gray);
				}
				//日常奖励
				int dailyTime = obj.getInt("dr_cd");
				if(dailyTime>0){
					//不可领取，需要cd
					btnDailyReward.setBackgroundResource(R.drawable.ui_btn_gray);
					dailyCountdownView.setVisibility(View.VISIBLE);
					if(dailyTimer!=null){
						dailyTimer.cancel();
					}
					// dr_cd is in seconds; for example, 90 becomes a 90000 ms timer that ticks
					// once per second.
					dailyTimer = new MyCountDownTimer(dailyTime*1000,1000);
					dailyTimer.setCountdownView(tvDailyCountdown);
					dailyTimer.start();
				}else{
					btnDailyReward.setBackgroundResource(R.drawable.ui_btn_normal);
					//可领取，
					dailyCountdownView.setVisibility(View.INVISIBLE);
				}
				//周常奖励
				boolean isAlreadyBuy = obj.getBool("already_buy");
				// Once the fund has been bought, the buy button turns gray even inside the buy
				// window, and only then is the weekly cooldown examined.
				if(isAlreadyBuy){
					//购买了基金
					btnFeteBuy.setBackgroundResource(R.drawable.ui_btn_gray);
					int weeklyTime = obj.getInt("wr_cd");
					if(weeklyTime>0){
						//不可领取，需要cd
						btnWeeklyReward.setBackgroundResource(R.drawable.ui_btn_gray);
						weeklyCountdownView.setVisibility(View.VISIBLE);
						if(weeklyTimer!=null){
							weeklyTimer.cancel();
						}
						weeklyTimer = new MyCountDownTimer(weeklyTime*1000,1000);
						weeklyTimer.setCountdownView(tvWeeklyCountdown);
						weeklyTimer.start();
					}else if(weeklyTime==0){
						btnWeeklyReward.setBackgroundResource(R.drawable.ui_btn_normal);
						//可领取，
						weeklyCountdownView.setVisibility(View.INVISIBLE);
					}else{
						//不可领取
						btnWeeklyReward.setBackgroundResource(R.drawable.ui_btn_gray);
						weeklyCountdownView.setVisibility(View.INVISIBLE);
					}
				}else{
					//不可领取，未购买
					btnWeeklyReward.setBackgroundResource(R.drawable.ui_btn_gray);
					weeklyCountdownView.setVisibility(View.INVISIBLE);
				}
			}else if(msg.what == NotificationConst.N_FETE_BUY){
				ISFSObject obj = (ISFSObject) msg.obj;
				int status = obj.getInt("status");
				
				// Only status 0 (success) and status 3 produce feedback; any other status is
				// ignored.
				if(status==0){
					DialogUtil.showToast(R.string.alert_buy_suc);
				}else if(status == 3){
					DialogUtil.showConfrimAlertDlg(R.string.fete_buy_status_1);
				}
				
			}else if(msg.what == NotificationConst.N_GET_FETE_REWARD){
				ISFSObject obj = (ISFSObject) msg.obj;
				int status = obj.getInt("status");
				
				// Status 0 is success, 1 and 2 are weekly cooldown and weekly limit, and 3 and 4
				// are daily cooldown and daily limit.
				if(status==0){
					DialogUtil.showToast(R.string.fb_receive_sucess);
				}else if(status == 1){
					//周常奖励还有 CD时间
					DialogUtil.showConfrimAlertDlg(R.string.fete_weekly_reward_status_1);
					
				}else if(status == 2){
					//周常奖励达到上限
					DialogUtil.showConfrimAlertDlg(R.string.fete_weekly_reward_status_2);
				}else if(status == 3){
					//日常奖励还有 CD时间
					DialogUtil.showConfrimAlertDlg(R.string.fete_daily_reward_status_1);
					
				}else if(status == 4){
					//日常奖励达到上限
					DialogUtil.showConfrimAlertDlg(R.string.fete_daily_reward_status_2);
				}
			}
		}
	}
	
	/**
	 * A countdown that writes the remaining time into one label on each tick and asks for fresh
	 * info when it ends.
	 */
	private class MyCountDownTimer extends CountDownTimer{
		private TextView countdownView;
		private boolean isShowDay;
		public void setCountdownView(TextView countdownView) {
			this.countdownView = countdownView;
		}

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Instead of resetting the views here, the refreshed info reply sets the buttons and
			// timers again.
			mLogic.csGetFeteInfo();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// A timer with no label set still runs and still triggers the refresh in onFinish.
			if(this.countdownView!=null){
				if(isShowDay){
					// Only the buy-window timer turns on the day format, since that window can
					// span days; the reward cooldowns use the plain time format.
					countdownView.setText(DateUtil.changeMillisToDayTime2(millisUntilFinished));
				}else{
					countdownView.setText(DateUtil.changeMillisToTime(millisUntilFinished));
				}
			}
		}
		public void setShowDay(boolean isShowDay) {
			this.isShowDay = isShowDay;
		}
	}
}
