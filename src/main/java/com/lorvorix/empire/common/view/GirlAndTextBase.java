/*
 * Base for the tutorial dialog views: set, startAni and onLayout here do nothing, so a subclass
 * such as GirlAndText2 supplies all behaviour.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

public class GirlAndTextBase extends ViewGroup{
	
	/**
	 * Style codes passed to set.
	 */
	public static class Style {
		public static final int NORMAL = 0;
		public static final int AUTO = 1;
		public static final int PLAYBTN = 2;
	}
	
	public GirlAndTextBase(Context context) {
		super(context);
	}

	public void set(String msg, Rect region, int style) {
		
	}
	
	public void startAni() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	
	
}
