/*
 * Wraps the Google Play billing helper for one activity. initPlatformInfo registers this object as
 * the activity's result listener, creates the helper and starts asynchronous setup; on success it
 * sets the setup flag and queries inventory. Each inventory result fills a sku-to-price-JSON cache
 * used by getPurchasePriceFromGooglePlay, and replays every owned purchase to the callback as a
 * success after registering it in the market implementation. pay launches the purchase flow only
 * once setup has succeeded, and results come back through mPurchaseFinishedListener with code 1
 * for success and 2 for failure. Errors are logged and shown as alert dialogs.
 */
package com.lorvorix.empire.pay.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import cocos2dx.ext.Native;

import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.pay.google.IabHelper;
import com.lorvorix.empire.pay.google.IabResult;
import com.lorvorix.empire.pay.google.Inventory;
import com.lorvorix.empire.pay.google.Purchase;
import com.lorvorix.empire.pay.google.SkuDetails;
import com.lorvorix.empire.pay.main.StacPay;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.debug.UMLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformGooglePayV3 implements OnResponseListener_GooglePay {
	public static final String TAG = "IabHelper-GoolgePay";
	IabHelper mHelper;
	private Activity parent;
	private PayItemData mPayItem;
	/**
	 * Only the setup listener changes this; until setup reports success, pay takes the unsupported
	 * path.
	 */
	private boolean isSetup_GooglePay = false;
	private String tips_setup_failed = "Problem setting up in-app billing";

	public PlatformGooglePayV3(Activity activity) {
		parent = activity;
	}

	/*
	 * 启动充值页面
	 */
	public void pay(PayItemData item) {
		if (isSetup_GooglePay) {
			mPayItem = item;
			doPay();
		} else {
			// The callback gets the first chance to handle the missing setup; the alert is shown
			// only when it returns false.
			if (!StacPay.getInstance().getElexPayCallBack()
					.onFailed_unSupport_PayByGoogleWallet(item)) {
				complain(tips_setup_failed);
			}
		}
	}

	/*
	 * 创建google play实例
	 */
	public void initPlatformInfo(String key) {
		initGoogleMarketPay(key);
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// A failed query leaves both the price cache and the stored purchases untouched.
			if (result.isFailure()) {
				return;
			}
			Log.d(TAG, "Query inventory was successful.");

			// Only configured skus that have details are cached, as JSON with pay_price,
			// pay_currency and display_price; entries for skus absent from this result keep their
			// earlier values.
			for (String sku : PayItemData.getConfig_AllProducdIdList()) {
				if (inventory.hasDetails(sku)) {
					JSONObject skuData = new JSONObject();
					SkuDetails details = inventory.getSkuDetails(sku);
					try {
						skuData.put("pay_price", details.getPayPrice());
						skuData.put("pay_currency", details.getPayCurrency());
						skuData.put("display_price", details.getPrice());
						mSkuMap.put(sku, skuData.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			((PlatformPayImplMarket) StacPay.getInstance()
					.getPlatformPayImpl()).clearPurchase();
			Native.nativeGetServerId();
			Native.nativeGetUID();
			List<Purchase> purchases = inventory.getAllPurchases();
			Iterator<Purchase> iter = purchases.iterator();
			Purchase purchase;
			// Every owned purchase is stored by token and then reported with code 1, so unconsumed
			// purchases are delivered again; consumption only happens later, when
			// consumePurchaseOrder is called with the token.
			while (iter.hasNext()) {
				purchase = iter.next();
				Log.d(TAG, "漏单重试充值");
				((PlatformPayImplMarket) StacPay.getInstance()
						.getPlatformPayImpl()).addPurchase(purchase);
				StacPay.getInstance().getElexPayCallBack()
						.onPayResult_GooglePlay(1, purchase);
			}

			Log.d(TAG,
					"Initial inventory query finished; enabling main UI.");
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result
					+ ", purchase: " + purchase);

			if (result.isFailure()) {
				CloudAnalysisUitl.track_ClickEvent("Google_Pay_V3",
						"Failed", result.getMessage());
				// A purchase object, when present, is reported with code 2 and logged under an
				// event chosen by state: 1 maps to canceled, 2 to refunded, any other value to
				// failed.
				if (purchase != null) {
					StacPay.getInstance().getElexPayCallBack()
							.onPayResult_GooglePlay(2, purchase);
					if (purchase.getPurchaseState() == 1) {
						UMLogger.logEvent_UM("Failed_GooglePay_canceled",
								purchase.getOriginalJson());
					} else if (purchase.getPurchaseState() == 2) {
						UMLogger.logEvent_UM("Failed_GooglePay_refunded",
								purchase.getOriginalJson());
					} else {
						UMLogger.logEvent_UM("Failed_GooglePay_failed",
								purchase.getOriginalJson());
					}
				}
				complain("Error purchasing: " + result);
				return;
			}

			// The purchase is stored before the callback runs, so a consume request by token made
			// in response can find it.
			Log.d(TAG, "Purchase successful.");
			// add local saving
			((PlatformPayImplMarket) StacPay.getInstance()
					.getPlatformPayImpl()).addPurchase(purchase);
			StacPay.getInstance().getElexPayCallBack()
					.onPayResult_GooglePlay(1, purchase);
			// State 0 logs nothing here; states 1, 2 and any other nonzero value go to their own
			// events.
			if (purchase.getPurchaseState() == 1) {
				UMLogger.logEvent_UM("Sucess_GooglePay_canceled",
						purchase.getOriginalJson());
			} else if (purchase.getPurchaseState() == 2) {
				UMLogger.logEvent_UM("Sucess_GooglePay_refunded",
						purchase.getOriginalJson());
			} else if (purchase.getPurchaseState() != 0) {
				UMLogger.logEvent_UM("Sucess_GooglePay_failed",
						purchase.getOriginalJson());
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// The consume outcome is only logged or alerted; nothing is reported to the pay
			// callback.
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * parent must implement IGooglePayActivityer, or the cast throws ClassCastException before the
	 * helper exists; registering first lets activity results reach handleActivityResult.
	 */
	private void initGoogleMarketPay(String key) {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		((IGooglePayActivityer) parent)
				.setOnResponseListener_GooglePay(this);
		mHelper = new IabHelper(parent, key);
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");

		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					// A null or failed result leaves the flag false and skips the inventory query.
					if (result == null || !result.isSuccess()) {
						isSetup_GooglePay = false;
						return;
					} else {
						isSetup_GooglePay = true;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					Log.d(TAG,
							"Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(true,
								PayItemData.getConfig_AllProducdIdList(),
								mGotInventoryListener);
					} catch (OutOfMemoryError e) {
						Runtime.getRuntime().gc();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only IllegalStateException is caught here; anything else propagates to the caller, which in
	 * StacPay's UI-thread path catches it.
	 */
	public void queryPurchaseOrder() {
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void doPay() {
		Log.d(TAG, "begin doPay...");
		// The item's payload must be non-null, since toString is called on it outside the try.
		String itemId = mPayItem.getItemId();
		String payload = mPayItem.getPayload();
		Log.d(TAG, "developer_payload-->" + payload.toString());
		try {
			mHelper.launchPurchaseFlow(parent, itemId, 10001,
					mPurchaseFinishedListener, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Stays true when the helper throws IllegalStateException, so the caller treats the result
		// as handled.
		boolean back = true;
		try {
			back = mHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (IllegalStateException e) {
			back = true;
		}
		return back;
	}

	public void consumeAsync(Purchase purchase) {
		Log.d(TAG,
				"Consuming it." + purchase.getOrderId());
		try {
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written by the inventory listener and read by price lookups; Hashtable synchronizes each
	 * call.
	 */
	private Hashtable<String, String> mSkuMap = new Hashtable<String, String>();

	public String getPurchasePriceFromGooglePlay(String sku) {
		if (mSkuMap.containsKey(sku)) {
			return mSkuMap.get(sku);
		} else {
			// Returns an empty string for skus not cached yet, for example before the first
			// inventory query finishes.
			return "";
		}
	}

	/**
	 * After release the helper is null, so initPlatformInfo must run again before pay, query or
	 * consume.
	 */
	public void release() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	void complain(String message) {
		Log.e(TAG,
				"**** PlatformGooglePayV3 Error: "
						+ message);
		// BadTokenException, raised when the activity window can no longer show dialogs, is
		// dropped, so only the log entry remains.
		try {
			alert("Error: " + message);
		} catch (WindowManager.BadTokenException e) {

		}
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(parent);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: "
				+ message);
		bld.create().show();
	}

}
