package com.lorvorix.empire.util;

import android.os.Handler;
import android.util.Log;

import com.lorvorix.empire.Main;

/**
 * Catches exceptions no thread handled and tells the activity through its handler (message 1,
 * Main.THREAD_EXCEPTION_HANDLER), which asks the player to end the game. The exception is logged
 * and the crashed thread ends; the earlier default handler is not called, so the process stays up
 * until the player answers. If the crashed thread is the handler's own looper thread, the message
 * could never be handled, so the process is ended instead.
 */
public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ThreadExceptionHandler";

	private final Handler mHandler;

	private ThreadExceptionHandler(Handler handler) {
		mHandler = handler;
	}

	public static void init(Handler handler) {
		Thread.setDefaultUncaughtExceptionHandler(new ThreadExceptionHandler(handler));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		if (thread == mHandler.getLooper().getThread()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		mHandler.sendEmptyMessage(Main.THREAD_EXCEPTION_HANDLER);
	}
}
