/*
 * Describes one lottery item (a type, a count and an isv3 flag) and parses lists of them from
 * server arrays for LotteryData. The same class also carries the draw screen's option fields,
 * whose price choices sit in the nested PriceOptionData. getLotteryBtnLabelId and
 * isInLocal_HeadImg derive display choices from those fields.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.R;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LotteryItemData implements Serializable{
	private static final long serialVersionUID = -4316865422795404484L;
	private static final int MAX_COUNT = 9;
    private int type;
    private int count;
    private boolean isV3;

    /**
     * Returns a new list with one entry per array element, in order; a null array gives an empty
     * list. Missing keys leave defaults, so an element holding only type=4 gives type 4, count 0
     * and isV3 false.
     */
    public static List<LotteryItemData> setLotteryItemList(ISFSArray data) {
    	List<LotteryItemData> returnList = new ArrayList<LotteryItemData>();
    	LotteryItemData itemData;
    	SFSObject item;

    	if(data != null){
    		for(int i = 0 ; i < data.size() ; i++){
    			 // The cast requires each element to be an SFSObject; another ISFSObject type
    			 // throws ClassCastException.
    			 item = (SFSObject) data.getSFSObject(i);
   				 itemData = new LotteryItemData();
    			 if(item.containsKey("type")) {
    	    		 itemData.setType(item.getInt("type"));;
    	    	 }
    	    	 
    	    	 if(item.containsKey("count")) {
    	    		 itemData.setCount(item.getInt("count"));;
    	    	 }

				 if(item.containsKey("isv3")) {
					 itemData.setV3(item.getBool("isv3"));;
				 }

    			 returnList.add(itemData);
    		}
    	}
        return returnList;
    }

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isV3() {
		return isV3;
	}

	public void setV3(boolean isV3) {
		this.isV3 = isV3;
	}

	// The draw screen's option: its position, the hero it shows, its price options and whether a
	// free draw is open. A hero head without a URL is drawn from the app's own images.
	private int index;
	private boolean canFreeLottery;
	/**
	 * Created with the object and never reassigned, so getPriceOptionData never returns null.
	 */
	private PriceOptionData priceOptionData = new PriceOptionData();
	private boolean canSwitchPrice;
	private String headImgUrl;
	private String bufFlagStr;
	private String name;
	private int star;
	private int attack;
	private int defence;

	public int getIndex() {
		return index;
	}

	public boolean canFreeLottery() {
		return canFreeLottery;
	}

	public void setCanFreeLottery(boolean canFreeLottery) {
		this.canFreeLottery = canFreeLottery;
	}

	public int getLotteryBtnLabelId() {
		// Picks the free-draw label while a free draw is open and the lottery title string
		// otherwise.
		return canFreeLottery ? R.string.lottery_free_btn_label : R.string.lottery_title;
	}

	public PriceOptionData getPriceOptionData() {
		return priceOptionData;
	}

	public boolean canSwitchPrice() {
		return canSwitchPrice;
	}

	public boolean isInLocal_HeadImg() {
		// True whenever no URL is set, which is also the state of a new object, since nothing here
		// assigns headImgUrl.
		return headImgUrl == null;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getBufFlagStr() {
		return bufFlagStr;
	}

	public String getName() {
		return name;
	}

	public int getStar() {
		return star;
	}

	public int getAttack() {
		return attack;
	}

	public int getDefence() {
		return defence;
	}

	/**
	 * Up to three price options of a draw: the gold each costs, how many draws it gives and the
	 * drawable of its count button. optionSize is the highest option index.
	 */
	public static class PriceOptionData implements Serializable {
		private static final long serialVersionUID = 1L;
		private int optionSize;
		/**
		 * Fields ending in the same digit belong to the same option: its price, its draw count and
		 * its drawable ID. No method here assigns them, so each is 0 on a new object.
		 */
		private int costPricePay1;
		private int costPricePay2;
		private int costPricePay3;
		private int lotteryNumber1;
		private int lotteryNumber2;
		private int lotteryNumber3;
		private int lotteryNumberDrawableId1;
		private int lotteryNumberDrawableId2;
		private int lotteryNumberDrawableId3;

		public int getOptionSize() {
			return optionSize;
		}

		public int getCostPricePay1() {
			return costPricePay1;
		}

		public int getCostPricePay2() {
			return costPricePay2;
		}

		public int getCostPricePay3() {
			return costPricePay3;
		}

		public int getLotteryNumeber_1() {
			return lotteryNumber1;
		}

		public int getLotteryNumber_2() {
			return lotteryNumber2;
		}

		public int getLotteryNumber_3() {
			return lotteryNumber3;
		}

		public int getLotteryNumberDrawableId1() {
			return lotteryNumberDrawableId1;
		}

		public int getLotteryNumberDrawableId2() {
			return lotteryNumberDrawableId2;
		}

		public int getLotteryNumberDrawableId3() {
			return lotteryNumberDrawableId3;
		}
	}
}
