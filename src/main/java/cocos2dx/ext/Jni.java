package cocos2dx.ext;

import android.content.pm.ApplicationInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Java side of the native bridge: keeps the game activity for the helpers that the native code
 * calls (Udid, SobotHelper).
 */
public class Jni {
	/**
	 * True when the app is built debuggable; set by init.
	 */
	public static boolean isDebugMode = false;

	private static Cocos2dxActivity gameActivity = null;

	public static void init(Cocos2dxActivity activity) {
		gameActivity = activity;
		isDebugMode = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static Cocos2dxActivity getGameActivity() {
		return gameActivity;
	}
}
