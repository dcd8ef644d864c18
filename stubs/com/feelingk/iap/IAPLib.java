/*
 * Stand-in for the T-Store in-app purchase library (com.feelingk.iap), written for this project:
 * holds the listener interface the library reports to.
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {

	public interface OnClientListener {
		void onWholeQuery(ItemAuth[] list);

		void onPurchaseDismiss();

		void onJoinDialogCancel();

		void onItemUseQuery(ItemUse itemUse);

		void onItemPurchaseComplete();

		void onItemAuthInfo(ItemAuthInfo itemAuth);

		Boolean onItemQueryComplete();

		void onError(int errorCode, int errorSubCode);

		void onDlgPurchaseCancel();

		void onDlgError();

		void onDlgAutoPurchaseInfoCancel();
	}
}
