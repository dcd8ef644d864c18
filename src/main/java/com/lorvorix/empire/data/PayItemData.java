package com.lorvorix.empire.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One product of the shop's pay list: its store id, the gold it gives, its price as the store
 * shows it, and the payload sent with the purchase. The static part keeps the configured USD
 * value of each product id (regular products and subscriptions).
 */
public class PayItemData {

	private static final Map<String, Float> sConfigUSD = new LinkedHashMap<String, Float>();

	private String itemId;
	private int coin;
	private float tradePrice;
	private String tradeCurrencySymbol;
	private String description;
	private String payload;

	public PayItemData(String itemId, int coin, float tradePrice, String tradeCurrencySymbol, String description) {
		this.itemId = itemId;
		this.coin = coin;
		this.tradePrice = tradePrice;
		this.tradeCurrencySymbol = tradeCurrencySymbol;
		this.description = description;
	}

	/**
	 * Sets the configured USD value of each regular product id.
	 */
	public static void initConfig(String[] productIds, float[] usd) {
		for (int i = 0; i < productIds.length; i++) {
			sConfigUSD.put(productIds[i], usd[i]);
		}
	}

	public static List<String> getConfig_AllProducdIdList() {
		return new ArrayList<String>(sConfigUSD.keySet());
	}

	/**
	 * The configured USD value of a product id, 0 for an unknown id.
	 */
	public static float getConfig_USDValue(String productId) {
		Float usd = sConfigUSD.get(productId);
		return usd == null ? 0 : usd.floatValue();
	}

	/**
	 * The configured price of a product, used when the store gives none.
	 */
	public static float getProductPrice_Market(String productId) {
		return getConfig_USDValue(productId);
	}

	/**
	 * True for players in the "iap_ab_koc_A" test group, who see the other set of gold amounts.
	 */
	public static boolean isIAP_AB_KOC() {
		return "iap_ab_koc_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag());
	}

	public String getItemId() {
		return itemId;
	}

	public int getCoin() {
		return coin;
	}

	public float getTradePrice() {
		return tradePrice;
	}

	public String getTradeCurrencySymbol() {
		return tradeCurrencySymbol;
	}

	public String getDescription() {
		return description;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	/**
	 * The subscription products and their prices.
	 */
	public static class ConfigSubs {
		private static String[] sSubsId = new String[0];

		/**
		 * Keeps the subscription ids; their USD values join the product config.
		 */
		public static void initConfigSubs(String[] subsId, float[] usd, int[] jpy) {
			sSubsId = subsId;
			for (int i = 0; i < subsId.length; i++) {
				sConfigUSD.put(subsId[i], usd[i]);
			}
		}

		public static String[] getSubsId() {
			return sSubsId;
		}
	}
}
