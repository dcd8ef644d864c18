/*
 * Converts an array of generic maps into TroopsInfoData entries holding a data id, a troop type
 * and a troop count, and serves as the troop-detail parser for TroopsData.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TroopsInfoData implements Serializable{
	private static final long serialVersionUID = -4528770265470796515L;
	private int dataId;
	private int troopType;
	private int troopCount;
	
	public static List<TroopsInfoData> setTroopsList(Object[] datas){
		List<TroopsInfoData> list=new ArrayList<TroopsInfoData>();
		// Null or empty input returns a new empty list rather than null, so callers can iterate
		// the result without checks.
		if (datas == null || datas.length == 0)
			return list;
		for(int i=0;i<datas.length;i++){
			@SuppressWarnings("unchecked")
			Map<String,Object> heroMap=(Map<String, Object>) datas[i];
			TroopsInfoData hero=new TroopsInfoData();
			// The keys are lowercase trooptype, troopcount and dataid. Each value is converted
			// through toString, so 5 and "5" both give 5, while non-integer text throws
			// NumberFormatException.
			hero.setTroopType(Integer.valueOf(heroMap.get("trooptype").toString()));
			hero.setTroopCount(Integer.valueOf(heroMap.get("troopcount").toString()));
			hero.setDataId(Integer.valueOf(heroMap.get("dataid").toString()));

			list.add(hero);
		}
		return list;
	}

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public int getTroopType() {
		return troopType;
	}

	public void setTroopType(int troopType) {
		this.troopType = troopType;
	}

	public int getTroopCount() {
		return troopCount;
	}

	public void setTroopCount(int troopCount) {
		this.troopCount = troopCount;
	}
	
	
}
