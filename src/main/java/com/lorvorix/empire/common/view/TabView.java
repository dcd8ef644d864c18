/*
 * Hosts up to four tabs: a row of buttons over a frame that shows one content view at a time.
 * Callers add tabs with addTab, then call done once to build the buttons and show tab 0.
 * setCurrentTab, from code or a button click, swaps the button selection and the visible view and
 * notifies the listener. Tab indexes follow the order tabs were added.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorvorix.empire.R;

import java.util.HashMap;

public class TabView extends FrameLayout {
	public interface OnTabChangedListener {
		public void onTabChanged(TabView tabhost, int index);
	}

	private Context mContext;
	private View root;
	
	private LinearLayout mTabWidget;
	private FrameLayout mTabContent;

	private OnTabChangedListener onTabChangedListener;

	private HashMap<Integer, String> tab2Tag;
	private HashMap<Integer, View> tab2View;

	private int curTabCnt;
	private int curIndex;

	private boolean isDone;

	private static final int MAX_TAB_COUNT = 4;

	public TabView(Context context) {
		super(context);

		mContext = context;

		root = LayoutInflater.from(context).inflate(
				R.layout.common_dialog_tab_content, null);
		addView(root);

		mTabWidget = (LinearLayout) root.findViewById(R.id.tab_widget);

		mTabContent = (FrameLayout) root.findViewById(R.id.tab_content);

		tab2Tag = new HashMap<Integer, String>();
		tab2View = new HashMap<Integer, View>();

		curTabCnt = 0;

		isDone = false;
	}

	public TabView addTab(String tabTag, View tabView) {
		// Tabs past the fourth are dropped without notice; a null view still gets a tag and a
		// button but shows nothing when selected.
		if (curTabCnt < MAX_TAB_COUNT) {
			tab2Tag.put(curTabCnt, tabTag);
			tab2View.put(curTabCnt, tabView);

			if (tabView != null) {
				// Added hidden so only the selected tab's view is visible.
				tabView.setVisibility(GONE);
				mTabContent.addView(tabView);
			}

			curTabCnt++;
		}

		return this;
	}

	public void done() {
		// Always builds four buttons; those without a tab are INVISIBLE rather than GONE, so they
		// keep their place in the row and cannot be clicked.
		for (int i = 0; i < MAX_TAB_COUNT; ++i) {
			final int index = i;
			Button btn = new Button(mContext);
			btn.setBackgroundResource(R.drawable.dlg_tab_btn);
			if (i < curTabCnt) {
				btn.setText(tab2Tag.get(i));
				btn.setSingleLine();
				btn.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				btn.setVisibility(View.INVISIBLE);
			}
			btn.setTextAppearance(mContext, R.style.CommonBtnStyle);

			Drawable btnDrawable = mContext.getResources().getDrawable(
					R.drawable.ui_tab_btn);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					btnDrawable.getMinimumWidth(),
					btnDrawable.getMinimumHeight());
			layoutParams.setMargins(2, -2, 0, 0);
			btn.setLayoutParams(layoutParams);
			btn.setPadding(6, 0, 6, 0);
			btn.setGravity(Gravity.CENTER);

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});

			mTabWidget.addView(btn);
		}

		// Reset to -1 so setCurrentTab(0) passes its change check, shows tab 0 and fires the
		// listener if one is already set.
		curIndex = -1;
		setCurrentTab(0);

		isDone = true;
	}

	private void setTabBg(int ind) {
		int count = mTabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			Button btn = (Button) mTabWidget.getChildAt(i);
			btn.setSelected(ind == i ? true : false);
		}
	}

	public Rect getBtnInWindowRect(int index) {
		// Reads the buttons made by done, so done must have run; the position reflects the last
		// layout pass.
		View tmpView = mTabWidget.getChildAt(index);

		int[] loc = new int[2];
		tmpView.getLocationInWindow(loc);
		Rect outRect = new Rect();
		outRect.left = loc[0];
		outRect.right = loc[0] + tmpView.getWidth();
		outRect.top = loc[1];
		outRect.bottom = loc[1] + tmpView.getHeight();

		return outRect;
	}

	private void setTabView(int ind) {
		// On the first call curIndex is -1, so there is no old view to hide.
		View ov = tab2View.get(curIndex);
		if (ov != null) {
			ov.setVisibility(GONE);
		}

		View nv = tab2View.get(ind);
		if (nv != null) {
			nv.setVisibility(VISIBLE);
		}
	}

	private void setTab(int ind) {
		setTabBg(ind);
		setTabView(ind);

		curIndex = ind;
	}

	public void setCurrentTab(int ind) {
		// Selecting the tab that is already current does nothing and does not notify the listener.
		if (curIndex != ind) {
			setTab(ind);

			if (onTabChangedListener != null) {
				onTabChangedListener.onTabChanged(this, ind);
			}
		}
	}

	public void setOnTabChangedListener(OnTabChangedListener l) {
		onTabChangedListener = l;
	}

	public boolean getDone() {
		return this.isDone;
	}

	public int getCurTabIndex() {
		return this.curIndex;
	}
}
