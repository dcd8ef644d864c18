package com.lorvorix.empire.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lorvorix.empire.Main;

import java.io.File;

/**
 * Helpers of the cocos2d-x build's activity: memory figures for its debug log and the removal of
 * the debug log file left by the previous run.
 */
public class AOEUtil {

	/** Name of the native side's debug log in the app's files directory. */
	private static final String DEBUG_LOG_FILE = "debug.log";

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/** Available memory in bytes. */
	public static long getDeviceAvaialbeMemorySize(Context context) {
		return memoryInfo(context).availMem;
	}

	/** Total memory in bytes. */
	public static long getDeviceTotalMemory(Context context) {
		return memoryInfo(context).totalMem;
	}

	public static void clearDebugLog() {
		Main main = Main.getInstance();
		if (main == null) {
			return;
		}
		File log = new File(main.getFilesDir(), DEBUG_LOG_FILE);
		if (log.exists()) {
			log.delete();
		}
	}
}
