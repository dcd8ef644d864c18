package com.lorvorix.empire;

import android.content.Intent;
import android.util.Log;

import com.dalvaria.catappultpaysdk.CatappultPaySdk;

/**
 * The cocos build's bridge to the Catappult pay SDK: set up once at start (Main.onCreate), and
 * handed every activity result of Main. Results go to the SDK only when its set-up succeeded.
 */
public class PayCatappult {
	private static final String TAG = "PayCatappult";

	private static boolean isSetup = false;

	public static void initlizePay() {
		CatappultPaySdk.getInstance().startSetup(Main.getInstance(),
				new CatappultPaySdk.OnSetupFinishedListener() {
					@Override
					public void onSetupFinished(boolean available) {
						Log.d(TAG, "setup finished, available: " + available);
						isSetup = available;
					}
				});
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Main activity) {
		if (isSetup) {
			CatappultPaySdk.getInstance().handleActivityResult(requestCode, resultCode, data);
		}
	}
}
