/*
 * Holds a lottery's settings as sent by the server: the best prize type for the free draw and for
 * each of three tiers, the price of each paid tier, the item list of each tier and the free-draw
 * value. setLotteryData builds a record from one server object, reading each key only if present.
 * It parses the tier lists through LotteryItemData.setLotteryItemList. The tier names differ
 * between the server and this class: low maps to the normal fields and medium to the middll ones.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LotteryData implements Serializable {
    private static final long serialVersionUID = 663759579961597497L;
    private int freeBestItem;
    private int bestNormalItem;
    private int bestMiddleItem;
    private int bestHighItem;
    private int lowCost;
    private int middleCost;
    private int highCost;
    /**
     * Lists start empty, not null, so a tier whose key is absent still yields an empty list from
     * its getter.
     */
    private List<LotteryItemData> normalItemList = new ArrayList<LotteryItemData>();
    private List<LotteryItemData> middllItemList = new ArrayList<LotteryItemData>();
    private List<LotteryItemData> highItemList = new ArrayList<LotteryItemData>();
    /**
     * Stays 0 until the free key supplies another value.
     */
    private int freeLottery = 0;

    /**
     * setLotteryData does not set these three; they stay 0 unless their setters are called.
     */
    private int itemMiddleType2 = 0;
    private int itemHighType2 = 0;
    private int itemHighType3 = 0;

    /**
     * Never returns null: a null dataObj gives a record with zero values and three empty lists.
     * For example, an object with only low_price=50 and a two-item low array yields lowCost 50, a
     * two-item normal list and zero for everything else.
     */
    public static LotteryData setLotteryData(ISFSObject dataObj) {
    	LotteryData lotteryData = new LotteryData();
    	if(dataObj != null){
    		if(dataObj.containsKey("free")) {
    			lotteryData.setFreeLottery(dataObj.getInt("free"));
    		}

            if(dataObj.containsKey("best_prize_type_free")) {
                lotteryData.setFreeBestItem(dataObj.getInt("best_prize_type_free"));
            }

    		if(dataObj.containsKey("best_prize_type_low")) {
    			lotteryData.setBestNormalItem(dataObj.getInt("best_prize_type_low"));
    		}
    		
    		if(dataObj.containsKey("best_prize_type_medium")) {
    			lotteryData.setBestMiddleItem(dataObj.getInt("best_prize_type_medium"));
    		}
    		
    		if(dataObj.containsKey("best_prize_type_high")) {
    			lotteryData.setBestHighItem(dataObj.getInt("best_prize_type_high"));
    		}
    		
    		if(dataObj.containsKey("low_price")) {
    			lotteryData.setLowCost(dataObj.getInt("low_price"));
    		}
    		
    		if(dataObj.containsKey("medium_price")) {
    			lotteryData.setMiddleCost(dataObj.getInt("medium_price"));
    		}
    		
    		if(dataObj.containsKey("high_price")) {
    			lotteryData.setHighCost(dataObj.getInt("high_price"));
    		}
    		
    		// A present key replaces the initial list with the parsed one; a null array under the
    		// key still gives an empty list, since setLotteryItemList returns one for null.
    		if(dataObj.containsKey("low")) {
    			ISFSArray itemList = dataObj.getSFSArray("low");
    			List<LotteryItemData> list = LotteryItemData.setLotteryItemList(itemList);
    			lotteryData.setNormalItemList(list);
    		}
    		
    		if(dataObj.containsKey("medium")) {
    			ISFSArray itemList = dataObj.getSFSArray("medium");
    			List<LotteryItemData> list = LotteryItemData.setLotteryItemList(itemList);
    			lotteryData.setMiddllItemList(list);
    		}
    		
    		if(dataObj.containsKey("high")) {
    			ISFSArray itemList = dataObj.getSFSArray("high");
    			List<LotteryItemData> list = LotteryItemData.setLotteryItemList(itemList);
    			lotteryData.setHighItemList(list);
    		}
    	}
        return lotteryData;
    }
    
    public int getBestNormalItem() {
		return bestNormalItem;
	}

	public void setBestNormalItem(int bestNormalItem) {
		this.bestNormalItem = bestNormalItem;
	}

	public int getBestMiddleItem() {
		return bestMiddleItem;
	}

	public void setBestMiddleItem(int bestMiddleItem) {
		this.bestMiddleItem = bestMiddleItem;
	}

	public int getBestHighItem() {
		return bestHighItem;
	}

	public void setBestHighItem(int bestHighItem) {
		this.bestHighItem = bestHighItem;
	}

	public List<LotteryItemData> getNormalItemList() {
		return normalItemList;
	}

	/**
	 * The setters keep the given list itself and accept null, which the getter would then return.
	 */
	public void setNormalItemList(List<LotteryItemData> normalItemList) {
		this.normalItemList = normalItemList;
	}

	public List<LotteryItemData> getMiddllItemList() {
		return middllItemList;
	}

	public void setMiddllItemList(List<LotteryItemData> middllItemList) {
		this.middllItemList = middllItemList;
	}

	public List<LotteryItemData> getHighItemList() {
		return highItemList;
	}

	public void setHighItemList(List<LotteryItemData> highItemList) {
		this.highItemList = highItemList;
	}

	

	public int getLowCost() {
		return lowCost;
	}

	public void setLowCost(int lowCost) {
		this.lowCost = lowCost;
	}

	public int getMiddleCost() {
		return middleCost;
	}

	public void setMiddleCost(int middleCost) {
		this.middleCost = middleCost;
	}

	public int getHighCost() {
		return highCost;
	}

	public void setHighCost(int highCost) {
		this.highCost = highCost;
	}

	public int getFreeLottery() {
		return freeLottery;
	}

	public void setFreeLottery(int freeLottery) {
		this.freeLottery = freeLottery;
	}

	
	public int getFreeBestItem() {
		return freeBestItem;
	}

	public void setFreeBestItem(int freeBestItem) {
		this.freeBestItem = freeBestItem;
	}

	public int getItemMiddleType2() {
		return itemMiddleType2;
	}

	public void setItemMiddleType2(int itemMiddleType2) {
		this.itemMiddleType2 = itemMiddleType2;
	}

	public int getItemHighType2() {
		return itemHighType2;
	}

	public void setItemHighType2(int itemHighType2) {
		this.itemHighType2 = itemHighType2;
	}

	public int getItemHighType3() {
		return itemHighType3;
	}

	public void setItemHighType3(int itemHighType3) {
		this.itemHighType3 = itemHighType3;
	}

	// The draw screen's three options (free, pay 1, pay 2) and its two banner images.
	private List<LotteryItemData> lotteryItemList = new ArrayList<LotteryItemData>();
	private String lotteryImgAd1Url;
	private String lotteryImgAd2Url;

	/**
	 * No setter exists, so this stays the list created with the object.
	 */
	public List<LotteryItemData> getLotteryItemList() {
		return lotteryItemList;
	}

	/**
	 * No method here assigns the two URLs, so they are null on a new record.
	 */
	public String getLotteryImgAd1Url() {
		return lotteryImgAd1Url;
	}

	public String getLotteryImgAd2Url() {
		return lotteryImgAd2Url;
	}
}
