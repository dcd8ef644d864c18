/*
 * Parses the purchase data JSON once, in the constructor, into fields and keeps the string and its
 * signature exactly as given, so the two can be checked together later. The getters only hand back
 * what the constructor stored, and nothing changes afterwards.
 */
package com.lorvorix.empire.pay.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play billing reports it: the purchase data JSON (kept as it came, to be
 * verified with its signature) and the fields read from it.
 */
public class Purchase {
	private String mItemType;
	private String mOrderId;
	private String mSku;
	private long mPurchaseTime;
	private int mPurchaseState;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		// A malformed string throws JSONException here and no Purchase is built; a missing key
		// does not throw, because the opt methods give an empty string or zero instead.
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		// The token comes from the "token" key and, only when that key is absent, from
		// "purchaseToken"; for example, data holding just purchaseToken still yields a token.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	/** 0 purchased, 1 cancelled, 2 refunded. */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		// The text shows the item type and the whole purchase JSON, so it can be long.
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
