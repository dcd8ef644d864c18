/*
 * Converts a server reward array into BagItemData entries for a chest reward and holds the
 * resulting list. Each entry gets -1 for index, id and uid and takes its count and prize type from
 * the server. Hero entries then get a head type, and all other entries get a name looked up from
 * the prize type.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChestRewardData implements Serializable {
    private static final long serialVersionUID = 6916162212685422023L;

    private List<BagItemData> mItemList;

    public List<BagItemData> getItemList() {
        return mItemList;
    }

    public void setItemList(List<BagItemData> itemList) {
        this.mItemList = itemList;
    }

    public static List<BagItemData> praseRewardItemList(SFSArray ary) {
        List<BagItemData> itemList = new ArrayList<BagItemData>();
        if (ary != null) {
            for (int i = 0; i < ary.size(); i ++) {
                BagItemData item = new BagItemData();
                SFSObject obj = (SFSObject)ary.getSFSObject(i);
                item.setIndex(-1);
                item.setId(-1);
                item.setCount(obj.getInt("count"));
                int itemType = obj.getInt("prize");
                item.setItemType(itemType);
                item.setUid(-1);
                // Checked only after the prize type is stored; hero rewards read the extra head
                // key, and other rewards take their name from BagDataHelper.
                if (item.isHero()) {
                    item.setHeroHeadType(obj.getInt("head"));
                } else {
                    item.setItemName(BagDataHelper.getPrizeItemName(itemType));
                }
                itemList.add(item);
            }
        } else {
            // A null array returns an empty list, never null.
            return itemList;
        }

        return itemList;
    }
}
