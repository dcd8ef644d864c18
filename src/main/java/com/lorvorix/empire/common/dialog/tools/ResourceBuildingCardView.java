/*
 * Card for one resource building slot. getView inflates the item layout, labels it with the
 * 1-based slot number (pos 0 shows 1) and keeps the info view so setLevel can write the level
 * later; for example, level 5 shows as Lv.5.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvorix.empire.R;

public class ResourceBuildingCardView extends BasicCardView {
	private TextView levelTextView;
	public ResourceBuildingCardView(Context context, int pos) {
		super(context, pos);
	}

	@Override
	protected View getView(Context context, int pos) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.res_building_item_view, null);
		TextView item_cnt = (TextView)view.findViewById(R.id.item_cnt);
		item_cnt.setText(String.valueOf(pos+1));
		levelTextView = (TextView)view.findViewById(R.id.item_info);
		return view;
	}
	
	/**
	 * Works only after getView has run, since that is where levelTextView is assigned.
	 */
	public void setLevel(int level){
		levelTextView.setText("Lv."+level);
	}

}
