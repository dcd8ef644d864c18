package com.lorvorix.empire.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.pay.google.IabHelper;
import com.lorvorix.empire.pay.google.IabResult;
import com.lorvorix.empire.pay.google.Purchase;

import org.json.JSONException;

import java.util.Map;

/**
 * Payment of the game: the shop submits an item, Google Play billing (through IabHelper, request
 * code 10001) takes the payment, and the paid order goes to the pay event listener, which reports
 * it to the game server. Each paid order is backed up in local preferences, keyed by its serial
 * id, until the server has answered (deleteBakOrderInLocal); only then is the Google purchase
 * consumed. Backed-up orders are reported again by checkLostOrderInLocal. A purchase that is not
 * paid shows the shop's failure message and reports nothing.
 */
public class GamePayImpl {
	private static final String TAG = "GamePayImpl";

	/** Request code of a Google Play purchase. */
	private static final int RC_REQUEST = 10001;
	/** Version of Google Play billing the orders are verified against. */
	private static final String GP_IAB_VERSION = "3";
	private static final String PREFS_ORDER_BAK = "pay_order_bak";

	private static GamePayImpl instance;

	public interface IPayEventListener {
		void onSuccessPay_byProductId(PurchaseOrder order);
	}

	private IPayEventListener mPayEventListener;
	private IabHelper mHelper;
	private boolean isSetup_GooglePay = false;
	private boolean isPayingSubscription = false;

	public static GamePayImpl getInstance() {
		checkMakeInstance();
		return instance;
	}

	public static void checkMakeInstance() {
		if (instance == null) {
			instance = new GamePayImpl();
		}
	}

	private GamePayImpl() {
	}

	public void setPayEventListener(IPayEventListener listener) {
		mPayEventListener = listener;
	}

	/**
	 * Starts paying for the item in the store; the player's uid goes with it as the payload.
	 */
	public void onSubmitPayAction(PayItemData item) {
		Activity activity = GameContext.getActivityInstance();
		if (!checkSetup_GooglePay(activity)) {
			DialogUtil.showToast(R.string.billing_not_supported_message);
			return;
		}
		item.setPayload(CommonUtil.getUid());
		isPayingSubscription = PayFactory.isSubscription(item.getItemId());
		Log.d(TAG, "pay " + item.getItemId() + ", subscription: " + isPayingSubscription);
		if (isPayingSubscription) {
			mHelper.launchSubscriptionPurchaseFlow(activity, item.getItemId(), RC_REQUEST,
					mPurchaseFinishedListener, item.getPayload());
		} else {
			mHelper.launchPurchaseFlow(activity, item.getItemId(), RC_REQUEST, mPurchaseFinishedListener,
					item.getPayload());
		}
	}

	/**
	 * Reports every backed-up order to the pay event listener again.
	 */
	public void checkLostOrderInLocal() {
		if (mPayEventListener == null) {
			return;
		}
		Map<String, ?> orders = getOrderBakPrefs().getAll();
		for (Map.Entry<String, ?> entry : orders.entrySet()) {
			try {
				PurchaseOrder order = PurchaseOrder.fromJson((String) entry.getValue());
				Log.d(TAG, "lost order: " + entry.getKey());
				mPayEventListener.onSuccessPay_byProductId(order);
			} catch (JSONException e) {
				Log.e(TAG, "bad backed-up order " + entry.getKey(), e);
			}
		}
	}

	/**
	 * The server has answered the order: its backup is deleted and its Google purchase consumed.
	 */
	public void deleteBakOrderInLocal(String serialId) {
		SharedPreferences prefs = getOrderBakPrefs();
		String text = prefs.getString(serialId, null);
		if (text == null) {
			return;
		}
		prefs.edit().remove(serialId).commit();
		try {
			PurchaseOrder order = PurchaseOrder.fromJson(text);
			if (PurchaseOrder.CHANNEL_GOOGLE.equals(order.order.getChannel()) && !order.isSubscriptionType()
					&& checkSetup_GooglePay(GameContext.getActivityInstance())) {
				Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, order.getSignedData(),
						order.getSignature());
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad backed-up order " + serialId, e);
		}
	}

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				DialogUtil.showToast(isPayingSubscription ? R.string.subs_purchase_failed
						: R.string.purchase_fail_tip);
				return;
			}
			PurchaseOrder order = makeOrder(purchase);
			backupOrderInLocal(order);
			if (mPayEventListener != null) {
				mPayEventListener.onSuccessPay_byProductId(order);
			}
		}
	};

	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		}
	};

	/**
	 * Sets up Google Play billing once it is needed; a failed set-up is tried again next time.
	 */
	private boolean checkSetup_GooglePay(Activity activity) {
		if (!isSetup_GooglePay) {
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = new IabHelper(activity, GameContext.getGamePublisher().getGooglePublishBase64Key());
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished: " + result);
					isSetup_GooglePay = result.isSuccess();
				}
			});
		}
		return isSetup_GooglePay;
	}

	private PurchaseOrder makeOrder(Purchase purchase) {
		boolean isSubs = IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType());
		String sku = purchase.getSku();
		// the server takes a gold tier by its number and a subscription by its key
		String productId = isSubs ? sku : String.valueOf(PayFactory.getTierIndex(sku));
		float usd = PayItemData.getConfig_USDValue(sku);
		PurchaseOrder.Order order = new PurchaseOrder.Order(purchase.getOrderId(), PurchaseOrder.CHANNEL_GOOGLE,
				productId, "USD", usd > 0 ? Float.valueOf(usd) : null, purchase.getPurchaseTime());
		return new PurchaseOrder(order, GP_IAB_VERSION, purchase.getOriginalJson(), purchase.getSignature(), isSubs);
	}

	private void backupOrderInLocal(PurchaseOrder order) {
		try {
			getOrderBakPrefs().edit().putString(order.order.getTransId(), order.toJson().toString()).commit();
		} catch (JSONException e) {
			Log.e(TAG, "order not backed up: " + order.order.getTransId(), e);
		}
	}

	private SharedPreferences getOrderBakPrefs() {
		return GameContext.getActivityInstance().getSharedPreferences(PREFS_ORDER_BAK, Context.MODE_PRIVATE);
	}
}
