/*
 * Holds one explore entry's id, the money it costs and the money it returns. fromSFSArray turns a
 * SmartFoxServer array of objects into a list of these, one per element, in array order.
 */
package com.lorvorix.empire.data.xml;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GemExploreDesignData implements Serializable{

	private static final long serialVersionUID = 6274294288533622925L;
	
	//id 数字形式
	private int id;
	//消耗金币
	private int moneyCost;
	//返回金币
	private int moneyReturn;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMoneyCost() {
		return moneyCost;
	}
	public void setMoneyCost(int moneyCost) {
		this.moneyCost = moneyCost;
	}
	public int getMoneyReturn() {
		return moneyReturn;
	}
	public void setMoneyReturn(int moneyReturn) {
		this.moneyReturn = moneyReturn;
	}
	
	/**
	 * A null array yields null rather than an empty list, so callers must check for null; an empty
	 * array yields an empty list.
	 */
	public static List<GemExploreDesignData> fromSFSArray(ISFSArray sfsArray){
		if(sfsArray == null)
			return null;
		
		List<GemExploreDesignData> result = new ArrayList<GemExploreDesignData>();
		int count = sfsArray.size();
		for(int i=0;i<count;i++){
			ISFSObject sfsObject = sfsArray.getSFSObject(i);
			GemExploreDesignData gemExploreDesignData = new GemExploreDesignData();
			gemExploreDesignData.setId(sfsObject.getInt("id"));
			// The incoming keys are "cost" and "return", not the field names, so a rename on
			// either side must keep this mapping.
			gemExploreDesignData.setMoneyCost(sfsObject.getInt("cost"));
			gemExploreDesignData.setMoneyReturn(sfsObject.getInt("return"));
			// Entries are appended in array order and repeated ids are all kept, since nothing
			// here checks for duplicates.
			result.add(gemExploreDesignData);
		}
		
		return result;
	}
	

}
