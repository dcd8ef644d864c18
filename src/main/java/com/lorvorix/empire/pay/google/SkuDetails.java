package com.lorvorix.empire.pay.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing in Google Play: its display price, and the amount and currency the player
 * pays (from price_amount_micros and price_currency_code).
 */
public class SkuDetails {
	private String mItemType;
	private String mSku;
	private String mPrice;
	private long mPriceAmountMicros;
	private String mPriceCurrencyCode;
	private String mJson;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	/** The amount paid, in the currency of getPayCurrency(), e.g. "4.99". */
	public String getPayPrice() {
		return String.valueOf(mPriceAmountMicros / 1000000.0);
	}

	public String getPayCurrency() {
		return mPriceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails(type:" + mItemType + "):" + mJson;
	}
}
