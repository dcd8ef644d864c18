/*
 * Stand-in for Google Play's in-app billing service, written for this project: it is what the
 * project's pay.google.IabHelper connects to instead of binding Play's service. Billing is
 * supported, the store lists no product details, and every purchase answers "the user cancelled"
 * (response 1): nothing is bought and nothing is owned.
 *
 * Tests only: setPaidForTest(true) makes the next purchases complete. A completed purchase is
 * answered at once in the getBuyIntent reply (there is no Play purchase screen to start), with the
 * purchase data Play would return (INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE), and is owned until
 * it is consumed. No production code calls setPaidForTest.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn implements IInAppBillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final BillingServiceStandIn sInstance = new BillingServiceStandIn();

	private static boolean sPaidForTest = false;
	private static int sOrderCount = 0;

	/** purchase token -> [item type, purchase data] of the owned, not yet consumed purchases */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	/** The billing service, as a bound connection would hand it over. */
	public static IInAppBillingService connect() {
		return sInstance;
	}

	/** Tests only: true makes purchases complete, false (the start) makes them cancelled. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	/** Tests only: forgets the owned purchases. */
	public static void resetForTest() {
		synchronized (sInstance) {
			sInstance.mOwned.clear();
		}
		sPaidForTest = false;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return reply;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle reply = new Bundle();
		if (!sPaidForTest) {
			reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
			return reply;
		}
		sOrderCount++;
		long now = System.currentTimeMillis();
		String token = "standin-token-" + now + "-" + sOrderCount;
		JSONObject data = new JSONObject();
		try {
			data.put("orderId", "STANDIN." + now + "." + sOrderCount);
			data.put("packageName", packageName);
			data.put("productId", sku);
			data.put("purchaseTime", now);
			data.put("purchaseState", 0);
			data.put("developerPayload", developerPayload);
			data.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mOwned.put(token, new String[] { type, data.toString() });
		reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		reply.putString("INAPP_PURCHASE_DATA", data.toString());
		// the stand-in holds no signing key
		reply.putString("INAPP_DATA_SIGNATURE", "");
		return reply;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> datas = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] owned : mOwned.values()) {
			if (owned[0].equals(type)) {
				try {
					skus.add(new JSONObject(owned[1]).getString("productId"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				datas.add(owned[1]);
				signatures.add("");
			}
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK
				: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
