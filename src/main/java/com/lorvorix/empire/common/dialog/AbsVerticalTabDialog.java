/*
 * Builds a dialog body with a column of up to four vertical tab buttons beside a content frame.
 * setMainArea inflates the layout, lets the subclass register specs through addTab, builds the
 * buttons in configViews, and then shows the starting tab. Selecting a tab replaces the frame's
 * child with either the spec's detail text wrapped in a TextView or its content view, caches that
 * view per index, and recolors the buttons. Subclasses may put an empty-state view in the frame
 * when shouldShowEmpty returns true.
 */
package com.lorvorix.empire.common.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbsVerticalTabDialog extends AbsLargeUIDialog {
	
	public static class GoeTabSpec {
		
		private String title;
		
		private String detail;
		
		private String tag;
		
		private View indicator;
		
		private View content;
		
		public GoeTabSpec setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public GoeTabSpec setDetail(String detail) {
			this.detail = detail;
			return this;
		}
		
		public GoeTabSpec setTag(String tag) {
			this.tag = tag;
			return this;
		}
		
		public GoeTabSpec setIndicator(View indicator) {
			this.indicator = indicator;
			return this;
		}
		
		public GoeTabSpec setContent(View content) {
			this.content = content;
			return this;
		}
		
		/**
		 * Writes the same field as setDetail, so the tab shows this text as a TextView.
		 */
		public GoeTabSpec setContent(String detailText) {
			this.detail = detailText;
			return this;
		}
		
	}
	
	/**
	 * The list stays null until the first addTabSpec, so getTabSpecList can return null.
	 */
	public class GoeTabHost {
		
		private ArrayList<GoeTabSpec> mTabs;
		
		public void addTabSpec(GoeTabSpec spec) {
			if (mTabs == null) {
				mTabs = new ArrayList<GoeTabSpec>();
			}
			mTabs.add(spec);
		}
		
		public ArrayList<GoeTabSpec> getTabSpecList() {
			return mTabs;
		}
		
	}
	
	/**
	 * configViews adds exactly this many buttons. Specs past the fourth get no button, but
	 * setCurrentTab still accepts their index.
	 */
	protected static final int MAX_TAB_COUNT = 4;
	
	protected GoeTabHost mTabHost;
	
	protected LinearLayout mTabWidget;
	
	private FrameLayout mTabContent;
	
	private View mTabTopView;
	
	/**
	 * Maps a tab index to its built view, so selecting a tab again reuses the same TextView or
	 * content view.
	 */
	private HashMap<Integer, View> mCache;
	
	/**
	 * Holds the starting tab until setMainArea runs, then tracks the selection through
	 * onTabChanged.
	 */
	private int mCurrentIndex = 0;
	
	public AbsVerticalTabDialog (Context context) {
		super(context);
	}

	/**
	 * 定营第一个打开的Tab
	 * @param context
	 * @param initialTab
	 */
	public AbsVerticalTabDialog(Context context, int initialTab) {
		super(context);
		// This index is checked only when setMainArea calls setCurrentTab; a value past the last
		// spec throws there.
		mCurrentIndex = initialTab;
	}

	@Override
	protected void setMainArea (FrameLayout container) {
		View tabRootView = LayoutInflater.from(mContext).inflate(R.layout.common_vertical_tab_content, null);
		container.addView(tabRootView);
		mTabWidget = (LinearLayout) tabRootView.findViewById(R.id.tab_widget);
		mTabContent = (FrameLayout) tabRootView.findViewById(R.id.tab_content);
		mTabTopView = tabRootView.findViewById(R.id.tab_top);
		mTabHost = new GoeTabHost();
		mCache = new HashMap<Integer, View>();
		// The subclass must add at least one spec here, or the next check throws.
		addTab(mTabHost);
		if (mTabHost.getTabSpecList() == null || mTabHost.getTabSpecList().isEmpty()) {
			throw new IllegalStateException("There are not any tabs be added yet.");
		}
		// Buttons must exist before setCurrentTab, because its recolor loop walks mTabWidget's
		// children.
		configViews();
		setCurrentTab(mCurrentIndex);
	}
	
	protected abstract void addTab(GoeTabHost tabHost);
	
	/**
	 * An override that skips super leaves getCurrentIndex returning the old index.
	 */
	protected void onTabChanged (int index) {
		mCurrentIndex = index;
	}
	
	protected int getCurrentIndex () {
		return mCurrentIndex;
	}

	protected void configViews() {
		int useTabCount = mTabHost.getTabSpecList().size();
		// With two specs, buttons 0 and 1 show titles and buttons 2 and 3 are invisible but still
		// take up space.
		for (int i = 0; i < MAX_TAB_COUNT; i++) {
			final int index = i;
			Button btn = new Button (mContext);
			btn.setBackgroundResource(R.drawable.ui_vertical_btn);
			if (i < useTabCount) {
				GoeTabSpec spec = mTabHost.getTabSpecList().get(i);
				btn.setText(spec.title);
				btn.setSingleLine();
				btn.setEllipsize(TextUtils.TruncateAt.END);
			}
			else {
				btn.setVisibility(View.INVISIBLE);//占位
			}
			btn.setTextAppearance(mContext, R.style.CommonBtnStyle);
			Drawable btnDrawable = mContext.getResources().getDrawable(R.drawable.ui_vertical_btn);
			// Each button is sized to the background drawable's minimum width and height.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			p.setMargins(2, -2, 0, 0);
			btn.setLayoutParams(p);
			btn.setPadding(6, 0, 6, 0);
			btn.setGravity(Gravity.CENTER);
			btn.setEms(1);//define the width
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			mTabWidget.addView(btn);
		}
	}
	
	public void setCurrentTab (int index) {
		if (index > mTabHost.getTabSpecList().size() - 1) {
			throw new IllegalArgumentException ("index out of range");
		}
		GoeTabSpec spec = mTabHost.getTabSpecList().get(index);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mTabContent.removeAllViews();
		View child;
		if (mCache.containsKey(index) && mCache.get(index) != null) {
			child = mCache.get(index);
		}
		else {		
			// When a spec has both detail text and a content view, the detail text wins.
			if (spec.detail != null) {
				TextView textView = new TextView(mContext);
				textView.setText(spec.detail);
				textView.setTextAppearance (mContext, R.style.DialogTextH1);
				child = textView;
			}
			else if (spec.content != null){
				child = spec.content;
			}
			else {
				throw new IllegalStateException ("tab content is null or empty, please specify the content string or content view.");
			}
			// Re-adding a cached view works because removeAllViews above detaches it from the
			// frame first.
			mCache.put(index, child);
		}
		mTabContent.addView(child, params);
		mTabContent.requestLayout();
		this.onTabChanged(index);
		//set btn bg
		for(int i = 0; i < mTabWidget.getChildCount(); i++){
			View tabBtn = mTabWidget.getChildAt(i);
			if(i == index) {
				tabBtn.setBackgroundResource(R.drawable.ui_vertical_btn);
			}
			else {
				tabBtn.setBackgroundResource(R.drawable.ui_vertical_btn_black);
			}
		}
	}
	
	/**
	 * 当内容为空时，不要使用空白视图，正确做法：使用empty视图
	 * 若子类不需要显示空状态，则不必实现
	 * @return
	 */
	protected boolean shouldShowEmpty () {
		return false;
	}
	
	protected void setEmptyContent(String text) {
		setEmptyContent(text, null, null);
	}
	
	protected void setEmptyContent (String text, String btnText, View.OnClickListener opListener) {
		// When shouldShowEmpty returns false, as in this default, the call leaves the frame
		// unchanged.
		if (shouldShowEmpty()) {
			mTabContent.removeAllViews();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_content, null);
			TextView textView = (TextView) emptyView.findViewById(R.id.text);
			textView.setText(text);
			// btnText is used only when a listener is given; otherwise the button keeps the
			// visibility set in its layout.
			if (opListener != null) {
				Button btn = (Button) emptyView.findViewById(R.id.btn);
				btn.setVisibility(View.VISIBLE);
				btn.setText(btnText);
				btn.setOnClickListener(opListener);
			}
			// The empty view is not cached, so the next setCurrentTab clears it and restores the
			// tab's content.
			mTabContent.addView(emptyView, params);
		}
	}
	
	/**
	 * 新建tab
	 * @param tag
	 * @return
	 */
	protected GoeTabSpec newTabSpec (String tag) {
		// Only the tag is set; the title and content must be set by the caller before the spec is
		// added.
		GoeTabSpec spec = new GoeTabSpec();
		spec.setTag(tag);
		return spec;
	}

}
