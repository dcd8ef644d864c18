/*
 * Turns server data into shop entries and works out how much of a resource the player can buy.
 * setShopResource builds resource offers, and each offer's coins and amount fix a gold-to-resource
 * rate. The instance methods combine that rate with the gold held, the storage cap and the current
 * stock, all read from the AppData singleton on every call, so their results change as the city
 * changes. fromSFSArray builds PropsData goods entries and drops any the bag helpers cannot show,
 * and PropsItemGroup pairs two goods.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopResourceItemData implements Serializable {
    private static final long serialVersionUID = 3877787500275586593L;
    private int id;
    /**
     * Holds the server's type plus one, so server type 0 is stored as 1. setShopResource drops
     * entries whose stored value is 5, and canPutToStore and getFreeSpaceStore treat 5 as a
     * special case.
     */
    private int resType;
    private int coins;
    private int amount;

    /**
     * Returns an empty list, never null, for a null array. Otherwise it adds one entry per element
     * in array order, skipping shifted type 5. Each element must be an SFSObject with the int keys
     * id, type, coins and amount.
     */
    public static List<ShopResourceItemData> setShopResource(final SFSArray ary) {
        final List<ShopResourceItemData> list = new ArrayList<ShopResourceItemData>();
        if (ary == null) {
            return list;
        }
        for (int i = 0; i < ary.size(); ++i) {
            final ShopResourceItemData item = new ShopResourceItemData();
            final SFSObject obj = (SFSObject) ary.getSFSObject(i);
            item.setId(obj.getInt("id"));
            item.setResType(obj.getInt("type") + 1);
            item.setCoins(obj.getInt("coins"));
            item.setAmount(obj.getInt("amount"));
            if (item.getResType() != 5) {
                list.add(item);
            }
        }
        return list;
    }

    public int getId() {
        return this.id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public int getResType() {
        return this.resType;
    }

    public void setResType(final int resType) {
        this.resType = resType;
    }

    public int getCoins() {
        return this.coins;
    }

    public void setCoins(final int coins) {
        this.coins = coins;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(final int amount) {
        this.amount = amount;
    }

    public int getMaxBuyableNumInShop() {
        // Runs left to right in integer math, so units are divided by coins before multiplying by
        // amount. With 20 units, coins 10 and amount 1000 the result is 2 * 1000 = 2000, while 3
        // units give 0.
        return this.getMaxBuyUnit() / this.coins * this.amount;
    }

    /**
     * Rounds free space up to whole gold units, forces at least 1, then caps the result by the
     * gold held. Example: at a rate of 100, free space 250 gives 2 remainder 50, so 3. With 2 gold
     * the result is 2, and with 0 gold it is 0. The rate must be non-zero, because integer
     * division by zero throws ArithmeticException.
     */
    public int getMaxBuyUnit() {
        final int freeSpace = this.getFreeSpaceStore();
        int buyableUnit = freeSpace / this.getBuyableNumUsing_1_Gold();
        if (freeSpace % this.getBuyableNumUsing_1_Gold() > 0) {
            ++buyableUnit;
        }
        if (buyableUnit <= 0) {
            buyableUnit = 1;
        }
        return Math.min(AppData.getInstance().getCityInfo().getGold(), buyableUnit);
    }

    /**
     * Rounds down and ignores gold, unlike getMaxBuyUnit. At a rate of 100, free space 250 gives 2
     * and 50 gives 1 through the check below. Free space 0 gives 0, and -150 gives -1 because Java
     * division truncates toward zero.
     */
    public int getMaxBuyUnitDueToFreeSpace() {
        final int freeSpace = this.getFreeSpaceStore();
        int buyableUnit = freeSpace / this.getBuyableNumUsing_1_Gold();
        if (freeSpace > 0 && freeSpace / this.getBuyableNumUsing_1_Gold() == 0) {
            buyableUnit = 1;
        }
        return buyableUnit;
    }

    public boolean canPutToStore(final int buyUnit) {
        // Type 5 always passes. For other types, free space must strictly exceed the rate times
        // the units, so free space 300 at a rate of 100 with 3 units returns false.
        return this.resType == 5 || this.getFreeSpaceStore() > this.getBuyableNumUsing_1_Gold() * buyUnit;
    }

    /**
     * For type 5 the space is the gold held converted to resource units. For other types it is the
     * storage cap minus the current stock, truncated by the cast, so 5000 minus 1234.7 gives 3765.
     * A stock above the cap gives a negative value.
     */
    public int getFreeSpaceStore() {
        int freeSpace;

        if (this.resType == 5) {
            freeSpace = AppData.getInstance().getCityInfo().getGold() * this.getBuyableNumUsing_1_Gold();
        } else {
            final int maxStore = AppData.getInstance().getCityInfo().getMaxStore();
            final double currentRes = AppData.getInstance().getCityInfo().getAssetsValue(this.getResType());
            freeSpace = (int) (maxStore - currentRes);
        }
        return freeSpace;
    }

    public int getBuyableNumUsing_1_Gold() {
        // Both operands are int, so the division truncates before the cast: amount 1000 with coins
        // 10 gives 100, and amount 5 with coins 10 gives 0.
        return (int) (this.amount / this.coins);
    }

    public static List<PropsData> fromSFSArray(final ISFSArray array) {
        final ArrayList<PropsData> list = new ArrayList<PropsData>();
        for (int size = array.size(), i = 0; i < size; ++i) {
            final ISFSObject obj = (ISFSObject) array.getSFSObject(i);
            final PropsData data = new PropsData();
            data.setType(obj.getInt("item_spec_id"));
            // Skips goods whose icon or description resolves to the unknown-item placeholder; the
            // description is compared with the localized string from the current activity.
            if (BagDataHelper.getBagItemDrawableId(data.getType()) == R.drawable.icon_unkown ||
                    GameContext.getActivityInstance().getString(R.string.unknown_item_desc).equals(BagDataHelper.getBagItemDesc(data.getType()))) {
                continue;
            }

            final float discount = obj.getDouble("discount").floatValue();
            // Rounds the sale price up, so price 99 at discount 0.85 gives 84.15 and then 85. The
            // product is computed in float because discount is a float.
            final double price = Math.ceil(obj.getInt("price") * discount);
            data.setDiscount(discount);
            data.setSalePrice((int) price);
            data.setPrice(obj.getInt("price"));
            data.setLimit(obj.getInt("limit"));
            data.setCount(obj.getInt("count"));
            data.setId(obj.getInt("id"));
            // tab2 wins over tab when both are present, and a missing is_sale counts as on sale.
            if (obj.containsKey("tab2")) {
                data.setTab(obj.getInt("tab2"));
            } else {
                data.setTab(obj.getInt("tab"));
            }
            if (obj.containsKey("is_sale")) {
                data.setSale(obj.getInt("is_sale") == 1);
            } else {
                data.setSale(true);
            }
            // Absent time keys leave start and end time at 0, and an absent is_limit_item leaves
            // isLimitTime false.
            if (obj.containsKey("start_time")) {
                data.setStartTime(obj.getLong("start_time"));
            }
            if (obj.containsKey("end_time")) {
                data.setEndTime(obj.getLong("end_time"));
            }
            if (obj.containsKey("is_limit_item")) {
                data.setIsLimitTime(obj.getInt("is_limit_item") == 1);
            }

            list.add(data);
        }
        return list;
    }

    /**
     * 商品信息
     */
    public static class PropsData {
        /**
         * fromSFSArray sets discount and salePrice but never buyPrice, which stays 0 unless
         * setBuyPrice is called.
         */
        private double discount = 0.0D;
        private double salePrice = 0.0D;
        private int buyPrice = 0;
        private int limit;
        private int price;
        private int type;
        private int tab;
        private boolean isSale;
        private int id;
        private int count;
        private long startTime;
        private long endTime;
        private boolean isLimitTime;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getRemindTime() {
            // Returns endTime itself, the same value as getEndTime.
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getBuyPrice() {
            return this.buyPrice;
        }

        public void setBuyPrice(final int buyPrice) {
            this.buyPrice = buyPrice;
        }

        public double getSalePrice() {
            return this.salePrice;
        }

        public void setSalePrice(final double salePrice) {
            this.salePrice = salePrice;
        }

        public double getDiscount() {
            return this.discount;
        }

        public void setDiscount(final double discount) {
            this.discount = discount;
        }

        public int getType() {
            return this.type;
        }

        public void setType(final int type) {
            this.type = type;
        }

        public int getLimit() {
            return this.limit;
        }

        public void setLimit(final int limit) {
            this.limit = limit;
        }

        public int getPrice() {
            return this.price;
        }

        public void setPrice(final int price) {
            this.price = price;
        }

        public int getTab() {
            return this.tab;
        }

        public void setTab(final int tab) {
            this.tab = tab;
        }

        public boolean isSale() {
            return this.isSale;
        }

        public void setSale(final boolean isSale) {
            this.isSale = isSale;
        }

        public int getId() {
            return this.id;
        }

        public void setId(final int id) {
            this.id = id;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(final int count) {
            this.count = count;
        }

        public boolean isLimitTime() {
            return isLimitTime;
        }

        public void setIsLimitTime(final boolean isLimitTime) {
            this.isLimitTime = isLimitTime;
        }
    }

    /**
     * Stores both references as given, with no null checks, in public fields.
     */
    public static class PropsItemGroup {
        public PropsItemGroup(PropsData left, PropsData right) {
            mLeftItem = left;
            mRigthItem = right;
        }

        public PropsData mLeftItem;

        public PropsData mRigthItem;
    }
}
