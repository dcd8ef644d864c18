/*
 * Abstract ViewGroup for guide overlays: subclasses take a finger type and highlight rectangles
 * through set, animate the finger in startAni and lay out their children themselves.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 新手引导层的基类：高亮区域和箭头（手指），由子类在onLayout中摆放
 */
public abstract class RectsAndFingerBase extends ViewGroup {

	public RectsAndFingerBase(Context context) {
		super(context);
	}

	/**
	 * 设置箭头类型和高亮区域
	 */
	public abstract void set(int fingerType, ArrayList<Rect> rects);

	/**
	 * 开始箭头动画
	 */
	public abstract void startAni();
}
