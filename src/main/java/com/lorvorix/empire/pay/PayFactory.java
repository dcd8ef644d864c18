package com.lorvorix.empire.pay;

import com.lorvorix.empire.data.PayItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The gold tiers the shop sells and the subscriptions the server configured. Tier n (from 1) is
 * the store product GOLD_SKUS[n-1] at GOLD_USD[n-1] US dollars; the gold it gives depends on the
 * player's A/B group (PayItemData.isIAP_AB_KOC), whose set has fewer tiers. The game server is told
 * of a paid tier by its number.
 */
public class PayFactory {
	private static final String[] GOLD_SKUS = { "empire_gold_tier1", "empire_gold_tier2",
			"empire_gold_tier3", "empire_gold_tier4", "empire_gold_tier5" };
	private static final float[] GOLD_USD = { 0.99f, 4.99f, 9.99f, 19.99f, 29.99f };
	private static final int[] GOLD_COINS = { 50, 270, 750, 1600, 2500 };
	private static final int[] GOLD_COINS_KOC = { 40, 240, 665, 1600 };

	private static final String CURRENCY_SYMBOL = "$";

	private static boolean isConfigInited = false;

	private static void checkInitConfig() {
		if (!isConfigInited) {
			PayItemData.initConfig(GOLD_SKUS, GOLD_USD);
			isConfigInited = true;
		}
	}

	/**
	 * The gold tiers, cheapest first.
	 */
	public static List<PayItemData> getPayList() {
		checkInitConfig();
		int[] coins = PayItemData.isIAP_AB_KOC() ? GOLD_COINS_KOC : GOLD_COINS;
		List<PayItemData> list = new ArrayList<PayItemData>();
		for (int i = 0; i < coins.length; i++) {
			list.add(new PayItemData(GOLD_SKUS[i], coins[i], GOLD_USD[i], CURRENCY_SYMBOL,
					coins[i] + " gold"));
		}
		return list;
	}

	/**
	 * The subscriptions the server configured (PayItemData.ConfigSubs), priced in US dollars; empty
	 * before the server sent any.
	 */
	public static List<PayItemData> getPayList_Subscription() {
		List<PayItemData> list = new ArrayList<PayItemData>();
		for (String subsId : PayItemData.ConfigSubs.getSubsId()) {
			list.add(new PayItemData(subsId, 0, PayItemData.getConfig_USDValue(subsId), CURRENCY_SYMBOL,
					subsId));
		}
		return list;
	}

	/**
	 * The tier number (from 1) of a gold product, 0 for another product.
	 */
	static int getTierIndex(String sku) {
		for (int i = 0; i < GOLD_SKUS.length; i++) {
			if (GOLD_SKUS[i].equals(sku)) {
				return i + 1;
			}
		}
		return 0;
	}

	static boolean isSubscription(String sku) {
		for (String subsId : PayItemData.ConfigSubs.getSubsId()) {
			if (subsId.equals(sku)) {
				return true;
			}
		}
		return false;
	}
}
