package com.lorvorix.empire.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.util.AOEUtil;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Facts about the device: memory, screen density, platform features and a description sent to
 * the server at login and with purchases.
 */
public class DeviceUtil {

	/** Sizes of the dialogs are designed for hdpi (density 1.5). */
	private static final float HDPI_DENSITY = 1.5f;

	/** Available memory of the device in bytes. */
	public static long getDeviceAvaiableMemory(Context context) {
		return AOEUtil.getDeviceAvaialbeMemorySize(context);
	}

	/** Heap limit of one application in MB. */
	public static int getDevicePerAppHeapMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass();
	}

	/** Board and model, appended to login log lines. */
	public static String getDeviceBoard() {
		return "[" + Build.BOARD + "," + Build.MODEL + "]";
	}

	/** Sent as "device_info" at login. */
	public static ISFSObject getDeviceInfo(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		ISFSObject obj = new SFSObject();
		obj.putUtfString("manufacturer", String.valueOf(Build.MANUFACTURER));
		obj.putUtfString("model", String.valueOf(Build.MODEL));
		obj.putUtfString("board", String.valueOf(Build.BOARD));
		obj.putUtfString("os_version", String.valueOf(Build.VERSION.RELEASE));
		obj.putInt("sdk", Build.VERSION.SDK_INT);
		obj.putInt("screen_width", dm.widthPixels);
		obj.putInt("screen_height", dm.heightPixels);
		obj.putInt("dpi", dm.densityDpi);
		obj.putInt("heap_mb", getDevicePerAppHeapMemory(activity));
		return obj;
	}

	/** The same facts as one text line, sent as "deviceInfo" with a purchase. */
	public static String getDeviceInfos(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.BOARD + ",android "
				+ Build.VERSION.RELEASE + ",sdk " + Build.VERSION.SDK_INT + "," + dm.widthPixels + "x"
				+ dm.heightPixels + "," + dm.densityDpi + "dpi";
	}

	public static float getScreenDensity() {
		return GameContext.getActivityInstance().getResources().getDisplayMetrics().density;
	}

	/** A size designed for hdpi on this screen, e.g. 651 px on an xhdpi screen is 868 px. */
	public static int hdpiPixelsToScreenDpiPixels(int hdpiPixels) {
		return (int) (hdpiPixels * getScreenDensity() / HDPI_DENSITY);
	}

	/** Launchers take the INSTALL_SHORTCUT broadcast only before Android 8. */
	public static boolean isAvailableShortCutSystem() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
	}

	/** Immersive full screen (hidden navigation bar) exists from Android 4.4. */
	public static boolean isAvaiableHideBarUI() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** The build values an Android emulator reports. */
	public static boolean isEmulator() {
		String fingerprint = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		String hardware = String.valueOf(Build.HARDWARE);
		String product = String.valueOf(Build.PRODUCT);
		return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
				|| fingerprint.contains("emulator") || model.contains("google_sdk")
				|| model.contains("Emulator") || model.contains("Android SDK built for")
				|| hardware.equals("goldfish") || hardware.equals("ranchu")
				|| product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
	}
}
