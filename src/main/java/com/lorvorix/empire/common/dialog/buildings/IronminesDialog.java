/*
 * Supplies the iron mine details to AbsResourceDialog: the item table from AppData, title,
 * description and icon resources, the product ids and the levels of four iron mines held in the
 * shared city info.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;

import com.lorvorix.empire.R;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Map;

public class IronminesDialog extends AbsResourceDialog{

	public IronminesDialog(Context context) {
		super(context);
		resType = 3;
	}

	@Override
	protected Map<Integer, ItemData> getItemDataList() {
		return AppData.getInstance().getItemList().getIronmines();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.iron_mines_text);
	}

	@Override
	protected int[] getProductIds() {
		return new int[]{9,10,11,12};
	}

	@Override
	protected int getItemIcon(int position) {
		// Every position uses the same icon.
		return R.drawable.ironmineral_origin;
	}

	@Override
	protected int getBuildingLevelByIndex(int index) {
		// Indexes 0 to 3 map to the four mines; any other index returns 0.
		int ret = 0;
		switch (index) {
		case 0:
			ret = AppData.getInstance().getCityInfo().getIronMine1Lv();
			break;
		case 1:
			ret = AppData.getInstance().getCityInfo().getIronMine2Lv();
			break;
		case 2:
			ret = AppData.getInstance().getCityInfo().getIronMine3Lv();
			break;
		case 3:
			ret = AppData.getInstance().getCityInfo().getIronMine4Lv();
			break;
		}
		return ret;
	}

	@Override
	protected void setBuildingLevelByIndex(int index, int level) {
		// Writes go straight to the city info in AppData; indexes outside 0 to 3 are ignored.
		switch (index) {
		case 0:
			AppData.getInstance().getCityInfo().setIronMine1Lv(level);
			break;
		case 1:
			AppData.getInstance().getCityInfo().setIronMine2Lv(level);
			break;
		case 2:
			AppData.getInstance().getCityInfo().setIronMine3Lv(level);
			break;
		case 3:
			AppData.getInstance().getCityInfo().setIronMine4Lv(level);
			break;
		}
	}

	@Override
	protected int getDiscription() {
		return R.string.land_discription_iron;
	}

	@Override
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getIronMine_MaxLv();
	}
}
