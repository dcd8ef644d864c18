/*
 * A list adapter that inflates one item layout for every row and lets the binder fill it. The data
 * list is held by reference and can be swapped for another one at any time.
 */
package com.lorvorix.empire.common.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行加载同一个布局，由CommonAdapterDataBinder按数据填充
 */
public class CommonListAdapter<T> extends BaseAdapter {

	private int mItemLayoutId;
	private CommonAdapterDataBinder mDataBinder;
	private List<T> mDataList;

	public CommonListAdapter(int itemLayoutId, CommonAdapterDataBinder dataBinder, List<T> dataList) {
		mItemLayoutId = itemLayoutId;
		mDataBinder = dataBinder;
		mDataList = dataList;
	}

	/**
	 * 换成新的数据列表并刷新
	 */
	public void notifyDataSetChanged(List<T> dataList) {
		// The list is swapped and not copied, so later edits the caller makes show up after the
		// next refresh.
		mDataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * 当前使用的数据列表（不是副本）
	 */
	public List<T> getDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are asked for.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come back with the previous row's content, so bindView must set every
		// field it uses each time.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false);
		}
		mDataBinder.bindView(view, position, getItem(position));
		return view;
	}
}
