/*
 * Converts configuration arrays received over a SmartFoxServer connection into ItemData records
 * and hands them to the shared ItemList held by AppData. Each read*Config method walks an SFSArray
 * and passes every element to a matching get*Item builder, which copies named int or UTF string
 * fields. The results go into a map keyed by level (troop type for troops) or into an ordered
 * list, and one setter call then replaces the stored collection. readResConfig and
 * getTroopCastIronItem return their result to the caller instead of storing it. The CL_* constants
 * are the field keys every builder reads.
 */
package com.lorvorix.empire.common.util;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取服务器下发的配置数据
 *
 */
public class ReadConfigData {
	//基本配置
	public static final String CL_ID = "id";
	/**
	 * Most readers below key their maps by the value under this key, so two elements with the same
	 * level collide and only the later one is kept.
	 */
	public static final String CL_LEVEL = "level";
	public static final String CL_CROP = "crop";			//谷物消耗	
	public static final String CL_WOOD = "wood";       		//木材消耗	
	public static final String CL_IRON = "iron";			//铁消耗	
	public static final String CL_STONE = "stone";			//石材消耗	
	public static final String CL_TIME = "time";			//建设时间	
	public static final String CL_PERSON = "person"; 		//人口
	public static final String CL_INCREASE = "increase";
	public static final String CL_MONEY = "money";
	public static final String CL_CROP_CST = "crop_consumption";	//每小时谷物消耗
	public static final String CL_DISCOUNT = "discount";		//折扣
	public static final String CL_RATE = "rate";			//资源产出率                                
	public static final String CL_PRESTIGE = "prestige";  	//声望
	public static final String CL_HEALTH = "health"; //血量
	public static final String CL_ATTACK = "attack"; //攻击力
	public static final String CL_DEFENCE = "defence"; //防御力
	public static final String CL_CAPACITY = "capacity"; //仓库容量
	public static final String CL_OASIS = "oasis"; //绿洲
	public static final String CL_FORT = "fort"; //堡垒
	public static final String CL_FACILITY_CAP = "facility"; //城墙耐久
	public static final String CL_HEAL = "heal"; //城墙每小时恢复值
	public static final String CL_SKILL = "skill"; //升级科技
	public static final String CL_GOLD = "gold"; //升级金币
	public static final String CL_SPEED = "speed"; 
	
	//暴击配置
	public static final String CL_CRIT_HIT_MONEY_COST = "crit_money"; 
	/**
	 * These crit keys, together with CL_CRIT_HIT_MONEY_COST above, are read only by
	 * getTroopCastIronItem.
	 */
	public static final String CL_CRIT_HIT_RATE = "crit_prob"; 
	public static final String CL_CRIT_HIT_TIME = "crit_time"; 
	public static final String CL_CRIT_HIT_VALUE = "crit_multi"; 
	public static final String CL_CRIT_HIT_IRON_COST = "crit_castiron"; 
	
	/**
	 * 读仓库升级信息
	 */
	public static void readWarehouseConfig(SFSArray levs) {
		// An empty array still reaches the setter below with an empty map, which replaces any
		// warehouse data stored earlier.
		Map<Integer, ItemData> m = new HashMap<Integer, ItemData>();
		for(int i=0; i<levs.size(); i++) {
			// getSFSObject is declared to return the ISFSObject interface, so this cast throws
			// ClassCastException if an element is another implementation.
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			ItemData item = getWareHouseItem(obj);
			m.put(item.getLevel(), item);
		}
		// The map is handed over only after every element has been read, so an exception inside
		// the loop leaves the previously stored map in place.
		AppData.getInstance().getItemList().setWarehouses(m);
	}
	
	/**
	 * 读仓库升级信息 单个的
	 */
	public static ItemData getWareHouseItem(SFSObject obj){
		// The constructor argument is a fixed type code for this builder; each building builder
		// passes its own constant.
		ItemData item = new ItemData(4);
		item.setId(obj.getInt(CL_ID));
		item.setCrop(obj.getInt(CL_CROP));
		item.setStone(obj.getInt(CL_STONE));
		item.setLevel(obj.getInt(CL_LEVEL));
		item.setTime(obj.getInt(CL_TIME));
		item.setWood(obj.getInt(CL_WOOD));
		item.setPrestige(obj.getInt(CL_PRESTIGE));
		item.setCapacity(obj.getInt(CL_CAPACITY));
		item.setPerson(obj.getInt(CL_PERSON));
		item.setIntiron(obj.getInt(CL_IRON));
		return item;
	}
	
	/**
	 * 读城镇中心升级信息
	 */
	public static void readCityHallConfig(SFSArray levs) {	
		// Works like readWarehouseConfig, but each element is built by getCityHallItem and the map
		// goes to the city hall setter.
		Map<Integer, ItemData> m = new HashMap<Integer, ItemData>();
		for(int i=0; i<levs.size(); i++) {
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			ItemData item = getCityHallItem(obj);
			m.put(item.getLevel(), item);
		}
		AppData.getInstance().getItemList().setCityhalls(m);
	}
	
	/**
	 * 读城镇中心升级信息 单个的
	 */
	public static ItemData getCityHallItem(SFSObject obj){
		// Unlike the warehouse builder this one reads rate instead of prestige; capacity and the
		// cost fields are read the same way.
		ItemData item = new ItemData(7);
		item.setId(obj.getInt(CL_ID));
		item.setCrop(obj.getInt(CL_CROP));
		item.setStone(obj.getInt(CL_STONE));
		item.setLevel(obj.getInt(CL_LEVEL));
		item.setTime(obj.getInt(CL_TIME));
		item.setWood(obj.getInt(CL_WOOD));
		item.setRate(obj.getInt(CL_RATE));
		item.setCapacity(obj.getInt(CL_CAPACITY));
		item.setPerson(obj.getInt(CL_PERSON));
		item.setIntiron(obj.getInt(CL_IRON));
		return item;
	}
	
	/**
	 * 读资源地升级信息
	 */
	public static Map<Integer, ItemData> readResConfig(SFSArray levs, int itemType) {	
		// Returns the map instead of storing it, so the caller chooses which resource collection
		// receives it; itemType is passed unchanged to every item.
		Map<Integer, ItemData> m = new HashMap<Integer, ItemData>();
		for(int i=0; i<levs.size(); i++) {
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
            ItemData item = getResItem(itemType, obj);
			m.put(item.getLevel(), item);
		}
		return m;
	}
	
	/**
	 * 读资源地升级信息 单个的
	 */
	public static ItemData getResItem(int itemType, SFSObject obj){
		ItemData item = new ItemData(itemType);
        item.setId(obj.getInt(CL_ID));
        item.setCrop(obj.getInt(CL_CROP));
        item.setStone(obj.getInt(CL_STONE));
        item.setLevel(obj.getInt(CL_LEVEL));
        item.setTime(obj.getInt(CL_TIME));
        item.setWood(obj.getInt(CL_WOOD));
        item.setPerson(obj.getInt(CL_PERSON));
        item.setIntiron(obj.getInt(CL_IRON));
        item.setRate(obj.getInt(CL_RATE));
        return item;
	}
	
	/**
	 * 读取兵种升级信息
	 */	
	public static void readTROOPSConfig(SFSArray levs) {
		// No level is read for troops, so the map is keyed by item type; elements with the same
		// type leave only the last one.
		Map<Integer, ItemData> m = new HashMap<Integer, ItemData>();
		for(int i=0; i<levs.size(); i++) {
			ItemData item = new ItemData(9);
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			item.setId(obj.getInt(CL_ID));
			item.setCrop(obj.getInt(CL_CROP));
			item.setStone(obj.getInt(CL_STONE));
			item.setTime(obj.getInt(CL_TIME));
			item.setWood(obj.getInt(CL_WOOD));
			item.setCropCst(obj.getInt(CL_CROP_CST));
			item.setPerson(obj.getInt(CL_PERSON));
			item.setIntiron(obj.getInt(CL_IRON));
			item.setHealth(obj.getInt(CL_HEALTH));
			item.setDefense(obj.getInt(CL_DEFENCE));
			item.setAttack(obj.getInt(CL_ATTACK));
			
			// 服务器兵种类型从1开始
			item.setItemType(obj.getInt("type") - 1);
            // Replaces the id just read from CL_ID, so each troop's id always equals its
            // zero-based item type.
            item.setId(item.getItemType());

            // The march and offset fields are looked up by literal keys that have no CL_ constant.
            item.setMarchCrop(obj.getInt("march_crop"));
            item.setMarchLoad(obj.getInt("march_load"));
            item.setMarchUnitTime(obj.getInt("unit_time"));
            item.setMarchSpeed(obj.getInt("march_speed"));
            item.setOffsetArms(obj.getInt("offset_arms"));
            item.setOffsetNums(obj.getInt("offset_nums"));
            // Shifted down by one like type: an advantage of 1 from the server is stored as 0.
            item.setAdvantage(obj.getInt("advantage") - 1);
            // Read as a UTF string and stored as is, without parsing.
            item.setExpand(obj.getUtfString("expand_data"));
			m.put(item.getItemType(), item);
		}
		AppData.getInstance().getItemList().setSoldiers(m);
	}
	
	/**
	 * 读兵营升级信息
	 */
	public static void readBarracksConfig(SFSArray levs) {
		Map<Integer, ItemData> m = new HashMap<Integer, ItemData>();
		for(int i=0; i<levs.size(); i++) {
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			// Each element is built by getBarrackItem, and entries are keyed by level as in the
			// warehouse reader.
			ItemData item = getBarrackItem(obj);
			m.put(item.getLevel(), item);
		}
		AppData.getInstance().getItemList().setBarracks(m);
	}
	
	/**
	 * 读兵营升级信息 单个的
	 */
	public static ItemData getBarrackItem(SFSObject obj){
		ItemData item = new ItemData(5);
		item.setId(obj.getInt(CL_ID));
		item.setCrop(obj.getInt(CL_CROP));
		item.setStone(obj.getInt(CL_STONE));
		item.setLevel(obj.getInt(CL_LEVEL));
		item.setTime(obj.getInt(CL_TIME));
		item.setWood(obj.getInt(CL_WOOD));
		item.setPrestige(obj.getInt(CL_PRESTIGE));
		item.setPerson(obj.getInt(CL_PERSON));
		item.setIntiron(obj.getInt(CL_IRON));
		
		// Discount is optional here; when the key is absent the setter is not called and the item
		// keeps the discount ItemData starts with.
		if (obj.containsKey(CL_DISCOUNT)) {
			item.setDiscount(obj.getInt(CL_DISCOUNT));
		}
		
		item.setCapacity(obj.getInt(CL_CAPACITY));
		return item;
	}
	
	/**
	 * 读科技中心升级信息
	 */
	public static void readTechConfig(SFSArray levs) {	
		// A list in array order rather than a level-keyed map, so duplicate levels are all kept
		// and callers see the server's ordering.
		List<ItemData> list = new ArrayList<ItemData>();
		for(int i=0; i<levs.size(); i++) {
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			ItemData item = getTechItem(obj);
			list.add(item);
		}
		AppData.getInstance().getItemList().setTechCenters(list);
	}
	
	/**
	 * 读科技中心升级信息 单个的
	 */
	public static ItemData getTechItem(SFSObject obj){
		ItemData item = new ItemData(6);
		item.setId(obj.getInt(CL_ID));
		item.setLevel(obj.getInt(CL_LEVEL));
		item.setTime(obj.getInt(CL_TIME));
		item.setMoney(obj.getInt(CL_MONEY));
		// Skill is the only field this builder reads as a UTF string; every other field is an int.
		item.setSkill(obj.getUtfString(CL_SKILL));
		item.setIncrease(obj.getInt(CL_INCREASE));
		item.setPrestige(obj.getInt(CL_PRESTIGE));
		item.setGoldCost(obj.getInt(CL_GOLD));
		return item;
	}
	
	public static ItemData getTroopCastIronItem(SFSObject obj){
		// Builds one troop cast-iron entry with combat stats and crit fields; this method does not
		// store the item, so the caller decides where it goes.
		ItemData item = new ItemData(65);
		item.setId(obj.getInt(CL_ID));
		item.setLevel(obj.getInt(CL_LEVEL));
		item.setTime(obj.getInt(CL_TIME));
		item.setMoney(obj.getInt(CL_MONEY));
		// 兵种属性
		item.setHealth(obj.getInt(CL_HEALTH));
		item.setDefense(obj.getInt(CL_DEFENCE));
		item.setAttack(obj.getInt(CL_ATTACK));
		
		// 暴击属性
		item.setCritHitRate(obj.getInt(CL_CRIT_HIT_RATE));
		item.setCritHitValue(obj.getInt(CL_CRIT_HIT_VALUE));
		item.setCritHitMoneyCost(obj.getInt(CL_CRIT_HIT_MONEY_COST));
		item.setCritHitTime(obj.getInt(CL_CRIT_HIT_TIME));
		item.setCritHitIronCost(obj.getInt(CL_CRIT_HIT_IRON_COST));
		
		// troops_type is stored as received, without the minus-one shift that readTROOPSConfig
		// applies to type.
		item.setTroopsCastIronType(obj.getInt("troops_type"));
		item.setCostCastIronNum(obj.getInt("consume_castiron"));
		
		// Debug trace under the dev-test tag, printing the id, level, attack and crit multiplier
		// of each item built.
		Log.d("dev-test", "getTroopCastIronItem id="+ item.getId() + ",level="
				+ item.getLevel() + ", attack=" + item.getAttack() + ", crit_value="
				+ item.getCritHitValue());
		return item;
	}
	
	/**
	 * 读城墙升级信息
	 */
	public static void readCtiyWallConfig(SFSArray levs) {	
		Map<Integer, ItemData> m = new HashMap<Integer, ItemData>();
		for(int i=0; i<levs.size(); i++) {
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			// Each element is built by getCityWallItem and entries are keyed by level like the
			// other building maps.
			ItemData item = getCityWallItem(obj);
			m.put(item.getLevel(), item);
		}
		AppData.getInstance().getItemList().setCitywalls(m);
	}
	
	/**
	 * 读城墙升级信息 单个的
	 */
	public static ItemData getCityWallItem(SFSObject obj){
		ItemData item = new ItemData(8);
		item.setId(obj.getInt(CL_ID));
		item.setCrop(obj.getInt(CL_CROP));
		item.setStone(obj.getInt(CL_STONE));
		item.setLevel(obj.getInt(CL_LEVEL));
		item.setTime(obj.getInt(CL_TIME));
		item.setWood(obj.getInt(CL_WOOD));
		item.setPerson(obj.getInt(CL_PERSON));
		item.setIntiron(obj.getInt(CL_IRON));
		item.setHeal(obj.getInt(CL_HEAL));
		item.setDefense(obj.getInt(CL_DEFENCE));
		// Wall durability comes from the facility key but goes into the same capacity field that
		// warehouses and barracks use.
		item.setCapacity(obj.getInt(CL_FACILITY_CAP));
		return item;
	}
	
	/**
	 * 读绿洲配置信息
	 */
	public static void readOasesConfig(SFSArray levs) {
		// Only each element's rate is kept, and its position in the list is its position in the
		// array.
		List<Integer> list = new ArrayList<Integer>();
		int size = levs.size();
		for(int i=0; i<size; i++) {
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			int rate = obj.getInt(CL_RATE);
			list.add(rate);
		}
		AppData.getInstance().getItemList().setOases(list);
	}
	
	/**
	 * 读堡垒配置信息
	 */
	public static void readFortConfig(SFSArray levs) {
		// Same loop as readOasesConfig, reading the rate key, but the list goes to the fort
		// setter.
		List<Integer> list = new ArrayList<Integer>();
		int size = levs.size();
		for(int i=0; i<size; i++) {
			SFSObject obj = (SFSObject)levs.getSFSObject(i);
			int rate = obj.getInt(CL_RATE);
			list.add(rate);
		}
		AppData.getInstance().getItemList().setFort(list);
	}
	
	/**
	 * 读取将领等级提升配置
	 */
	public static void readGeneralUpgradeConfig(SFSArray levs) {
		// Each element becomes a two-entry map under the keys oasis and fort, so readers look the
		// values up by the CL_OASIS and CL_FORT names.
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		Map<String, Integer> o ;
		int size = levs.size();
		for(int i=0; i<size; i++) {
			// Unlike the other loops there is no cast here; the ISFSObject interface is used
			// directly.
			ISFSObject obj = levs.getSFSObject(i);
			o = new HashMap<String, Integer>();
			o.put(CL_OASIS, obj.getInt(CL_OASIS));
			o.put(CL_FORT, obj.getInt(CL_FORT));
			list.add(o);
		}
		AppData.getInstance().getItemList().setGeneralUpgradeList(list);
	}
}
