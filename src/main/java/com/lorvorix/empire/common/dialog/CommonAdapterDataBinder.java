/*
 * Callback that fills a view from the data item at a given list position.
 */
package com.lorvorix.empire.common.dialog;

import android.view.View;

public interface CommonAdapterDataBinder {
	public void bindView(View view, int positon, Object data);
}
