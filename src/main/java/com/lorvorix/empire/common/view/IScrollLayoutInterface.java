/*
 * Callbacks for a zoom gesture: a start, repeated rate updates, and an end.
 */
package com.lorvorix.empire.common.view;

public interface IScrollLayoutInterface {
	void onZoom(float rate);

	void onZoomStart();

	void onZoomEnd();
}
