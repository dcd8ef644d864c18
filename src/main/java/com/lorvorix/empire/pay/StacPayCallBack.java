package com.lorvorix.empire.pay;

import android.util.Log;

import cocos2dx.ext.Native;

import com.lorvorix.empire.Main;
import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.pay.google.Purchase;
import com.lorvorix.empire.pay.main.AbsStacPayCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cocos build's pay call-back: Google Play results go to the native game (which sends them to
 * the game server and then asks StacPay to consume the purchase), and the success log of a consumed
 * purchase goes to Main's third-party tracking.
 */
public class StacPayCallBack extends AbsStacPayCallBack {
	private static final String TAG = "StacPayCallBack";

	@Override
	public boolean onFailed_unSupport_PayByGoogleWallet(PayItemData item) {
		// not handled here: the platform tells the player that billing is not set up
		return false;
	}

	@Override
	public void onPayResult_GooglePlay(int code, Purchase purchase) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("orderId", purchase.getOrderId());
			json.put("sku", purchase.getSku());
			json.put("token", purchase.getToken());
			json.put("purchaseTime", purchase.getPurchaseTime());
			json.put("signedData", purchase.getOriginalJson());
			json.put("signature", purchase.getSignature());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Log.d(TAG, "onPayResult_GooglePlay: " + json);
		Native.postNotification("onPayResult_GooglePlay", json.toString());
	}

	public void sendPaySucessLogTo3rd(JSONObject json) {
		Main.getInstance().trackPurchasedTo3rdPlt(json.optString("orderId"),
				(float) json.optDouble("gross", 0));
	}
}
