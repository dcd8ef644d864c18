/*
 * Contract for an alliance dialog page: main view, footer view, lifecycle hooks.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.view.View;

public interface IContentModule {
	public View getMainView();
	
	public View getFooterView();
	
	public void onRemove();
	
	public void onClose();
}
