/*
 * Shows a full-panel ad dialog whose single action button walks the user through a two-round
 * download-and-claim flow for CPB activity 202. setCpbData turns a gift-list reply into mCpbStatus
 * and the reward amounts, and refreshUI maps that status to the button's label and look. onClick
 * then either opens the store listing or verifies and claims a reward. A claim goes through
 * checkValidGift_CPB and AdRewardLogic, whose handler messages report the outcome; on success the
 * dialog sends sendGiftLog and fetches the gift list again to redraw itself. Until setCpbData
 * runs, the status is 0 (not joined) and the store link is the built-in default.
 */
package com.lorvorix.empire.ad;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.logic.AdRewardLogic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpbPlayballDialog extends Dialog implements android.view.View.OnClickListener, DialogInterface.OnDismissListener {
	
	////////////////////////////////////////////////////////// CPB　相关
	private JSONObject mCpbData;
	/**
	 * Holds one of CpbHelper's CPB_ACT_STATUS_* values and drives both refreshUI and onClick. It
	 * is written by setCpbData on the UI thread and by a listener callback on a background thread
	 * in notifyCpbGetRewardSuccess.
	 */
	private int mCpbStatus;
	/**
	 * Fallback store link, replaced whenever a gift-list reply carries pro_app_url.
	 */
	private String mCpbAd_ur = "market://details?id=com.example.app";
	private AdRewardLogic mRewardLogic;
	
	/**
	 * When false, closing the dialog sends message 101 to the current scene; setShowLoading lets
	 * the caller choose.
	 */
	private boolean isShowLoading = true;
	
	public void setShowLoading(boolean value){
		this.isShowLoading = value;
	}
	
	public CpbPlayballDialog(Context context) {
		// The panel theme fills the screen.
		super(context, android.R.style.Theme_Panel);
		setContentView(R.layout.aoe_playbill_ad);
		setOnDismissListener(this);

		View btn_close = findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		View btn_op_ad = findViewById(R.id.btn_op_ad);
		btn_op_ad.setOnClickListener(this);

		mAdDescTextView = (TextView) findViewById(R.id.playbill_ad_desc);
		// The handler is bound to the main looper so the alert dialogs raised from reward results
		// run on the UI thread, whichever thread AdRewardLogic posts from.
		mRewardLogic = new AdRewardLogic(new Handler(GameContext.getActivityInstance().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// --------------------------------- 领取奖励成功
				case 151010:
					DialogUtil.showConfrimAlertDlg(R.string.task_get_reward_success, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// mCpbStatus still holds the status from the click, so 0_1 means the
					// first-round reward was just claimed and event 26 is reported; any other
					// status, normally 1_1, reports event 27.
					if(mCpbStatus == CpbHelper.CPB_ACT_STATUS_JOINED_0_1){ // 第一次cpb奖励领取成功
						notifyCpbGetRewardSuccess(CpbHelper.CPB_EVENT_AOE_PUSH_RA_INSTALLED_AND_REG);
					} else { // 二次cpb奖励领取成功
						notifyCpbGetRewardSuccess(CpbHelper.CPB_EVENT_AOE_PUSH_RA_LV_10);
					}
					break;
				// --------------------------------- 该奖励已领取过
				case 151011:
					DialogUtil.showConfrimAlertDlg(R.string.cpb_has_reward, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					break;
				// --------------------------------- 领取奖励失败
				case 151012: {
					// msg.obj must carry an Integer status. It is shown in brackets after the
					// failure text, so status 3 displays as "...[3]".
					int status = (Integer) msg.obj;
					DialogUtil.showConfrimAlertDlg(getContext().getString(R.string.STATUS_ERROR_OP_FAILURE) + "["+status+"]");
					break;
				}
				}
			}
		});
		
		
	}
	
	private TextView mAdDescTextView;
	
	/**
	 * Writes views, so it must run on the UI thread; that is why notifyCpbGetRewardSuccess posts
	 * it through runOnUiThread.
	 */
	public void setCpbData(final int status, final JSONObject CpbData) {
		this.mCpbData = CpbData;
		// If the key is absent or unreadable, the previous link is kept.
		if(mCpbData.has("pro_app_url")){
			try {
				mCpbAd_ur = mCpbData.getString("pro_app_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Both displayed amounts default to 4 and are overwritten only when the reply contains the
		// matching event entry.
		int cpb_dimon_gifts_num_install_and_reg = 4;
		int cpb_dimon_gifts_num_lv_up_10		= 4;
		
		// Each round starts at its "not done" status, so an event missing from the list counts as
		// not yet done.
		int mCpbStatus_0_0 = CpbHelper.CPB_ACT_STATUS_JOINED_0_0;
		int mCpbStatus_1_0 = CpbHelper.CPB_ACT_STATUS_JOINED_1_0;
		
		// Only a server status of 0 is parsed; any other status shows the dialog as not joined,
		// with the default amounts.
		if(status == 0){
			try { //Control those UI items
				JSONArray jsonAry = CpbData.getJSONArray("val");
				for (int i = 0; i < jsonAry.length(); i++) {
					JSONObject giftObj = jsonAry.getJSONObject(i);
					int act_id   = giftObj.getInt("act_id");     // 202
					int event_id = giftObj.getInt("event_id");	 // 26
					int achieve  = giftObj.getInt("achieve");	 // 0未做，1已做未领，2已做已领
					// gift has the form kind:amount. Only a gold gift sets the shown amount, so
					// "gold:7" gives 7, while any other kind counts as 1.
					String[] gift 	= giftObj.getString("gift").split(":");			// gold:7
					
					int cpbCount =  1;
					if(gift[0].equals("gold")){
						cpbCount = Integer.parseInt(gift[1]);
					}
					
					// 抽取数据
					if(act_id == CpbHelper.CPB_ACT_ID_AOE_PUSH_RA_AD){ // cpb AOE推RA的活动
						switch (event_id) {
						case CpbHelper.CPB_EVENT_AOE_PUSH_RA_INSTALLED_AND_REG: // 首次奖励
							if (achieve == 0) {	// 未做任务
								mCpbStatus_0_0 =  CpbHelper.CPB_ACT_STATUS_JOINED_0_0;
							} else if (achieve == 1) { // 已做未领
								mCpbStatus_0_0 =  CpbHelper.CPB_ACT_STATUS_JOINED_0_1;
							} else if (achieve == 2) { // 已做已领
								mCpbStatus_0_0 =  CpbHelper.CPB_ACT_STATUS_JOINED_0_OVER;
							}
							cpb_dimon_gifts_num_install_and_reg 	= cpbCount;
							break;
						case CpbHelper.CPB_EVENT_AOE_PUSH_RA_LV_10:  //二次奖励
							if (achieve == 0) { // 未做任务
								mCpbStatus_1_0 = CpbHelper.CPB_ACT_STATUS_JOINED_1_0;
							} else if (achieve == 1) { // 已做未领 
								mCpbStatus_1_0 = CpbHelper.CPB_ACT_STATUS_JOINED_1_1;
							} else if (achieve == 2) { // 已做已领
								mCpbStatus_1_0 = CpbHelper.CPB_ACT_STATUS_JOINED_1_OVER;
							}
							cpb_dimon_gifts_num_lv_up_10	 		= cpbCount;
							break;
						} // End_Switch
					}
				}
				// Round one takes priority until it is fully claimed. For example, achieve 2 for
				// event 26 and achieve 1 for event 27 give 0_OVER and 1_1, so the status becomes
				// 20 and the second reward is claimable.
				if(mCpbStatus_0_0 != CpbHelper.CPB_ACT_STATUS_JOINED_0_OVER){
					setCpbStatus(mCpbStatus_0_0);
				} else {
					setCpbStatus(mCpbStatus_1_0);
				}
			} catch (JSONException e) {
				// A malformed entry stops parsing and leaves mCpbStatus unchanged, but the text
				// and button below are still refreshed with whatever amounts were read before the
				// failure.
				e.printStackTrace();
			}
		}else{
			setCpbStatus(CpbHelper.CPB_ACT_STATUS_NO_JOIN_ACT);
		}
		
		// The two amounts fill the description in order: the install-and-register reward first,
		// then the level-10 reward.
		mAdDescTextView.setText(CommonUtil.getStringName(R.string.aoe_playbill_ad_desc, cpb_dimon_gifts_num_install_and_reg,cpb_dimon_gifts_num_lv_up_10));
		refreshUI();
	}
	
	private void setCpbStatus(int status){
		this.mCpbStatus = status;
	}
	
	/**
	 * Called from onDismiss, so it runs however the dialog is closed, including the close button.
	 */
	protected void onClose() {
		mRewardLogic.removeEvent();
		if (!isShowLoading) {
			Message msg = new Message();
			msg.what = 101;
			GameScene.getInstance().getCurrentScene().sendMessage(msg);
		}
	}
	
	private void notifyCpbGetRewardSuccess(final int requestEventId) {
		// Two requests start back to back, so their replies can arrive in either order. The
		// sendGiftLog callback sets an interim status from a background thread, while the
		// gift-list refresh rebuilds the status and the view from server data.
		CpbHelper.sendToCpbGetRewardSucess(requestEventId, 
				new CpbHelper.CpbResponseListener() {
					@Override
					public void onResponse(int status, JSONObject jsonObj) {
						if (status == CpbHelper.CpbResponseListener.STATUS_OK) {
							// Claiming event 26 moves the dialog to the second round (10); any
							// other event marks it fully over (30). No view is refreshed here; the
							// gift-list reply does that.
							if(requestEventId == CpbHelper.CPB_EVENT_AOE_PUSH_RA_INSTALLED_AND_REG){
								setCpbStatus(CpbHelper.CPB_ACT_STATUS_JOINED_1_0);
							} else {
								setCpbStatus(CpbHelper.CPB_ACT_STATUS_JOINED_1_OVER);
							}
						}
					}
				});
		// 领取奖励成功后
		CpbHelper.checkActivityGifts_CPB(new CpbHelper.CpbResponseListener() {
			@Override
			public void onResponse(final int status, final JSONObject jsonObj) {
				// Any status other than 400, including non-zero server codes, reaches setCpbData,
				// which shows "not joined" unless the status is 0.
				if (CpbHelper.CpbResponseListener.STATUS_ERROR != status) {
					// The listener runs on the AsyncTask worker thread, and setCpbData touches
					// views, so it is posted to the UI thread.
					GameContext.getActivityInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setCpbData(status, jsonObj);
						}
					});

				}
			}
		});
	}

	
	//CPB View Controling cpb AD
	private void refreshUI() {
		// Download states and claimable states share one background. 0_OVER keeps its current
		// background while 1_OVER switches to ad_normal_btn, and an unlisted status leaves the
		// button unchanged.
		Button btn_op_ad = (Button) findViewById(R.id.btn_op_ad);
		switch (mCpbStatus) {
		case CpbHelper.CPB_ACT_STATUS_NO_JOIN_ACT:
			btn_op_ad.setText(R.string.cpb_download);
			btn_op_ad.setBackgroundResource(R.drawable.ad_normal_h_btn);
			break;
		case CpbHelper.CPB_ACT_STATUS_JOINED_0_0:
			btn_op_ad.setText(R.string.cpb_download);
			btn_op_ad.setBackgroundResource(R.drawable.ad_normal_h_btn);
			break;
		case CpbHelper.CPB_ACT_STATUS_JOINED_0_1:
			btn_op_ad.setText(R.string.get_reward_lable);
			btn_op_ad.setBackgroundResource(R.drawable.ad_normal_h_btn);
			break;
		case CpbHelper.CPB_ACT_STATUS_JOINED_0_OVER:
			btn_op_ad.setText(R.string.loginreward_rewarded_text);
			btn_op_ad.setEnabled(false);
			break;

		case CpbHelper.CPB_ACT_STATUS_JOINED_1_0:
			btn_op_ad.setText(R.string.cpb_download);
			btn_op_ad.setBackgroundResource(R.drawable.ad_normal_h_btn);
			break;
		case CpbHelper.CPB_ACT_STATUS_JOINED_1_1:
			btn_op_ad.setText(R.string.get_reward_lable);
			btn_op_ad.setBackgroundResource(R.drawable.ad_normal_h_btn);
			break;
		case CpbHelper.CPB_ACT_STATUS_JOINED_1_OVER:
			btn_op_ad.setText(R.string.loginreward_rewarded_text);
			btn_op_ad.setEnabled(false);
			btn_op_ad.setBackgroundResource(R.drawable.ad_normal_btn);
			break;
		}
	}
	
	/**
	 * 领取奖励
	 * @param verifyEvent_id 需要CPB服务器告诉我奖励是啥
	 */
	private void verifyGetReward_cpb(final int verifyEvent_id){
		CommonProgressDialog.showProgess();
		
		// The server reply only gates the claim: the gift details come from mCpbData, the list
		// last passed to setCpbData, not from jsonObj.
		CpbHelper.checkValidGift_CPB(verifyEvent_id, new CpbHelper.CpbResponseListener() {
			@Override
			public void onResponse(int status, JSONObject jsonObj) {
				try {
					if(status == CpbHelper.CpbResponseListener.STATUS_OK){
						JSONArray jsonAry = mCpbData.getJSONArray("val");
						for (int i = 0; i < jsonAry.length(); i++) {
							JSONObject giftObj = jsonAry.getJSONObject(i);
							
							int act_id 	 =  giftObj.getInt("act_id");     // 202 
							int event_id = giftObj.getInt("event_id");	  // "event_id":"26"
							int achieve  = giftObj.getInt("achieve");	  // "achieve":"1"
							
							// Only the entry for this activity and event that is done but not yet
							// claimed (achieve 1) is claimed.
							if(act_id == CpbHelper.CPB_ACT_ID_AOE_PUSH_RA_AD && 
									event_id == verifyEvent_id &&
									achieve == 1){
								// Joins pro_app and the event id with a dot, so pro_app "x" with
								// event 26 gives "x.26".
								String otherGameId = giftObj.getString("pro_app")+"."+event_id;
								String[] gift 	= giftObj.getString("gift").split(":");
								// Only gold gifts are claimed; any other kind produces no reward
								// call.
								if(gift[0].equals("gold")){
									int count = Integer.parseInt(gift[1]);
									mRewardLogic.csExternalEventReward("cpb", String.valueOf(CpbHelper.CPB_ACT_ID_AOE_PUSH_RA_AD), otherGameId, count,0, CommonUtil.getUidForCpb());
								}
							} 
						}
					} // Endif
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void downloadFromGooglePlay(boolean isCompletedJoined) {
		// Only market: links and play.google.com detail pages are handled; for any other URL the
		// button does nothing.
		if (mCpbAd_ur.contains("market://details?id=") || mCpbAd_ur.contains("//play.google.com/store/apps/details?id=")) {
			String marketUrl = mCpbAd_ur;
			try {
				// http://play.google.com/store/apps/details?id=com.supercell.clashofclans
				if (mCpbAd_ur.contains("http://play.google.com/store/apps/details?id=")) {
					marketUrl = mCpbAd_ur.replaceAll("http://play.google.com/store/apps/", "market://");

				}
				// https://play.google.com/store/apps/details?id=com.supercell.clashofclans
				else if (mCpbAd_ur.contains("https://play.google.com/store/apps/details?id=")) {
					marketUrl = mCpbAd_ur.replaceAll("https://play.google.com/store/apps/", "market://");
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
				// NO_HISTORY keeps the opened store activity off the back stack once the user
				// leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				GameContext.getActivityInstance().startActivity(intent);
				/**如果是第一次下载 **/
				if (!isCompletedJoined) {
					CpbHelper.onCompleted_JoinTask_CPB();// 上报首次下载的信息
				}
			} catch (ActivityNotFoundException e) {
				// ActivityNotFoundException means no app handles the market scheme, so the link is
				// turned back into an http web URL for a browser, and the first-download report is
				// sent the same way.
				String str = "market://";
				String str_replacement = "http://play.google.com/store/apps/";
				marketUrl = marketUrl.replaceAll(str, str_replacement);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				GameContext.getActivityInstance().startActivity(intent);

				/**如果是第一次下载 **/
				if (!isCompletedJoined) {
					CpbHelper.onCompleted_JoinTask_CPB();// 上报首次下载的信息
				}
			} catch (Exception e) {
				// If startActivity fails this way, the join report after it is skipped and the
				// error is only printed.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(final View v) {
		// The close button dismisses the dialog, which triggers onClose through onDismiss.
		if (v.getId() == R.id.btn_close) {
			CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "close");
			dismiss();
		} else if (v.getId() == R.id.btn_op_ad) {
			switch (mCpbStatus) {
			// Not joined and round one not done both open the store and send joinActivity; every
			// later download state passes true, so the join is not reported again.
			case CpbHelper.CPB_ACT_STATUS_NO_JOIN_ACT:
			case CpbHelper.CPB_ACT_STATUS_JOINED_0_0:
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "Download_T0_0");
				downloadFromGooglePlay(false);
				break;
			case CpbHelper.CPB_ACT_STATUS_JOINED_0_1:
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "GetReward", "download");
				// Each claim branch verifies the event for the current round: 26 for the first, 27
				// for the second.
				verifyGetReward_cpb(CpbHelper.CPB_EVENT_AOE_PUSH_RA_INSTALLED_AND_REG);
				break;
			case CpbHelper.CPB_ACT_STATUS_JOINED_0_OVER:
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "Download_T0_1");
				downloadFromGooglePlay(true);
				break;
			case CpbHelper.CPB_ACT_STATUS_JOINED_1_0:
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "Download_T1_0");
				downloadFromGooglePlay(true);
				break;
			case CpbHelper.CPB_ACT_STATUS_JOINED_1_1:
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "GetReward", "UpgradeLv_10");
				verifyGetReward_cpb(CpbHelper.CPB_EVENT_AOE_PUSH_RA_LV_10);
				break;

			case CpbHelper.CPB_ACT_STATUS_JOINED_1_OVER: 
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "Download_T1_1");
				downloadFromGooglePlay(true);
				break;

			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Routes every dismissal through onClose, so reward-event cleanup and the scene message
		// happen exactly once per close.
		onClose();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// postInvalidate queues a redraw of the whole decor view, so the dialog repaints each time
		// focus is gained or lost.
		super.getWindow().getDecorView().postInvalidate();
	}
}
