/*
 * Stand-in for the T-Store in-app purchase library (com.feelingk.iap), written for this project:
 * the activity a T-Store payment runs in. There is no T-Store to talk to: the library starts and
 * every purchase dialog ends with the player cancelling (OnClientListener.onDlgPurchaseCancel).
 * Nothing is bought.
 */
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {

	private IAPLibSetting mSetting;

	public void IAPLibInit(IAPLibSetting setting) {
		mSetting = setting;
	}

	public void popPurchaseDlg(String title, String productName, String tid, String bpInfo) {
		if (mSetting != null && mSetting.ClientListener != null) {
			mSetting.ClientListener.onDlgPurchaseCancel();
		}
	}
}
