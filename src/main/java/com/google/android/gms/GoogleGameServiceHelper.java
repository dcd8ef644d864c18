/*
 * Bridges Google Play Games sign-in to native game code by posting each outcome as a JSON message
 * under "onResponsed3rdPlatform" through Native.postNotification. signIn either reports an
 * unsupported-services failure at once or starts GameHelper's user sign-in, whose result later
 * reaches the listener set in the constructor. Both listener callbacks store their message in
 * loginJson, which getLoginInfo_GoogleGameService reads back; signOut and the unsupported path
 * post messages without changing it. getAndroidIDFA is a separate static lookup of the advertising
 * ID.
 */
package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cocos2dx.ext.Native;

import com.melmefen.empire.main.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.example.games.basegameutils.GameHelper;
import com.lorvorix.empire.Main;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameServiceHelper extends GameHelper {
	private static String TAG = "GameHelper";
	/**
	 * Latest sign-in result message, null until a listener callback has run.
	 */
	private JSONObject loginJson;
	public GoogleGameServiceHelper(Activity activity) {
		super(activity);
		setListener(new GameHelperListener() {
			@Override
			public void onSignInSucceeded(String playerId, String displayName) {// 当连接Google Play 游戏成功后调用并返回playerId和nickName
				Log.i(TAG, "onSignInSucceeded playerId=" + playerId
						+ ", displayName=" + displayName);
				JSONObject json = new JSONObject();
				try {
					json.put("msgId", "login_sucess_google");
					json.put("userName", displayName);
					json.put("platform", "google+");
					json.put("userId", playerId);
					json.put("token", "");
					json.put("is_connect", true);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				loginJson = json;
				Native.postNotification("onResponsed3rdPlatform", json.toString());
			}

			@Override
			public void onSignInFailed() {// 当连接Google Play 游戏发生错误后调用
				Log.i(TAG, "onSignInFailed");
				JSONObject json = new JSONObject();
				try {
					json.put("msgId", "login_failed_google");
					json.put("platform", "google+");
					json.put("is_connect", false);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				loginJson = json;
				Native.postNotification("onResponsed3rdPlatform", json.toString());
			}
		});
	}

	public void signIn() {
		Log.i(TAG, "call login()");
		// When Play services are missing, the caller gets a failure message immediately; otherwise
		// the outcome arrives later through the listener.
		if (!isGooglePlayServicesAvailable()) {
			handleUnSupportedGooglePlayServices();
		}else{
			beginUserInitiatedSignIn();
		}
	}
	
	@Override
	public void signOut() {
		// GameHelper signs out before the logout message is posted; loginJson still holds the last
		// sign-in result afterwards.
		super.signOut();
		JSONObject json = new JSONObject();
		try {
			json.put("msgId", "logout_sucess_google");
			json.put("platform", "google+");
			json.put("is_connect", false);
		} catch (JSONException e) {
			// Unlike the listener callbacks, a JSON error here is only logged and the message is
			// still posted.
			e.printStackTrace();
		}
		Native.postNotification("onResponsed3rdPlatform", json.toString());
	}

	public String getLoginInfo_GoogleGameService() {// 返回最近一次登录结果的JSON
		return loginJson == null ? "" : loginJson.toString();

	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}
	
	public void unlockAchievements(int achievementID){
		
	}
    public void openAchievements(){
		
	}
    public void onStart(Activity act){
    	
    }
    public void onStop(){
    	
    }
	@Override
	public void debugLog(String message) {
		super.debugLog(message);
	}

	@Override
	public void logWarn(String message) {
		super.logWarn(message);
	}

	@Override
	public void logError(String message) {
		super.logError(message);
	}
	
	private void handleUnSupportedGooglePlayServices() {
		JSONObject json = new JSONObject();
		try {
			json.put("msgId", "login_failed_google");
			// reason tells this case apart from a listener failure, which uses the same msgId.
			json.put("reason","unsupported");
			json.put("platform", "google+");
			json.put("is_connect", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Toast must be shown from the UI thread, so it is posted there whatever thread signIn
		// runs on.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, R.string.plus_generic_error,
						Toast.LENGTH_LONG).show();
			}
		});
		
		Native.postNotification("onResponsed3rdPlatform", json.toString());
	}
	
	public static String getAndroidIDFA() {
		try {
			// This blocks while querying Play services, and the library rejects calls made on the
			// main thread, so callers must run it in the background.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Main.getInstance());
			String IDFA = adInfo.getId();
	        // A null ID becomes an empty string, so callers never receive null.
	        if (IDFA == null) {
	        	IDFA = "";
	        }
	        
	        return IDFA;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (GooglePlayServicesNotAvailableException e) {
			throw new RuntimeException(e);
		} catch (GooglePlayServicesRepairableException e) {
			throw new RuntimeException(e);
		}
    }
}
