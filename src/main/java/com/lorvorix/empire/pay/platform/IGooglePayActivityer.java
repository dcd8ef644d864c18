package com.lorvorix.empire.pay.platform;

/**
 * The activity a Google Play purchase is started from: it hands its purchase results to the
 * listener set here.
 */
public interface IGooglePayActivityer {

	void setOnResponseListener_GooglePay(OnResponseListener_GooglePay listener);
}
