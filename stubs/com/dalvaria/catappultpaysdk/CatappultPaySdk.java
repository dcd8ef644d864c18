/*
 * Stand-in for the Catappult pay SDK (com.dalvaria.catappultpaysdk), written for this project:
 * the set-up and activity-result calls PayCatappult makes. There is no Catappult wallet to reach:
 * set-up answers "billing unavailable" and no activity result is the SDK's. Nothing is bought.
 */
package com.dalvaria.catappultpaysdk;

import android.app.Activity;
import android.content.Intent;

public class CatappultPaySdk {

	public interface OnSetupFinishedListener {
		void onSetupFinished(boolean available);
	}

	private static final CatappultPaySdk sInstance = new CatappultPaySdk();

	public static CatappultPaySdk getInstance() {
		return sInstance;
	}

	public void startSetup(Activity activity, OnSetupFinishedListener listener) {
		listener.onSetupFinished(false);
	}

	/** True when the result was the SDK's own (a payment it started); it starts none. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
