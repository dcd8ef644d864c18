/*
 * Holds the market screen's state: buy, sell and transaction lists, page flags, buy and sell
 * status flags, and the temp sell, buy and cancel items. Only the sell list is processed on the
 * way in; every other setter stores its argument as given.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketData implements Serializable {

    private static final long serialVersionUID = 8198939097517004677L;
    private List<MarketItemData> marketBuyList;
    private List<MarketItemData> maketSellList;
    /**
     * These boxed flags stay null until set, so a caller that unboxes the result of
     * getIsHaveUpPage or getIsHaveNextPage before then gets a NullPointerException.
     */
    private Boolean isHaveUpPage;
    private Boolean isHaveNextPage;
    private List<MarketItemData> maketTransactionList;
    
    private boolean buyStatus;
    private boolean sellStatus;
    
    /**
     * Null until set; each setter keeps the given object itself.
     */
    private MarketSellItemData tempSellItem;
    private MarketItemData tempBuyItem;
    private MarketItemData tempCancelTradeingItem;


    public List<MarketItemData> getMarketBuyList() {
        return marketBuyList;
    }

    public void setMarketBuyList(List<MarketItemData> marketBuyList) {
        this.marketBuyList = marketBuyList;
    }

    public List<MarketItemData> getMaketSellList() {
        return maketSellList;
    }
    
    /**
     * 对出售列表进行排序
     * @param maketSellList
     */
    public void setMaketSellList(List<MarketItemData> maketSellList) {
    	// Reorders the caller's own list in place by ascending type before keeping it.
    	// Collections.sort is stable, so items of equal type keep their order: types 3, 1, 3, 2
    	// come out as 1, 2, 3, 3.
    	Collections.sort(maketSellList, new Comparator<MarketItemData>() {

			@Override
			public int compare(MarketItemData object1, MarketItemData object2) {
				return object1.getType() - object2.getType();
			}
		});
        this.maketSellList = maketSellList;
    }

    public Boolean getIsHaveUpPage() {
        return isHaveUpPage;
    }

    public void setIsHaveUpPage(Boolean isHaveUpPage) {
        this.isHaveUpPage = isHaveUpPage;
    }

    public Boolean getIsHaveNextPage() {
        return isHaveNextPage;
    }

    public void setIsHaveNextPage(Boolean isHaveNextPage) {
        this.isHaveNextPage = isHaveNextPage;
    }

    public List<MarketItemData> getMaketTransactionList() {
        return maketTransactionList;
    }

    public void setMaketTransactionList(List<MarketItemData> maketTransactionList) {
        this.maketTransactionList = maketTransactionList;
    }

	public boolean isBuyStatus() {
		return buyStatus;
	}

	public void setBuyStatus(boolean buyStatus) {
		this.buyStatus = buyStatus;
	}

	public boolean isSellStatus() {
		return sellStatus;
	}

	public void setSellStatus(boolean sellStatus) {
		this.sellStatus = sellStatus;
	}
	
	public MarketSellItemData getTempSellItem() {
		return tempSellItem;
	}

	public void setTempSellItem(MarketSellItemData tempSellItem) {
		this.tempSellItem = tempSellItem;
	}

	public MarketItemData getTempBuyItem() {
		return tempBuyItem;
	}

	public void setTempBuyItem(MarketItemData tempBuyItem) {
		this.tempBuyItem = tempBuyItem;
	}

	public MarketItemData getTempCancelTradeingItem() {
		return tempCancelTradeingItem;
	}

	public void setTempCancelTradeingItem(MarketItemData tempCancelTradeingItem) {
		this.tempCancelTradeingItem = tempCancelTradeingItem;
	}
	
}
