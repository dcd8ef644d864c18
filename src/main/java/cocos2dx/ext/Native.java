package cocos2dx.ext;

/**
 * Java side of the native bridge: the calls into the game's native library ("game", loaded by
 * Main).
 */
public class Native {
	/**
	 * Posts a notification to the native layer, e.g. "onResponsed3rdPlatform" with a JSON message.
	 */
	public static native void postNotification(String name, String jsonMsg);

	public static native void nativeNotifyShowFAQWhenLoginSucess();

	/**
	 * The game's text for a key in the current language.
	 */
	public static native String nativeGetMultiLangText(String key);

	public static native void nativeSobotUnreadCount(int unreadCount);

	/**
	 * code is 1 for success, 0 otherwise.
	 */
	public static native void nativeSobotResultBlock(int code, String msg);

	public static native int nativeGetUID();

	public static native int nativeGetServerId();

	public static native String nativeGetUserName();

	public static native String nativeGetPublishKey(int index);
}
