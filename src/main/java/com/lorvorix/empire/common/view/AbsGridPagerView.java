/*
 * Shows a list of items as a paged grid: a ViewPager whose pages are GridViews, each backed by a
 * per-page adapter kept in mPageAdapters. Cell position on page p maps to data index
 * p*rows*columns+position. Every change to the list ends in refresh, which notifies the adapters
 * created so far. Capacity is pages*rows*columns, but only addData enforces it. A row of dots
 * below the pager tracks the selected page.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.data.ICommonItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页的格子面板：pages页，每页rows行columns列，第page页第position格显示第
 * page*rows*columns+position个数据。格子的view由子类getGridItemView给出。
 * 面板本身不是View，调用者把getMainView()加到界面上。
 */
public abstract class AbsGridPagerView<T extends ICommonItem> implements BagDialog.IBagPanel, ViewPager.OnPageChangeListener {

	/**
	 * 格子点击监听
	 */
	public interface OnPageItemClickListener<T extends ICommonItem> {
		/** 点击格子，空格子时data为null */
		public void onItemClick(AdapterView<?> parent, View view, T data);
		/** 点击的格子有数据 */
		public void onItemSelected(T data);
		/** 点击的格子没有数据 */
		public void onClearSelectedItem();
	}

	/**
	 * 格子长按监听（只对有数据的格子）
	 */
	public interface OnPageItemLongClickListener<T extends ICommonItem> {
		public boolean onItemLongClick(AdapterView<?> parent, View view, T data);
	}

	protected Context mContext;

	/**
	 * Fixed at construction; sets the pager's page count and the number of indicator dots, and
	 * with rows and columns gives the capacity checked by isFull.
	 */
	private int mPages;
	private int mRows;
	private int mColumns;

	/**
	 * May be the caller's own list after onReceiveData, so changes made outside show up only after
	 * invalidate.
	 */
	private List<T> mDataList = new ArrayList<T>();

	private LinearLayout mMainView;
	private ViewPager mViewPager;
	private LinearLayout mIndicatorGroup;
	private ImageView[] mIndicators;
	private boolean mAutoScrollEnable;

	private OnPageItemClickListener<T> mOnItemClickListener;
	private OnPageItemLongClickListener<T> mOnItemLongClickListener;

	/** 每页格子的Adapter */
	private Map<Integer, GridPageAdapter> mPageAdapters = new HashMap<Integer, GridPageAdapter>();

	protected AbsGridPagerView(Context context, int pages, int rows, int columns) {
		mContext = context;
		mPages = pages;
		mRows = rows;
		mColumns = columns;
		initUI();
	}

	public abstract void onOpen();

	public abstract void onClose();

	/**
	 * 第page页第position格的view
	 */
	protected abstract View getGridItemView(int page, int position, View convertView, ViewGroup parent);

	private void initUI() {
		mMainView = new LinearLayout(mContext);
		mMainView.setOrientation(LinearLayout.VERTICAL);

		mViewPager = new WrapContentViewPager(mContext);
		mViewPager.setAdapter(new GridPagerAdapter());
		mViewPager.setOnPageChangeListener(this);
		// wrap_content: the pager takes the width it is offered (a match_parent child would leave
		// the wrap_content main view as narrow as the page dots)
		mMainView.addView(mViewPager, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 页指示点，与BagView相同：8x8，间隔6
		mIndicatorGroup = new LinearLayout(mContext);
		mIndicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
		mIndicators = new ImageView[mPages];
		for (int i = 0; i < mPages; i++) {
			mIndicators[i] = new ImageView(mContext);
			mIndicators[i].setBackgroundResource(R.drawable.view_pager_flag_normal);
			// Sizes are raw pixels, not dp: each dot is 8 by 8 pixels with a 6 pixel gap on its
			// left.
			LinearLayout.LayoutParams lpwh = new LinearLayout.LayoutParams(8, 8);
			lpwh.leftMargin = 6;
			mIndicatorGroup.addView(mIndicators[i], lpwh);
		}
		// Guards the zero-page case, where the array is empty; otherwise the first page starts
		// marked as selected.
		if (mPages > 0) {
			mIndicators[0].setImageResource(R.drawable.view_pager_flag_selected);
		}
		LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		indicatorLp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
		mMainView.addView(mIndicatorGroup, indicatorLp);
	}

	@Override
	public View getMainView() {
		return mMainView;
	}

	public void hideIndicator() {
		mIndicatorGroup.setVisibility(View.GONE);
	}

	public void setOnItemClickListener(OnPageItemClickListener<T> listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnPageItemLongClickListener<T> listener) {
		mOnItemLongClickListener = listener;
	}

	/**
	 * scrollToLastPage时是否平滑滚动
	 */
	public void setAutoScrollEnable(boolean enable) {
		mAutoScrollEnable = enable;
	}

	/**
	 * 翻到最后一个数据所在的页
	 */
	public void scrollToLastPage() {
		// With 4 rows and 5 columns a page holds 20, so 21 items give (21-1)/20 = 1, the second
		// page, while 20 items give page 0; an empty list also goes to page 0.
		int page = mDataList.isEmpty() ? 0 : (mDataList.size() - 1) / getItemsPerPage();
		// A list set through onReceiveData can exceed capacity, so the page is clamped to the last
		// one.
		if (page >= mPages) {
			page = mPages - 1;
		}
		mViewPager.setCurrentItem(page, mAutoScrollEnable);
	}

	/**
	 * 使用给出的列表（不复制）作为数据并刷新
	 */
	public void onReceiveData(List<T> dataList) {
		// Null is replaced by a fresh empty list, so later size and get calls never see null.
		mDataList = dataList != null ? dataList : new ArrayList<T>();
		refresh();
	}

	/**
	 * 清空面板（换成新的空列表，不清除之前给出的列表）
	 */
	public void clearAll() {
		mDataList = new ArrayList<T>();
		refresh();
	}

	public List<T> getDataList() {
		return mDataList;
	}

	public int getGemNums() {
		return mDataList.size();
	}

	public boolean isFull() {
		// Capacity is pages times cells per page; 3 pages of 4 by 5 cells are full at 60 items.
		return mDataList.size() >= mPages * getItemsPerPage();
	}

	/**
	 * 加到末尾，满了则不加并返回false
	 */
	public boolean addData(T data) {
		if (isFull()) {
			return false;
		}
		mDataList.add(data);
		refresh();
		return true;
	}

	public T removeDataAt(int index) {
		T data = mDataList.remove(index);
		refresh();
		return data;
	}

	/**
	 * @return 移除的数据，不在列表中时为null
	 */
	public T removeData(T data) {
		// T is an object type, so this is remove(Object): it drops the first equal element, and
		// refresh runs even when nothing matched.
		boolean removed = mDataList.remove(data);
		refresh();
		return removed ? data : null;
	}

	/**
	 * 第page页第position格的数据，空格子为null
	 */
	protected T getItemInBag(int page, int position) {
		// With 20 cells per page, page 1 position 3 reads index 23; any index at or past the list
		// size is an empty cell.
		int index = page * getItemsPerPage() + position;
		return index < mDataList.size() ? mDataList.get(index) : null;
	}

	/**
	 * 按当前数据重画所有格子（数据列表被直接修改之后调用）
	 */
	public void invalidate() {
		refresh();
	}

	private int getItemsPerPage() {
		return mRows * mColumns;
	}

	/**
	 * Pages not yet instantiated have no adapter here; they read the current list when the pager
	 * creates them.
	 */
	private void refresh() {
		for (GridPageAdapter adapter : mPageAdapters.values()) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only the foreground image is cleared; the normal-dot background stays, so unselected
		// dots fall back to it.
		for (int i = 0; i < mPages; i++) {
			mIndicators[i].setImageDrawable(null);
		}
		mIndicators[position].setImageResource(R.drawable.view_pager_flag_selected);
	}

	private class GridPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int page) {
			GridView grid = new GridView(mContext);
			grid.setNumColumns(mColumns);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			// One adapter per page index, created on first use and kept after destroyItem, so
			// refresh still reaches it and a re-created page reuses it.
			GridPageAdapter adapter = mPageAdapters.get(page);
			if (adapter == null) {
				adapter = new GridPageAdapter(page);
				mPageAdapters.put(page, adapter);
			}
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is looked up at click time from the current list; onItemClick
					// always fires first, then onItemSelected or onClearSelectedItem, depending on
					// whether the cell holds data.
					if (mOnItemClickListener != null) {
						T data = getItemInBag(page, position);
						mOnItemClickListener.onItemClick(parent, view, data);
						if (data != null) {
							mOnItemClickListener.onItemSelected(data);
						} else {
							mOnItemClickListener.onClearSelectedItem();
						}
					}
				}
			});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					T data = getItemInBag(page, position);
					// An empty cell or a missing listener returns false, so the long press is not
					// consumed.
					if (mOnItemLongClickListener != null && data != null) {
						return mOnItemLongClickListener.onItemLongClick(parent, view, data);
					}
					return false;
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 一页的格子，数量固定为rows*columns
	 */
	private class GridPageAdapter extends BaseAdapter {
		private int mPage;

		GridPageAdapter(int page) {
			mPage = page;
		}

		@Override
		public int getCount() {
			// Every page reports its full cell count even when mostly empty, so getGridItemView
			// must handle cells whose data is null.
			return getItemsPerPage();
		}

		@Override
		public Object getItem(int position) {
			return getItemInBag(mPage, position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getGridItemView(mPage, position, convertView, parent);
		}
	}

	/**
	 * ViewPager高度为WRAP_CONTENT时取各页格子的全部高度
	 */
	private static class WrapContentViewPager extends ViewPager {
		WrapContentViewPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// the pages are added during the first measure
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// When the height is not fixed, each page is measured with a very large AT_MOST
			// height, and the tallest result becomes an exact height for a second measure.
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				int height = 0;
				// The size is shifted right by two because a MeasureSpec keeps its mode in the top
				// two bits, leaving 30 bits for the size.
				int childHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.measure(widthMeasureSpec, childHeightSpec);
					height = Math.max(height, child.getMeasuredHeight());
				}
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}
}
