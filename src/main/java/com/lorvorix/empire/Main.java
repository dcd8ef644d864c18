/*
 * Hosts a Cocos2d-x game as an Android activity and connects the native game to platform services.
 * onCreate loads SDKs, payments, analytics and push, publishes the activity through the static
 * instance, and adds a full-screen layout that later holds an overlay WebView. onStart starts the
 * native game once a device id exists, possibly after an asynchronous OpenUDID sync. Results from
 * other activities are routed to the Google pay listener, the payment module, Google game services
 * and Facebook. finishGame schedules a reminder alarm for about 22:00 the next day and kills the
 * process. Subclasses supply the publish channel and can override the empty SDK hooks.
 */
package com.lorvorix.empire;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.os.BuildCompat;

import cocos2dx.ext.Jni;
import cocos2dx.ext.Native;
import cocos2dx.ext.Tracker;
import cocos2dx.ext.Udid;

import com.bi.demo.BiManager;
import com.melmefen.empire.main.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.GoogleGameServiceHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorvorix.empire.common.manager.GCMAsyncTask;
import com.lorvorix.empire.common.manager.NotificationReceiver;
import com.lorvorix.empire.pay.main.StacPay;
import com.lorvorix.empire.pay.platform.IGooglePayActivityer;
import com.lorvorix.empire.pay.platform.OnResponseListener_GooglePay;
import com.lorvorix.empire.publish.IPublishChannel;
import com.lorvorix.empire.util.AOEUtil;
import com.lorvorix.empire.common.util.CloudAnalysisManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.util.ThreadExceptionHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract because subclasses must supply getPublishImpl, which getServerCV reads through
 * the static instance.
 */
public abstract class Main extends Cocos2dxActivity implements IGooglePayActivityer
{
	/**
	 * Log tag shared by the immersive-mode, Play Services and BI logging below.
	 */
	private static final String TAG = "ImmersiveModeFragment";
	/**
	 * Holds the same value that MyHandler compares msg.what against before it shows the crash
	 * dialog.
	 */
	public static int THREAD_EXCEPTION_HANDLER = 1;
	
    /**
     * Current overlay web view, or null when none is shown; it is created, replaced and destroyed
     * only inside UI-thread runnables.
     */
    private WebView m_webView = null;
    /**
     * Full-screen container added over the game content in onCreate; every web view is placed
     * inside it.
     */
    private LinearLayout m_webLayout;
    /**
     * Created only in debug mode and cancelled in onDestroy.
     */
    private Timer mMemoryLogTimer = null;
    /**
     * Set in onCreate and cleared in finishGame; most methods reach the activity through it.
     */
    private static Main instance = null;
    private LinearLayout.LayoutParams linearParams;    
    
    private Tracker tracker;
    
    static {
        // Runs when the class is initialized, so the native methods declared below can be bound;
        // ensureGameLibLoad exists only to force that initialization.
        System.loadLibrary("game");
    }

    /**
     * 粘贴或复制 剪切板
     * 
     */
    public ClipboardManager clipboard = null;
    private CallbackManager fbCallbackManager;
    
    /**
     * Returns null when Facebook initialization in onCreate threw.
     */
    public CallbackManager getFbCallbackManager() {
		return fbCallbackManager;
	}

    /**
     * Throws instead of returning null, so callers such as login_Platform must catch
     * IllegalStateException in regions where the helper is never created.
     */
    public GoogleGameServiceHelper getGameServiceHelper() {
		if(mGameServiceHelper == null) {
			throw new IllegalStateException("mGameServiceHelper is null");
		}
    	return mGameServiceHelper;
    }
    
    public static Main getInstance()
    {
        return instance;
    }

    public abstract IPublishChannel getPublishImpl();
    
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    private GoogleGameServiceHelper mGameServiceHelper;
	
    /**
     * 登录到第三方平台的账户名。
     */
    private String loginName_3rd = "";
    /**
     * Empty until setLoginName_3rd is called.
     */
    public String getLoginName_3rd()
    {
    	return loginName_3rd;
    }
    public void setLoginName_3rd(String loginName)
    {
    	this.loginName_3rd = loginName;
    }
    private boolean isLoginedGame = false;
    /**
     * Gates the pending-purchase query in onResume.
     */
    public boolean isLoginedGame() {
		return isLoginedGame;
	}
    public void setLoginedGame(boolean isLoginedGame) {
		this.isLoginedGame = isLoginedGame;
	}
    
    /**
     * Set by the payment code through the IGooglePayActivityer interface and checked in
     * onActivityResult for request code 10001.
     */
    private OnResponseListener_GooglePay mRespListener_GoooglePay;
    
    @Override
    public void setOnResponseListener_GooglePay(OnResponseListener_GooglePay respListener_Pay) {
    	this.mRespListener_GoooglePay = respListener_Pay;
    }
    
    /**
     * 通过 Google Play Game Service 登录，即 弹出 登录窗口
     */
    public void login_Platform()
    {
    	try
		{
    		// In Amazon and China regions the helper is null, so getGameServiceHelper throws and
    		// the catch only logs the trace.
    		getInstance().getGameServiceHelper().signIn();

		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    }
    	
    
    /**
     * - logout_Platform
     * 断开 与 Google Play Game Service 的连接
     */
    public void logout_Platform(int platformID)
    {
    	
		try
		{
			getInstance().getGameServiceHelper().signOut();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
       
        
    }
    
    /**
     * Always false in this base class; subclasses may override it.
     */
    public boolean canSwitch3rdAccount_AnySDK()
    {
    	return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// requestWindowFeature must run before any content is added to the window, so both window
    	// calls come ahead of super.onCreate.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		if (DeviceUtil.isAvaiableHideBarUI())
		{
           // Hides the system bars again whenever their visibility changes, which keeps immersive
           // mode after the user swipes the bars in.
           getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
               @Override
               public void onSystemUiVisibilityChange(int visibility) {
                  setSystemUIVisible(false);
               }
           });
           setSystemUIVisible(false);
		}
		// Published before the SDK and native setup below, because those paths may call
		// getInstance.
		instance = this;

		try{
			// A failure here is ignored and leaves fbCallbackManager null; onActivityResult guards
			// its use of it with a try block.
			FacebookSdk.sdkInitialize(getApplicationContext());
			fbCallbackManager = CallbackManager.Factory.create();
		}
		catch(Exception e)
		{
			
		}
       

		initUmengSDK();
        
        Jni.init(this);
        
        PayCatappult.initlizePay();
        
        CloudAnalysisUitl.init();
         
        // Push registration starts only when Play Services reports success.
        checkGoogleGCM();
        
        
        m_webLayout = new LinearLayout(this);
        // Full size so the margins given to displayWebView measure from the screen's top-left
        // corner.
        addContentView(m_webLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        if(Jni.isDebugMode) {
        	mMemoryLogTimer = new Timer();
        	// Logs available and total device memory under tag "memory" every 10 seconds, starting
        	// at once, until onDestroy cancels the timer.
        	mMemoryLogTimer.schedule(new TimerTask(){
        		@Override
        		public void run() {
        			Log.i("memory", AOEUtil.getDeviceAvaialbeMemorySize(Main.getInstance()) +"" + "/" + AOEUtil.getDeviceTotalMemory(Main.getInstance()));
        		}
        	}, 0, 10*1000);
        }
        
        boolean isPublishChina = false;
        // The regions "360", "uc_ad" and "anysdk_android" count as China; together with
        // "amazon_global" they skip Google Play Game Services, leaving mGameServiceHelper null.
        if (GameContext.getGamePublisher().getPublish_Region().equals("360") || GameContext.getGamePublisher().getPublish_Region().equals("uc_ad") 
        		|| GameContext.getGamePublisher().getPublish_Region().equals("anysdk_android"))
    	{
    		isPublishChina = true;
    	}
    	
    	Log.d("com.lorvorix", "isPublishChina:" + isPublishChina+","+GameContext.getGamePublisher().getPublish_Region());
        
    	
        boolean isAmazon = GameContext.getGamePublisher().getPublish_Region().equals("amazon_global");
        if (isPublishChina || isAmazon) {
        	
		}
		else
		{
			//初始化 Google Play Game Service
			try {
				mGameServiceHelper = new GoogleGameServiceHelper(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        
        AOEUtil.clearDebugLog();
        
        // A launch from a notification can carry extras; only type "gcm" with value "Help" asks
        // the native side to show the FAQ after login succeeds.
        if(getIntent().hasExtra("notification_type")) {
        	Log.d("com.lorvorix", "launch by notification");
        	
        	String type = getIntent().getStringExtra("notification_type");
        	Log.d("com.lorvorix", "launch by notification_type:" + type);
        	
        	if("gcm".equals(type)) {
        		String value = getIntent().getStringExtra("value");
        		Log.d("com.lorvorix", "launch by notification_value:" + value);
        		if("Help".equals(value)){
        			Native.nativeNotifyShowFAQWhenLoginSucess();
        		}
        	}
        	
        }
        
      
        try {
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		} catch (Exception e) {
			tracker.reportException(e);
		}
    }
    
    /**
     * 初始化Google GCM 推送服务
     */
	public void checkGoogleGCM()
	{
		if(checkPlayServices())
		{
			new GCMAsyncTask().execute();
		}
	}
	
    @Override
    protected void onStart()
    {
    	super.onStart();
    	
    	// An empty or missing device id means OpenUDID has not finished, so the game starts from
    	// the sync callback instead of immediately.
    	final String deviceId = Udid.getDeviceUDID();
    	if(deviceId ==null || deviceId.isEmpty()) {
    		Log.d("Main.java", "OpenUDID_manager.sync");
        	OpenUDID_manager.sync(getInstance(), new OpenUDID_manager.OpenUDIDMgrListener(){

    			@Override
    			public void onInitialized() {
    				Log.d("Main.java", "OpenUDID_manager onInitialized");
    				notifyStartGame();
    			}});
		}
    	else {
    		notifyStartGame();
		}
    	
    	try {
    		if(mGameServiceHelper != null)
    			mGameServiceHelper.onStart(this);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    
	
    	// FLAG_IMMUTABLE is required for PendingIntents from Android 12 (S) on; older versions
    	// keep flag 0.
    	try {
			int intentFlag = 0;
			
			if (BuildCompat.isAtLeastS()) {
				intentFlag = PendingIntent.FLAG_IMMUTABLE;
			}
			
			Intent intent = new Intent(getInstance(), NotificationReceiver.class);
			// Built like the alarm intent with request code 1, so cancel removes any alarm
			// registered with a matching PendingIntent when the player returns.
			PendingIntent sender = PendingIntent.getBroadcast(getInstance(), 1, intent, intentFlag);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.cancel(sender);
			
			CloudAnalysisManager.onStart();
		} catch (Exception e) {
			tracker.reportException(e);
		}
        
        
    }

    /**
     * Posts nativeGameStart to the GL thread at most once; the flag is set on the calling thread
     * right after posting, so a later onStart does not start the game again.
     */
    protected void notifyStartGame(){
    	if(!isGameStart) {
    		runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						nativeGameStart();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
    		isGameStart = true;
    	}
	}
    
    /**
     * Hops to the UI thread and then to the GL thread, where the native start and the third-party
     * login notice run in that order; isGameStart is not consulted.
     */
    protected void notifyLoginToGame(){
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							// 调用 jni c++ 层的  login
							Log.d("ANYSDK", "notifyLoginToGame");
							nativeGameStart();
							nativeLoginSucessBy3rd();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	@Override
	public void onStop()
    {
        super.onStop();
        if(mGameServiceHelper != null)
        	mGameServiceHelper.onStop();
    }
    
    /**
     * Schedules a one-shot wake-up broadcast to NotificationReceiver with extras afk=true and
     * afk_day=1, then tears down and kills the process.
     */
    public void finishGame()
    {
    	try {
			Intent intent = new Intent(getInstance(), NotificationReceiver.class);
			intent.putExtra("afk", true);
			intent.putExtra("afk_day", 1);
			
			int intentFlag = 0;
			
			if (BuildCompat.isAtLeastS()) {
				intentFlag = PendingIntent.FLAG_IMMUTABLE;
			}
			
			// Request code 9999 keeps this PendingIntent apart from the request-code-1 one that
			// onStart cancels.
			PendingIntent sender = PendingIntent.getBroadcast(getInstance(), 9999, intent, intentFlag);
		    Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			
			// 提醒时间定在 22 点
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// Both branches move the calendar to 22:00 of the next day and keep the current
			// minutes. At 22 the gap is 24, so one day is added with 0 hours; at 23 the gap is 23
			// hours. At 10 the gap is 36, so one day plus 12 hours is added.
			if(hour >= 22 && hour <= 24) {
				
				int hourGap = (24 - (hour - 22));
				if (hourGap < 24){
					c.add(Calendar.HOUR_OF_DAY, hourGap);
				}
				else {
					c.add(Calendar.DAY_OF_MONTH, 1);
					c.add(Calendar.HOUR_OF_DAY, hourGap - 24);
				}
			}
			else {
				// For any hour below 22 the gap is at least 25, so the day-plus-remainder branch
				// runs.
				int hourGap = (22 - hour)+24;
				if (hourGap < 24){
					c.add(Calendar.HOUR_OF_DAY, hourGap);
				}
				else {
					c.add(Calendar.DAY_OF_MONTH, 1);
					c.add(Calendar.HOUR_OF_DAY, hourGap - 24);
				}
			}

			AlarmManager am = (AlarmManager) getInstance().getSystemService(ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
			
			CloudAnalysisManager.onFinished();
        	
	        // onDestroy is called directly so the memory timer stops before the process is killed.
	        onDestroy();
	        instance = null;
	        android.os.Process.killProcess(android.os.Process.myPid());

		} catch (Exception e) {
			if(tracker != null)
				tracker.reportException(e);
		}
    }
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    	// Stops the debug memory logger, whose task uses the static instance.
    	if(mMemoryLogTimer != null) {
    		mMemoryLogTimer.cancel();
    		mMemoryLogTimer = null;
    	}
    	

    }
   
    private boolean isGameStart = false;
    
    @Override
    public void onResume()
    {
        super.onResume();
        setSystemUIVisible(false);
        onResumeUmengSDK();
        
		// After login, each resume queries the payment module's purchase orders, so purchases
		// finished while the game was in the background are picked up.
		if (isLoginedGame)
		{
			try
			{
				StacPay.getInstance().queryPurchaseOrder();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

        AppEventsLogger.activateApp(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

    	onPauseUmengSDK();
    	AppEventsLogger.deactivateApp(this);
    }
    
    /**
     * Coordinates and size are pixels inside m_webLayout; any existing web view is replaced.
     */
    public void displayWebView(final int x, final int y, final int width, final int height)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Already on the UI thread, runOnUiThread runs the removal at once, so the old
                // view is gone before the new one is added.
                removeWebView();
                m_webView = new WebView(Main.getInstance());
                m_webLayout.addView(m_webView);
                m_webView.requestFocus();
                m_webView.setBackgroundColor(0);
                m_webView.getSettings().setCacheMode(2);
                m_webView.getSettings().setJavaScriptEnabled(true);
                LinearLayout.LayoutParams layoutParams = null;
                // The cast works because the view was added to a LinearLayout, which assigns
                // LinearLayout.LayoutParams; the margins then place it at (x, y).
                layoutParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                layoutParams.width = width;
                layoutParams.height = height;
                m_webView.setLayoutParams(layoutParams);
                m_webView.setWebViewClient(new WebViewClient() {
                	@Override
                	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                		// mailto links are not loaded; they go to the native side as the JSON
                		// object {"mail_url": url} under the "GoSendMail" notification.
                		if(url.startsWith("mailto:")) {
                			JSONObject json = new JSONObject();
                			try {
                				json.put("mail_url", url);
                			} catch (JSONException e) {
                				e.printStackTrace();
                			}
                			Native.postNotification("GoSendMail", json.toString());
                			return true;
                		} else {
                			// Any other link stays inside the same web view instead of opening an
                			// external browser.
                			view.loadUrl(url);
                			return true;
                		}
                	}
                	
                	@Override
                	public void onPageFinished(WebView view, String url) {
                		super.onPageFinished(view, url);
                	}
                });
            }
        });
    }
    
    /**
     * Does nothing when no web view is shown.
     */
    public void updateURL(final String url)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_webView != null)
                {
                    m_webView.loadUrl(url);
                }
            }
        });
    }
    
    @Override
    public void onBackPressed()
    {
        // Back first closes a visible web view and only otherwise falls through to the default
        // back handling.
        if(m_webView != null && m_webView.isShown())
        {
            removeWebView();
        }else
        {
            super.onBackPressed();
        }
    }
    
    public void removeWebView()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_webView != null)
                {
                    m_webLayout.removeView(m_webView);
                    m_webView.destroy();
                    m_webView = null;
                }
            }
        });
    }
    
    /**
     * 获取 Server CV
     */
    static public String getServerCV()
    {
    	// Reads the server CV from the subclass's publish channel through the static instance.
    	return getInstance().getPublishImpl().getPublish_ServerCV();
    }

    /**
     * 控制 是否由CPB系统 拉起 CPB 窗口，默认返回 false
     */
    protected boolean showCpb()
    {
        return false;
    }
    
    private native void nativeLoginSucessBy3rd();
    
    private native void nativeGameStart();
    
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 
	{
		// Google 支付返回
		if (requestCode == 10001)
		{
			Log.d("Main", "google pay return.");
			if (mRespListener_GoooglePay != null)
			{
				boolean isHandle = mRespListener_GoooglePay.handleActivityResult(requestCode, resultCode, data);
				if (!isHandle)
				{
					super.onActivityResult(requestCode, resultCode, data);
				}
				return;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		PayCatappult.onActivityResult(requestCode, resultCode, data, this);
		
    	if(mGameServiceHelper != null)
    		mGameServiceHelper.onActivityResult(requestCode,resultCode,data);

		try {
			fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}
	
    // Shows or hides the navigation bar and status bar, and toggles sticky immersive mode.
    public void setSystemUIVisible(boolean show) {
        // show=true clears the navigation-hide, fullscreen and sticky flags, and false sets all
        // three; other flags are kept. The enabled check only chooses the log message.
        View decorView  = getWindow().getDecorView();
        int currentVis  = decorView.getSystemUiVisibility();
        boolean isImmersiveModeEnabled = ((currentVis | 0x1000) == currentVis);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding
        if (show)
        {
            currentVis &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        else
        {
            currentVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding
        if (show)
        {
        	currentVis &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        else
        {
        	currentVis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode
        if (show)
        {
        	currentVis &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        else
        {
        	currentVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Pass the created bitmask to the current window via the decor view.
        decorView.setSystemUiVisibility(currentVis);
    }
    
    /**
     * Only ConnectionResult.SUCCESS counts as available; no resolution dialog is shown.
     */
    private boolean checkPlayServices() {
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "This device is not supported.");
            
            return false;
        }
        return true;
    }
    
    /**
     * 读取 AndroidManifest.xml meta-data
     * 
     * @param key
     * @return
     */
    public String getChannel_meta(String key) 
    {
    	try {
    		ApplicationInfo ai = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    		Object platform_meta = ai.metaData.get(key);
    		Log.d("ANYSDK", "meat-key:" + key + ":" + platform_meta);

    		return (null == platform_meta) ? null : platform_meta.toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return null;
    }

	/**
	 * Empty hooks called from onResume, onPause and onCreate; subclasses may override them.
	 */
	public void onResumeUmengSDK()
	{
		
	}

	public void onPauseUmengSDK() 
	{
		
	}

	public void initUmengSDK() 
	{
		
	}
	
	
	/**
	 * Runs on the thread that created mHandler. Message 1 shows a dialog whose positive button
	 * calls finishGame and whose negative button only closes it.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				new AlertDialog.Builder(Main.this).setTitle(R.string.uncaughtException_error_toast_1).setMessage(R.string.uncaughtException_error_toast_2)
                .setPositiveButton(R.string.uncaughtException_error_toast_3, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	finishGame();
	                }
	            }).setNegativeButton(R.string.uncaughtException_error_toast_4, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).create().show();
			}
		}
	};
    public MyHandler mHandler = new MyHandler();
    /**
     * Hands mHandler to ThreadExceptionHandler; the dialog appears only when a message with what
     * equal to 1 reaches it.
     */
    public void initUncaughtExceptionHandler()
    {
    	ThreadExceptionHandler.init(mHandler);
    }

	public void initBISdk(HashMap<String, Object> params)
	{
		Log.d(TAG, "---<>AOE  initBISdk");
		System.out.println(params);
		BiManager.getInstance().initBi(this, params);
	}
	
	public void updateGameBiInfo(HashMap<String, String> params)
	{
		// params must contain a "connection" entry, since equals is called on its value.
		String networkState = params.get("connection");
		boolean isAvailable = networkState.equals("-1") ? false:true;
		
		Log.d(TAG, "---<>AOE  updateGameBiInfo");
		System.out.println(params);
		BiManager.getInstance().updateGameBiInfo(this, params);
	}
	
	/**
	 * Logs the action, prints the whole map and forwards both unchanged to BiManager.
	 */
	public void sendBiEvent(String action, HashMap<String, String> params)
	{
		Log.d(TAG, "---<>AOE sendBiEvent: action = " + action);
		System.out.println(params);
		BiManager.getInstance().sendBiEvent(this, action, params);
	}
	
	/**
	 * Logs only the domain and app id; the app key is neither logged nor used here.
	 */
	public void initAIHelp(String appKey, String domainName, String appId) {
		Log.d(TAG, "Main initAIHelp():domain=" + domainName + ",appId=" + appId);
    }
	
	/**
	 * Calling this static method forces class initialization, which runs the System.loadLibrary
	 * block.
	 */
	public static void ensureGameLibLoad() {
		;
	}

	/**
	 * Empty in this class; subclasses may override it.
	 */
	public void trackPurchasedTo3rdPlt(String iOrderId,float amount)
	{
	}
	
	public void smartFoxLogined() {
	}
}
