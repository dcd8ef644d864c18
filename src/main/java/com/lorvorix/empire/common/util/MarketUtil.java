package com.lorvorix.empire.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens this game's pages in the app market: the store page (download or update), the rating
 * page and the list of the player's subscriptions. The int argument is the request code of
 * startActivityForResult; the rating request (RateAppDialog, 36865) comes back to the activity's
 * onActivityResult.
 */
public class MarketUtil {

	private static final String TAG = "MarketUtil";

	private static final String MARKET_DETAILS = "market://details?id=";
	private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
	private static final String WEB_SUBSCRIPTIONS = "https://play.google.com/store/account/subscriptions?package=";

	private static void start(Activity activity, Intent intent, Intent fallback, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivityForResult(fallback, requestCode);
			} catch (ActivityNotFoundException e2) {
				Log.e(TAG, "no market application", e2);
			}
		}
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	public static void downLoadFromMarket(Activity activity) {
		String pkg = activity.getPackageName();
		start(activity, view(MARKET_DETAILS + pkg), view(WEB_DETAILS + pkg), -1);
	}

	public static void rateAppInMarket(Activity activity, int requestCode) {
		String pkg = activity.getPackageName();
		start(activity, view(MARKET_DETAILS + pkg), view(WEB_DETAILS + pkg), requestCode);
	}

	public static void openAppsInMarket(Activity activity, int requestCode) {
		String uri = WEB_SUBSCRIPTIONS + activity.getPackageName();
		start(activity, view(uri), view(uri), requestCode);
	}
}
