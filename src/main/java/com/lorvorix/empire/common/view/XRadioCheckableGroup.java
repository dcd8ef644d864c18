/*
 * Keeps at most one checked child among children that implement ICheckableGroupChild, like a radio
 * group. addView registers the group as each such child's listener. When a child reports itself
 * checked, the group records it and notifies its own listener. Every other child then gets its
 * focus-select state and checked state cleared. setCheckedChild sends an outside selection through
 * the same path.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class XRadioCheckableGroup extends LinearLayout implements ICheckableGroupChild.OnChildCheckedChangeListener {

	private OnCheckedChangeListener mOnCheckedChangeListener;
	private ICheckableGroupChild mCheckedChild;

	public interface OnCheckedChangeListener {
		void OnCheckedChangeListener(XRadioCheckableGroup group);
	}

	public XRadioCheckableGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The sibling loop runs whether isChecked is true or false, but mCheckedChild and the listener
	 * change only on a check. Because the loop casts every child, any child that does not
	 * implement ICheckableGroupChild throws ClassCastException here.
	 */
	@Override
	public void onChildCheckedChanged(ICheckableGroupChild checkedChild,
			boolean isChecked) {
		if (isChecked) {
			mCheckedChild = checkedChild;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.OnCheckedChangeListener(this);
			}
		}
		for (int i = 0; i < this.getChildCount(); i++) {
			ICheckableGroupChild otherChild = (ICheckableGroupChild) this
					.getChildAt(i);
			if (!otherChild.equals(checkedChild)) {
				otherChild.onFocusSelectChanged(false);
				otherChild.onCheckedChanged(false);
			}
		}
	}

	/**
	 * A child gets wired to the group only when it is added through this one-argument overload.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
		if (child instanceof ICheckableGroupChild) {
			((ICheckableGroupChild) child)
					.setOnChildCheckedChangeListener(this);
		}
	}

	public ICheckableGroupChild getCheckedChild() {
		return mCheckedChild;
	}

	/**
	 * Goes through the same path as a child's own check, so the listener fires and siblings are
	 * cleared.
	 */
	public void setCheckedChild(ICheckableGroupChild checkedChild) {
		this.onChildCheckedChanged(checkedChild, true);
	}

	public OnCheckedChangeListener getOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener mOnCheckedChangeListener) {
		this.mOnCheckedChangeListener = mOnCheckedChangeListener;
	}
}
