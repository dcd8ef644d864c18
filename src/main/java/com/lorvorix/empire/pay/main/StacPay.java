/*
 * Lazily created singleton that holds the current pay item, the platform payment implementation
 * and a callback, and forwards pay, query, consume and price calls to that implementation. pay
 * stores the item before delegating, and PlatformPayImplMarket.pay reads it back through
 * getGoodsOrder, so that order matters. setPlatformPayImpl must run before consumePurchaseOrder or
 * getPurchasePriceFromAppStore, which call the implementation directly; pay does nothing while
 * none is set.
 */
package com.lorvorix.empire.pay.main;

import android.app.Activity;

import com.lorvorix.empire.Main;
import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.pay.StacPayCallBack;
import com.lorvorix.empire.pay.platform.IPlatformPay;

import org.json.JSONObject;

public class StacPay {
	private IPlatformPay platformPayImpl;
	private AbsStacPayCallBack mPayCallBack;
	private PayItemData payItemData;
	private Activity parent;

	private static StacPay instance;

	/**
	 * The first call builds the instance, and the constructor captures Main's instance as parent
	 * at that moment; parent is never refreshed afterwards.
	 */
	public static StacPay getInstance() {
		if (instance == null) {
			instance = new StacPay();
		}
		return instance;
	}

	private StacPay() {
		parent = Main.getInstance();
		this.mPayCallBack = new StacPayCallBack();
	}

	public void pay(PayItemData item) {
		// Stored first because the market implementation ignores its argument and pays with
		// getGoodsOrder().
		this.payItemData = item;
		if (platformPayImpl != null) {
			platformPayImpl.pay(item);
		}
	}

	public PayItemData getGoodsOrder() {
		return payItemData;
	}

	public IPlatformPay getPlatformPayImpl() {
		return platformPayImpl;
	}

	public void setPlatformPayImpl(IPlatformPay platformPayImpl) {
		this.platformPayImpl = platformPayImpl;
	}

	public Activity getParent() {
		return parent;
	}

	public AbsStacPayCallBack getElexPayCallBack() {
		return this.mPayCallBack;
	}

	public void sendPaySucessLogTo3rd(JSONObject json) {
		// mPayCallBack is only assigned in the constructor, to a StacPayCallBack, so this branch
		// currently always runs.
		if (mPayCallBack instanceof StacPayCallBack) {
			StacPayCallBack payImpl = (StacPayCallBack) (mPayCallBack);
			payImpl.sendPaySucessLogTo3rd(json);
		}
	}

	public void consumePurchaseOrder(String sku) {
		platformPayImpl.consumePurchaseOrder(sku);
	}

	/**
	 * Posted to the UI thread; any Exception or Error thrown there, including one from a missing
	 * implementation, is printed and swallowed.
	 */
	public void queryPurchaseOrder() {
		// the query is run on the UI thread
		Main.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					StacPay.getInstance().getPlatformPayImpl()
							.queryPurchaseOrder();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
		});
	}

	public String getPurchasePriceFromAppStore(String sku) {
		return platformPayImpl.getPurchasePriceFromAppStore(sku);
	}

}
