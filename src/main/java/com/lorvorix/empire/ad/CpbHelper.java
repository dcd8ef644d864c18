/*
 * Builds GET request URLs for the CPB ad service and sends each one on a background AsyncTask,
 * optionally handing the parsed JSON reply to a CpbResponseListener. Each URL is the base address
 * from getCpbHttpApiV2, then an operation name, then &-joined parameters: appid, act_id where an
 * activity applies, event_id where relevant, uid, and an MD5 auth token. The status constants
 * describe how far a user has got through the two-round activity 202, which the dialog in this
 * package tracks and switches on.
 */
package com.lorvorix.empire.ad;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.WebServicesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class CpbHelper {

	/**
	 * Besides switching on Log.d output of URLs and replies, this flag decides whether
	 * sendToCpbGetRewardSucess and checkActivityGifts_CPB send anything at all; with it false,
	 * neither makes a request.
	 */
	public static final boolean DEBUG 	= true;
	public static final String TAG 		= "CPB";
	
	//CPB状态------------------------------------------------------------------------------
	public static final int CPB_ACT_STATUS_NO_JOIN_ACT 	= 0;  
	
	/**
	 * First-round states use 1 to 3 and second-round states use 10 to 30, so the values of the two
	 * rounds never collide in a switch.
	 */
	public static final int CPB_ACT_STATUS_JOINED_0_0   = 1;  // 用户第一次点击下载该AD
	public static final int CPB_ACT_STATUS_JOINED_0_1 	= 2;  // 用户第一次下载完成，可领取奖励
	public static final int CPB_ACT_STATUS_JOINED_0_OVER= 3;  // 用户第一次下载完成，且已领取奖励  >>Cpb_over>>
	
	public static final int CPB_ACT_STATUS_JOINED_1_0   = 10; // 用户第二次下载该AD
	public static final int CPB_ACT_STATUS_JOINED_1_1 	= 20; // 用户第二次下载完成，可领取奖励
	public static final int CPB_ACT_STATUS_JOINED_1_OVER= 30; // 用户第二次下载完成，且已领取奖励  >>Cpb_over>>
	//CPB状态------------------------------------------------------------------------------
	
	public static boolean isShowCpbAD(){
		// True only when the stored start-game count is 2, 3 or 4; a count of 1 or 5 returns
		// false.
		int loginCount = AccountStorage.getCount_startGame();
		return (loginCount > 1 && loginCount < 5);
	}
	
	public static String getCpbUID(){
		return CommonUtil.getUidForCpb();
	}
	
	private static final String cpbAppId  = "YOUR_CPB_APP_ID";
	private static final String cpbApiKey = "YOUR_CPB_API_KEY";
	/** The ad service's address: the setting publish_cpb_url (res/values/publish.xml), or system property empire.cpb.url. */
	public static String getCpbHttpApiV2() {
		// The system property takes precedence over the string resource. Callers append the
		// operation name directly with no separator, so the configured value must already end with
		// whatever prefix the service expects.
		return System.getProperty("empire.cpb.url", GameContext.getActivityInstance().getString(R.string.publish_cpb_url));
	}
	
	/**
	 * 获取CPB认证KEY
	 * 
	 * @return
	 */
	private static String getCpbAuthKey(){
		// The token is the MD5 of appId + uid + apiKey joined with no separators. Only
		// achieveTaskLog uses it, because that request sends no act_id.
		return AccountStorage.MD5.getMD5Str(cpbAppId + CommonUtil.getUidForCpb() + cpbApiKey);
	}
	
	public static final int CPB_ACT_ID_AOE_PUSH_RA_AD = 202;
	
	/**
	 * 获取CPB认证KEY,act id
	 * 
	 * @return
	 */
	private static String getCpbAuthKey_ActId(){
		// Same as getCpbAuthKey but with the activity id inserted after the app id, as appId +
		// "202" + uid + apiKey, to match requests that carry act_id=202.
		return AccountStorage.MD5.getMD5Str(cpbAppId+CPB_ACT_ID_AOE_PUSH_RA_AD + CommonUtil.getUidForCpb() + cpbApiKey);
	}
	
	/**
	 * the Callback lisener
	 */
	public interface CpbResponseListener {
		/**
		 * STATUS_ERROR is also produced locally when the reply is null or not valid JSON, so a
		 * listener cannot tell a server 400 from a client-side failure.
		 */
		public static final int STATUS_OK 	= 0;
		public static final int STATUS_ERROR= 400;
		/**
		 * Invoked from doInBackground on the worker thread, so any implementation that touches
		 * views must post to the UI thread.
		 */
		public void onResponse(int status, JSONObject jsonObj);
	}
	
	/**
	 * event_id 需要告诉CPB的服务器,这里需要和服务器协商好
	 * @param event_id
	 */
	public static void sendToCpbGetRewardSucess(final int event_id, final CpbResponseListener listener){
		if(CpbHelper.DEBUG){
			String requestUrl = null;
			StringBuilder urlBuilder = new StringBuilder();
			
			// Sends sendGiftLog with the activity and event ids; the server's reply goes to the
			// listener.
			urlBuilder.append(getCpbHttpApiV2()).append("sendGiftLog")
					  .append("&").append("appid=").append(cpbAppId)
					  .append("&").append("act_id=").append(CPB_ACT_ID_AOE_PUSH_RA_AD)
					  .append("&").append("event_id=").append(event_id)
					  .append("&").append("uid=").append(CommonUtil.getUidForCpb())
					  .append("&").append("auth=").append(getCpbAuthKey_ActId())
					  ;
			requestUrl = urlBuilder.toString();
			
			new CPBLogAsyncTask(requestUrl, listener).execute();
		}
	}
	
	public static void checkActivityGifts_CPB(final CpbResponseListener listener){
		// Requests getMyGiftList for activity 202 without an event_id; the reply's "val" array is
		// what the dialog's setCpbData parses.
		if(CpbHelper.DEBUG){
			String requestUrl = null;
			StringBuilder urlBuilder = new StringBuilder();
			
			// check if have reword messages
			urlBuilder.append(getCpbHttpApiV2()).append("getMyGiftList")
					  .append("&").append("appid=").append(cpbAppId)
					  .append("&").append("act_id=").append(CPB_ACT_ID_AOE_PUSH_RA_AD)
					  .append("&").append("uid=").append(CommonUtil.getUidForCpb())
					  .append("&").append("auth=").append(getCpbAuthKey_ActId())
					  ;
			requestUrl = urlBuilder.toString();
			
			new CPBLogAsyncTask(requestUrl, listener).execute();
		}
	}

	/**
	 * Event 20 is sent by checkFristInstall_CPB through achieveTaskLog; events 26 and 27 are the
	 * ones matched against event_id in the activity 202 gift list.
	 */
	public static final int CPB_EVENT_RA_PUSH_AOE_INSTALLED_AND_REG = 20;
	public static final int CPB_EVENT_RA_PUSH_AOE_LV_10 			= 25;
	
	public static final int CPB_EVENT_AOE_PUSH_RA_INSTALLED_AND_REG = 26;
	public static final int CPB_EVENT_AOE_PUSH_RA_LV_10 			= 27;

	/**
	 * contact with CPB server
	 * @param event_id - related to the event
	 */
	public static void onCompleted_AchieveTask_CPB(final int event_id){
		String requestUrl = null;

		StringBuilder urlBuilder = new StringBuilder();
		// There is no act_id here, so the auth uses getCpbAuthKey, and the null listener means the
		// reply is only logged.
		urlBuilder.append(getCpbHttpApiV2()).append("achieveTaskLog")
				  .append("&").append("appid=").append(cpbAppId)
				  .append("&").append("event_id=").append(event_id)
				  .append("&").append("uid=").append(CommonUtil.getUidForCpb())
				  .append("&").append("auth=").append(getCpbAuthKey())
				  ;
		
		requestUrl = urlBuilder.toString();

		new CPBLogAsyncTask(requestUrl, null).execute();
	}

	/**
	 * contact with RA CPB server
	 * @param event_id
	 */
	public static void onCompleted_AchieveTask_CPB_TestRA(final int event_id){
		String requestUrl = null;

		// Uses a separate app id and key pair, hashed inline in the same appId + uid + key layout
		// as getCpbAuthKey.
		String raCpbAppId  = "YOUR_RA_CPB_APP_ID";
		String raCpbAppkey = "YOUR_RA_CPB_API_KEY";

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(getCpbHttpApiV2()).append("achieveTaskLog")
				  .append("&").append("appid=").append(raCpbAppId)
				  .append("&").append("event_id=").append(event_id)
				  .append("&").append("uid=").append(CommonUtil.getUidForCpb())
				  .append("&").append("auth=").append(AccountStorage.MD5.getMD5Str(raCpbAppId + CommonUtil.getUidForCpb() + raCpbAppkey))
				  ;
		
		requestUrl = urlBuilder.toString();

		new CPBLogAsyncTask(requestUrl, null).execute();
	}
	
	/**
	 * While user Download this AD in Google marked, Tjis method should be called to track this.
	 */
	public static void onCompleted_JoinTask_CPB(){
		String requestUrl = null;
		{
			StringBuilder urlBuilder = new StringBuilder();
			// Sends joinActivity for activity 202 with no listener, so nothing but the debug log
			// sees the reply.
			urlBuilder.append(getCpbHttpApiV2()).append("joinActivity")
					  .append("&").append("appid=").append(cpbAppId)
					  .append("&").append("act_id=").append(CPB_ACT_ID_AOE_PUSH_RA_AD)
					  .append("&").append("uid=").append(CommonUtil.getUidForCpb())
					  .append("&").append("auth=").append(getCpbAuthKey_ActId())
					  ;
			requestUrl = urlBuilder.toString();
		}

		new CPBLogAsyncTask(requestUrl, null).execute();
	}
	
	/**
	 * 向CPB服务器确认该奖励是否可领取
	 * @param event_id
	 */
	public static void checkValidGift_CPB(final int event_id, final CpbResponseListener listener){
		String requestUrl = null;
		StringBuilder urlBuilder = new StringBuilder();
		
		// Asks the server about one event; verifyGetReward_cpb treats only STATUS_OK as permission
		// to claim.
		urlBuilder.append(getCpbHttpApiV2()).append("checkValidGift")
				  .append("&").append("appid=").append(cpbAppId)
				  .append("&").append("act_id=").append(CPB_ACT_ID_AOE_PUSH_RA_AD)
				  .append("&").append("event_id=").append(event_id)
				  .append("&").append("uid=").append(CommonUtil.getUidForCpb())
				  .append("&").append("auth=").append(getCpbAuthKey_ActId())
				  ;
		requestUrl = urlBuilder.toString();
		
		new CPBLogAsyncTask(requestUrl, listener).execute();
	}
	
	/**
	 * A asyncTask for telling CPB server
	 */
	private static class CPBLogAsyncTask extends AsyncTask<Object, Object, Object>{
		/**
		 * A null listener means the reply is only logged and never parsed.
		 */
		private CpbResponseListener mListener;
		private String mRequesUrl;
		public CPBLogAsyncTask(String requesUrl, CpbResponseListener listener) {
			this.mListener = listener;
			this.mRequesUrl = requesUrl;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Without a network, nothing is sent and the listener is never called, so a caller
			// waiting on a response gets no callback at all.
			if (CommonUtil.isNetworkAvailable(GameContext.getActivityInstance())) {
				if(DEBUG){
					Log.d(TAG, "url:" + mRequesUrl);
				}
				
				// A null result means the request failed and is reported to the listener as
				// STATUS_ERROR.
				String jsonResult = WebServicesUtil.httpGetJson(mRequesUrl);
				
				if(DEBUG){
					Log.d(TAG, "jsonResult->"+jsonResult);
				}
				
				if(mListener != null){
					try {
						if(jsonResult != null){
							JSONObject jsonObj = new JSONObject(jsonResult);
							// getInt throws if "status" is missing or not numeric, which falls
							// into the catch below and reports STATUS_ERROR with a null object.
							int status = jsonObj.getInt("status");
							mListener.onResponse(status, jsonObj);
						}else{
							mListener.onResponse(CpbResponseListener.STATUS_ERROR, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mListener.onResponse(CpbResponseListener.STATUS_ERROR, null);
					}
				}
			}
			// onPostExecute is not overridden, so the return value is discarded and all delivery
			// happens inside doInBackground.
			return null;
		}
	}
	
	/**
	 * while user firstly install aoe, send this user to CPB server;
	 */
	public static void checkFristInstall_CPB(){
		// 发现CpbUID尚未生成 说明CPB还未登记这个用户
		if(!CommonUtil.savedCpbUid()){
			if(DEBUG){ Log.d(TAG, "User first install AOE, post message to CPB server");}
			// Reports event 20 without a listener, so the outcome is visible only in the debug
			// log.
			onCompleted_AchieveTask_CPB(CPB_EVENT_RA_PUSH_AOE_INSTALLED_AND_REG);
		}
	}
	
}
