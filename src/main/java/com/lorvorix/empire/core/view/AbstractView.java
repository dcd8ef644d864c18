/*
 * Inflates its layout lazily and caches the root, so parseUI runs exactly once per instance.
 */
package com.lorvorix.empire.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 界面基类：加载getWidgetId()给出的布局，加载后调用一次parseUI()。
 * 布局在第一次getView()/findViewById()时加载（子类构造函数中super()之后即可使用）。
 */
public abstract class AbstractView {

	private Context mViewContext;
	private View mView;

	public AbstractView(Context context) {
		this.mViewContext = context;
	}

	/** 布局id */
	protected abstract int getWidgetId();

	/** 布局加载后查找并设置控件 */
	protected abstract void parseUI();

	public View getView() {
		if (mView == null) {
			// With a null parent, the root element's layout_ attributes are not applied.
			mView = LayoutInflater.from(mViewContext).inflate(getWidgetId(), null);
			// mView is set before parseUI runs, so parseUI can call findViewById without inflating
			// again.
			parseUI();
		}
		return mView;
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}
}
