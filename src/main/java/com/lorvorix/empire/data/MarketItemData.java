/*
 * Turns server-supplied SFSArray rows into lists of market entries, and holds each entry's fields.
 * Each of the three static builders creates an empty ArrayList, walks the array by index, and
 * casts each element to SFSObject. It then copies named keys into a new object through the setters
 * and returns the list. A null array yields an empty list rather than null. setMyTransactionList
 * and setMarketList read the same keys, while setSellList creates MarketSellItemData objects that
 * carry amount, price bounds and type.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MarketItemData implements Serializable {
    private static final long serialVersionUID = 3724957318224074407L;
    private float price = 0;
    private int num = 0;
    private int type;
    private String accountName;
    private int gUid = 0;
    private long createTime = 0;
    private int tradeId;
    private int villageId = 0;


    /**
     * Produces one item per array element, in array order, so the returned list has markets.size()
     * entries. It reads seller_name, owner_id, amount, unit_price, datetime, type, village_id and
     * id from each row.
     */
    public static List<MarketItemData> setMyTransactionList(SFSArray markets) {

        List<MarketItemData> marketItemList = new ArrayList<MarketItemData>();

        if (markets != null) {

            for (int i = 0; i < markets.size(); i++) {
                MarketItemData item = new MarketItemData();
                SFSObject temp = (SFSObject) markets.getSFSObject(i);

                item.setAccountName(temp.getUtfString("seller_name"));
                item.setgUid(temp.getInt("owner_id"));
                item.setNum(temp.getInt("amount"));
                item.setPrice(temp.getDouble("unit_price"));
                item.setCreateTime(temp.getLong("datetime"));
                item.setType(temp.getInt("type"));
                item.setVillageId(temp.getInt("village_id"));
                item.setTradeId(temp.getInt("id"));
                marketItemList.add(item);

            }

            return marketItemList;

        } else {

            return marketItemList;

        }

    }

    /**
     * Uses the same key-to-field mapping as setMyTransactionList, with one item per row in array
     * order.
     */
    public static List<MarketItemData> setMarketList(SFSArray markets) {

        List<MarketItemData> marketItemList = new ArrayList<MarketItemData>();

        if (markets != null) {

            for (int i = 0; i < markets.size(); i++) {
                SFSObject temp = (SFSObject) markets.getSFSObject(i);
                int guid = temp.getInt("owner_id");
                MarketItemData item = new MarketItemData();
                item.setAccountName(temp.getUtfString("seller_name"));
                item.setgUid(temp.getInt("owner_id"));
                item.setNum(temp.getInt("amount"));
                item.setPrice(temp.getDouble("unit_price"));
                item.setCreateTime(temp.getLong("datetime"));
                item.setType(temp.getInt("type"));
                item.setVillageId(temp.getInt("village_id"));
                item.setTradeId(temp.getInt("id"));
                marketItemList.add(item);
            }

            return marketItemList;

        } else {

            return marketItemList;

        }

    }

    /**
     * Fills only amount, type and the minprice/maxprice bounds; price, seller, time and ids stay
     * at their defaults. With a stored price of 0 and a minprice above zero, getPrice on these
     * objects returns the minimum price.
     */
    public static List<MarketItemData> setSellList(SFSArray ary) {

        List<MarketItemData> sellList = new ArrayList<MarketItemData>();

        if (ary != null) {

            for (int i = 0; i < ary.size(); i++) {

                // The elements are MarketSellItemData but the list is typed as MarketItemData, so
                // callers must cast to reach getSellNum or the seekbar helpers.
                MarketSellItemData data = new MarketSellItemData();
                SFSObject obj = (SFSObject) ary.getSFSObject(i);
                data.setNum(obj.getInt("amount"));
                data.setMinPrice(obj.getFloat("minprice"));
                data.setMaxPrice(obj.getFloat("maxprice"));
                data.setType(obj.getInt("type"));
                sellList.add(data);
            }

            return sellList;

        } else {

            return sellList;

        }

    }

    /**
     * The price bounds are filled only by setSellList; MarketSellItemData.getPrice checks the
     * stored price against them.
     */
    private float maxPrice;
    private float minPrice;

    public float getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * Returns the accountName field, which the builders fill from seller_name.
     */
    public String getUserName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }


    public int getgUid() {
        return gUid;
    }

    public void setgUid(int gUid) {
        this.gUid = gUid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Takes a double because the builders pass SFSObject.getDouble results; the cast to float
     * rounds to the nearest float value.
     */
    public void setPrice(double price) {
        this.price = (float) price;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getTradeId() {
        return tradeId;
    }

    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    public int getVillageId() {
        return villageId;
    }

    public void setVillageId(int villageId) {
        this.villageId = villageId;
    }

}
