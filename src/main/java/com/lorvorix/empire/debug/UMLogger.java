/*
 * Collects the client's analytics and diagnostic reporting. logEvent_UM sends a named event, with
 * an optional message and stack trace, to Umeng's MobclickAgent. debugToMail mails a message to
 * the account held in GM_USERNAME_S_05. generalEventCountLog and sendOnlineTime push counters to
 * the SmartFox server as extension requests. Those server-bound paths share isInvalidStatus, which
 * requires AppData.sfsClient to exist, be connected and be logged in; when it fails they drop the
 * data without sending. The string constants are event ids and tags that callers pass in.
 */
package com.lorvorix.empire.debug;

import android.text.TextUtils;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.logic.MailLogic;
import com.lorvorix.empire.logic.SFSController;
import com.umeng.analytics.MobclickAgent;

import sfs2x.client.requests.ExtensionRequest;

public class UMLogger {

	static final String EVENT_DEBUG = "DebugLog";
	public static final String EVENT_REQ_CONNECT = "requestConnect";
	public static final String EVENT_REQ_LOGIN = "requestLogin";
	public static final String EVENT_CONNECT_SUCESS = "connectSucess";
	public static final String EVENT_CONNECT_FAILED = "connectFailed";
	public static final String EVENT_LOGIN_SUCESS = "loginSucess";
	public static final String EVENT_LOGIN_FAILED = "loginFailed";
	public static final String EVENT_INITLIZE_OK = "initlizeOK";
	public static final String EVENT_CHANGE_SERVER = "changeServer";
	public static final String EVENT_CONNECT_TIME_OUT = "connectTimeout";
	public static final String EVENT_LOGIN_TIME_OUT = "loginTimeout";
	public static final String EVENT_SWITCH_TO_ELEXPAY ="switch_to_elex_pay";
	public static final String EVENT_REQ_PAY_BY_ELEXPAY = "req_pay_by_elexpay";
	public static final String EVENT_REQ_PAY_BY_CHECKOUT = "req_pay_by_checkout";
	public static final String EVENT_REQ_PAY_BY_CHECKOUT_SEND_OK="pay_by_checkout_send_ok";
	public static final String EVENT_SUCESS_PAY_BY_ELEXPAY = "sucess_pay_by_elexpay";
	public static final String EVENT_SUCESS_PAY_BY_CHECKOUT = "sucess_pay_by_checkout";
	public static final String EVENT_UNSUPPORT_CHECKOUT ="unsupport_checkout_region";
	public static final String EVENT_UNSUPPORT_CHECKOUT_DEVICE ="unsupport_checkout_device";
	public static final String EVENT_LOGIN_BY_INVITE = "login_by_invite";
	public static final String EVENT_APP_VIRTUAL_MACHINE_OFF = "login_virtual_machine_off";
	public static final String SHOP_TAG = "shop";
	public static final String AD_OFFERS_TAG = "adOffers";
	public static final String EVENT_ADD_LOST_ORDER_BUY = "lost_order_event";
	public static final String EVENT_PURCHASE_SUCESS = "purchase_sucess";
	public static final String EVENT_PURCHASE_FAILED = "purchase_be_failed";
	public static final String EVENT_PURCHASE_CANCEL = "purchase_be_canceld";
	public static final String EVENT_ERR_GOOGLE_KEY_IS_NULL = "error_event_google_key_is_null";
	
	/**
	 * Public and not final, so any code can change which account debugToMail addresses.
	 */
	public static String GM_USERNAME_S_05 = "gm_account";
	
	final static String TAG="Debug";
	final static boolean isDebug = false;
	
	public static void debug(String msg) {
		debug(TAG, msg);		
	}
	
	public static void debug(String tag, String msg) {
	}
	
	public static void logEvent_UM(String eventId) {
		logEvent_UM(eventId, null, null);		
	}
	
	/**
	 * Builds the event value from log plus the stack-trace text of e, which is empty when e is
	 * null, writes it to DebugLog, then reports it to MobclickAgent against the current activity.
	 * An empty log gets a "logMsg=" prefix, so log "" with no exception is sent as "logMsg=".
	 */
	public static void logEvent_UM(String eventId, String log, Exception e) {
		String logMsg = log + getStackTraceMsg(e);
		DebugLog.d(TAG, "eventId="+eventId+", logMsg="+logMsg);		
		if(TextUtils.isEmpty(log)) {
			logMsg = "logMsg=" + logMsg;
		}
		MobclickAgent.onEvent(GameContext.getActivityInstance(), eventId, logMsg);	
	}
	
	public static void logEvent_UM(String eventId, String logMsg) {
		logEvent_UM(eventId, logMsg, null);	
	}
	
	public static void checkDeviceInfo(String msg) {
	}
	
	/**
	 * Returns "" for a null exception. Otherwise it returns a leading CRLF, the exception's
	 * toString and every stack frame, each followed by CRLF, so two frames give
	 * "\r\nE\r\nf1\r\nf2\r\n". The leading CRLF separates this text from the message it is
	 * appended to.
	 */
	public static String getStackTraceMsg(Exception e) {
		if(e != null) {
			StackTraceElement[] stackInfo = e.getStackTrace();
			StringBuffer errInfo = new StringBuffer("\r\n");
			errInfo.append(e.toString()).append("\r\n");
			for (StackTraceElement emt :stackInfo ) {
				errInfo.append(emt.toString()).append("\r\n");
			}
			return errInfo.toString();
		}
		return "";
	}
	
	/**
	 * Appends e's stack-trace text to the message and mails it through a new MailLogic with no
	 * handler. The mail goes under the nickname from AppData's login data to the GM_USERNAME_S_05
	 * account.
	 */
	public static void debugToMail(String logMsg, Exception e) {
		MailLogic mLogic = new MailLogic(null);
		logMsg += getStackTraceMsg(e);
		mLogic.sendMail(AppData.getInstance().getLoginData().getNickname(), logMsg, GM_USERNAME_S_05);
	}
	
	/**
	 * Joins the non-empty keys with "-" in argument order, and only key1 is added without a
	 * separator. So ("a", null, "c", "", "e") gives "a-c-e", and an empty key1 with key2 "b" gives
	 * "-b".
	 */
	private static String wrapLogKey(String key1, String key2, String key3, String key4, String key5) {
		StringBuffer log = new StringBuffer();
		if (!TextUtils.isEmpty(key1)) {
			log.append(key1);
		}
		if (!TextUtils.isEmpty(key2)) {
			log.append("-").append(key2);
		}
		if (!TextUtils.isEmpty(key3)) {
			log.append("-").append(key3);
		}
		if (!TextUtils.isEmpty(key4)) {
			log.append("-").append(key4);
		}
		if (!TextUtils.isEmpty(key5)) {
			log.append("-").append(key5);
		}
		return log.toString();
	}
	
	/**
	 * Sends a "gecl" extension request holding key1 and whichever of key2 to key5 are non-empty,
	 * so absent keys are omitted rather than sent empty.
	 */
	public static void generalEventCountLog(final String key1, final String key2, 
			final String key3, final String key4, final String key5) {
		// The connection check and the isGECLogEnable switch run before key1 is validated. An
		// empty key1 is therefore silently dropped while offline or disabled, and only throws once
		// both checks pass.
		if(isInvalidStatus() || 
				!AppData.getInstance().getSwitchData().isGECLogEnable()){
			return;
		}
		if(TextUtils.isEmpty(key1)){
			throw new IllegalArgumentException("argument key1 can not be null or empty.");
		}
		ISFSObject obj = new SFSObject();
		obj.putUtfString("key1", key1);
		if(!TextUtils.isEmpty(key2)){
			obj.putUtfString("key2", key2);
		}
		if(!TextUtils.isEmpty(key3)){
			obj.putUtfString("key3", key3);
		}
		if(!TextUtils.isEmpty(key4)){
			obj.putUtfString("key4", key4);
		}
		if(!TextUtils.isEmpty(key5)){
			obj.putUtfString("key5", key5);
		}
		AppData.sfsClient.send(new ExtensionRequest("gecl", obj), false);
	}
	
	/**
	 * Returns true and logs the first failing reason when the client is missing, disconnected or
	 * not logged in. The checks run in this order because the later ones dereference
	 * AppData.sfsClient.
	 */
	private static boolean isInvalidStatus() {
		if (AppData.sfsClient == null) {
			DebugLog.e(TAG, "smartfox client has not been initialized");
		} else if (!AppData.sfsClient.isConnected()) {
			DebugLog.e(TAG, "smartfox client has not been connected");
		} else if (!SFSController.getInstance().isLogin()) {
			DebugLog.e(TAG, "smartfox client has not been login");
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * These shorter overloads fill the missing keys with null, which generalEventCountLog leaves
	 * out of the request.
	 */
	public static void generalEventCountLog(String key1, String key2, String key3, String key4) {
		generalEventCountLog(key1, key2, key3, key4, null);
	}
	
	public static void generalEventCountLog(String key1, String key2, String key3) {
		generalEventCountLog(key1, key2, key3, null, null);
	}
	
	public static void generalEventCountLog(String key1, String key2) {
		generalEventCountLog(key1, key2, null, null, null);
	}
	
	public static void generalEventCountLog(String key1) {
		generalEventCountLog(key1, null, null, null, null);
	}
	
	/**
	 * Reports onLineTime as the "seconds" value of a "ptcl" request and skips the send entirely
	 * when isInvalidStatus fails. The value is logged only after a send.
	 */
	public static void sendOnlineTime(int onLineTime) {
		if(isInvalidStatus()){
			return;
		}
		ISFSObject obj = new SFSObject();
		obj.putInt("seconds", onLineTime);
		AppData.sfsClient.send(new ExtensionRequest("ptcl", obj), false);
		DebugLog.i("onLineTime", "onLineTime(s):"+onLineTime);

	}
}
