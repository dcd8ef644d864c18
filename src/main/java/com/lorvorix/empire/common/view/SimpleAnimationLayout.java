/*
 * Adds nothing to FrameLayout; with only a Context constructor it can be built in code but not
 * inflated from XML.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 简单动画层：主场景最上层的容器，SimpleAnimationMgr把要播放动画的view加到这里，
 * 动画结束后移除。子view放在左上角，由动画自身的位移定位。
 */
public class SimpleAnimationLayout extends FrameLayout {

	public SimpleAnimationLayout(Context context) {
		super(context);
	}
}
