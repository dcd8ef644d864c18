package com.lorvorix.empire.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid order as the game server is told of it (ResourceLogic.csChargeSuccess /
 * csSubscriptionSuccess): the order itself, and for Google Play the billing version, the signed
 * purchase data and its signature, which the server verifies. It is kept as JSON in the local
 * backup until the server has answered.
 */
public class PurchaseOrder {
	public static final String CHANNEL_GOOGLE = "googlecheckout";

	public Order order;

	private String version;
	private String signedData;
	private String signature;
	private boolean subscriptionType;

	public PurchaseOrder(Order order, String version, String signedData, String signature,
			boolean subscriptionType) {
		this.order = order;
		this.version = version;
		this.signedData = signedData;
		this.signature = signature;
		this.subscriptionType = subscriptionType;
	}

	public String getVersion() {
		return version;
	}

	public String getSignedData() {
		return signedData;
	}

	public String getSignature() {
		return signature;
	}

	/** A subscription (month card) rather than gold. */
	public boolean isSubscriptionType() {
		return subscriptionType;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("transId", order.getTransId());
		json.put("channel", order.getChannel());
		json.put("productId", order.getProductId());
		json.put("currency", order.getCurrency());
		if (order.getGross() != null) {
			json.put("gross", order.getGross().doubleValue());
		}
		json.put("timestamp", order.getTimestamp());
		json.put("version", version);
		json.put("signedData", signedData);
		json.put("signature", signature);
		json.put("subscriptionType", subscriptionType);
		return json;
	}

	static PurchaseOrder fromJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		Float gross = json.has("gross") ? Float.valueOf((float) json.getDouble("gross")) : null;
		Order order = new Order(json.getString("transId"), json.getString("channel"),
				json.getString("productId"), json.optString("currency", null), gross,
				json.getLong("timestamp"));
		return new PurchaseOrder(order, json.optString("version", null), json.optString("signedData", null),
				json.optString("signature", null), json.getBoolean("subscriptionType"));
	}

	/**
	 * The order: its serial (the store's order id), the pay channel, the product (the gold tier's
	 * index, or the subscription key), the currency and gross amount paid (null when unknown), and
	 * the time of payment in milliseconds.
	 */
	public static class Order {
		private String transId;
		private String channel;
		private String productId;
		private String currency;
		private Float gross;
		private long timestamp;

		public Order(String transId, String channel, String productId, String currency, Float gross,
				long timestamp) {
			this.transId = transId;
			this.channel = channel;
			this.productId = productId;
			this.currency = currency;
			this.gross = gross;
			this.timestamp = timestamp;
		}

		public String getTransId() {
			return transId;
		}

		public String getChannel() {
			return channel;
		}

		public String getProductId() {
			return productId;
		}

		public String getCurrency() {
			return currency;
		}

		public Float getGross() {
			return gross;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}
}
