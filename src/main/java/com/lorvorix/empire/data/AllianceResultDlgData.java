/*
 * Wraps the outcome of an alliance request in one of three shapes: a result code with an alliance
 * id, a result with an alliance id and map coordinates, or a page of list items with a last-page
 * flag. Each static factory fills only its own subset of fields, and the rest keep their defaults.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AllianceResultDlgData implements Serializable{
	private static final long serialVersionUID = -7350850411432889793L;
	private int allianceId;
	private int result;
	private int x;
	private int y;
	/**
	 * Raw List with no fixed element type; it holds whatever the caller passes to
	 * setResultListData.
	 */
	private List list;
	private Boolean isLastPage;
	/**
	 * When result is -1, alliance_id is not read, so the map may omit it and allianceId stays 0.
	 * Any other result requires the key.
	 */
	public static AllianceResultDlgData setResultData(Map<String, Object> map){
		AllianceResultDlgData item=new AllianceResultDlgData();
		int result=Integer.valueOf(map.get("result").toString());
		item.setResult(result);
		if(result!=-1){
			item.setAllianceId(Integer.valueOf(map.get("alliance_id").toString()));
		}
		return item;
	}
	/**
	 * Reads all four keys unconditionally, so a missing key throws NullPointerException at
	 * toString.
	 */
	public static AllianceResultDlgData setResultDug(Map<String, Object> map){
		AllianceResultDlgData item=new AllianceResultDlgData();
		item.setResult(Integer.valueOf(map.get("result").toString()));
		item.setAllianceId(Integer.valueOf(map.get("alliance_id").toString()));
		item.setX(Integer.valueOf(map.get("x").toString()));
		item.setY(Integer.valueOf(map.get("y").toString()));
		return item;
	}
	public static AllianceResultDlgData setResultListData(Boolean isLastPage,List list){
		AllianceResultDlgData item=new AllianceResultDlgData();
		item.setIsLastPage(isLastPage);
		item.setList(list);
		return item;
	}
	

	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public Boolean getIsLastPage() {
		return isLastPage;
	}
	public void setIsLastPage(Boolean isLastPage) {
		this.isLastPage = isLastPage;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getAllianceId() {
		return allianceId;
	}
	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}
	public List getList() {
		return list;
	}
	public void setList(List list) {
		this.list = list;
	}
	
	

}
