/*
 * Lumber mill variant of the resource dialog. The base class drives the view, and this subclass
 * supplies the resource type, the lumber mill item table, title, icon, description and max level,
 * plus access to four mill levels stored separately in city info.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;

import com.lorvorix.empire.R;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Map;

public class WoodFieldDialog extends AbsResourceDialog {
	public WoodFieldDialog(Context context) {
		super(context);
		resType = 1;
	}

	@Override
	protected Map<Integer, ItemData> getItemDataList() {
		return AppData.getInstance().getItemList().getLumbermills();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.wood_field_text);
	}

	@Override
	protected int[] getProductIds() {
		// Four ids, the same count as the mill slots handled by index below.
		return new int[] { 5, 6, 7, 8, };
	}

	@Override
	protected int getItemIcon(int position) {
		return R.drawable.wood_origin;
	}

	@Override
	protected int getBuildingLevelByIndex(int index) {
		// Indexes 0 to 3 map to mills 1 to 4; any other index yields level 0.
		int ret = 0;
		switch (index) {
		case 0:
			ret = AppData.getInstance().getCityInfo().getLumberMill1Lv();
			break;
		case 1:
			ret = AppData.getInstance().getCityInfo().getLumberMill2Lv();
			break;
		case 2:
			ret = AppData.getInstance().getCityInfo().getLumberMill3Lv();
			break;
		case 3:
			ret = AppData.getInstance().getCityInfo().getLumberMill4Lv();
			break;
		}
		return ret;
	}

	@Override
	protected void setBuildingLevelByIndex(int index, int level) {
		// Uses the same mapping as the getter; an index outside 0 to 3 writes nothing.
		switch (index) {
		case 0:
			AppData.getInstance().getCityInfo().setLumberMill1Lv(level);
			break;
		case 1:
			AppData.getInstance().getCityInfo().setLumberMill2Lv(level);
			break;
		case 2:
			AppData.getInstance().getCityInfo().setLumberMill3Lv(level);
			break;
		case 3:
			AppData.getInstance().getCityInfo().setLumberMill4Lv(level);
			break;
		}
	}

	@Override
	protected int getDiscription() {
		return R.string.land_discription_wood;
	}

	@Override
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getLumberMill_MaxLv();
	}
}
