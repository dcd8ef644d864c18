/*
 * Small replacement for Umeng analytics (MobclickAgent), written for this project: events and
 * session pauses/resumes go to the Android log, and the online config is a local settings map,
 * the SharedPreferences file "umeng_online_config" (key -> string value), which a run or a test
 * can fill. getConfigParams answers "" for a key that is not set.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    public static final String ONLINE_CONFIG = "umeng_online_config";

    public static void onError(Context context) {
        Log.i(TAG, "onError: crash reports go to the log");
    }

    /** There is no online config server: the local settings map is the config. */
    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig: " + context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getAll());
    }

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + ": " + label);
    }
}
