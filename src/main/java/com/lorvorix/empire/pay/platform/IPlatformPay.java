package com.lorvorix.empire.pay.platform;

import com.lorvorix.empire.data.PayItemData;

/**
 * One store's payment, as StacPay drives it: set up with the store key, pay for an item, query the
 * owned purchases, consume one by its token, and tell a product's price as the store shows it.
 */
public interface IPlatformPay {

	void initPlatformInfo(String key);

	void pay(PayItemData item);

	void queryPurchaseOrder();

	void consumePurchaseOrder(String token);

	String getPurchasePriceFromAppStore(String sku);
}
