/*
 * Stand-in for Google Play's in-app billing service interface (version 3, the AIDL interface
 * com.android.vending.billing.IInAppBillingService), written for this project: the calls the
 * project's pay.google.IabHelper makes on the billing service. Replies are Bundles with the
 * service's keys (RESPONSE_CODE, DETAILS_LIST, INAPP_PURCHASE_DATA ...).
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
