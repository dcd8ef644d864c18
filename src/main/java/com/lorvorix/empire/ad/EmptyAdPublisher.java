package com.lorvorix.empire.ad;

import com.lorvorix.empire.publish.IPublishAD;

/**
 * The channel has no offers wall: nothing is shown and no points arrive.
 */
public class EmptyAdPublisher implements IPublishAD {

	@Override
	public void showPublishOffersAd(OnSucessGetPointListener listener) {
	}
}
