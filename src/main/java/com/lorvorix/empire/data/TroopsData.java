/*
 * Converts an array of generic maps into TroopsData entries, each with a guid, a name, and a list
 * of troop details built by TroopsInfoData.setTroopsList.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TroopsData implements Serializable {


	private static final long serialVersionUID = -6592946849102863306L;
	private int guid;
	private String name;
	private List<TroopsInfoData> troops=new ArrayList<TroopsInfoData>();
	
	public static List<TroopsData> setTroopList(Object[] datas){
		List<TroopsData> list=new ArrayList<TroopsData>();
		if (datas == null || datas.length == 0)
			return list;
		for(int i=0;i<datas.length;i++){
			@SuppressWarnings("unchecked")
			Map<String,Object> heroMap=(Map<String, Object>) datas[i];
			TroopsData troop=new TroopsData();
			// Values go through toString, so guid may arrive as a number or as numeric text;
			// non-integer text makes Integer.valueOf throw NumberFormatException.
			troop.setGuid(Integer.valueOf(heroMap.get("guid").toString()));
			troop.setName(heroMap.get("name").toString());
			Object[] troops=(Object[])heroMap.get("troops");
			// A missing or empty troops array yields an empty list, because setTroopsList returns
			// one for null or zero-length input.
			troop.setTroops(TroopsInfoData.setTroopsList(troops));
			list.add(troop);
		}
		return list;
	}
	
	public int getGuid() {
		return guid;
	}
	public void setGuid(int guid) {
		this.guid = guid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<TroopsInfoData> getTroops() {
		return troops;
	}
	public void setTroops(List<TroopsInfoData> troops) {
		this.troops = troops;
	}
	
	
}
