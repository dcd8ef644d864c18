/*
 * IPlatformPay implementation that delegates to a PlatformGooglePayV3 created in initPlatformInfo,
 * and keeps purchases reported by Google Play in a map keyed by purchase token. The map is cleared
 * and refilled by each inventory query and gains an entry on each successful purchase.
 * consumePurchaseOrder(token) removes the entry, asks Google Play to consume it and sends an order
 * summary to third parties through StacPay. initPlatformInfo must run before pay and, for version
 * v3, before consumption or price lookups.
 */
package com.lorvorix.empire.pay.platform;

import cocos2dx.ext.Native;

import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.pay.google.Purchase;
import com.lorvorix.empire.pay.main.StacPay;
import com.lorvorix.empire.common.manager.GameContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformPayImplMarket implements IPlatformPay {
	public static final String IAP_GOOGLE_V3 = "v3";
	
	private PlatformGooglePayV3 mGooglePay_V3;
	private String IAP_Version;
	
	/**
	 * A null version defaults to v3; any other string disables consumption, querying and price
	 * lookup, but not pay.
	 */
	public PlatformPayImplMarket(String iap_version){
		mGooglePay_V3 = null;
		IAP_Version = IAP_GOOGLE_V3;
		if(null != iap_version){
			IAP_Version = iap_version;
		}
	}
	
	@Override
	public void initPlatformInfo(String key){
		mGooglePay_V3 = new PlatformGooglePayV3(StacPay.getInstance().getParent());
		mGooglePay_V3.initPlatformInfo(key);
	}
	
	@Override
	public void pay(PayItemData item) {
		StacPay context = StacPay.getInstance();
		// The argument is ignored in favor of the item StacPay stored; through StacPay.pay the two
		// are the same.
		PayItemData jsonObject = context.getGoodsOrder();
		
		mGooglePay_V3.pay(jsonObject);

	}
	
	/*
	 * googleplay v3 消耗消费品
	 */
	private void consumePurchaseOrder(Purchase purchase){
		if(IAP_Version.equals(IAP_GOOGLE_V3)){
			mGooglePay_V3.consumeAsync(purchase);
		}
	}

	@Override
	public void queryPurchaseOrder() {
		if(null != mGooglePay_V3){
			if(IAP_Version.equals(IAP_GOOGLE_V3)){
				mGooglePay_V3.queryPurchaseOrder();
			}
		}
	}

	static public String getGooglePublishKey() {
		String key = GameContext.getGamePublisher().getGooglePublishBase64Key();
		// Publisher key first; a null, empty or whitespace-only key falls back to native key index
		// 0.
		if(null == key || "".equals(key.trim())){
			key = Native.nativeGetPublishKey(0);
		}
		return key;
	}
	
	private Map<String,Purchase> mPurchaseMap = new HashMap<String,Purchase>();
	
	@Override
	public void consumePurchaseOrder(String token) {
		// Unknown tokens do nothing, and because remove drops the entry, a second call with the
		// same token is also a no-op.
		if(mPurchaseMap.containsKey(token)){
			//find this purchase in mPurchaseMap and remove it
			Purchase purchase = mPurchaseMap.remove(token);
			//consume this purchase
			consumePurchaseOrder(purchase);
			//send log to third parties
			JSONObject data_json = new JSONObject();
			String sku;
			try {
				data_json.put("orderId", purchase.getOrderId());
				data_json.put("purchaseTime", purchase.getPurchaseTime());
				sku = purchase.getSku();
				// gross comes from the configured USD value for the sku, not from the store price.
				data_json.put("gross", PayItemData.getConfig_USDValue(sku));
				data_json.put("sku", sku);
				StacPay.getInstance().sendPaySucessLogTo3rd(data_json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void clearPurchase(){
		mPurchaseMap.clear();
	}
	
	public void addPurchase(Purchase purchase){
		// A purchase with an existing token replaces the earlier entry.
		mPurchaseMap.put(purchase.getToken(), purchase);
	}

	@Override
	public String getPurchasePriceFromAppStore(String sku) {
		if(IAP_Version.equals(IAP_GOOGLE_V3)){
			return mGooglePay_V3.getPurchasePriceFromGooglePlay(sku);
		}else{
			return "";
		}
	}
}
