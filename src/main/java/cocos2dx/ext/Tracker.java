package cocos2dx.ext;

import android.util.Log;

/**
 * Reports exceptions that the Java side catches. Static, so a call through an unset Tracker field
 * still reports.
 */
public class Tracker {
	private static final String TAG = "Tracker";

	public static void reportException(Exception e) {
		Log.e(TAG, "exception reported", e);
	}
}
