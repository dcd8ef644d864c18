/*
 * Stone mine dialog built on AbsResourceDialog. It supplies the stonemines item data, four product
 * ids, the stone icon, the description text and the stone mine level cap. The level getter and
 * setter route indexes 0 to 3 to the four stone mine levels in city info.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;

import com.lorvorix.empire.R;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Map;

public class StoneminesDialog extends AbsResourceDialog {

	public StoneminesDialog(Context context) {
		super(context);
		// Set after super(context) returns, so resType holds 2 only after the base constructor has
		// finished.
		resType = 2;
	}

	@Override
	protected Map<Integer, ItemData> getItemDataList() {
		return AppData.getInstance().getItemList().getStonemines();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.stone_mines_text);
	}

	@Override
	protected int[] getProductIds() {
		return new int[] { 13, 14, 15, 16 };
	}

	@Override
	protected int getBuildingLevelByIndex(int i) {
		// Indexes 0 to 3 map to mines 1 to 4. Any other index yields level 0.
		int lv = 0;
		switch (i) {
		case 0:
			lv = AppData.getInstance().getCityInfo().getStoneMine1Lv();
			break;
		case 1:
			lv = AppData.getInstance().getCityInfo().getStoneMine2Lv();
			break;
		case 2:
			lv = AppData.getInstance().getCityInfo().getStoneMine3Lv();
			break;
		case 3:
			lv = AppData.getInstance().getCityInfo().getStoneMine4Lv();
			break;
		}
		return lv;
	}

	@Override
	protected void setBuildingLevelByIndex(int i, int lv) {
		// Indexes outside 0 to 3 match no case, so the call changes nothing.
		switch (i) {
		case 0:
			AppData.getInstance().getCityInfo().setStoneMine1Lv(lv);
			break;
		case 1:
			AppData.getInstance().getCityInfo().setStoneMine2Lv(lv);
			break;
		case 2:
			AppData.getInstance().getCityInfo().setStoneMine3Lv(lv);
			break;
		case 3:
			AppData.getInstance().getCityInfo().setStoneMine4Lv(lv);
			break;
		}
	}

	@Override
	protected int getItemIcon(int p) {
		return R.drawable.stone_origin;
	}

	@Override
	protected int getDiscription() {
		return R.string.land_discription_stone;
	}

	@Override
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getStoneMine_MaxLv();
	}
}
