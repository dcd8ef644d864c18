/*
 * Holds one snapshot of building output values and resource stock, parsed from a SmartFoxServer
 * object into string fields for display. setGrowup fills a new instance: it reads per-building
 * values from the top level of the object and stock and limits from its nested resource object,
 * turning every number into text. GrowupItemData.setGrowList then turns a snapshot into display
 * rows.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;

public class GrowupData implements Serializable{

	/**
	 * Fixed so that serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -8790517657609025292L;
	/**
	 * Fields ending in H come from the top level of the server object; all the other fields come
	 * from its nested resource object.
	 */
	private String ironMineH;               //铁矿加工
	private String moneyH;                  //金钱加工
	private String cropLandH;               //农田加工
	private String stoneMineH;              //石矿加工
	private String lumberMillH;             //伐木场加工
	private String populationH;             //人口加工
	private String crop;                //粮食
	private String  free;               //空闲人口
	private String  maxPopulation;       //最大人口上限
	private String coin;               //金币
	private String stone;               //石材
	private String id;                  //唯一标识符
	private String  maxStore;   //最大储备
	private String population;      //人口
	private String  wood;              //木材
	private String name;   		    	//名字
	private String iron;                //铁
	private String money;               //金钱
	private String worker;              //人力
	
	/**
	 * Builds a snapshot from obj; a null obj returns an instance whose fields are all null, not
	 * null itself. Each getter result is dereferenced directly, so every key read here must be
	 * present with the expected type, and the resource child must exist.
	 */
	public static GrowupData setGrowup(ISFSObject obj){
		GrowupData grow = new GrowupData();
		SFSObject res = null;
		if(obj != null){
			grow.setIronMineH(obj.getInt("iron_mine").toString());
			// The top-level money and population keys fill the H fields; the same key names inside
			// resource are read separately below into the stock fields.
			grow.setMoneyH(obj.getInt("money").toString());
			grow.setCropLandH(obj.getInt("crop_land").toString());
			grow.setStoneMineH(obj.getInt("stone_mine").toString());
			grow.setLumberMillH(obj.getInt("lumber_mill").toString());
			grow.setPopulationH(obj.getInt("population").toString());
			// getSFSObject is declared to return ISFSObject, so the result is cast to the concrete
			// SFSObject; any other implementation would throw ClassCastException.
			res = (SFSObject) obj.getSFSObject("resource");
			// Crop, stone, population, wood and iron arrive as doubles and intValue truncates them
			// toward zero, so 123.9 becomes "123"; the remaining numbers are read as ints.
			grow.setCrop(String.valueOf(res.getDouble("crop").intValue()));
			grow.setId(res.getInt("id").toString());
			grow.setFree(res.getInt("free").toString());
			grow.setMaxPopulation(res.getInt("max_population").toString());
			grow.setCoin(res.getInt("coin").toString());
			grow.setStone(String.valueOf(res.getDouble("stone").intValue()));
			grow.setMaxStore(res.getInt("max_store").toString());
			grow.setPopulation(String.valueOf(res.getDouble("population").intValue()));
			grow.setWood(String.valueOf(res.getDouble("wood").intValue()));
			// The name is the only value stored as read, with no number conversion.
			grow.setName(res.getUtfString("name"));
			grow.setIron(String.valueOf(res.getDouble("iron").intValue()));
			grow.setMoney(res.getInt("money").toString());
			grow.setWorker(res.getInt("worker").toString());
		}
		
		return grow;
	}

	public String getIronMineH() {
		return ironMineH;
	}

	public void setIronMineH(String ironMineH) {
		this.ironMineH = ironMineH;
	}

	public String getMoneyH() {
		return moneyH;
	}

	public void setMoneyH(String moneyH) {
		this.moneyH = moneyH;
	}

	public String getCropLandH() {
		return cropLandH;
	}

	public void setCropLandH(String cropLandH) {
		this.cropLandH = cropLandH;
	}

	public String getStoneMineH() {
		return stoneMineH;
	}

	public void setStoneMineH(String stoneMineH) {
		this.stoneMineH = stoneMineH;
	}

	public String getLumberMillH() {
		return lumberMillH;
	}

	public void setLumberMillH(String lumberMillH) {
		this.lumberMillH = lumberMillH;
	}

	public String getPopulationH() {
		return populationH;
	}

	public void setPopulationH(String populationH) {
		this.populationH = populationH;
	}

	public String getCrop() {
		return crop;
	}

	public void setCrop(String crop) {
		this.crop = crop;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getMaxPopulation() {
		return maxPopulation;
	}

	public void setMaxPopulation(String maxPopulation) {
		this.maxPopulation = maxPopulation;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getStone() {
		return stone;
	}

	public void setStone(String stone) {
		this.stone = stone;
	}

	public String getMaxStore() {
		return maxStore;
	}

	public void setMaxStore(String maxStore) {
		this.maxStore = maxStore;
	}

	public String getPopulation() {
		return population;
	}

	public void setPopulation(String population) {
		this.population = population;
	}

	public String getWood() {
		return wood;
	}

	public void setWood(String wood) {
		this.wood = wood;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIron() {
		return iron;
	}

	public void setIron(String iron) {
		this.iron = iron;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getWorker() {
		return worker;
	}

	public void setWorker(String worker) {
		this.worker = worker;
	}	
	
}
