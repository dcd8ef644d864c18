package com.lorvorix.empire.pay.main;

import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.pay.google.Purchase;

/**
 * What a platform payment reports back to the game, through StacPay.getElexPayCallBack().
 */
public abstract class AbsStacPayCallBack {

	/**
	 * An item was paid for before Google Play billing was set up (or after its set-up failed).
	 * Returns true when the call-back handled it; false lets the platform tell the player.
	 */
	public abstract boolean onFailed_unSupport_PayByGoogleWallet(PayItemData item);

	/**
	 * code 1: the purchase succeeded (or an owned purchase is replayed); code 2: it failed.
	 */
	public abstract void onPayResult_GooglePlay(int code, Purchase purchase);
}
