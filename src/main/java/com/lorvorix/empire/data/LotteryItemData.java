package com.lorvorix.empire.data;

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
     * One item per element, in order. A null array gives an empty list. Missing keys leave type 0,
     * count 0 and isV3 false.
     */
    public static List<LotteryItemData> setLotteryItemList(ISFSArray data) {
    	List<LotteryItemData> returnList = new ArrayList<LotteryItemData>();
    	LotteryItemData itemData;
    	SFSObject item;

    	if(data != null){
    		for(int i = 0 ; i < data.size() ; i++){
    			 // The cast needs every element to be an SFSObject; any other ISFSObject class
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

}
