/*
 * A sell-side market entry that keeps its price inside the inherited minimum and maximum bounds,
 * and expresses prices as integer seekbar positions in hundredths.
 */
package com.lorvorix.empire.data;

public class MarketSellItemData extends MarketItemData {
    private static final long serialVersionUID = 760316751138034031L;
    private int sellNum;

    public int getSellNum() {
        return sellNum;
    }

    public void setSellNum(int sellNum) {
        this.sellNum = sellNum;
    }

    public int getSellPrice_seekbar() {
        // Gives the offset above the minimum in hundredths, truncated: a price of 1.25 with a
        // minimum of 1.00 gives 25.
        return (int) ((getPrice() - getMinPrice()) * 100);
    }

    public int getMaxSellPrice_seekbar() {
        return (int) (getMaxPrice() * 100);
    }

    @Override
    public float getPrice() {
        float price = super.getPrice();
        // An out-of-range price falls back to the minimum: a stored 7 with bounds 2..5 returns 2.
        if (price >= getMinPrice() && price <= getMaxPrice()) {
            return price;
        } else {
            return getMinPrice();
        }
    }
}
