/*
 * Keeps an ordered list of checked children, limited to mCheckableMax entries. Children added
 * through addView(View) that implement ICheckableGroupChild report their changes to
 * onChildCheckedChanged. That method adds or removes the child, refuses a check over the limit by
 * telling the child to uncheck, moves the focus to the child and tells the focus listener, and
 * tells every checked child its position in the list. setCheckedChild goes through the same path.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据设定实现单选或多选的控件容器<br>
 */
public class XCheckableGroup extends LinearLayout
		implements ICheckableGroupChild.OnChildCheckedChangeListener {

	final private String namespace = "http://com.lorvorix.empire.common";
	private int mCheckableMax;

	private List<ICheckableGroupChild> mCheckedList = new ArrayList<ICheckableGroupChild>();

	/**
	 * 当前焦点项
	 */
	private ICheckableGroupChild mFocusSelectedChild;

	/**
	 * 当项被选中触发的回调接口
	 */
	private OnFocusChildSelectedListener mOnFocusChildSelectedListener;
	
	public XCheckableGroup(Context context) {
		// mCheckableMax stays 0 here, so every new check is refused until setCheckableMax is
		// called.
		super(context);
	}

	public XCheckableGroup(Context context, int checkMax) {
		super(context);
		mCheckableMax = checkMax;
	}

	public XCheckableGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 最大可选数
		mCheckableMax = attrs.getAttributeIntValue(namespace, "checkMax", 1);
	}
	
	public int getCheckableMax() {
		return mCheckableMax;
	}

	public void setCheckableMax(int mCheckedMax) {
		this.mCheckableMax = mCheckedMax;
	}

	@Override
	public void onChildCheckedChanged(ICheckableGroupChild checkedChild, boolean isChecked) {
		if (mFocusSelectedChild != null) {
			if (!mFocusSelectedChild.equals(checkedChild)) {
				// The old focus child loses its focus highlight only if it is a different child
				// and is no longer checked.
				if (!mCheckedList.contains(mFocusSelectedChild)) {
					mFocusSelectedChild.onFocusSelectChanged(false);
				}
			}
		}
		if (isChecked) { 
			// 当前项处于选中状态
			if (mCheckedList.contains(checkedChild)) {
				setFocusSelectedChild(checkedChild);
				updateChildCheckedIndex(checkedChild);
				return;
			}
			// 已达最大可选数时不再选中
			if (mCheckedList.size() >= mCheckableMax) {
				checkedChild.onFocusSelectChanged(false);
				checkedChild.onCheckedChanged(false);
				return;
			}
			mCheckedList.add(checkedChild);
		} else { 
			// 当前项没处于选中状态
			if (mCheckedList.contains(checkedChild)) {
				mCheckedList.remove(checkedChild);
			}
		}

		// An unchecked child still becomes the focus child.
		setFocusSelectedChild(checkedChild);
		updateChildCheckedIndex(checkedChild);
	}

	/**
	 * 更新被选中item的序号<br>
	 * 
	 * 让被选中的item得知自己被选中的次序位<br>
	 * 触发条件：<br>
	 * 1.item被选中<br>
	 * 2.item取消选中<br>
	 * 
	 * @param triggerChild
	 *            触发序号更新的item对象
	 */
	public void updateChildCheckedIndex(ICheckableGroupChild triggerChild) {
		int index = 0;
		for (ICheckableGroupChild checkedChild : mCheckedList) {
			if (checkedChild != null) {
				// Indexes follow the list order from 0; null entries are skipped and use no index.
				checkedChild.onCheckedIndexChanged(triggerChild, index++);
			}
		}
	}

	/**
	 * 获取所有被选中的item
	 * 
	 * @see List
	 * @return 返回一个List
	 */
	public List<ICheckableGroupChild> getAllCheckedChild() {
		// Returns the group's own list, so changes made by the caller change the group's state.
		return mCheckedList;
	}

	/**
	 *清除所有被选中的项
	 */
	public void clearAllCheckedChild() {
		// Children are not told about the clear, so their own checked state stays as it was.
		mCheckedList.clear();
	}

	@Override
	public void addView(View view) {
		super.addView(view);
		if (view instanceof ICheckableGroupChild) {
			((ICheckableGroupChild) view).setOnChildCheckedChangeListener(this);
		}
	}

	/**
	 * 供用户自己控制item的选中
	 * 
	 * @param checkedChild
	 *            选中的item对象
	 */
	public void setCheckedChild(ICheckableGroupChild checkedChild) {
		onChildCheckedChanged(checkedChild, true);
	}

	public ICheckableGroupChild getFocusSelectedChild() {
		return mFocusSelectedChild;
	}

	/**
	 * 设置焦点项
	 * 
	 * @param focusSelectedChild
	 *            新的焦点项
	 */
	public void setFocusSelectedChild(ICheckableGroupChild focusSelectedChild) {
		mFocusSelectedChild = focusSelectedChild;
		// Setting a null focus clears it without calling the listener.
		if (mOnFocusChildSelectedListener != null && mFocusSelectedChild != null) {
			mOnFocusChildSelectedListener.onFocusChildSelected(mFocusSelectedChild);
		}
	}

	public OnFocusChildSelectedListener getOnFocusChildSelectedListener() {
		return mOnFocusChildSelectedListener;
	}

	public void setOnFocusChildSelectedListener(OnFocusChildSelectedListener focusChangelistener) {
		mOnFocusChildSelectedListener = focusChangelistener;
	}

	/**
	 * 获取焦点项值的回调接口
	 *
	 */
	public interface OnFocusChildSelectedListener {
		void onFocusChildSelected(ICheckableGroupChild child);
	}
}
