package com.lorvorix.empire.publish;

/**
 * The offers wall of a channel: a player earns points there and the listener hears of them.
 */
public interface IPublishAD {

	void showPublishOffersAd(OnSucessGetPointListener listener);

	public interface OnSucessGetPointListener {
		void onSucessGetPoint(int value, String tag);
	}
}
