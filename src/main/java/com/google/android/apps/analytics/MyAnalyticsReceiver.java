package com.google.android.apps.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps its referrer in SharedPreferences for
 * AdInstallRefMointor.
 */
public class MyAnalyticsReceiver extends BroadcastReceiver {
	public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (ACTION_INSTALL_REFERRER.equals(intent.getAction()) && referrer != null) {
			context.getSharedPreferences(AdInstallRefMointor.PREFS, Context.MODE_PRIVATE).edit()
					.putString(AdInstallRefMointor.KEY_REFERRER, referrer).commit();
		}
	}

	/**
	 * The ad click id the referrer carries (its click_id parameter), or null.
	 */
	public static String getAdClickId(Activity activity) {
		return AdInstallRefMointor.getReferrerParameter(activity, "click_id");
	}
}
