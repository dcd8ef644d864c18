/*
 * Static pass-throughs to android.util.Log at debug, info, warning and error levels; only the
 * one-argument d supplies a fixed tag.
 */
package com.lorvorix.empire.core.util;

import android.util.Log;

/**
 * 调试日志：对android.util.Log的简单封装
 */
public final class DebugLog {

	private static final String DEFAULT_TAG = "AOE";

	private DebugLog() {
	}

	public static void d(String msg) {
		Log.d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
