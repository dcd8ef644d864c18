/*
 * Runs the client's one connection to its SmartFox server and the login that follows it. It is a
 * lazily created singleton registered as a listener on the shared client in AppData. connect()
 * queues a message on a main-looper handler, which shows a 60-second progress timeout and starts a
 * thread that opens the socket. A successful connection event starts an automatic login whose
 * request is built from LoginData and AccountStorage. A login reply fills a fresh CityInfoData,
 * saves account data, enters the main scene and starts background requests. The flags
 * isChangingAccountOrServer, isLoginSuccess and isAutoChangeServerLoginError are shared by these
 * paths and steer both retry choices and login-step logging.
 */
package com.lorvorix.empire.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.analytics.AdInstallRefMointor;
import com.google.android.apps.analytics.MyAnalyticsReceiver;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.AdTapjoy;
import com.lorvorix.empire.common.constant.SFSErrorCode;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.tools.FriendsTabDialogV2;
import com.lorvorix.empire.common.dialog.tools.UpgradeRewardDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.scene.LoginScene;
import com.lorvorix.empire.common.scene.LogoScene;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.ReadConfigData;
import com.lorvorix.empire.common.util.SecurityUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.GameDataObserver;
import com.lorvorix.empire.data.LevelRewardData;
import com.lorvorix.empire.data.LoginData;
import com.lorvorix.empire.data.LoginGiftData;
import com.lorvorix.empire.data.LoginRewardData;
import com.lorvorix.empire.data.MarchData;
import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.data.ReinforceData;
import com.lorvorix.empire.data.ServerItemData;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.data.WarReportData;
import com.lorvorix.empire.data.xml.TimeRewardData;
import com.lorvorix.empire.debug.DeviceUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class SFSController implements IEventListener{
	/**
	 * Log tag used by the Log calls in this class, including those on the connect and login path.
	 */
	private final static String TAG = "Login";
	/**
	 * Single instance created by getInstance(); creating a second one would register a second set
	 * of listeners and handle every event twice.
	 */
	private static SFSController sMe;
	private static final boolean DEBUG = false;
	/**
	 * Delay in milliseconds between tearing down the old connection in reconnect() and calling
	 * connect() again.
	 */
	private static final long RECONNECT_DELAY = 1000;
	/**
	 * Repost interval in milliseconds for MSG_SFS_STATUS; once such a message is handled, it
	 * schedules the next one after this delay.
	 */
	private static final long SFS_STATUS_TIME = 10000;
	/**
	 * Read once when the class loads. When true, credentials travel only inside the encrypted
	 * s_account_info field and LoginRequest gets empty user and password.
	 */
	private static final boolean isSecurity = CommonUtil.isUsingSecurityData();

	/**
	 * Handler on the main looper; connect requests pass through it so repeated connect() calls
	 * collapse into one queued MSG_CONNECT.
	 */
	private NetworkHandler mHandler;
	/**
	 * While true, connect() does not count an attempt, lost-connection events are ignored, and a
	 * successful connection clears the item cache. The login event resets it to false.
	 */
	private boolean isChangingAccountOrServer = false;// 是否在切换账户或服务器
	/**
	 * Set to true by the login event and reset to false at the start of every ConnectTask, so the
	 * lost-connection fallback applies again to each new connection attempt.
	 */
	private boolean isLoginSuccess = false;// 是否登录成功(用于断线重连，在未登录的情况下只允许重连一次)
	/**
	 * Set by changeServer when auto is true and cleared only by a successful login reply; between
	 * those points it adds extra log events along the login path.
	 */
	private boolean isAutoChangeServerLoginError = false;
	/**
	 * Type passed to csGetUserMark; when it is 0, the egum reply sends a service mail with the
	 * cached title prefix.
	 */
	private int mUserMarkFlg;
	/**
	 * Title prefix stored by prepareSendmail and consumed by the egum reply, which resets it to an
	 * empty string after sending.
	 */
	private String mSendMailTitlePrefixCache;
	/**
	 * Set to true when the client reports an HTTP (BlueBox) connection attempt. It changes which
	 * success event is logged and lets one lost-connection error pass before the fallback starts.
	 */
	private boolean isUsingBlueBox_http;
    /**
     * Counts lost-connection events tolerated while BlueBox is in use; reconnect() resets it to 0,
     * so each reconnect cycle tolerates one such event again.
     */
    private int iTryBlueBox;

	/**
	 * Listeners are registered before the handler is created. Both steps need AppData.sfsClient
	 * and the GameContext activity to exist already, so getInstance() must not run before they are
	 * set up.
	 */
	private SFSController() {
		addListener();
		mHandler = new NetworkHandler(GameContext.getActivityInstance().getMainLooper());
	}

	/**
	 * 添加监听
	 */
	public void addListener() {
		// Every event type registered here ends up in dispatch(). The two socket-level
		// registrations (OnError, OnDisconnect) are not among those that removeListener() takes
		// off.
		AppData.sfsClient.addEventListener("connection",this);// 连接事件
		AppData.sfsClient.addEventListener("connectionLost",this);// 连接断开事件
		AppData.sfsClient.addEventListener("socketError",this);
		
		AppData.sfsClient.getSocketEngine().getSocket().addEventListener("OnError",this);
		AppData.sfsClient.getSocketEngine().getSocket().addEventListener("OnDisconnect",this);
		
		AppData.sfsClient.addEventListener("extensionResponse",this);// 收到服务器通知事件
		AppData.sfsClient.addEventListener("login", this); // 登录成功事件
		AppData.sfsClient.addEventListener("loginError", this); // 登录失败事件。 注册的事件将接收失败的原因。
		AppData.sfsClient.addEventListener("logout", this);// 登出事件
		AppData.sfsClient.addEventListener("connectionAttemptHttp", this);// bluebox情况尝试发起连接
	}
	
	/**
	 * get SFSController Instance
	 * @return
	 */
	public synchronized static SFSController getInstance() {
		// The method is synchronized, so concurrent first calls cannot build two instances that
		// would both add listeners to the shared client.
		if (sMe == null) {
			sMe = new SFSController();
		}
		return sMe;
	}

	/**
	 * Each call logs a step and counts a connect attempt unless an account or server switch is
	 * running. It then queues one MSG_CONNECT, or, with no network, shows a blocking dialog whose
	 * only action ends the process.
	 */
	public void connect() {
		CommonUtil.umengLogLogin("login_rate_step4_0","all->connect");		
		if(isAutoChangeServerLoginError){
			CommonUtil.umengLogLogin("login_rate_step4_x","自动切服，SFS连接请求");	
		}
		
		// Attempts made while switching account or server are left out of the connect count, so
		// that count only covers ordinary connects.
		if (!isChangingAccountOrServer) {
			AppData.getInstance().setConnectTime(AppData.getInstance().getConnectTime() + 1);
		}

		if (CommonUtil.isNetworkAvailable(GameContext.getActivityInstance())) {
			CommonUtil.umengLogLogin("login_rate_step4_0_1_ok","network_ok"+DeviceUtil.getDeviceBoard());	
			Message msg = new Message();
			msg.what = NetworkHandler.MSG_CONNECT;
			// If a connect is already queued, nothing more is posted. Two quick calls therefore
			// start a single ConnectTask, not two racing sockets.
			if (!mHandler.hasMessages(NetworkHandler.MSG_CONNECT)) {
				mHandler.sendEmptyMessage(NetworkHandler.MSG_CONNECT);
			}
		}
		else {
			CommonUtil.umengLogLogin("login_rate_step4_0_2_err","network_error");	
			CommonProgressDialog.clseProgresss();
			// The code is shown in brackets after the message, so the user sees the network error
			// text followed by "[9]".
			AppData.sConnectErrorCode = 9;
			DialogUtil.showConfrimAlertDlg(GameContext.getActivityInstance().getString(R.string.network_error)+" [" + AppData.sConnectErrorCode + "]", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 退出游戏
					GameContext.release();
					GameContext.getActivityInstance().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}

			});
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		// Only a connected client is disconnected. The close runs in an AsyncTask so the socket
		// work stays off the caller's thread, which on Android is often the main thread.
		if(AppData.sfsClient.isConnected()){
			new DisconnectTask().execute();
		}
	}
	
	/**
	 * 重连
	 */
	synchronized public void reconnect() {
		// If a connect is in progress, its flag is forced off instead of disconnecting. After
		// RECONNECT_DELAY (1000 ms), forced BlueBox is turned off and connect() runs again through
		// the main-looper handler. Because the method is synchronized, overlapping callers take
		// turns in this teardown.
		Log.d(TAG, "reconnect called");

		if(AppData.sfsClient.isConnecting()){
			forceEndConnecting();
		}else{
			disconnect();
		}
        // Resetting the counter gives the coming attempt a fresh one-error allowance for BlueBox.
        iTryBlueBox = 0;
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Turning forced BlueBox off makes the retry start with a normal socket
                    // connection before any HTTP fallback; a failure here is only printed and
                    // connect() still runs.
                    AppData.sfsClient.getSocketEngine().forceBlueBox(false);
                } catch (SFSException e) {
                    e.printStackTrace();
                }
                connect();
            }
        }, RECONNECT_DELAY);
	}

	// 通过反射强制重置SmartFox的isConnecting状态
	private void forceEndConnecting(){
		// Uses reflection to set SmartFox's private isConnecting field to false so a new connect
		// is not refused as already in progress. If the field is missing or inaccessible, the
		// exception is printed and the flag stays as it was.
		try {
			Field fIsConnecting = SmartFox.class.getDeclaredField("isConnecting");
			fIsConnecting.setAccessible(true);
			fIsConnecting.setBoolean(AppData.sfsClient, false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置是否在切换账户或服务器，为true时开始切换场景
	 * @param value
	 */
	public void setChangingAccountOrServer(boolean value){
		// Only a true value starts the scene-change transition; false just clears the flag, which
		// the login event relies on when it calls this.
		if(value){
			 GameScene.startChanging();
		}
		isChangingAccountOrServer = value;
	}
	
	public boolean isChangingAccountOrServer() {
		return isChangingAccountOrServer;
	}
	
	/**
	 * 是否登录成功(默认没有登录，需要进行一次登录)
	 * 
	 * @return
	 */
	public boolean isLogin(){
		return isLoginSuccess;
	}

	/**
	 * Single entry point for all registered events, chosen by case-insensitive type name. The
	 * branches cover lost connections and socket errors, the BlueBox attempt, the connection
	 * result, extension replies, logout, login errors and login success.
	 */
	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		// 断线事件
		if (event.getType().equalsIgnoreCase("connectionLost") || 
				event.getType().equalsIgnoreCase("socketError") || 
				event.getType().equalsIgnoreCase("OnError") || 
				event.getType().equalsIgnoreCase("OnDisconnect")) {

			// A switch tears down the old connection on purpose through reconnect(), so
			// lost-connection events during a switch are expected and ignored.
			if (!isChangingAccountOrServer) {// 如果是正常切换账户则没有这事
				// After a successful login these events trigger nothing here; only failures before
				// login walk the fallback chain below.
				if (!isLoginSuccess) {// 还没有登录
					// With BlueBox active, the first failure is only counted. For example, with
					// iTryBlueBox at 0 the event raises it to 1 and does nothing else, and the
					// next failure falls through to the port checks.
					if (isUsingBlueBox_http() && iTryBlueBox < 1) {
                        iTryBlueBox++;
                    }
                    else if (CommonUtil.isUsingSecondPort_Network()) {
                        CommonProgressDialog.clseProgresss();
						AppData.sConnectErrorCode = 10;
						DialogUtil.showNetworkError(event.getType());
					} else {
						// Otherwise the second-port flag is set before reconnecting, so the next
						// ConnectTask reads port2 from LoginData in place of the main port.
						CommonUtil.umengLogLogin("login_rate_step4X_port2","尝试换端口2登陆"+DeviceUtil.getDeviceBoard());	
						CommonUtil.setUsingSecondPort_Network(true);
						SFSController.getInstance().reconnect();
					}
				}
			}

		}
		else if (event.getType().equalsIgnoreCase("connectionAttemptHttp")) {
			// Recording BlueBox use here enables the one-error allowance in the lost-connection
			// branch and picks the BlueBox log event on success.
			setUsingBlueBox_http(true);
			CommonUtil.umengLogLogin("login_rate_step4x_blue_box","socket连接失败->try bluebox");	
		}
		// 连接事件
		else if (event.getType().equalsIgnoreCase("connection")) {
			// The connect progress dialog and its 60-second timeout are closed whether the
			// connection succeeded or failed.
			CommonProgressDialog.clseProgresss();
			// The success argument is compared with equals(true), so it must be a Boolean true,
			// not a string, for this branch to run.
			if (event.getArguments().get("success").equals(true)) {
				Log.i(TAG, "dispatch event : CONNECTION and connect success");
                // Logging only: one event is chosen from the combination of second port and
                // BlueBox use; no state changes here.
                if(CommonUtil.isUsingSecondPort_Network()){
                    if(isUsingBlueBox_http()){
                        CommonUtil.umengLogLogin("login_rate_step4X_bluebox_ok","bluebox连接成功"+DeviceUtil.getDeviceBoard());
                    }else{
				        CommonUtil.umengLogLogin("login_rate_step4X_port2_ok","换端口2连接成功"+DeviceUtil.getDeviceBoard());
                    }
				} else {
                    if(isUsingBlueBox_http()){
                        CommonUtil.umengLogLogin("login_rate_step4X_bluebox_ok","bluoxeb连接成功"+DeviceUtil.getDeviceBoard());
                    }else{
                        CommonUtil.umengLogLogin("login_rate_step4_2","SFS连接成功"+DeviceUtil.getDeviceBoard());
                    }
				}

				if(isAutoChangeServerLoginError){
					CommonUtil.umengLogLogin("login_rate_step4_2_x","自动切服，SFS连接成功");
				}
	
				// A connect still queued would start another ConnectTask on top of this working
				// connection, so it is dropped.
				if (mHandler != null && mHandler.hasMessages(NetworkHandler.MSG_CONNECT)) {
					CommonUtil.umengLogLogin("login_rate_step4_2_0","SFS连接成功");
					mHandler.removeMessages(NetworkHandler.MSG_CONNECT);
					//新的连接成功跟原来的队列无关
					CommonUtil.umengLogLogin("login_rate_step4_2_1","SFS连接成功");
				}

				CommonUtil.umengLogLogin("login_rate_step4_2_2","SFS连接成功");	
				
				// On a switch, the item list cache from the previous server is cleared and a visit
				// event is sent with the current app id; a failure in that event is only logged.
				if (isChangingAccountOrServer) {
					//if has itemlist on cache , clear it 
					AppData.getInstance().getItemList().clearCache();
					CommonUtil.umengLogLogin("login_rate_step4_2_3","此次连接为换服连接");	
					
					//Xing Event
					AppData theAppData = AppData.getInstance();
					if (theAppData != null) {
						LoginData theLoginData = theAppData.getLoginData();
						if (theLoginData != null) {
							try {
								CommonUtil.umengLogLogin("login_rate_step4_2_4","切服后发送行云visit事件");	
								CloudAnalysisUitl.xingVist(theLoginData.getXingCouldAppId());
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
					}
				}
			
				if(AppData.sfsClient != null){
					try {
						// Clears the client's own-user object so the login that follows starts
						// without the previous session's user.
						AppData.sfsClient.setMySelf(null);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}

				CommonUtil.umengLogLogin("login_rate_step4_2_8","SFS连接成功");	
				// Login starts right away on every successful connection, choosing username or
				// uuid login from what AccountStorage holds.
				aoeLoginAuto();
				
			} else {
				// On failure the network error dialog shows code 11; this branch itself does not
				// retry.
				AppData.sConnectErrorCode = 11;
				DialogUtil.showNetworkError(event.getType());

				Log.e(TAG, "dispatch CONNECTION event, not success, connect error");
				
                CommonUtil.umengLogLogin("login_rate_step4_1","SFS连接失败");
			}

		} 
		// 请求事件返回
		else if (event.getType().equalsIgnoreCase("extensionResponse")) {
			// Reply names pair up with the request names sent by the cs methods below with an "e"
			// prefix (for example "cnn" and "ecnn"). Each branch closes the progress dialog.
			String cmd = event.getArguments().get("cmd").toString();
			ISFSObject param = (SFSObject) event.getArguments().get("params");
			// 注册或登陆
			if ("es".equals(cmd) || "ebl".equals(cmd)) {
				CommonProgressDialog.clseProgresss();
				// Both reply names carry the full player state and go through the same parser.
				handleLoginAoe2(param);
			}
			//帳號重新設定
			else if ("ecpw".equals(cmd)) {
				// The status is posted as is under "modify_pw"; listeners of that notification
				// decide what it means.
				int status = param.getInt("status");
				NotificationCenter.sharedNotifCenter().postNotification("modify_pw", status );
				CommonProgressDialog.clseProgresss();
			}
			//更改昵称
			else if ("ecnn".equals(cmd)) {
				int status = param.getInt("status");
				// On status 0, a change_name flag that is not 1 becomes 1; if it already was 1, 9
				// gold is taken from the local city data instead.
				if (status == 0) {
					if (AppData.getInstance().getCityInfo().getChangeName() != 1) {
						AppData.getInstance().getCityInfo().setChangeName(1);
					} else {
						AppData.getInstance().getCityInfo().decreaseGold(9);
					}
				}
				NotificationCenter.sharedNotifCenter().postNotification("modify_nickname", status);
				CommonProgressDialog.clseProgresss();
			}
			//注册
			else if ("ere".equals(cmd) || "ere2".equals(cmd)) {
				int status = param.getInt("status");
				NotificationCenter.sharedNotifCenter().postNotification("register", status);
				CommonProgressDialog.clseProgresss();
			}
			//取得server list 
			else if("egsl".equals(cmd)){
				// The array is turned into server items and posted as "server_list" for whichever
				// screen asked for it.
				ISFSArray ary = (SFSArray)param.getSFSArray("list");
				NotificationCenter.sharedNotifCenter().postNotification("server_list",ServerItemData.setServerList(ary) );
				CommonProgressDialog.clseProgresss();
			}
			//取得user mark
			else if("egum".equals(cmd)){
				// The value is stored on the city first. When the request came from
				// prepareSendmail (flag 0), the mail is sent with the cached prefix, which is then
				// cleared.
				int userMark = param.getInt("usermark");
				AppData.getInstance().getCityInfo().setUserMark(userMark);
		
				//=========  mail  =========
				//请求成功执行,然後清空Mark
				if (mUserMarkFlg == 0) {
					CommonUtil.sendSeviceMail(userMark,mSendMailTitlePrefixCache);
					mSendMailTitlePrefixCache = "";
				}
				//================================
				CommonProgressDialog.clseProgresss();
			}
			//更改军事/竞技场开关
			else if("ecgs".equals(cmd)){
				int status = param.getInt("status");
				NotificationCenter.sharedNotifCenter().postNotification("modify_ma", status);
				CommonProgressDialog.clseProgresss();
			}
			//change ui 
			else if("ecu".equals(cmd)){ 
				// On status 0, the stored change-ui setting is cleared if the request asked for
				// it, the UI type saved by csChangeUiType is applied, and the main scene is
				// reloaded. The toast then reports the result either way.
				int status = param.getInt("status");
				if (status == 0) {

					boolean flg = AppData.getInstance().getSystemData().isChangeUiOnLogin();
					if (flg) {
						AccountStorage.getInstance().setChangeUi(false);
					}

					int uiType = AppData.getInstance().getSystemData().getSystemUiType();
					AppData.getInstance().getSwitchData().setUiType(uiType);
					GameScene.getInstance().goMainScene();
			
					DialogUtil.showToast(R.string.alliance_dialog_message_editnotice_success);
				}
				else {
					DialogUtil.showToast(R.string.alliance_dialog_message_editnotice_failed);
				}
				CommonProgressDialog.clseProgresss();
			}
		} 
		// 登出事件
		else if (event.getType().equalsIgnoreCase("logout")) {
			// The logout reply only closes the progress dialog and posts "logout"; connection
			// state is left to whoever listens.
			Log.d(TAG, "LOGOUT");
			
			CommonProgressDialog.clseProgresss();
			NotificationCenter.sharedNotifCenter().postNotification("logout", null);
		} else if (event.getType().equalsIgnoreCase("loginError")) {
			// The code defaults to -1 when the event has none, so such errors reach the generic
			// handler below.
			short errorcode = -1;
			if (event.getArguments().containsKey("errorCode")) {
				errorcode = (Short) event.getArguments().get("errorCode");
			}
			String msg = event.getArguments().get("errorMessage").toString();

			//根据错误码来进行不同的处理
	        if (errorcode == SFSErrorCode.LOGIN_BANNED_USER.getId()) {//用户被禁封
		        handleLoginBanned(msg);
	        }
	        else if(errorcode == SFSErrorCode.LOGIN_BAD_ZONENAME.getId()){//区不存在
	        	handleLoginBadZone(msg);
	        }
	        else{
		        handelLoginErr(msg);
	        }
			
		} else if (event.getType().equalsIgnoreCase("login")) {
			Log.i(TAG, "dispatch event : Login Empire success!");
			// Marks the session as logged in and clears the switching flag through the setter;
			// false does not start a scene change. Message 100005 with an empty payload then goes
			// to the current scene.
			isLoginSuccess = true;
			setChangingAccountOrServer(false);
			
			Message newChatMessage = new Message();
			newChatMessage.what = 100005;
			newChatMessage.obj = "";
			GameScene.getInstance().getCurrentScene().sendMessage(newChatMessage);
		}
	}
	

	// 处理登陆失败后错误统计
	private void handelLoginErr( String msg) {
        // Messages longer than two characters are split on commas. A first field of "10" is a
        // redirect whose fields are ip, port, zone, id, pay app id and an optional port2. Any
        // other status, or any parse failure, shows the generic login error.
        CommonUtil.umengLogLogin("login_rate_step5_1","登陆游戏失败");  
		if(isAutoChangeServerLoginError){
			CommonUtil.umengLogLogin("login_rate_step5_x_1","自动换服登陆游戏失败");	
		}
		DebugLog.d(TAG, "err:" + msg);
		// Messages of two characters or fewer are taken as a bare status and skip the parsing
		// below.
		if (msg.length() > 2) {
			// Long messages are cut for logging: a 12-character message logs its first 9
			// characters, while a 10-character one is logged whole because the cut applies only
			// above 10.
			CommonUtil.umengLogLogin("login_rate_step5_1_1_a","登陆游戏失败"+(msg.length()>10? msg.substring(0, 9):msg));	
			if(isAutoChangeServerLoginError){
				CommonUtil.umengLogLogin("login_rate_step5_x_1_1","自动换服登陆游戏失败msg>2"+(msg.length()>10? msg.substring(0, 9):msg));	
			}
			// A missing field or a non-numeric port or id throws inside this try and ends in the
			// catch, which reports the error with status "Err".
			try {
				String[] config = msg.split(",");
				String status = config[0];
				//切换服务器
				if ("10".equals(status)) {
	                CommonUtil.umengLogLogin("login_rate_step5_1_2_a","登陆游戏失败, 换服机制");	 
					ServerItemData serverItemData = new ServerItemData();
					serverItemData.setIp(config[1]);
					serverItemData.setPort(Integer.valueOf(config[2]));
					serverItemData.setZone(config[3]);
					serverItemData.setId(Integer.valueOf(config[4]));
					serverItemData.setXcPayAppId(config[5]);
					// With only six fields, port2 copies the main port, so a later second-port
					// connect still has a usable value. For example, "10,host,9933,zoneA,5,appX"
					// gives port2 9933.
					if (config.length>6) {
						serverItemData.setPort2(Integer.valueOf(config[6]));
					}else {
						serverItemData.setPort2(serverItemData.getPort());
					}
					CommonUtil.umengLogLogin("login_rate_step5_2","通过异常来实现切换服务器");	 
					if(isAutoChangeServerLoginError){
						 CommonUtil.umengLogLogin("login_rate_step5_x_1_3","登陆失败,自动切换服务器");	
					}
					// The switch is marked automatic, so the current scene, login type and auto
					// flag are kept, and the redirect's own login runs once the new connection is
					// up.
					changeServer(serverItemData,true);
				}
				else {
					//其他显示
					CommonUtil.umengLogLogin("login_rate_step5_1_2_b","登陆游戏失败, 其他原因");	 
					if(isAutoChangeServerLoginError){
						 CommonUtil.umengLogLogin("login_rate_step5_x_1_4","登陆失败,自动换服，其他原因");	
					}
					handleOtherLoginError(status,msg);
				}
			} catch (Exception e) {
				if(isAutoChangeServerLoginError){
					 CommonUtil.umengLogLogin("login_rate_step5_x_1_5","登陆失败,自动换服，其他原因");	
				}
				CommonUtil.umengLogLogin("login_rate_step5_1_3_b","登陆游戏失败, 其他原因");	 
				handleOtherLoginError("Err",msg);
			}
		}
		else {
			if(isAutoChangeServerLoginError){
				 CommonUtil.umengLogLogin("login_rate_step5_x_1_6","登陆失败,自动换服，其他原因");	
			}
			CommonUtil.umengLogLogin("login_rate_step5_1_1_b","登陆游戏失败, 其他原因");	
			String status = msg.trim();
			handleOtherLoginError(status,msg);
		}
	}
	
	/**
	 * The status argument is not read; the raw message is shown in the login error dialog and any
	 * progress dialog is force-closed.
	 */
	private void handleOtherLoginError(String status,String msg) {
		DialogUtil.showLoginError(msg);
		CommonProgressDialog.forceCloseProgress();
	}

	/**
	 * 切换服务器
	 * @param serverItem 目标服务器
	 * @param auto 是否为登陆失败后的自动换服
	 */
	public void changeServer(final ServerItemData serverItem, boolean auto) {
		// Points LoginData and stored account data at the target server, then calls reconnect();
		// the new connection event logs in automatically. With a null server nothing happens
		// beyond setting the auto flag when auto is true.
		if (auto) {
			isAutoChangeServerLoginError = true;
		}
		if (serverItem != null) {
			Log.d(TAG, "change server, auto="+auto+" ip="+serverItem.getIp());
			// The flag is set directly, not through the setter, so the scene change starts only in
			// the manual branch below.
			isChangingAccountOrServer = true;

			LoginData loginData = AppData.getInstance().getLoginData();
			// A manual switch starts the scene transition, marks a scene change and sends login
			// type 0 with auto off; an automatic switch keeps the current values.
			if (!auto) {
				GameScene.startChanging();
				AppData.getInstance().getSystemData().setChangeScene(true);
				loginData.setType(0);// 切换登录时type为0
				loginData.setAuto(false);
			}
			// LoginData is updated for the coming ConnectTask and login request, and
			// AccountStorage keeps the same server for later launches.
			loginData.setPrepare_for_login_ServerId(serverItem.getId());
			loginData.setIp(serverItem.getIp());
			loginData.setPort(serverItem.getPort());
			loginData.setPort2(serverItem.getPort2());
			loginData.setZone(serverItem.getZone());

			AccountStorage.getInstance().setIp(serverItem.getIp());
			AccountStorage.getInstance().setPort(serverItem.getPort());
			AccountStorage.getInstance().setPort2(serverItem.getPort2());
			AccountStorage.getInstance().setZone(serverItem.getZone());

			// 重置渠道
			loginData.updatePublishChannelArgs(serverItem.getId() ,serverItem.getXcPayAppIdInfos());

			Log.d("XingCloud", "oldappId=" + loginData.getOldXingAppId());
			Log.d("XingCloud", "appId=" + loginData.getXingCouldAppId());
			// The current app id is copied into the old slot after the channel reset; both values
			// are logged first.
			loginData.setOldXingAppId(loginData.getXingCouldAppId());

			reconnect();
		}
	}

	/**
	 * AOE2用户名登陆
	 */
	public void aoeLoginByUsername(String username, String password ) {
		// The password is stored as given in the MD5 field, so callers pass an already hashed
		// value; aoeLoginAuto passes the stored MD5. Login type 6 then sends the request.
		AppData.getInstance().getLoginData().setUserName(username);
		AppData.getInstance().getLoginData().setPasswordMd5(password);
    	loginByAoe2(6);
	}

	public void aoeRegister(String username, String password, String bindMailAddr) {
		// Registration stores username, password and bind mail, sets type 1 and sends login type
		// 7, which is the only type that sends a plain "pw" field when security is off.
		AppData.getInstance().getLoginData().setUserName(username);
		AppData.getInstance().getLoginData().setPasswordMd5(password);
		AppData.getInstance().getLoginData().setBindMailAddr(bindMailAddr);
		AppData.getInstance().getLoginData().setType(1);	
		loginByAoe2(7);
		
		AdTapjoy.onActionComplete("YOUR_TAPJOY_ACTION_ID");
	}
	
	/**
	 * 自动登陆：有保存的用户名和密码时用户名登录，否则uuid登录
	 */
	public void aoeLoginAuto() {
		// Called after every successful connection and after the invite dialog. Saved username and
		// password both present lead to username login; otherwise the device uuid is used.
		AccountStorage theAccountStorage = AccountStorage.getInstance();
		String username = theAccountStorage.getUsername();
		String password = theAccountStorage.getPasswordMD5();
		if (!CommonUtil.isEmpty(username) && !CommonUtil.isEmpty(password)) {
			aoeLoginByUsername(username, password);
		}
		else {
			aoeLoginByUUID();
		}
	}
	
	/**
	 * AOE_2 uuid登录
	 */
	private void aoeLoginByUUID() {
		loginByAoe2(5);
	}

	/**
	 * 登陆AOE2 5 uuid登录 6 aoe2用户名登录 7 aoe2注册
	 * @param loginType
	 * 
	 */
	private void loginByAoe2(int loginType) {
        // Builds one LoginRequest from LoginData, AccountStorage and device data and sends it. It
        // also counts the attempt and shows a 90-second progress timeout that opens the server
        // dialog if no answer comes.
        CommonUtil.umengLogLogin("login_rate_step5","用户请求登录" + DeviceUtil.getDeviceBoard());
		if(isAutoChangeServerLoginError){
			 CommonUtil.umengLogLogin("login_rate_step5_x","自动切服，引起的用户登陆请求" + DeviceUtil.getDeviceBoard());
		}
		
		Log.i(TAG, "begin login game"+" loginType="+loginType);
		  
		// The login count rises once per request, including retries after redirects and
		// invite-code prompts.
		AppData.getInstance().setLoginTime(AppData.getInstance().getLoginTime() + 1);

		// 设置超时对话框
		CommonProgressDialog.showProgess(new CommonProgressDialog.TimeOutListener() {
				@Override
				public void onTimeout() {
                    CommonUtil.umengLogLogin("login_rate_step5_0","登录(Login)超时");
					onLoginTimeout();
				}
			}, 90000);
		LoginData login = AppData.getInstance().getLoginData();
		String passwordMD5 = login.getPasswordMd5();
		
		ISFSObject sfso = new SFSObject();
		// Tells the server which credential layout to expect: encrypted s_account_info or plain
		// fields.
		sfso.putBool("use_security", isSecurity);
		AppData.getInstance().getLoginData().setLoginType(loginType);
		Log.d(TAG, "aoe2_login_type:"+loginType);
		sfso.putInt("aoe2_login_type", loginType);
		sfso.putInt("type", login.getType());
		sfso.putInt("appv", login.getAppv());
		sfso.putUtfString("uuid", login.getUuid());//重置cityinfo中玩家账号的uuid的值
		// The city's uuid is synced with the one sent, so both agree even before the reply
		// arrives.
		AppData.getInstance().getCityInfo().setUuid(login.getUuid());
		sfso.putUtfString("nickname", login.getNickname());
		
		sfso.putUtfString("cv", login.getServerCV());
		sfso.putInt("os" , login.getSystem());
		sfso.putByte("l", login.getLan());
		// Facebook广告安装时的邀请码
	  	if(AdInstallRefMointor.isAdFromFaceBook(GameContext.getActivityInstance())){
	  		  String invitation_code = MyAnalyticsReceiver.getAdClickId(GameContext.getActivityInstance());
	  		  AppData.getInstance().setInvitation_code_toLogin(invitation_code); 
	  	}
	  	//每次登入都要带着invitation_code
	  	String invitation_code = AppData.getInstance().getInvitation_code_toLogin();
	  	if(!CommonUtil.isEmpty(invitation_code)){
		  		sfso.putUtfString("invitation_code",invitation_code );
	  	} 
		
		//MD5加密之后的数据
	  	if (loginType == 7 ) {
	  		if (!isSecurity) {
	  			sfso.putUtfString("pw", passwordMD5); 
	  		}
	  	}
        // With security, non-uuid logins pack un, pw and an optional mail e into encrypted JSON,
        // while uuid login sends no credentials. A JSONException is only printed, and the request
        // then goes out without s_account_info.
        if (isSecurity) {
	  		if (loginType != 5) {
	  			JSONObject s_account_info = new JSONObject();
	  			try {
		  			s_account_info.put("un", login.getUserName());
		  			s_account_info.put("pw", passwordMD5);
					String bindMail = AppData.getInstance().getLoginData().getBindMailAddr();
					if (!CommonUtil.isEmpty(bindMail)) {
						s_account_info.put("e", bindMail);
					}
	  				String encrpot = SecurityUtil.encrypt(s_account_info.toString());
	  				sfso.putUtfString("s_account_info", encrpot);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	  		}
	  	}
	  	else {
			// Without security, the bind mail goes as a plain top-level "e" field when present.
			String bindMail = AppData.getInstance().getLoginData().getBindMailAddr();
			if (!CommonUtil.isEmpty(bindMail)) {
				sfso.putUtfString("e", bindMail);
			}
	  	}
		
		String abTestFlag = AccountStorage.getInstance().getAbtest();
		if (!TextUtils.isEmpty(abTestFlag)) {
			sfso.putUtfString("test.abtest_flag", abTestFlag);
		}
		
		if(AppData.getInstance().getGcmRegisterId() != null){
			sfso.putUtfString("gcm_regid", AppData.getInstance().getGcmRegisterId());
		}
		
		// The install referrer is added only when the check returns one.
		String referrer = AdInstallRefMointor.checkAdInstalledRef(GameContext.getActivityInstance());
		if(referrer != null)
			sfso.putUtfString("referrer",referrer); 
		// 是否为全球机Free版“true”或“false”
		if(CommonUtil.isVersion_Global_Free()){
			sfso.putBool("isFree_version", true);
		}
		else {
			sfso.putBool("isFree_version", false);
		}
		//国家地区
		String region = GameContext.getActivityInstance().getResources().getConfiguration().locale.getCountry();
		sfso.putUtfString("region", region);
		
		String appVersion = CommonUtil.getVersionNo();
		sfso.putUtfString("appVersion", appVersion); 
        
		sfso.putSFSObject("device_info", DeviceUtil.getDeviceInfo(GameContext.getActivityInstance()));
        
		sfso.putUtfString("xc_uid", CommonUtil.getUid());
		
	    String appId = AppData.getInstance().getLoginData().getXingCouldAppId();
	    sfso.putUtfString("xc_appId", appId);
        sfso.putInt("app_channel", GameContext.getGamePublisher().getAOE_ChannelId());
		
		// With no saved hero UI flag, a random style is picked, saved and sent as hero_ui_def.
		// Later logins send the saved style as hero_ui_last. For example, nextBoolean true saves
		// the flag, sends Style_1 now and hero_ui_last=Style_1 next time.
		if (CommonUtil.hasNoSave_HeroUI()) {
			boolean randStyle = new Random().nextBoolean();
			CommonUtil.saveHeroUI_flag(randStyle);
			if (randStyle) {
				sfso.putUtfString("hero_ui_def", "Style_1");//新版
			}
			else {
				sfso.putUtfString("hero_ui_def","Style_0");//原版
			}
		} else {
			if (CommonUtil.getHeroUI_flag()) {//新版
				sfso.putUtfString("hero_ui_last", "Style_1");//新版
			}
			else {
				sfso.putUtfString("hero_ui_last","Style_0");//原版
			}
		}
		// The zone comes from LoginData, which changeServer updates. With security, user and
		// password are empty and the credentials travel only inside s_account_info.
		if (isSecurity) {
			AppData.sfsClient.send(new LoginRequest("", "", login.getZone(), sfso), false);		
		}
		else {
			AppData.sfsClient.send(new LoginRequest(login.getUserName(), passwordMD5, login.getZone(), sfso), false);
		}
	}

	/**
	 * 登出
	 */
	public void logout() {
		// Shows progress, cancels all ticks and clears cached tips before asking the server to log
		// out. The reply arrives as the logout event in dispatch().
		CommonProgressDialog.showProgessImmediately();
		TickManager.getInstance().cancelAllTicks();

		//避免再进去之后拿同样数据的问题,每次登出将数据清空
		if (AppData.getInstance().getCityInfo().getTips() != null) {
			AppData.getInstance().getCityInfo().getTips().clear();
		}
		
		AppData.sfsClient.send(new LogoutRequest(), false);
	}
	
	
	// cs协议
	// ///////////////////////////////////////////////////
	/**
	 * 绑定账号请求
	 */
	public void csBind(String username, String password,String bindMailAddr) {
		// Saves the new username and its MD5 as temporary values, then sends "re2" with fields u,
		// p and e, encrypted when security is on. The reply "ere2" is posted as a "register"
		// notification.
		AppData.getInstance().getLoginData().setTempUserName(username);
		AppData.getInstance().getLoginData().setTempPasswordMD5(AccountStorage.MD5.getMD5Str(password));

		ISFSObject obj = new SFSObject();
	  	if (isSecurity) {
			try {
				JSONObject s_account_info = new JSONObject();
				s_account_info.put("u", username);
				s_account_info.put("p", AccountStorage.MD5.getMD5Str(password));
				// The e field is always present: it starts as an empty string and is replaced only
				// when a bind mail is given.
				s_account_info.put("e", "");
				if (!CommonUtil.isEmpty(bindMailAddr)) {
					s_account_info.put("e", bindMailAddr);
				}
				obj.putUtfString("s_account_info",SecurityUtil.encrypt(s_account_info.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	  	}
		else {
			obj.putUtfString("u", username);
			obj.putUtfString("p", AccountStorage.MD5.getMD5Str(password));
			obj.putUtfString("e","");
			if (!CommonUtil.isEmpty(bindMailAddr)) {
				obj.putUtfString("e", bindMailAddr);
			}
		}
		// These two fields are sent with the same constant values on every bind.
		obj.putUtfString("b", "");
		obj.putInt("g", 0);
		AppData.sfsClient.send(new ExtensionRequest("re2", obj), true);
		
		AdTapjoy.onActionComplete("YOUR_TAPJOY_ACTION_ID");
	}

	/**
	 * 修改昵称
	 */
	public void csChangeNickName(String nickName) {
		// The reply "ecnn" updates the local change-name flag or gold on success and posts
		// "modify_nickname".
		ISFSObject obj = new SFSObject();
		obj.putUtfString("n", nickName);
		AppData.sfsClient.send(new ExtensionRequest("cnn", obj), true);
	}

	public void csChangePw(String oldPassword, String newPassword,String bindMailAddr) {	
		// Unlike username login, both passwords arrive in plain text and are hashed here; the new
		// hash is kept as a temporary value before the "cpw" request goes out.
		AppData.getInstance().getLoginData().setTempPasswordMD5(AccountStorage.MD5.getMD5Str(newPassword));

		ISFSObject obj = new SFSObject();
	  	if (isSecurity) {
			try {
				JSONObject s_account_info = new JSONObject();
				s_account_info.put("op", AccountStorage.MD5.getMD5Str(oldPassword));
				s_account_info.put("np", AccountStorage.MD5.getMD5Str(newPassword));
				if (!CommonUtil.isEmpty(bindMailAddr)) {
					s_account_info.put("e", bindMailAddr);
				}
				obj.putUtfString("s_account_info",SecurityUtil.encrypt(s_account_info.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	  	}
		else {
			obj.putUtfString("op", AccountStorage.MD5.getMD5Str(oldPassword));
			obj.putUtfString("np", AccountStorage.MD5.getMD5Str(newPassword));
			if (!CommonUtil.isEmpty(bindMailAddr)) {
				obj.putUtfString("e", bindMailAddr);
			}
		}
			
		AppData.sfsClient.send(new ExtensionRequest("cpw", obj), true);
	}

	/**
	 * 更改军事/竞技场开关
	 */
	public void csChangeMilitaryArenaSwitch(int militaryStatus, int arenaStatus) {
		// Both switch values go in one "cgs" request; the "ecgs" reply posts its status as
		// "modify_ma".
		ISFSObject obj = new SFSObject();
		obj.putInt("military_switch", militaryStatus);
		obj.putInt("arena_switch", arenaStatus);
		AppData.sfsClient.send(new ExtensionRequest("cgs", obj), true);
	}
	
	public void csChangeUiType(int uiType,boolean flg) {
		// The values are stored before sending because the "ecu" reply reads them back to apply
		// the UI type and decide whether to clear the stored change-ui setting.
		AppData.getInstance().getSystemData().setChangeUiOnLogin(flg);
		AppData.getInstance().getSystemData().setSystemUiType(uiType);
		
		ISFSObject obj = new SFSObject();
		obj.putInt("ui_type", uiType);
		AppData.sfsClient.send(new ExtensionRequest("cu", obj), true);
	}
	

	// ///////////////////////////////////////////////////////////////////
	/**
	 * 请求server list
	 */
	public void csGetServerList() {
		// Sends an empty request; the "egsl" reply carries the list.
		SFSObject sfso = new SFSObject();
		AppData.sfsClient.send(new ExtensionRequest("gsl",sfso), true);
	}
	
	/**
	 * 请求user mark
	 */
	private void csGetUserMark(int type) {
		// Records why the user mark is requested so the "egum" reply knows whether to send the
		// prepared mail.
		mUserMarkFlg = type;
		SFSObject sfso = new SFSObject();
		AppData.sfsClient.send(new ExtensionRequest("gum",sfso), true);
	}

	
	/**
	 * Runs on the UI thread: a toast is chosen by error type ("11", "13", anything else), then the
	 * invite dialog opens. Confirm stores the entered code and cancel clears it; both then call
	 * aoeLoginAuto() again.
	 */
	private void showLogin_by_invite_dlg(final String errorType){
		//error : 11：非法邀请码 13：超过使用上限 其他：过期邀请码
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			public void run() {
				if ("11".equals(errorType)) {
					DialogUtil.showToast(R.string.invalid_invitation_code);   
				}else if ("13".equals(errorType)) {
					DialogUtil.showToast(R.string.invalid_invitation_code_err_exceed_max);   
				}else{
					DialogUtil.showToast(R.string.invalid_invitation_code_err_expired);   
				}
				
				DialogUtil.showLogin_by_invite_dlg(new LogoScene.ICallBackListener() {
					@Override
					public void onConfirm_InviationCode(String code) {
					 
						AppData.getInstance().setInvitation_code_toLogin(code); 
						aoeLoginAuto();	
						
					}
					@Override
					public void onCancel() { 
							  AppData.getInstance().setInvitation_code_toLogin(null);
							  aoeLoginAuto();	
					
					}
				});
				
			}
		});
		 
	}

	/**
	 * Rebuilds local player state from the login reply. AppData is reset, a fresh CityInfoData is
	 * filled from required keys read directly and optional keys guarded by containsKey, and
	 * account and server data are saved. The logo scene then closes, login finishes and background
	 * requests start.
	 */
	private void handleLoginAoe2(ISFSObject param) {
		CommonUtil.umengLogLogin("login_rate_step6","玩家成功登陆，初始化玩家状态" + DeviceUtil.getDeviceBoard());
        LoginScene.resetLogLoginErr();
		if(isAutoChangeServerLoginError){
			CommonUtil.umengLogLogin("login_rate_step6_x","自动切服，成功登陆，初始化玩家状");
			// The automatic-switch flag is cleared only here, once a login has succeeded.
			isAutoChangeServerLoginError = false;
		}

		// Reset comes first, and the new city is registered right away, because later steps in
		// this method read it back through AppData.getCityInfo().
		AppData.getInstance().resetData();		

		CityInfoData cityInfo = new CityInfoData();
		AppData.getInstance().setCityInfo(cityInfo);

			if (param.containsKey("tech_unlock_flag")) {
				cityInfo.setTechUnlockFlag(param.getInt("tech_unlock_flag"));
			}
			
			cityInfo.setUtcTime(param.getInt("db_utc_timestamp"));
			if (param.containsKey("db_timezone_offset")) {
				cityInfo.setTimeZoneOffSet(param.getInt("db_timezone_offset"));
			}
			cityInfo.setWorldTime(param.getInt("timestamp"));
			
			if (param.containsKey("register_time")) {
				cityInfo.setRegisterTime(param.getInt("register_time"));
			}
	 
			cityInfo.setNewLetterCount(param.getInt("letter"));
			
			if (param.containsKey("email")) {
				Log.d("email",param.getUtfString("email"));
				String userEmail = param.getUtfString("email");
				cityInfo.setUserEmail(userEmail);
			}
			
			// The gold block also carries money, but the resource block read later sets money
			// again and that later value wins.
			SFSObject goldSfs = (SFSObject) param.getSFSObject("gold");
			cityInfo.setGold(goldSfs.getInt("gold"));
			cityInfo.setHeroPrice(goldSfs.getInt("hero_price"));
			cityInfo.setUsername(goldSfs.getUtfString("username"));
			cityInfo.setChangeName(goldSfs.getInt("change_name"));
			cityInfo.setHeroMax(goldSfs.getInt("hero_max"));
			cityInfo.setNickName(goldSfs.getUtfString("nickname"));
			cityInfo.setMoney(goldSfs.getDouble("money"));
			if (goldSfs.containsKey("alliance")) {
				cityInfo.setAllianceId(goldSfs.getInt("alliance"));
			}
			
			if(goldSfs.containsKey("alliance_name")){
				cityInfo.setAllianceName(goldSfs.getUtfString("alliance_name"));
			}
			cityInfo.setServerId(param.getInt("serverid"));
			cityInfo.setBeginnersGuide(param.getByte("g"));
			cityInfo.setNewsUrl(param.getUtfString("news_url"));
			
			//任务记录完成情况保存
			cityInfo.setTaskStatus(param.getInt("t"));
			// The task count is read only when t is 1; otherwise it keeps the new object's
			// default.
			if( param.getInt("t") == 1){
				cityInfo.setTaskNum(param.getInt("n"));
			}
			
			//任务保存
			if(param.containsKey("task")){
				cityInfo.setCurrentTask(param.getInt("task"));
			}
			else{
				cityInfo.setCurrentTask(0);
			}
			if(param.containsKey("status")){
				cityInfo.setCurrentTaskStatus(param.getInt("status"));
			}
			else{
				cityInfo.setCurrentTaskStatus(0);
			}
			
			cityInfo.setVillageId(param.getInt("villageid"));
			cityInfo.setLotteryFree(param.getBool("lottery"));//是否可以免费抽奖
			SFSObject rateSfs = (SFSObject) param.getSFSObject("rate");
			cityInfo.setRateCrop(rateSfs.getInt("rate_crop"));
			cityInfo.setRateIron(rateSfs.getInt("rate_iron"));
			cityInfo.setRateMoney(rateSfs.getInt("rate_money"));
			cityInfo.setRatePerson(rateSfs.getInt("rate_person"));
			cityInfo.setRateStone(rateSfs.getInt("rate_stone"));
			cityInfo.setRateWood(rateSfs.getInt("rate_wood"));
			cityInfo.setHeroNum(param.getInt("hero_num"));
			
			//同步数组
			SFSArray tips = (SFSArray) param.getSFSArray("tips");
			cityInfo.setTips(UpgradeData.fromSyncTips(tips));
	
			TickManager.getInstance().refreshTipsOnUIThread();
		
			SFSObject general = (SFSObject) param.getSFSObject("general");
			cityInfo.setUserTitle(general.getUtfString("title"));
			cityInfo.setLevel(general.getInt("level"));
			cityInfo.setPrestige(general.getInt("prestige"));
			
			if (general.containsKey("prestige_progress")) {
				cityInfo.setPrestigeProgress(general.getInt("prestige_progress"));
			}
		 
			if (general.containsKey("prestige_total")) {
				cityInfo.setPrestigeTotal(general.getInt("prestige_total"));
			}
			cityInfo.setTimeZone(param.getUtfString("timezone"));
			// The level block holds building, resource-field and technology levels.
			SFSObject resLevel = (SFSObject) param.getSFSObject("level");
			cityInfo.setIronMine1Lv(resLevel.getInt("iron_mine_1"));
			cityInfo.setIronMine2Lv(resLevel.getInt("iron_mine_2"));
			cityInfo.setIronMine3Lv(resLevel.getInt("iron_mine_3"));
			cityInfo.setIronMine4Lv(resLevel.getInt("iron_mine_4"));
			cityInfo.setLumberMill1Lv(resLevel.getInt("lumber_mill_1"));
			cityInfo.setLumberMill2Lv(resLevel.getInt("lumber_mill_2"));
			cityInfo.setLumberMill3Lv(resLevel.getInt("lumber_mill_3"));
			cityInfo.setLumberMill4Lv(resLevel.getInt("lumber_mill_4"));
			cityInfo.setStoneMine1Lv(resLevel.getInt("stone_mine_1"));
			cityInfo.setStoneMine2Lv(resLevel.getInt("stone_mine_2"));
			cityInfo.setStoneMine3Lv(resLevel.getInt("stone_mine_3"));
			cityInfo.setStoneMine4Lv(resLevel.getInt("stone_mine_4"));
			cityInfo.setCropland1Lv(resLevel.getInt("cropland_1"));
			cityInfo.setCropland2Lv(resLevel.getInt("cropland_2"));
			cityInfo.setCropland3Lv(resLevel.getInt("cropland_3"));
			cityInfo.setCropland4Lv(resLevel.getInt("cropland_4"));
			
			//科技等级
			cityInfo.setPlanting(resLevel.getInt("planting"));
			cityInfo.setDigging(resLevel.getInt("digging"));
			cityInfo.setSmeltingLv(resLevel.getInt("smelting"));
			cityInfo.setWoodCuttingLv(resLevel.getInt("wood_cutting"));
			//最后 城墙,市政厅,仓库等级赋值
			cityInfo.setCityHall(resLevel.getInt("main_building"));
			cityInfo.setCitywall(resLevel.getInt("citywall"));
			cityInfo.setWarehouse(resLevel.getInt("warehouse"));
			cityInfo.setBarracksLv(resLevel.getInt("barracks"));
			// Resource amounts and troop counts; facility counts are taken from this same object.
			SFSObject res = (SFSObject) param.getSFSObject("resource");
			cityInfo.setPopulation(res.getDouble("population"));
			cityInfo.setCrop(res.getDouble("crop"));
			cityInfo.setStone(res.getDouble("stone"));
			cityInfo.setIron(res.getDouble("iron"));
			cityInfo.setWood(res.getDouble("wood"));
			cityInfo.setMoney(res.getDouble("money"));
			cityInfo.setCatapultNum(res.getInt("catapult"));
			cityInfo.setInfantryNum(res.getInt("infantry"));
			cityInfo.setArcherNum(res.getInt("archer"));
			cityInfo.setCavalryNum(res.getInt("cavalry"));
			CommonUtil.setFacilityCount(cityInfo,res);
			cityInfo.setTrainingNum(res.getInt("training"));
			cityInfo.setCapital(res.getInt("capital"));
			cityInfo.setUserId(res.getInt("id"));
			cityInfo.setX(res.getInt("x"));
			cityInfo.setY(res.getInt("y"));
			cityInfo.setMaxStore(res.getInt("max_store"));
			cityInfo.setFreePerson(res.getInt("free"));
			cityInfo.setWorker(res.getInt("worker"));
			cityInfo.setMax_population(res.getInt("max_population"));
			cityInfo.setTroop(res.getInt("troop"));
			cityInfo.setVipt(param.getInt("vipt"));
			cityInfo.setRegister(param.getBool("register"));
			cityInfo.setServerName(param.getUtfString("server"));
			cityInfo.setActivityRewardCount(param.getInt("reward_activity_count"));	
			cityInfo.setActivityUnreadCount(param.getInt("unread_activity_count"));
			// troop_max_level is used as the maximum for both cast-iron and critical-hit levels.
			if(param.containsKey("hero_cast_iron")){
				SFSObject hero_cast = (SFSObject) param.getSFSObject("hero_cast_iron"); 
				cityInfo.setTroopCastIron_Archerlv(hero_cast.getInt("archer_level"));
				cityInfo.setTroopCastIron_CavalryLv(hero_cast.getInt("cavalry_level"));
				cityInfo.setTroopCastIron_CatapultLv(hero_cast.getInt("catapulty_level"));
				cityInfo.setTroopCastIron_InfantryLv(hero_cast.getInt("infantry_level"));
				cityInfo.setTroopCastIron_MaxLv(hero_cast.getInt("troop_max_level"));
				cityInfo.setTroopsCastIron_level_limit(hero_cast.getInt("level_limit"));
				cityInfo.setTroopCritHit_Archerlv(hero_cast.getInt("archer_crit_level"));
				cityInfo.setTroopCritHit_CavalryLv(hero_cast.getInt("cavalry_crit_level"));
				cityInfo.setTroopCritHit_CatapultLv(hero_cast.getInt("catapult_crit_level"));
				cityInfo.setTroopCritHit_InfantryLv(hero_cast.getInt("infantry_crit_level"));
				cityInfo.setTroopCritHit_maxLv(hero_cast.getInt("troop_max_level"));
				cityInfo.setTroopsCritHit_level_limit(hero_cast.getInt("troop_crit_gl_limit"));
				
				cityInfo.setCast_iron_total(hero_cast.getInt("cast_iron_num"));
				cityInfo.setCastIron_price(hero_cast.getInt("cast_iron_price"));
				cityInfo.setCastIronMinAniLevel(hero_cast.getInt("cast_iron_min_anim_level"));
			}
			
			if(param.containsKey("citywall_reinforce_max_gold_addition")){
				cityInfo.setReinforceMaxGold(param.getInt("citywall_reinforce_max_gold_addition"));
			}
			
			if(param.containsKey("citywall_reinforce_max_money_addition")){
				cityInfo.setReinforceMaxMoney(param.getInt("citywall_reinforce_max_money_addition"));
			}
			
			if(param.containsKey("usermark")){
				cityInfo.setUserMark(param.getInt("usermark"));
			}
			
			if(param.containsKey("mut")){
				cityInfo.setMapUnitTime(param.getInt("mut"));
			}
			
			if(param.containsKey("next_daily_reward")){
				SFSArray nextAry = (SFSArray) param.getSFSArray("next_daily_reward");
				List<ActivityRewardData> nextRewardList = ActivityRewardData.setLoginRewardData(nextAry);
				cityInfo.setNextRewardList(nextRewardList);
			}
			
			if(param.containsKey("robber_update")){
				cityInfo.setRobber_update(param.getInt("robber_update"));
			}
			
			// The secure reply decrypts JSON holding username and password; the plain reply
			// carries the same keys directly. Either way AccountStorage is updated, so the next
			// aoeLoginAuto uses username login; a changed password only logs a warning.
			if(param.containsKey("s_account_info")){
				String encryption = param.getUtfString("s_account_info");
				String decryption = SecurityUtil.decrypt(encryption);
				JSONObject accountInfo;
				try {
					accountInfo = new JSONObject(decryption);
					if (!accountInfo.getString("password").equals(AccountStorage.getInstance().getPasswordMD5())) {
						DebugLog.w("AOE-Login", "!!!warning..Password have been changed..");
					}
					AccountStorage.getInstance().setUsername(accountInfo.getString("username"));
					AccountStorage.getInstance().setPassword_aoe2_md5(accountInfo.getString("password"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (param.containsKey("password")) {
				if (!param.getUtfString("password").equals(AccountStorage.getInstance().getPasswordMD5())) {
					DebugLog.w("AOE-Login", "!!!warning..Password have been changed..");
				}
				AccountStorage.getInstance().setUsername(param.getUtfString("username"));
				AccountStorage.getInstance().setPassword_aoe2_md5(param.getUtfString("password"));
			}
			
			//保存邀请码
			if(param.containsKey("invitation_code")){
				AppData.getInstance().setInvitation_code(param.getUtfString("invitation_code"));
			}
			
			//AB测试
			if (param.containsKey("abtest_flag")) {
				String abFlag = param.getUtfString("abtest_flag");
				cityInfo.setAbtestFlag(abFlag);
				EasyTracker.getTracker().setCustomDimension(2, abFlag);
				EasyTracker.getTracker().sendEvent("AOE", "login", abFlag, 0L);
			}
			else {
				EasyTracker.getTracker().setCustomDimension(2, "normal");
				EasyTracker.getTracker().sendEvent("AOE", "login", "normal", 0L);
			}
			
			//广告开关
			if (param.containsKey("ad_offer_flag")) {
				AppData.getInstance().setOpenAdOffers(param.getBool("ad_offer_flag"));
			}
			// Each switch key is optional, and a missing one leaves that switch untouched. The
			// values are copied as sent, including the newbie-guide key stored through
			// setNotShowNewbie.
			if (param.containsKey("func_switch")) {
				ISFSObject funcObj = param.getSFSObject("func_switch");
				if (funcObj.containsKey("statistics_mark")) {
					AppData.getInstance().getSwitchData().setAnalyticType(funcObj.getInt("statistics_mark"));
				}
				
				//Google Analytic 功能（Event Count）
				if (funcObj.containsKey("g_event_count_log")) {
					AppData.getInstance().getSwitchData().setGECLogEnable(funcObj.getBool("g_event_count_log"));
				}
				
				if (funcObj.containsKey("show_best_prize")) {
					AppData.getInstance().getSwitchData().setShowBestPrize(funcObj.getBool("show_best_prize"));
				}
				
				//设置IAP机制
				if (funcObj.containsKey("iap_version")) {
					AppData.getInstance().setIAP_version(funcObj.getInt("iap_version"));
				}
				
				//设置英雄合成机制
				if (funcObj.containsKey("use_new_hero_strengthen")) {
					AppData.getInstance().getSwitchData().setUseNewStrengten(funcObj.getBool("use_new_hero_strengthen"));
				}
				
				//setting design data file version !
				if (funcObj.containsKey("design_data_version")) {
					AppData.getInstance().getSwitchData().setDesign_data_version(funcObj.getInt("design_data_version"));
				}
				
				//use new ui
				if (funcObj.containsKey("new_ui_hero_select_dialog")) {
					AppData.getInstance().getSwitchData().setUseNew_ui_hero_select_dialog(funcObj.getBool("new_ui_hero_select_dialog"));
				}
				
				//ad
				if (funcObj.containsKey("ad_cpb_flag")) {
					AppData.getInstance().getSwitchData().setShowCpb(funcObj.getBool("ad_cpb_flag"));
				}				
				//ad
				if (funcObj.containsKey("ad_cpb_exit_flag")) {
					AppData.getInstance().getSwitchData().setShowCpb_ExitGame(funcObj.getBool("ad_cpb_exit_flag"));
				}
				//幸运抽奖UI显示开关
				if (funcObj.containsKey("login_show_luckydraw_ui")) {
					AppData.getInstance().getSwitchData().setShowLuckydrawUi(funcObj.getBool("login_show_luckydraw_ui"));
				}		 
			 
				//战斗阵型开关
				if (funcObj.containsKey("show_battle_lineup")) {
					AppData.getInstance().getSwitchData().setFormationEnable(funcObj.getBool("show_battle_lineup"));
				}
				
				//use_new_ui 使用新ui
				if (funcObj.containsKey("use_new_ui")) {
					AppData.getInstance().getSwitchData().setNewUi(funcObj.getBool("use_new_ui"));
				}
				//open_treasure_map
				if (funcObj.containsKey("open_treasure_map")) {
					AppData.getInstance().getSwitchData().setOpen_treasure_map(funcObj.getBool("open_treasure_map"));
				}
				if (funcObj.containsKey("open_reinforce")) {
					AppData.getInstance().getSwitchData().setOpenReinForce(funcObj.getBool("open_reinforce"));
				}
				//新手引导
				if (funcObj.containsKey("show_newbie_guide")) {
					AppData.getInstance().getSwitchData().setNotShowNewbie(funcObj.getBool("show_newbie_guide"));
				}
				
				//rate app 
				if (funcObj.containsKey("open_rate_app")) {
					AppData.getInstance().getSwitchData().setOpenRateApp(funcObj.getBool("open_rate_app"));
				}
				
				//是否为旧玩家
				if (funcObj.containsKey("is_old_player")) {
					AppData.getInstance().getSwitchData().setOldPlayer(funcObj.getBool("is_old_player"));
				}
				//ui_type
				if (funcObj.containsKey("ui_type")) {
					AppData.getInstance().getSwitchData().setUiType(funcObj.getInt("ui_type"));
				}
				
				//是否开放世界Boss
				if (funcObj.containsKey("open_world_boss")) {
					AppData.getInstance().getSwitchData().setOpenBoss(funcObj.getBool("open_world_boss"));
				}
				
				//是否开放新掠夺模式
				if (funcObj.containsKey("open_new_plunder_mode")) {
					AppData.getInstance().getSwitchData().setNewPlunderMode(funcObj.getBool("open_new_plunder_mode"));
				}
				
				//是否需要使用新手引导模式
				if (funcObj.containsKey("use_newbie_guide")) {
					AppData.getInstance().getSwitchData().setNewNewbie(funcObj.getBool("use_newbie_guide"));
				}
				
				//是否需要强行进行新手引导
				if (funcObj.containsKey("is_force_nb_task")) {
					AppData.getInstance().getSwitchData().setIsForceNBTask(funcObj.getBool("is_force_nb_task"));
				}
				
				//是否使用新的文字聊天框
				if (funcObj.containsKey("use_new_chat")) {
					AppData.getInstance().getSwitchData().setNewChatMode(funcObj.getBool("use_new_chat"));
				}
				
				//是否开启手工采集
				if (funcObj.containsKey("collect_resource_by_hand")) {
					AppData.getInstance().getSwitchData().setCollectResourceByHand(funcObj.getBool("collect_resource_by_hand"));
				}
				
				//是否开启每日特惠（特价）
				if (funcObj.containsKey("special_purchase_switch")) {
					AppData.getInstance().getSwitchData().setDailyPromotionOpen(funcObj.getBool("special_purchase_switch"));
				}
				//是否开启宣战功能
				if (funcObj.containsKey("pvp_declare_war_flag")) {
					AppData.getInstance().getSwitchData().setDelcareWar(funcObj.getBool("pvp_declare_war_flag"));
				}
				
				if (funcObj.containsKey("pvp_times_flag")) {
					AppData.getInstance().getSwitchData().setPvpTimes(funcObj.getBool("pvp_times_flag"));
				}
				
			    //是否开启超新手功能
				if (funcObj.containsKey("open_super_novice")) {
					AppData.getInstance().getSwitchData().setOpenSuperNovice(funcObj.getBool("open_super_novice"));
				}
				//是否开启新的侦察效果
				if (funcObj.containsKey("new_scout")) {
					AppData.getInstance().getSwitchData().setNewMapScout(funcObj.getBool("new_scout"));
				}
				//是自动清理其部队开关
				if (funcObj.containsKey("auto_clear_troop")) {
					AppData.getInstance().getSwitchData().setAutoClearTroop(funcObj.getBool("auto_clear_troop"));
				}
				//界面菜单是否显示活力值（活力榜排名入口）
				if (funcObj.containsKey("activitypointsenable")) {
					AppData.getInstance().getSwitchData().setVitalityEnable(funcObj.getBool("activitypointsenable"));
				}
				//界面菜单是否显示宝石榜（宝石榜排名入口）
				if (funcObj.containsKey("activitygemsenable")) {
					AppData.getInstance().getSwitchData().setGemRankEnable(funcObj.getBool("activitygemsenable"));
				}
				//是否开放野外矿
				if (funcObj.containsKey("open_wildness_mine")) {
					AppData.getInstance().getSwitchData().setOpen_wildness_mine(funcObj.getBool("open_wildness_mine"));
				}
				//是否开启每日行为标志
				if (funcObj.containsKey("daily_behavior_flag")) {
					AppData.getInstance().getSwitchData().setDailyBehaviorFlag(funcObj.getBool("daily_behavior_flag"));
				}
				//是否按照玩家的等级来解锁内容
				if (funcObj.containsKey("use_new_level_unlock")) {
					AppData.getInstance().getSwitchData().setOpenUnlockByGeneralLv(funcObj.getBool("use_new_level_unlock"));
				}
				//是否开启KOW2
				if (funcObj.containsKey("points_activity_enable_2")) {
					AppData.getInstance().getSwitchData().setOpenKOW2(funcObj.getBool("points_activity_enable_2"));
				}

				//开启每日弹框提醒功能(提示图腾双倍)
				if (funcObj.containsKey("daily_behavior_double_totem_flag")) {
					AppData.getInstance().getSwitchData().setShowDailyTips(funcObj.getBool("daily_behavior_double_totem_flag"));
				}
			}
			if (param.containsKey("military_switch")) {
				cityInfo.setMilitarySwith(param.getInt("military_switch"));
			}
			// Design data gives the maximum level of each building and technology and loads the
			// troops, oases and fort tables.
			if (param.containsKey("design_data")) {
				ISFSObject data = param.getSFSObject("design_data");
				ISFSObject sizesLV = data.getSFSObject("sizes");
				cityInfo.setWarehouse_MaxLv(sizesLV.getInt("warehouse"));
				cityInfo.setCityHall_MaxLv(sizesLV.getInt("main_building"));
				cityInfo.setBarracks_MaxLv(sizesLV.getInt("barracks"));
				cityInfo.setCropland_MaxLv(sizesLV.getInt("crop_land"));
				cityInfo.setStoneMine_MaxLv(sizesLV.getInt("stone_mine"));
				cityInfo.setIronMine_MaxLv(sizesLV.getInt("iron_mine"));
				cityInfo.setLumberMill_MaxLv(sizesLV.getInt("lumber_mill"));
				cityInfo.setTech_wood_cutting_MaxLv(sizesLV.getInt("wood_cutting"));
				cityInfo.setTech_smelting_MaxLv(sizesLV.getInt("smelting"));
				cityInfo.setTech_digging_MaxLv(sizesLV.getInt("digging"));
				cityInfo.setTech_planting_MaxLv(sizesLV.getInt("planting"));
				cityInfo.setCitywall_MaxLv(sizesLV.getInt("citywall"));
				cityInfo.setGeneral_upgrade_MaxLv(sizesLV.getInt("general_upgrade"));
				ReadConfigData.readTROOPSConfig((SFSArray)data.getSFSArray("troops"));
				ReadConfigData.readOasesConfig((SFSArray)data.getSFSArray("oases"));
				ReadConfigData.readFortConfig((SFSArray)data.getSFSArray("fort"));
			}
			if (param.containsKey("arena_switch")) {
				cityInfo.setArenaSwitch(param.getInt("arena_switch"));
			}
			if (param.containsKey("rein_tip")) {//扶持数据
				SFSArray reinforceAry = (SFSArray) param.getSFSArray("rein_tip");
				cityInfo.setReinforcList(ReinforceData.setLoginReinFocreAry(reinforceAry));
			}
			//英雄数量上限
			if (param.containsKey("hero_maximum")) {
				AppData.getInstance().setHeroMaximum(param.getInt("hero_maximum"));
			}
			
			if (param.containsKey("vip2_level")) {//玩家的vip2等级
				cityInfo.setVip2_level(param.getInt("vip2_level"));
			}
			
			if(param.containsKey("reinforce_money_formula_base")){//绿色货币计算公式底
				CommonUtil.setReinforceMoneyFormBase(param.getFloat("reinforce_money_formula_base"));
			}
			if(param.containsKey("reinforce_gold_formula_base")){//黄金扶持公式底
				CommonUtil.setReinforceGoldFormBase(param.getFloat("reinforce_gold_formula_base"));
			}
			
			if(param.containsKey("reinforce_money_ceil")){//绿色扶持上限
				cityInfo.setReinforceMoneyCeil(param.getInt("reinforce_money_ceil"));
			}
			if(param.containsKey("reinforce_gold_ceil")){//黄金扶持上限
				cityInfo.setReinforceGoldCeil(param.getInt("reinforce_gold_ceil"));
			}
			
			// Parallel arrays are filled in key order, so index i holds the same subscription in
			// all three. Yen prices are truncated: 480.9 becomes 480, while 4.99 dollars becomes
			// 4.99f.
			if (param.containsKey("purchase_subs")) {//订阅商品
				ISFSObject subs = param.getSFSObject("purchase_subs");
				int size = subs.getKeys().size();
				String[] subsId = new String[size];
				float[] subs_USD = new float[size];
				int[] subs_JPY = new int[size];
				int subsIndex = 0;
				for (String key : subs.getKeys()) {
					ISFSObject subsItem = subs.getSFSObject(key);
					double price_usd = subsItem.getDouble("price_usd");
					double price_jpy = subsItem.getDouble("price_jpy");
					subsId[subsIndex] = key;
					subs_USD[subsIndex] = (float) price_usd;
					subs_JPY[subsIndex] = (int) price_jpy;
					subsIndex ++;
				}
				PayItemData.ConfigSubs.initConfigSubs(subsId,subs_USD,subs_JPY);
			}
			
			if (param.containsKey("buff_fill_troop_0")) {
				cityInfo.setToplimit_buff_fill_troop(0,param.getInt("buff_fill_troop_0"));
			}
			if (param.containsKey("buff_fill_troop_1")) {
				cityInfo.setToplimit_buff_fill_troop(1,param.getInt("buff_fill_troop_1"));
			}
			if (param.containsKey("buff_fill_troop_2")) {
				cityInfo.setToplimit_buff_fill_troop(2,param.getInt("buff_fill_troop_2"));
			}
			
			if (param.containsKey("subs_expire_time")) {//订阅认证过期时间
				AppData.getInstance().getCityInfo().setSubs_validUntilTimestampMsec(param.getLong("subs_expire_time"));
			}
			if (param.containsKey("subs_reward_money_per_level")) {//订阅每日奖励单位铜钱
				AppData.getInstance().getCityInfo().setSubs_reward_money_base_lv(param.getInt("subs_reward_money_per_level"));
			}
			// cur_login_base sets both the city base day and the gift base, and continue_base
			// overrides only the gift base. For example, 3 and 5 give base day 3 and gift base 5.
			if (param.containsKey("login_reward_data")) {
				LoginGiftData gift = new LoginGiftData(); 
				int base = param.getInt("cur_login_base");
				cityInfo.setBaseDay(base);
				gift.setBase(base);
				if (param.containsKey("continue_base")) {
					gift.setBase(param.getInt("continue_base"));
				}

				SFSArray sfsaryLoinReward = (SFSArray)param.getSFSArray("login_reward_data");
				List<LoginRewardData> loginRewardList = LoginRewardData.setLoginRewardData(sfsaryLoinReward);
				cityInfo.setLoginRewardList(loginRewardList);
				
				cityInfo.setLoginGift(gift);
			}
			
			if(param.containsKey("recent_register_user")){
				AppData.getInstance().setRecent_register_user(param.getBool("recent_register_user"));
			}
			
			//解锁UI等级特效
			if(param.containsKey("level_unlock")){
				UnlockManager.init_unlock(param.getSFSArray("level_unlock"));
			}
			
			// This depends on the level-unlock switch read from func_switch earlier in this
			// method, so that parsing must stay above this step.
			if(AppData.getInstance().getSwitchData().isOpenUnlockByGeneralLv()){
				if(param.containsKey("general_reward")){
					SFSObject rewardObject = (SFSObject)param.getSFSObject("general_reward");
					if (rewardObject != null) {
						LevelRewardData leverRewardData = LevelRewardData.fromSFSObject(rewardObject);
						UpgradeRewardDialog.show(leverRewardData);
					}
					
				}
			}
			
			if (param.containsKey("in_protection")) {
				cityInfo.setInProtection(param.getBool("in_protection"));
			}
			
			if (param.containsKey("account_bind_gold_reward")) {//绑定帐号赠送黄金数
				cityInfo.setBindGold(param.getInt("account_bind_gold_reward"));
			}
			
			// The second-day check comes from the device date logic, not from the reply.
			boolean isSecondDayLogin = DateUtil.isSecondDayLogin();
			cityInfo.setSecondDayLogin(isSecondDayLogin);
			
			if (param.containsKey("alliance_reward_flag")) {
				cityInfo.setAllianceRewardFlag(param.getBool("alliance_reward_flag"));
			}
			
			//是否是隔天登陆
			long loginTime = DateUtil.getTimestamp() /1000;
			boolean isSecondLogin = CommonUtil.checkIsSecondLogin(loginTime);
			AppData.getInstance().getSystemData().setSecondLogin(isSecondLogin);
			
			if (param.containsKey("offlineletter")) {//取得离线邮件
				ISFSArray reportAry = param.getSFSArray("offlineletter");
				AppData.getInstance().getCityInfo().setWarReportList(WarReportData.getWarReportList(reportAry));
			}
			
			if (param.containsKey("super_novice_cd")) {
				AppData.getInstance().getCityInfo().setSuperNoviceTime(param.getInt("super_novice_cd"));
			}
			
			// Reward timing config is read only for accounts whose AB flag, set earlier in this
			// reply, is newbie_countdown_reward_A.
			if ("newbie_countdown_reward_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag())) {
				//增加配置
				if (param.containsKey("activity_newbie_reward_config")) {
					AppData.getInstance().setmTimeRewardList(
							TimeRewardData.fromSFSArray(param.getSFSArray("activity_newbie_reward_config")));
				}
			}
			
			if(param.containsKey("next_mine_cd")){
				AppData.getInstance().getCityInfo().setDig_next_mine_cd(param.getInt("next_mine_cd"));
			}
			
			// The same object is registered again, then the server and account data are saved so
			// later launches start from this server and login.
			AppData.getInstance().setCityInfo(cityInfo);
			//Server Info
			AccountStorage.getInstance().saveServerInfo();
			AccountStorage.getInstance().saveAOE2();
		
		// From the logo scene, the scene is finished on the main looper and login completion runs
		// 200 ms later, after that finish. From any other scene it completes at once.
		if(GameScene.getInstance().getCurrentScene() instanceof LogoScene){
			Handler hd = new Handler(GameContext.getActivityInstance().getMainLooper());
			hd.post(new Runnable() {
				@Override
				public void run() {
					( (LogoScene)GameScene.getInstance().getCurrentScene()).finish();
				}
			});
			hd.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoginSuccess();
				}
			}, 200);
		}
		else{
			onLoginSuccess();
		}
		// Background requests start right away, without waiting for the delayed completion above.
		doSomeTaskInBackground();
		
		//检查客户端版本更新信息
		checkUpdateVersion(param);
	}
	
	/**
	 * Check client version update for normal version
	 * @param param
	 */
	private void checkUpdateVersion(ISFSObject param) {
		//检查客户端版本更新信息
		if (param.containsKey("client_update_info")) {
			// updateType is always stored; downloadurl only when present, otherwise the earlier
			// stored link stays. Type "1" shows the update tip, and a JSON error leaves the
			// earlier stored values.
			try {
				JSONObject jobj = new JSONObject(param.getUtfString("client_update_info"));
				AccountStorage.getInstance().setUpdateType(jobj.getString("updateType"));
					if (jobj.has("downloadurl")) {
						AccountStorage.getInstance().setDownloadUrl(jobj.getString("downloadurl"));
					}
				
				if (AccountStorage.getInstance().getUpdateType().equals("1")){
					DialogUtil.showTipUpdate(AccountStorage.getInstance().getDownloadUrl());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void doSomeTaskInBackground() {
		// Runs on a new thread. Data, lucky draw and march info are requested only while
		// connected, and a NullPointerException there is swallowed so the visit event and
		// analytics start still run. The ad-install report runs either way.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (AppData.sfsClient.isConnected()) {
					try{
						GameDataObserver.getInstance().requestAllData();
						requestFreeLuckyDraw();
						readMarchInfo();
					}catch(NullPointerException e){
					}
					// 统计登陆
					CloudAnalysisUitl.xingVist(AppData.getInstance().getLoginData().getXingCouldAppId());
					
					//cloud analysis
					CloudAnalysisManager.onStart();
				}
				// Glispa 报告
				if(AdInstallRefMointor.isAdFromGLISPA(GameContext.getActivityInstance())){
					AdInstallRefMointor.reportActivedToAd_Glispa(GameContext.getActivityInstance());
				}
			}
		}).start();
	}
	
	/**
	 * Each tip with march info fills its MarchData from the tip's start and target coordinates.
	 * The total time comes from a preference keyed "serverId,userId,marchId", such as "3,1001,42".
	 * The preferences are then cleared, so stored times are read once.
	 */
	private void readMarchInfo(){
		SharedPreferences preference = GameContext.getActivityInstance().getSharedPreferences("march_data", Context.MODE_PRIVATE);
		
		CityInfoData city = AppData.getInstance().getCityInfo();
		
		Map<Integer,MarchData> marchDataMap = city.getMarchDataMap();
		for(UpgradeData up : city.getTips()){
			if(up.hasMarchInfo()){
				MarchData marchData = marchDataMap.get(up.getId());
				if(marchData == null)
					marchData = new MarchData();

				marchData.setStartX(up.getSx());
				marchData.setStartY(up.getSy());
				marchData.setX(up.getTx());
				marchData.setY(up.getTy());
				int id = up.getId();
				String key = city.getServerId()+","+city.getUserId()+","+id;
				if(preference.contains(key)){
					marchData.setTotalTime(preference.getLong(key, 0));
				}
				marchData.setMarchId(id);
				marchDataMap.put(id, marchData);
			}
		}
		
		preference.edit().clear().commit();
		preference.edit().commit();		
	}
	
	// 11:30到13:30之间可请求免费抽奖
	private void requestFreeLuckyDraw() {
		// Uses device local time in seconds since midnight; the window is [41400, 48600). For
		// example, 12:00:00 is 43200 and qualifies, while 13:30:00 is 48600 and does not.
		Date now = new Date();
		int nowInSeconds = (now.getHours() * 60 + now.getMinutes()) * 60 + now.getSeconds();
		int beginInSeconds = (11 * 60 + 30) * 60;
		int endInSeconds = (13 * 60 + 30) * 60;
		boolean canRequestFree = false;
		if (nowInSeconds >= beginInSeconds && nowInSeconds < endInSeconds) {
			canRequestFree = true;
		}
		TickManager.getInstance().getGameDataLogic().csRequestFreeLuckyDraw(canRequestFree);
	}

	/**
	 * 移除监听
	 */
	public synchronized void removeListener() {
		// After this, dispatch() no longer gets client-level events; the socket-level
		// registrations made in addListener() are not removed here.
		AppData.sfsClient.removeEventListener("connection", this);
		AppData.sfsClient.removeEventListener("connectionLost", this);
		AppData.sfsClient.removeEventListener("socketError", this);
		AppData.sfsClient.removeEventListener("extensionResponse", this);
		AppData.sfsClient.removeEventListener("login", this);
		AppData.sfsClient.removeEventListener("loginError", this);
		AppData.sfsClient.removeEventListener("logout", this);
		AppData.sfsClient.removeEventListener("connectionAttemptHttp", this);
	}
	
	/**
	 * Called when the 60-second connect progress expires. On the logo scene the server picker
	 * opens; anywhere else the connection is rebuilt through reconnect().
	 */
	private void onConnectTimeout() {
		Log.e(TAG, "connect timeout");
        CommonUtil.umengLogLogin("login_rate_step4_3_1","连接超时");
		if(GameScene.getInstance().getCurrentScene() instanceof LogoScene){
            CommonUtil.umengLogLogin("login_rate_step4_3_1_a","LogoScene连接超时，弹出服务器对话框");	
			
			CommonUtil.showServerDlg();
		}	else { 
            CommonUtil.umengLogLogin("login_rate_step4_3_1_b","重新连接");	
            reconnect();
		}
	}

	/**
	 * Login timeouts never reconnect on their own; the server dialog opens and the timeout count
	 * rises.
	 */
	private void onLoginTimeout() {
		Log.e(TAG, "login timeout");
		CommonUtil.showServerDlg();
		AppData.getInstance().setLoginTimeout(AppData.getInstance().getLoginTimeout() + 1);
	}
	
	/**
	 * A network error dialog still showing is dismissed and its flag cleared, so a later error can
	 * show it again. The method then clears queued newbie taps, counts the game start, enters the
	 * main scene, marks a newbie login and tries the pending invite code.
	 */
	private void onLoginSuccess() {
		if (DialogUtil.sIsNetWorkErrorDlgShowing.get()) {
            if(DialogUtil.sNetWorkErrorDialogBuilder != null){
                DialogUtil.sNetWorkErrorDialogBuilder.dismiss();
            }
	        DialogUtil.sIsNetWorkErrorDlgShowing.set(false);
	    }
		
		//清空newbie的点击队列
		Newbie.getInstance().clearPoints();
		AccountStorage.increaseCount_startGame();
		GameScene.enterGameMainSceneAfterLogin();
		if (Newbie.getInstance().isNewbie()) {
			Newbie.getInstance().setNewbieLogin(true);
		}

		//如果已经绑定邀请码
	   	bindInviteCode();
	}

	/**
	 * A stored code and registration time are blanked before sending, so each is tried only once.
	 * The request goes out only when the code is non-empty and the time is not 0; its reply
	 * arrives in FriendHandler.
	 */
	private void bindInviteCode() {
		SharedPreferences preference = GameContext.getActivityInstance().getSharedPreferences("invite_code", Context.MODE_PRIVATE);
		if (preference.contains("invite_code")){
			String invite_code = preference.getString("invite_code","");
			
			if (preference.contains("inviteeRegTime")){
				int inviteeRegTime = preference.getInt("inviteeRegTime", 0); 
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("invite_code","");
				editor.putInt("inviteeRegTime", 0);
				editor.commit();
				
				if (invite_code != null && !"".equals(invite_code) && inviteeRegTime != 0 ) {
					friendsLogic = new FriendsLogic(new FriendHandler(GameContext.getActivityInstance().getMainLooper())); // 弹框消息监听
					friendsLogic.csBindInviteCode(invite_code, inviteeRegTime, AppData.getInstance().getLoginData().getSystem(),GameContext.getGamePublisher().getPublish_ServerCV());
				}
			}
		}
	}
	/**
	 * Kept as a field so FriendHandler can remove the logic's event registration once the reply
	 * arrives.
	 */
	FriendsLogic friendsLogic;
	/**
	 * 发送邮件的时候用
	 * @param titlePrefix
	 */
	public void prepareSendmail(String titlePrefix){
		// The prefix is cached first because the mail is sent from the "egum" reply handler, not
		// here.
		mSendMailTitlePrefixCache = titlePrefix;
		csGetUserMark(0);//get data for send mail
	}
	
	/**
	 * Moves the client disconnect off the calling thread; errors are only logged.
	 */
	private class DisconnectTask extends AsyncTask<Object, Integer, Object> {
		protected Object doInBackground(Object... params) {
			try {
				AppData.sfsClient.disconnect();  
			} catch (NullPointerException e) {
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return null;
		}
	}

	/**
	 * Marks the session as not logged in, then forces the connecting flag off up to MAX_TRY times,
	 * 1000 ms apart, so the wait before connecting is at most about 3 seconds. It connects to the
	 * main port or, after the fallback, to port2; if still connecting after all tries, it does
	 * nothing.
	 */
	private class ConnectTask extends Thread{

		private static final int MAX_TRY = 3;
		private static final long RETRY_DELAY = 1000;

		@Override
		public void run() {
			try {
				isLoginSuccess = false;
				int i = 0;
				while(i<MAX_TRY && AppData.sfsClient.isConnecting()){
					forceEndConnecting();
					Thread.sleep(RETRY_DELAY);
					i++;
				}
				if (!AppData.sfsClient.isConnecting()) {
					String ip = AppData.getInstance().getLoginData().getIp();
					int port = AppData.getInstance().getLoginData().getPort();
					if(CommonUtil.isUsingSecondPort_Network()){
						port = AppData.getInstance().getLoginData().getPort2();
						CommonUtil.umengLogLogin("login_rate_step4X_port2_1","使用端口2发起连接"+port);
					}

					AppData.sfsClient.connect(ip, port);
				}else {
					//全部等待完毕后依旧处于连接状态，不做处理
				}
			} catch (NullPointerException e) {
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Receives the invite-code bind reply on the main looper. Message 11006 carries a numeric
	 * status as text, which the friends dialog handles before the logic's event is removed.
	 */
	private class FriendHandler extends Handler{
		
		public FriendHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 11006:
				int status = Integer.parseInt(msg.obj.toString());
				FriendsTabDialogV2.excuteBindInviteCode(status);
				friendsLogic.removeEvent();
				break;
			}
		}
	}
	
	/**
	 * MSG_CONNECT comes from connect(); MSG_SFS_STATUS reposts itself every SFS_STATUS_TIME once
	 * started.
	 */
	private class NetworkHandler extends Handler {
		public static final int MSG_CONNECT = 256;
		public static final int MSG_SFS_STATUS = 512;

		public NetworkHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CONNECT) {
                CommonUtil.umengLogLogin("login_rate_step4_0_1_ok_0","handlde收到连接请求");
				// The 60000 ms timeout is closed by the connection event; if it fires first,
				// onConnectTimeout decides between the server picker and reconnect().
				CommonProgressDialog.showProgess(new CommonProgressDialog.TimeOutListener() {
					@Override
					public void onTimeout() {
						onConnectTimeout();
					}
				}, 60000);
				new ConnectTask().start();
			}
			else if (msg.what == MSG_SFS_STATUS) {
				if (AppData.sfsClient.isConnected() || AppData.sfsClient.isConnecting()) {
					// all is ok, keep looping
				}
				try {
					Message m = obtainMessage(MSG_SFS_STATUS);
					sendMessageDelayed(m, SFS_STATUS_TIME);
				} catch (Exception e) {
					// keep looping
				}
			}
		}

	}

	public boolean isUsingBlueBox_http() {
		return isUsingBlueBox_http;
	}

	public void setUsingBlueBox_http(boolean isUsingBlueBox_http) {
		this.isUsingBlueBox_http = isUsingBlueBox_http;
	}
	
	/**
	 * The error message holds JSON between its first '{' and last '}', which is cut out and
	 * parsed. Nickname defaults to an empty string and remaining ban time to 0. Without braces, or
	 * with a required key missing, the exception is printed and no banned scene opens.
	 */
	private void handleLoginBanned(String jsonStr){
		CommonProgressDialog.forceCloseProgress();
		
		String banneJson = jsonStr.substring(jsonStr.indexOf('{'), jsonStr.lastIndexOf('}') + 1);
		try {
			JSONObject obj = new JSONObject(banneJson);
			
			//0 账号不存在  1 账号被封  2 区被封
			int banned_type  = obj.getInt("banned_type");
			//封号原因
			int banned_reason_type  = obj.getInt("banned_reason_type");
			String nickname = "";
			if (obj.has("nickname")) {
				nickname = obj.getString("nickname");
			}
			String serverName = obj.getString("server_name");
			//剩余的封号时长
			int ban_left_time = 0;
			if (obj.has("ban_left_time")) {
				ban_left_time = obj.getInt("ban_left_time");
			}
			
			GameScene.getInstance().goBannedScene(nickname, banned_type, banned_reason_type, ban_left_time, serverName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	* 当前的区不存在,自动切到合并后的新区
	*/      
	private void handleLoginBadZone(String msg){
		// With no merged server known, the generic login error is shown. Otherwise a toast names
		// the target zone and server, and a manual switch (auto false) starts the scene change and
		// reconnects.
		ServerItemData newServer = CommonUtil.getMerged_NewServer();
		if(newServer == null){
			handleOtherLoginError("Err", msg);
		} else {
			DialogUtil.showToast(msg + "\n-->" + newServer.getZone() + ":" + newServer.getName());
			SFSController.getInstance().changeServer(newServer, false);
		}
	}
	
}
