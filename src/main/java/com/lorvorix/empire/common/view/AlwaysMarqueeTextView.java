/*
 * A single-line TextView that scrolls its text as a marquee without needing focus, by always
 * reporting itself focused.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动显示文字的TextView（跑马灯不需要获得焦点）
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * 跑马灯只在获得焦点时滚动，这里始终返回true
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
