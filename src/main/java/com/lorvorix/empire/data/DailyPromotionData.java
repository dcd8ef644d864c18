/*
 * Parses and holds the daily promotion offer: purchase and reward flags, the purchase base and its
 * maximum, gift rewards, the original and discounted prices, and a list of special entries, each
 * with a purchase count and an item list. fromSFSObject drives the parsing. It hands
 * special_item_data to SpecialEntries.fromSFSArray, which parses each element with
 * SpecialEntries.fromSFSObject, and it builds SpecialItemData rows from gift_item_data. Item rows
 * take type and count from the server; their id is not set during parsing and stays 0.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailyPromotionData implements Serializable {

    private static final long serialVersionUID = -1668596116528113335L;

    /**
     * One group of special items, stored together with its purchase count.
     */
    public static class SpecialEntries implements Serializable {

        private int specialPurchaseTimes;

        private List<SpecialItemData> list;

        /**
         * Named setTimes but fills specialPurchaseTimes, the value read back by
         * getSpecialPurchaseTimes.
         */
        public void setTimes(int value) {
            specialPurchaseTimes = value;
        }

        public int getSpecialPurchaseTimes() {
            return specialPurchaseTimes;
        }

        public void setList(List<SpecialItemData> list) {
            this.list = list;
        }

        public List<SpecialItemData> getList() {
            return list;
        }

        /**
         * A null result gives entries with times 0 and a null list. A non-null result must
         * contain an "items" array.
         */
        public static SpecialEntries fromSFSObject(ISFSObject result) {
            SpecialEntries entries = new SpecialEntries();
            if (result != null) {
                entries.setTimes(result.getInt("special_purchase_times"));
                ISFSArray array = result.getSFSArray("items");
                int size = array.size();
                List<SpecialItemData> list = new ArrayList<SpecialItemData>();
                // Items keep server order; each element's item_id becomes the type and item_count
                // the count, so {item_id: 5, item_count: 2} becomes type 5, count 2.
                for (int i = 0;i < size;i ++) {
                    ISFSObject obj = array.getSFSObject(i);
                    SpecialItemData data = new SpecialItemData();
                    data.setType(obj.getInt("item_id"));
                    data.setCount(obj.getInt("item_count"));
                    list.add(data);
                }
                entries.setList(list);
            }
            return entries;
        }

        /**
         * array must not be null, because size() is called on it directly. Each element is parsed
         * by fromSFSObject above.
         */
        public static List<SpecialEntries> fromSFSArray(ISFSArray array) {
            List<SpecialEntries> list = new ArrayList<SpecialEntries>();
            int size = array.size();
            for (int i = 0;i < size;i ++) {
                list.add(SpecialEntries.fromSFSObject(array.getSFSObject(i)));
            }
            return list;
        }
    }

    /**
     * Implements ICommonItem so these rows can be passed wherever the common item type is
     * expected; type holds the server item_id.
     */
    public static class SpecialItemData implements ICommonItem, Serializable {

        private int type;
        private int count;
        private int id;

        public void setType(int type) {
            this.type = type;
        }
        @Override
        public int getType() {
            return type;
        }
        public void setCount(int count) {
            this.count = count;
        }
        @Override
        public int getCount() {
            return count;
        }
        public void setId(int value) {
            id = value;
        }
        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Filled by fromSFSObject from can_receive_reward, can_purchase and purchase_base.
     */
    private boolean canGetReward;
    private boolean canPurchase;
    private int purchaseBase;
    /**
     * Not filled by fromSFSObject; it stays 0 unless setId is called.
     */
    private int id;
    // 限时折扣活动最大数量倍数
    private int maxPurchaseBase;
    private List<SpecialItemData> rewards;
    // 限时折扣原价
    private int originalPrice;
    // 限时折扣打折后价格
    private int specialPrice;
    private List<SpecialEntries>   entries;

    public int getMaxPurchaseBase() {
        return maxPurchaseBase;
    }

    public void setMaxPurchaseBase(int maxPurchaseBase) {
        this.maxPurchaseBase = maxPurchaseBase;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }

    public List<SpecialItemData> getRewards() {
        return rewards;
    }

    public void setRewards(List<SpecialItemData> rewards) {
        this.rewards = rewards;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCanGetReward() {
        return canGetReward;
    }

    public void setCanGetReward(boolean canGetReward) {
        this.canGetReward = canGetReward;
    }

    public int getPurchaseBase() {
        return purchaseBase;
    }

    public void setPurchaseBase(int purchaseBase) {
        this.purchaseBase = purchaseBase;
    }

    public void setCanPurchase(boolean value) {
        canPurchase = value;
    }

    public boolean canPurchase() {
        return canPurchase;
    }

    public void setEntries(List<SpecialEntries> list) {
        entries = list;
    }

    public List<SpecialEntries> getEntries() {
        return entries;
    }

    public static DailyPromotionData fromSFSObject(ISFSObject result) {
        // A null result returns null rather than an empty object, unlike
        // SpecialEntries.fromSFSObject, so callers must check the result.
        if (result != null) {
            DailyPromotionData retData = new DailyPromotionData();
            retData.setCanPurchase(result.getBool("can_purchase"));
            // Entries come from special_item_data, one SpecialEntries per element, in server
            // order.
            retData.setEntries(SpecialEntries.fromSFSArray(result.getSFSArray("special_item_data")));
            retData.setCanGetReward(result.getBool("can_receive_reward"));
            retData.setPurchaseBase(result.getInt("purchase_base"));
            List<SpecialItemData> list = new ArrayList<SpecialItemData>();
            ISFSArray rewardArray = result.getSFSArray("gift_item_data");
            // gift_item_data is sized directly, so the reply must include it; the loop works the
            // same way as the one in SpecialEntries.fromSFSObject but fills the rewards list.
            int size = rewardArray.size();
            for (int i = 0;i < size;i ++) {
                ISFSObject obj = rewardArray.getSFSObject(i);
                SpecialItemData data = new SpecialItemData();
                data.setType(obj.getInt("item_id"));
                data.setCount(obj.getInt("item_count"));
                list.add(data);
            }
            retData.setRewards(list);
            retData.setOriginalPrice(result.getInt("original_price"));
            retData.setSpecialPrice(result.getInt("special_price"));
            // 设置限时折扣活动最大数量倍数
            retData.setMaxPurchaseBase(result.getInt("max_purchase_base"));
            return retData;
        }
        return null;
    }

}
