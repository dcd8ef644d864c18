package com.lorvorix.empire.common.util;

import android.util.Log;

/**
 * Session hooks of the analytics service (see CloudAnalysisUitl): a session starts when the
 * activity starts and again after a successful login, and ends when the game finishes. Events go
 * to the log.
 */
public class CloudAnalysisManager {

	private static final String TAG = "CloudAnalysis";

	private static long sSessionStart;

	public static void onStart() {
		sSessionStart = System.currentTimeMillis();
		Log.i(TAG, "session start");
	}

	public static void onFinished() {
		long length = sSessionStart > 0 ? System.currentTimeMillis() - sSessionStart : 0;
		Log.i(TAG, "session end, " + length + " ms");
		sSessionStart = 0;
	}
}
