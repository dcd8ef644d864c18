/*
 * Parses the server's bag payload into an item list, the unlocked capacity and a table of unlock
 * costs. praseBagData reads the "pack" array through praseBagItemList and then applies the
 * optional capacity and cost keys. Hero items take their name and head type from data3 and data2,
 * while other items get a name from BagDataHelper by item type.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BagData implements Serializable {

	private static final long serialVersionUID = 4143522281496312396L;

	public static final int BAG_UNLOCKOED_SLOT_DEFAULT = 10;

	private List<BagItemData> mItemList = new ArrayList<BagItemData>();

	/**
	 * Starts at 40 until the payload carries unlock_capacity.
	 */
	private int mCapcity_unlocked = 40;

	private int[] mCostGold_unlocked = new int[0];

	public List<BagItemData> getItemList() {
		return mItemList;
	}

	/**
	 * Copies into the held list instead of keeping the argument, so the list returned by
	 * getItemList stays the same object.
	 */
	public void setItemList(List<BagItemData> itemList) {
		mItemList.clear();
		mItemList.addAll(itemList);
	}

	public int getCapcity_unlocked() {
		return mCapcity_unlocked;
	}

	public void setCapcity_unlocked(int mCapcity_unlocked) {
		this.mCapcity_unlocked = mCapcity_unlocked;
	}

	public int getCostGold_unlocked() {

		// The index is capacity minus 10, e.g. capacity 40 reads entry 30; an index at or past the
		// array end gives 0, as does the default empty array.
		int costIndex = mCapcity_unlocked-10;
		return costIndex < mCostGold_unlocked.length ? mCostGold_unlocked[costIndex] : 0;

	}

	public void setCostGold_unlocked(Collection<Integer> ary) {

		// A null collection keeps the previous costs; otherwise the array is rebuilt in the
		// collection's iteration order.
		if (ary != null) {

			mCostGold_unlocked = new int[ary.size()];

			int i = 0;
			for (int item : ary) {
				mCostGold_unlocked[i++] = item;
			}

		}

	}

	public static BagData praseBagData(ISFSObject param) {
		SFSArray bagItemAry = (SFSArray) param.getSFSArray("pack");
		BagData data = new BagData();
		data.setItemList(praseBagItemList(bagItemAry));

		if (param.containsKey("unlock_capacity")) {
			int unlock_capcity = param.getInt("unlock_capacity");
			data.setCapcity_unlocked(unlock_capcity);
		}

		if (param.containsKey("cost_unlock")) {
			Collection<Integer> costGold_unlock = param.getIntArray("cost_unlock");
			data.setCostGold_unlocked(costGold_unlock);
		}

		return data;
	}
	


	public static List<BagItemData> praseBagItemList(SFSArray ary) {
		List<BagItemData> itemList = new ArrayList<BagItemData>();
		BagItemData item;
		// A null array yields an empty list.
		if (ary != null) {
			for (int i = 0; i < ary.size(); i++) {
				item = new BagItemData();
				SFSObject obj = (SFSObject) ary.getSFSObject(i);
				item.setIndex(obj.getInt("index"));
				item.setId(obj.getInt("id"));
				item.setCount(obj.getInt("count"));

				int itemType = obj.getInt("type");
				item.setItemType(itemType);
				item.setUid(obj.getInt("uid"));

				// Hero items read name and head type only when those keys exist, so a missing key
				// leaves that field unset.
				if (item.isHero()) {
					if (obj.containsKey("data3")) {
						item.setItemName(obj.getUtfString("data3"));
					}

					if (obj.containsKey("data2")) {
						item.setHeroHeadType(obj.getInt("data2"));
					}

				} else {
					item.setItemName(BagDataHelper.getPrizeItemName(itemType));
				}
				itemList.add(item);
			}
		}

		return itemList;
	}

}
