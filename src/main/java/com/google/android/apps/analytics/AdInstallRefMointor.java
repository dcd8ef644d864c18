package com.google.android.apps.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the install referrer that MyAnalyticsReceiver stored from the store's INSTALL_REFERRER
 * broadcast, e.g. "utm_source=glispa&click_id=abc", and tells which ad network brought the install
 * by its utm_source.
 */
public class AdInstallRefMointor {
	private static final String TAG = "AdInstallRefMointor";
	static final String PREFS = "ad_install_ref";
	static final String KEY_REFERRER = "referrer";
	private static final String KEY_GLISPA_REPORTED = "glispa_reported";

	/**
	 * The stored referrer, or null when the install came without one.
	 */
	public static String checkAdInstalledRef(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REFERRER, null);
	}

	public static boolean isAdFromTapjoy(Activity activity) {
		return "tapjoy".equalsIgnoreCase(getReferrerParameter(activity, "utm_source"));
	}

	public static boolean isAdFromFaceBook(Activity activity) {
		return "facebook".equalsIgnoreCase(getReferrerParameter(activity, "utm_source"));
	}

	public static boolean isAdFromGLISPA(Activity activity) {
		return "glispa".equalsIgnoreCase(getReferrerParameter(activity, "utm_source"));
	}

	/**
	 * Reports the activation of a Glispa install, with its click id, once per install.
	 */
	public static void reportActivedToAd_Glispa(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.getBoolean(KEY_GLISPA_REPORTED, false)) {
			Log.i(TAG, "Glispa install activated, click_id=" + getReferrerParameter(activity, "click_id"));
			prefs.edit().putBoolean(KEY_GLISPA_REPORTED, true).commit();
		}
	}

	/**
	 * One parameter of the stored referrer (URL-decoded), or null when it is absent.
	 */
	static String getReferrerParameter(Context context, String name) {
		String referrer = checkAdInstalledRef(context);
		if (referrer == null) {
			return null;
		}
		for (String pair : referrer.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && name.equals(decode(pair.substring(0, eq)))) {
				return decode(pair.substring(eq + 1));
			}
		}
		return null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
