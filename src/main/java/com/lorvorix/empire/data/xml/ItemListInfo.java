/*
 * Keeps lookup tables of game data in memory. There is one level-keyed map per building kind, a
 * soldier table, and two two-level tables for tech and troop cast-iron data, keyed first by type
 * string and then by level; it also holds a buff list, general upgrade materials, and oasis and
 * fort yields. Building setters merge into the existing maps. setTechCenters replaces the tech
 * list and rebuilds the tech table by skill. getItemDataMap picks the map for a type string. The
 * constructor and clearCache both call init, which seeds empty maps for four tech types and four
 * troop types.
 */
package com.lorvorix.empire.data.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建筑物列表
 * 
 *
 */
public class ItemListInfo{

	/**
	 * BUFF列表
	 */
	private List<BufferData> buffList;
	
	/**
	 * 将领升级需要的材料
	 */
	private List<Map<String,Integer>> generalUpgradeList;

	/**
	 * 绿洲中生产的资源值
	 */
	private List<Integer> oasesYieldList;

	/**
	 * 城寨中生产的资源值
	 */
	private List<Integer> fortYieldList;
	
	/**
	 * 仓库列表
	 */
	private Map<Integer, ItemData> warehouses = new HashMap<Integer, ItemData>();

	/**
	 * 主城部等级列表
	 */
	private Map<Integer, ItemData> cityhalls = new HashMap<Integer, ItemData>();

	/**
	 * 石矿等级列表
	 */
	private Map<Integer, ItemData> stonemines = new HashMap<Integer, ItemData>();

	/**
	 * 农田等级列表
	 */
	private Map<Integer, ItemData> croplands = new HashMap<Integer, ItemData>();

	/**
	 * 铁矿等级列表
	 */
	private Map<Integer, ItemData> ironmines = new HashMap<Integer, ItemData>();

	/**
	 * 伐木场等级列表
	 */
	private Map<Integer, ItemData> lumbermills = new HashMap<Integer, ItemData>();

	/**
	 * 校场等级列表
	 */
	private Map<Integer, ItemData> barracks = new HashMap<Integer, ItemData>();

	/**
	 * 城墙等级列表
	 */
	private Map<Integer, ItemData> citywalls = new HashMap<Integer, ItemData>();

	/**
	 * 士兵数据表
	 */
	private Map<Integer, ItemData> soldiers = new HashMap<Integer, ItemData>();
	
	/**
	 * 科技等级列表
	 */
	private List<ItemData> techCenters = new ArrayList<ItemData>();
	
	/**
	 * 技能cache,以类型分
	 */
	private Map<String,Map<Integer, ItemData>> techCenterMap = new HashMap<String, Map<Integer,ItemData>>();
	
	/**
	 * Troop cast-iron data keyed by troop type name and then by level; init seeds four type keys
	 * and addTroopCastironItemData can add more.
	 */
	private Map<String,Map<Integer, ItemData>> troopsCastIronCenterMap = new HashMap<String, Map<Integer,ItemData>>();
	
	/**
	 * init runs here so that the seeded type maps exist before any lookup or add.
	 */
	public ItemListInfo(){
		init();
		
	}
	
	
	/**
	 * Only the level maps, the tech list and the two type tables are emptied; buffList,
	 * generalUpgradeList, oasesYieldList and fortYieldList keep their values. init then reseeds
	 * the eight empty type maps.
	 */
	public void clearCache(){
		warehouses.clear();
		cityhalls.clear();
		stonemines.clear();
		croplands.clear();
		ironmines.clear();
		lumbermills.clear();
		barracks.clear();
		citywalls.clear();
		soldiers.clear();
		techCenters.clear();
		techCenterMap.clear();
		troopsCastIronCenterMap.clear();
		
		init();
	}
	
	/**
	 * After this, getItemDataMap returns an empty map, not null, for each of these eight type
	 * strings.
	 */
	private void init(){
		techCenterMap.put("wood_cutting", new HashMap<Integer,ItemData>());
		techCenterMap.put("smelting",     new HashMap<Integer,ItemData>());
		techCenterMap.put("digging",      new HashMap<Integer,ItemData>());
		techCenterMap.put("planting",     new HashMap<Integer,ItemData>());
		
		troopsCastIronCenterMap.put("ci_infantry", new HashMap<Integer,ItemData>());
		troopsCastIronCenterMap.put("ci_cavalry",  new HashMap<Integer,ItemData>());
		troopsCastIronCenterMap.put("ci_archer",   new HashMap<Integer,ItemData>());
		troopsCastIronCenterMap.put("ci_catapult", new HashMap<Integer,ItemData>());
	}

	/**
	 * BUFF列表
	 * 
	 * @return
	 */
	public List<BufferData> getBuffList() {
		return buffList;
	}

	/**
	 * BUFF列表
	 * 
	 * @param buffList
	 */
	public void setBuffList(List<BufferData> buffList) {
		this.buffList = buffList;
	}

	/**
	 * 通过BUFF类型获得BUFF数据
	 * 
	 * @param type
	 * @return
	 */
	public BufferData getBufferData(int type){
		// Returns the first buff in list order whose type matches. It returns null when the list
		// is null or empty, or when no entry matches.
		if(buffList != null && !buffList.isEmpty()){
			BufferData bufferData = null;
			for(BufferData data : buffList){
				if(data.getType() == type){
					bufferData = data;
					break;
				}
			}
			
			return bufferData;
		}else{
			return null;
		}
	}

	/**
	 * 将领升级需要的材料列表
	 * 
	 * @return
	 */
	public List<Map<String, Integer>> getGeneralUpgradeList() {
		return generalUpgradeList;
	}

	/**
	 * 将领升级需要的材料列表
	 * 
	 * @param generalUpgradeList
	 * 
	 */
	public void setGeneralUpgradeList(
			List<Map<String, Integer>> generalUpgradeList) {
		// The entries are copied into a list this object owns, so later edits to the caller's list
		// do not show here. The argument must not be null because addAll is called on it.
		if (this.generalUpgradeList == null) {
			this.generalUpgradeList = new ArrayList<Map<String, Integer>>();
		}
		this.generalUpgradeList.clear();
		this.generalUpgradeList.addAll(generalUpgradeList);
	}
	
	/**
	 * 获得绿洲中生产的资源值
	 * 
	 * @return
	 */
	public List<Integer> getOases() {
		return oasesYieldList;
	}

	/**
	 * 绿洲中生产的资源值
	 * @param oases
	 */
	public void setOases(List<Integer> oases) {
		// Stores the caller's list itself, not a copy, so later edits to it show through getOases.
		oasesYieldList = oases;
	}

	/**
	 * 获得城寨中生产的资源值
	 * 
	 * @return
	 */
	public List<Integer> getFort() {
		return fortYieldList;
	}

	/**
	 * 城寨中生产的资源值
	 * @param fortYieldList
	 */
	public void setFort(List<Integer> fortYieldList) {
		this.fortYieldList = fortYieldList;
	}

	/**
	 * 仓库列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getWarehouses() {
		// Returns the live map, so changes a caller makes to it change this table.
		return warehouses;
	}

	/**
	 * 仓库列表
	 * 
	 * @param warehouses
	 */
	public void setWarehouses(Map<Integer, ItemData> warehouses) {
		// Merges rather than replaces, and every building and soldier setter below does the same.
		// Levels missing from the argument stay, and matching levels are overwritten. For example,
		// holding levels 1–3 and setting {3, 4} leaves levels 1–4, with level 3 replaced.
		this.warehouses.putAll(warehouses);
	}

	/**
	 * 主城部等级列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getCityhalls() {
		return cityhalls;
	}

	/**
	 * 主城部等级列表
	 * 
	 * @param cityhalls
	 */
	public void setCityhalls(Map<Integer, ItemData> cityhalls) {
		this.cityhalls.putAll(cityhalls);
	}

	/**
	 * 石矿等级列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getStonemines() {
		return stonemines;
	}

	/**
	 * 石矿等级列表
	 * 
	 * @param stonemines
	 */
	public void setStonemines(Map<Integer, ItemData> stonemines) {
		this.stonemines.putAll(stonemines);
	}

	/**
	 * 农田等级列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getCroplands() {
		return croplands;
	}

	/**
	 * 农田等级列表
	 * 
	 * @param croplands
	 */
	public void setCroplands(Map<Integer, ItemData> croplands) {
		this.croplands.putAll(croplands);
	}

	/**
	 * 铁矿等级列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getIronmines() {
		return ironmines;
	}

	/**
	 * 铁矿等级列表
	 * 
	 * @param ironmines
	 */
	public void setIronmines(Map<Integer, ItemData> ironmines) {
		this.ironmines.putAll(ironmines);
	}

	/**
	 * 伐木场等级列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getLumbermills() {
		return lumbermills;
	}

	/**
	 * 伐木场等级列表
	 * 
	 * @param lumbermills
	 */
	public void setLumbermills(Map<Integer, ItemData> lumbermills) {
		this.lumbermills.putAll(lumbermills);
	}

	/**
	 * 校场等级列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getBarracks() {
		return barracks;
	}

	/**
	 * 校场等级列表
	 * 
	 * @param barracks
	 */
	public void setBarracks(Map<Integer, ItemData> barracks) {
		this.barracks.putAll(barracks);
	}

	/**
	 * 城墙等级列表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getCitywalls() {
		return citywalls;
	}

	/**
	 * 城墙等级列表
	 * 
	 * @param citywalls
	 */
	public void setCitywalls(Map<Integer, ItemData> citywalls) {
		this.citywalls.putAll(citywalls);
	}

	/**
	 * 士兵数据表
	 * 
	 * @return
	 */
	public Map<Integer, ItemData> getSoldiers() {
		return soldiers;
	}

	/**
	 * 士兵数据表
	 * 
	 * @param soldiers
	 */
	public void setSoldiers(Map<Integer, ItemData> soldiers) {
		this.soldiers.putAll(soldiers);
	}


	/**
	 * 获得科技等级列表
	 * @return
	 */
	public List<ItemData> getTechCenters() {
		return techCenters;
	}


	/**
	 * 科技等级列表
	 * @param techCenters
	 */
	public void setTechCenters(List<ItemData> techCenters) {
		// Clears the list and then copies the argument in, so the list is replaced rather than
		// merged.
		this.techCenters.clear();
		this.techCenters.addAll(techCenters);
		// The four skill maps are replaced wholesale, so entries added earlier for those skills
		// through addTechItemData are dropped. Maps for any other skill keys stay.
		dispatchTechData(techCenters);
	}

	/**
	 * 获得科技等级列表(按类型分)
	 */
	public Map<String, Map<Integer, ItemData>> getTechCenterMap() {
		return techCenterMap;
	}
	
	/**
	 * Creates a map the first time a skill is seen; an item with a level already present replaces
	 * the older one.
	 */
	public void addTechItemData(ItemData itemData){
		if(!techCenterMap.containsKey(itemData.getSkill())){
			techCenterMap.put(itemData.getSkill(), new HashMap<Integer, ItemData>());
		}
		
		Map<Integer, ItemData> techSkillMap = techCenterMap.get(itemData.getSkill());
		techSkillMap.put(itemData.getLevel(), itemData);
	}
	
	/**
	 * 科技等级列表(将list里面的按类型来分,分别放入各自的map中)
	 * @param techCenters
	 */
	public void dispatchTechData(List<ItemData> techCenters){
		// Only these four skill strings are sorted; items with any other skill are skipped here.
		String wood_cutting = "wood_cutting";
		String digging      = "digging";
		String smelting      = "smelting";
		String planting     = "planting";
		
		HashMap<Integer, ItemData> woodCuts = new HashMap<Integer, ItemData>();
		HashMap<Integer, ItemData> digings  = new HashMap<Integer, ItemData>();
		HashMap<Integer, ItemData> smeltings = new HashMap<Integer, ItemData>();
		HashMap<Integer, ItemData> plantings  = new HashMap<Integer, ItemData>();
		
		// A null or empty list still installs four empty maps, clearing those tech skills.
		if(techCenters != null && techCenters.size() > 0){
			for(ItemData item : techCenters){
	
				if(wood_cutting.equals(item.getSkill())){
					woodCuts.put(item.getLevel(), item);
				}else if(digging.equals(item.getSkill())){
					digings.put(item.getLevel(), item);
				}else if(smelting.equals(item.getSkill())){
					smeltings.put(item.getLevel(), item);
				}else if(planting.equals(item.getSkill())){
					plantings.put(item.getLevel(), item);
				}
			}
		}
		
		techCenterMap.put(wood_cutting, woodCuts);
		techCenterMap.put(digging,      digings);
		techCenterMap.put(smelting,      smeltings);
		techCenterMap.put(planting,     plantings);
	}

	/**
	 * Maps a type string to its table. For example, "crop_land" gives croplands, "main_building"
	 * gives cityhalls, "smelting" gives the smelting tech map and "ci_archer" gives the archer
	 * cast-iron map. Tech and troop types are looked up under fixed keys, so other type names
	 * added through the add methods cannot be reached here.
	 */
	public Map<Integer, ItemData> getItemDataMap(String type){
		Map<Integer, ItemData> map = null;

		if("crop_land".equals(type)){
			map = croplands;
		}else if("lumber_mill".equals(type)){
			map = lumbermills;
		}else if("iron_mine".equals(type)){
			map = ironmines;
		}else if("stone_mine".equals(type)){
			map = stonemines;
		}else if("warehouse".equals(type)){
			map = warehouses;
		}else if("barracks".equals(type)){
			map = barracks;
		}else if("main_building".equals(type)){
			map = cityhalls;
		}else if("citywall".equals(type)){
			map = citywalls;
		}else if("wood_cutting".equals(type)){
			map = techCenterMap.get("wood_cutting");
		}else if("smelting".equals(type)){
			map = techCenterMap.get("smelting");
		}else if("digging".equals(type)){
			map = techCenterMap.get("digging");
		}else if("planting".equals(type)){
			map = techCenterMap.get("planting");
		}else if("ci_infantry".equals(type)){
			map = troopsCastIronCenterMap.get("ci_infantry");
		}else if("ci_cavalry".equals(type)){
			map = troopsCastIronCenterMap.get("ci_cavalry");
		}else if("ci_archer".equals(type)){
			map = troopsCastIronCenterMap.get("ci_archer");
		}else if("ci_catapult".equals(type)){
			map = troopsCastIronCenterMap.get("ci_catapult");
		}else{
			// An unknown type gets a fresh empty map that is not stored, so anything put into it
			// is lost.
			map = new HashMap<Integer, ItemData>();
		}
		
		return map;
	}

	/**
	 * 获得兵种打造数据表
	 * @return
	 */
	public Map<String, Map<Integer,ItemData>> getTroopsCastIronCenterMap() {
		// Returns the live table, so changes a caller makes to it change this object.
		return troopsCastIronCenterMap;
	}

	/**
	 * 添加兵种打造数据项
	 * @param itemData
	 */
	public void addTroopCastironItemData(ItemData itemData){
		// Works the same way as addTechItemData but is keyed by troop type name: it creates a map
		// for a new type, and a repeated level replaces the older entry.
		if(!troopsCastIronCenterMap.containsKey(itemData.getToopsTypeName())){
			troopsCastIronCenterMap.put(itemData.getToopsTypeName(), new HashMap<Integer, ItemData>());
		}
		
		Map<Integer, ItemData> castIronMap = troopsCastIronCenterMap.get(itemData.getToopsTypeName());
		castIronMap.put(itemData.getLevel(), itemData);
	}
}
