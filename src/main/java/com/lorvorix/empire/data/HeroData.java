/*
 * Holds one hero's stats, troop bonuses, strengthening state and socketed gems, and turns
 * SmartFoxServer objects into heroes. The static parsers setHeroList and fromSFSArray build fresh
 * heroes that are not attached to anything. refreshHeroList and updateFightHero change the shared
 * hero list held by AppData in place, and getHeroDataById searches that same list. Every parser
 * goes through praseToHeroData, which writes most fields only when their key is present, so a
 * partial server object leaves the rest of an existing hero unchanged. The attack, defense and
 * leadership getters add gem bonuses on top of the stored base values, and the march-time helpers
 * read soldier data from AppData's item list.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.xml.ItemData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 英雄数据结构类
 * 
 * HeroData includes all the information of a hero
 * 
 */
public class HeroData implements Serializable {

	private static final long serialVersionUID = -2597608241862687185L;
	
	/**
	 * Server id from the "id" key; getHeroDataById and refreshHeroList match heroes on it.
	 */
	private int heroId;

	private String name;

	/**
	 * Filled from the server's "type" key; isHuoJi_Hero compares this value with 107.
	 */
	private int headImgId;

	private int atkGrowth;
	
	private int defenseGrowth;

	private int star;

	private int addCav;
	
	/**
	 * Display text made by FormulaUtil.addVlue from addCav and written only together with it, so
	 * it stays null until an "add_cav" key arrives; the other three Value fields follow the same
	 * pairing.
	 */
	private String addCavValue;

	private int addInf;
	
	private String addInfValue;

	/**
	 * Read from "experience" as an int, then overwritten by "experience_long" when both keys
	 * arrive.
	 */
	private long exp;

	// 英雄的兵种类型
	private int trooptype;

	private int addArc;
	
	private String addArcValue;

	// 等级
	private int level;

	private String quality;

	/**
	 * 0 makes isIdle true, 0 or 1 makes isTroopsAssignable true, and each of 1 to 4 picks an icon
	 * in getStatusImageId.
	 */
	private int status;

	private int time;

	private int troopcount;

	/**
	 * Base value without gems; getAttack adds the type-101 gem sum, and setAttack stores only the
	 * base. defense and leadership are kept the same way.
	 */
	private int attack;

	private int defense;

	private int leadership;

	private int attackStrength;

	private int defenseStrength;
	
	/**
	 * When this and defenceStrengthCache are both 0 after parsing, the hero is marked as
	 * strengthen-saved; any non-zero cache marks it unsaved.
	 */
	private int attackStrengthCache;
	
	private int defenceStrengthCache;

	private int addCat;
	
	private String addCatValue;

	/**
	 *  for tag the last hero strengthen type
	 */
	private int lastStrengthenType;
	
	/**
	 * to indicate if the hero attribute save or reset
	 * is saved, true, no need to save
	 * if not saved, false, need confirm save or reset
	 */
	private boolean isStrengthenSaved;
	
	/**
	 * the count of free strengthen use
	 */
	private int lowFreeStrengthenTimes;
	
	private int midFreeStrengthenTimes;
	
	private int highFreeStrengthenTimes;
	
	/**
	 * remaining strengthen times
	 */
	private int strengthCount;
	
	private int heroStrengthenMax;
	
	private int strengthenCostMoney;

	private int strengthenCostGold;

	/**
	 * if true the hero can not be strengthened
	 */
	private boolean disableStrengthen;
	
	private int formationIndex;
	
	private int equipLimit;
	
	private long nextExp;
	
	/**
	 * 0 means not set; getTotalGrowth then fills it from attack growth plus defense growth.
	 */
	private int totalGrowth;

	/**
	 * Never reassigned, only refilled by setGemList, so a list obtained from getGemList reflects
	 * later gem updates.
	 */
	private List<GemItemData> gemList = new ArrayList<GemItemData>();

	public boolean isDisableStrengthen() {
		return disableStrengthen;
	}

	public void setDisableStrengthen(boolean disableStrengthen) {
		this.disableStrengthen = disableStrengthen;
	}

	public int getFormationIndex() {
		return formationIndex;
	}

	public void setFormationIndex(int formationIndex) {
		this.formationIndex = formationIndex;
	}
	
	public int getStrengthenCostMoney() {
		return strengthenCostMoney;
	}

	public void setStrengthenCostMoney(int strengthenCostMoney) {
		this.strengthenCostMoney = strengthenCostMoney;
	}

	public int getStrengthenCostGold() {
		return strengthenCostGold;
	}

	public void setStrengthenCostGold(int strengthenCostGold) {
		this.strengthenCostGold = strengthenCostGold;
	}

	public int getLowFreeStrengthenTimes() {
		return lowFreeStrengthenTimes;
	}

	public void setLowFreeStrengthenTimes(int lowFreeStrengthenTimes) {
		this.lowFreeStrengthenTimes = lowFreeStrengthenTimes;
	}

	public int getMidFreeStrengthenTimes() {
		return midFreeStrengthenTimes;
	}

	public void setMidFreeStrengthenTimes(int midFreeStrengthenTimes) {
		this.midFreeStrengthenTimes = midFreeStrengthenTimes;
	}

	public int getHighFreeStrengthenTimes() {
		return highFreeStrengthenTimes;
	}

	public void setHighFreeStrengthenTimes(int highFreeStrengthenTimes) {
		this.highFreeStrengthenTimes = highFreeStrengthenTimes;
	}

	public int getLastStrengthenType() {
		return lastStrengthenType;
	}

	public void setLastStrengthenType(int lastStrengthenType) {
		this.lastStrengthenType = lastStrengthenType;
	}

	public boolean isStrengthenSaved() {
		return isStrengthenSaved;
	}

	public void setStrengthenSaved(boolean isStrengthenSaved) {
		this.isStrengthenSaved = isStrengthenSaved;
	}

	public int getAttackStrengthCache() {
		return attackStrengthCache;
	}

	public void setAttackStrengthCache(int attackStrengthCache) {
		this.attackStrengthCache = attackStrengthCache;
	}

	public int getDefenceStrengthCache() {
		return defenceStrengthCache;
	}

	public void setDefenceStrengthCache(int defenceStrengthCache) {
		this.defenceStrengthCache = defenceStrengthCache;
	}

	/**
	 * Builds one new hero per element, in array order, without touching AppData; a null array
	 * yields an empty list.
	 */
	public static List<HeroData> setHeroList(SFSArray ary)
	{
		
		List<HeroData> heroList = new ArrayList<HeroData>();
		if(ary!=null){
			 for (int i = 0; i < ary.size(); i++)
			 {
				 SFSObject obj = (SFSObject)ary.getSFSObject(i);
				 HeroData hero = new HeroData();
				 praseToHeroData(obj,hero);
				 heroList.add(hero);
			}
			
		}
				
		return heroList;
	}
	
	/**
	 * Linear scan of AppData's hero list that returns the first hero with the given id, or null
	 * when the list is null, empty or has no match.
	 */
	public static HeroData getHeroDataById(int id){
		List<HeroData> list = AppData.getInstance().getHeroList();
		if(list!=null&&!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				HeroData hero = list.get(i);
				if(hero.getHeroId()==id){
					return hero;
				}
			}			
		} 
		return null;
	}
	
	/**
	 * Merges server updates into AppData's hero list: an element whose "id" matches an existing
	 * hero is parsed onto that object in place, and any other element becomes a new hero. Every
	 * element must carry "id". Because parsing mostly writes only present keys, a matched hero
	 * keeps the values an element omits.
	 */
	public static void refreshHeroList(SFSArray ary)
	{
		int size = ary.size();
		int valueId = 0;
		HeroData hero =null;
		
		for(int i=0;i<size;i++){
        	ISFSObject obj = ary.getSFSObject(i);
        	valueId = obj.getInt("id");        	
			hero = getHeroDataById(valueId);
			if(hero==null){
				hero = new HeroData();
				// Appended before parsing, so the object in the list is the same one
				// praseToHeroData then fills.
				AppData.getInstance().getHeroList().add(hero);
			}
			praseToHeroData(obj,hero);
		}
	}
	
	/**
	 * For each positive id in the array, sets the troop count to 0 on every hero in AppData's list
	 * with that id; ids of 0 or below are skipped. The same list instance is written back at the
	 * end.
	 */
	public static void updateFightHero(SFSArray ary){
		List<HeroData> listHero = AppData.getInstance().getHeroList();
		if(ary!=null&&ary.size()>0){
			int heroId = 0;
			for(int i=0;i<ary.size();i++){
				heroId = ary.getInt(i);
				if(heroId>0){
					for(int j=0;j<listHero.size();j++){
						if(heroId==listHero.get(j).getHeroId()){
							listHero.get(j).setTroopcount(0);
						}
					}
				}
			}
		}
		
		AppData.getInstance().setHeroList(listHero);
	}

	/**
	 * Returns one entry per element, in order: the "id" value when present, otherwise the id
	 * AppData resolves from "name", otherwise -1. The result is always the same size as the input.
	 */
	public static List<Integer> getHeroIdList(SFSArray ary)
	{
		List<Integer> list = new ArrayList<Integer>();
		if(ary!=null){
			for(int i=0;i<ary.size();i++){
				int id = -1;
				SFSObject obj = (SFSObject)ary.getSFSObject(i);
				if(obj.containsKey("id")){
					id = obj.getInt("id");
				}else if(obj.containsKey("name")){
					String name = obj.getUtfString("name");
					id = AppData.getInstance().getHeroIdByName(name);
				}
				list.add(id);
			}
						
		}
		return list;
	}

	public long getNextExp() {
		return nextExp;
	}

	public void setNextExp(long nextExp) {
		this.nextExp = nextExp;
	}

	public String getStatusString()
	{
		return FormulaUtil.getHrStatusStr(status);
	}
	
	/**
	 * Returns -1 for any status outside 1 to 4, so callers must check the result before using it
	 * as a drawable.
	 */
	public int getStatusImageId()
	{
		int res = -1;
		switch (status) {
		case 1:
			res = R.drawable.hs_citywall;
			break;
		case 2:
			res = R.drawable.hs_movement;
			break;
		case 3:
			res = R.drawable.hs_hunt;
			break;
		case 4:
			res = R.drawable.hs_occupy;
			break;
		}
		return res;
	}
	
	/**
	 * Also true at status 1, whereas canAssignSoldier (through isIdle) accepts only status 0.
	 */
	public boolean isTroopsAssignable()
	{
		return status == 0 || status == 1;
	}
	
	public boolean isIdle()
	{
		return status == 0;
	}
	
	public boolean isCityWall()
	{
		return status == 1;
	}
	
	public boolean canAssignSoldier()
	{
		return isIdle();
	}

	public int getAddCat() {
		return addCat;
	}

	public void setAddCat(int addCat) {
		this.addCat = addCat;
	}

	public String getAddCatValue() {
		return addCatValue;
	}

	public void setAddCatValue(String addCatValue) {
		this.addCatValue = addCatValue;
	}

	public String getAddCavValue() {
		return addCavValue;
	}

	public void setAddCavValue(String addCavValue) {
		this.addCavValue = addCavValue;
	}

	public String getAddInfValue() {
		return addInfValue;
	}

	public void setAddInfValue(String addInfValue) {
		this.addInfValue = addInfValue;
	}

	public String getAddArcValue() {
		return addArcValue;
	}

	public void setAddArcValue(String addArcValue) {
		this.addArcValue = addArcValue;
	}

	public int getHeroId() {
		return heroId;
	}

	public void setHeroId(int heroId) {
		this.heroId = heroId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHeadImgId() {
		return headImgId;
	}

	public void setHeadImgId(int headImgId) {
		this.headImgId = headImgId;
	}

	public int getAtkGrowth() {
		return atkGrowth;
	}

	public void setAtkGrowth(int atkGrowth) {
		this.atkGrowth = atkGrowth;
	}

	public int getDefenseGrowth() {
		return defenseGrowth;
	}

	public void setDefenseGrowth(int defenseGrowth) {
		this.defenseGrowth = defenseGrowth;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getAddCav() {
		return addCav;
	}

	public void setAddCav(int addCav) {
		this.addCav = addCav;
	}

	public int getAddInf() {
		return addInf;
	}

	public void setAddInf(int addInf) {
		this.addInf = addInf;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public int getTrooptype() {
		return trooptype;
	}

	public void setTrooptype(int trooptype) {
		this.trooptype = trooptype;
	}

	public int getAddArc() {
		return addArc;
	}

	public void setAddArc(int addArc) {
		this.addArc = addArc;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getTroopcount() {
		return troopcount;
	}

	public void setTroopcount(int troopcount) {
		this.troopcount = troopcount;
	}

	/**
	 * Example: base attack 50 with one type-101 gem worth 10 and one worth 5 returns 65; gems of
	 * other types add nothing here.
	 */
	public int getAttack() {
		return attack + getAdd_Atk_Gem();
	}
	
	/**
	 * Sums the values of every type-101 gem; an empty gem list gives 0. The defense and leadership
	 * sums below work the same way with their own types.
	 */
	public int getAdd_Atk_Gem(){
		int result = 0;
		for (GemItemData gem : gemList) {
			// gem type 101: attack
			if(gem.getType() == 101){
				result = result + gem.getValue();
			}
		}
		return result;
	}

	/**
	 * Stores the base only; pass a base value rather than getAttack()'s result, or the gem bonus
	 * is counted twice on the next read.
	 */
	public void setAttack(int attack) {		
		this.attack = attack;
	}
	
	public int getAdd_Defense_Gem(){
		int result = 0;
		for (GemItemData gem : gemList) {
			// gem type 102: defense
			if(gem.getType() == 102){
				result = result + gem.getValue();
			}
		}
		return result;
	}

	public int getDefense() {
		return defense + getAdd_Defense_Gem();
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public int getLeadership() {
		return leadership + getAdd_Leadership_Gem();
	}
	
	public int getAdd_Leadership_Gem(){
		int result = 0;
		for (GemItemData gem : gemList) {
			// gem type 104: leadership
			if(gem.getType() == 104){
				result = result + gem.getValue();
			}
		}
		return result;
	}
	public int getEquipLimit() {
		return equipLimit;
	}

	public void setEquipLimit(int equipLimit) {
		this.equipLimit = equipLimit;
	}

	public void setLeadership(int leadership) {
		this.leadership = leadership;
	}

	/**
	 * Fixed order: addInfValue, addCavValue, addArcValue, addCatValue; an entry is null if its key
	 * was never parsed.
	 */
	public String[] getTroopLevelString() {
		String[] res = new String[4];
		res[0] = addInfValue;
		res[1] = addCavValue;
		res[2] = addArcValue;
		res[3] = addCatValue;
		return res;
	}
	
	/**
	 * Example: level 5 gives "Lv.5".
	 */
	public String getLevelString(){
		return "Lv." + level;
	}

	/**
	 * @return the attackStrength
	 */
	public int getAttackStrength() {
		return attackStrength;
	}

	/**
	 * @param attackStrength the attackStrength to set
	 */
	public void setAttackStrength(int attackStrength) {
		this.attackStrength = attackStrength;
	}

	/**
	 * @return the defenseStrength
	 */
	public int getDefenseStrength() {
		return defenseStrength;
	}

	/**
	 * @param defenseStrength the defenseStrength to set
	 */
	public void setDefenseStrength(int defenseStrength) {
		this.defenseStrength = defenseStrength;
	}

	/**
	 * @return the strengthCount
	 */
	public int getStrengthCount() {
		return strengthCount;
	}

	/**
	 * @param strengthCount the strengthCount to set
	 */
	public void setStrengthCount(int strengthCount) {
		this.strengthCount = strengthCount;
	}

	/**
	 * @return the heroStrengthenMax
	 */
	public int getHeroStrengthenMax() {
		return heroStrengthenMax;
	}

	/**
	 * @param heroStrengthenMax the heroStrengthenMax to set
	 */
	public void setHeroStrengthenMax(int heroStrengthenMax) {
		this.heroStrengthenMax = heroStrengthenMax;
	}
	
	public List<GemItemData> getGemList() {
		return gemList;
	}

	/**
	 * Copies into the existing list instead of replacing it, so earlier references from getGemList
	 * stay valid. Passing getGemList() itself leaves the list empty, because clear runs before
	 * addAll.
	 */
	public void setGemList(List<GemItemData> gemList) {
		this.gemList.clear();
		this.gemList.addAll(gemList);
	}

	/**
	 * Looks up the soldier item for this hero's trooptype in AppData's item list and returns its
	 * per-unit march time. trooptype holds the shifted value stored during parsing.
	 */
	public int getMarchTime() {
		ItemData item = (ItemData)AppData.getInstance().getItemList().getSoldiers().get(trooptype);
		return item.getMarchUnitTime();
	}
	
	/**
	 * Returns the troop-weighted mean march time, halved when any selected hero is a HuoJi hero;
	 * an empty list gives 0.
	 */
	public static final float getAvgMarchingTime(List<HeroData> selectedHeroes) {
		float marchTime;
		if(!selectedHeroes.isEmpty()){
			int soldiers = 0;
			int timeTotal = 0;
			boolean hasHuoJi =false;
			for (HeroData hero : selectedHeroes) {
				timeTotal += hero.getMarchTime() * hero.getTroopcount();
				soldiers += hero.getTroopcount();
				if(hero.isHuoJi_Hero()){
					hasHuoJi = true;
				}
			}
			// Example: march time 10 with 100 troops and march time 20 with 300 troops give 7000 /
			// 400 = 17.5, or 8.75 if either hero is a HuoJi hero. When every troop count is 0 this
			// is 0f / 0, which yields NaN.
			marchTime = (1.0f * timeTotal) / soldiers;
			if(hasHuoJi){
				marchTime = marchTime / 2.0f;
			}
		}else{
			marchTime = 0.0f;
		}
		return marchTime;
	}
	
	/**
	 * Same result as setHeroList, but it has no null check, so the array must not be null.
	 */
	public static List<HeroData> fromSFSArray(ISFSArray array) {
		List<HeroData> list = new ArrayList<HeroData>();
		int len = array.size();
		for (int i = 0; i < len; i++) {
			HeroData hero = new HeroData();
			ISFSObject obj = (SFSObject) array.getSFSObject(i);
			praseToHeroData(obj, hero);
			list.add(hero);
		}
		return list;
	}
	
	/**
	 * Copies each present key onto hero and leaves fields for absent keys as they were. There are
	 * two exceptions: atkGrowth and defenseGrowth fall back to "growth" (or 0 when that key is
	 * also absent), and the strengthen-saved flag is recomputed on every call.
	 */
	public static void praseToHeroData(ISFSObject sfsObj, HeroData hero) {
		if(sfsObj.containsKey("id")){
			hero.setHeroId(sfsObj.getInt("id"));
		}
		// Example: an object with "growth" 40 and no growth_atk or growth_def key sets
		// totalGrowth, atkGrowth and defenseGrowth all to 40.
		int growth = 0;
		if(sfsObj.containsKey("growth")){
			growth = sfsObj.getInt("growth");
			hero.setTotalGrowth(growth);
		}
		if(sfsObj.containsKey("growth_atk")){
			hero.setAtkGrowth(sfsObj.getInt("growth_atk"));
		}else{
			hero.setAtkGrowth(growth);
		}
		if(sfsObj.containsKey("growth_def")){
			hero.setDefenseGrowth(sfsObj.getInt("growth_def"));
		}else{
			hero.setDefenseGrowth(growth);
		}
		if(sfsObj.containsKey("star")){
			hero.setStar(sfsObj.getInt("star"));
		}
		if(sfsObj.containsKey("add_cav")){
			hero.setAddCav(sfsObj.getInt("add_cav"));
			hero.setAddCavValue(FormulaUtil.addVlue(hero.getAddCav()));
		}
		if(sfsObj.containsKey("type")){
			hero.setHeadImgId(sfsObj.getInt("type"));
		}
		if(sfsObj.containsKey("add_inf")){
			hero.setAddInf(sfsObj.getInt("add_inf"));
			hero.setAddInfValue(FormulaUtil.addVlue(hero.getAddInf()));
		}
		if(sfsObj.containsKey("experience")){
			hero.setExp(sfsObj.getInt("experience"));
		}
		// Read after "experience", so this value wins when both keys are present.
		if(sfsObj.containsKey("experience_long")){
			hero.setExp(sfsObj.getLong("experience_long"));
		}
		
		if(sfsObj.containsKey("next_long")){
			hero.setNextExp(sfsObj.getLong("next_long"));
		}
		
		if(sfsObj.containsKey("troop_type")){// the server's troop type is shifted down by one when positive
			// Example: 3 becomes 2, while 0 and negative values are kept as they are.
			int troop = sfsObj.getInt("troop_type");
			if(troop>0){
				troop-=1;
			}
			hero.setTrooptype(troop);
		}
		if(sfsObj.containsKey("add_arc")){
			hero.setAddArc(sfsObj.getInt("add_arc"));
			hero.setAddArcValue(FormulaUtil.addVlue(hero.getAddArc()));
		}
		if(sfsObj.containsKey("level")){
			hero.setLevel(sfsObj.getInt("level"));
		}
		if(sfsObj.containsKey("attack")){
			hero.setAttack(sfsObj.getInt("attack"));
		}
		if(sfsObj.containsKey("defence")){
			hero.setDefense(sfsObj.getInt("defence"));
		}
		if(sfsObj.containsKey("name")){
			hero.setName(sfsObj.getUtfString("name"));
		}
		if(sfsObj.containsKey("add_cat")){
			hero.setAddCat(sfsObj.getInt("add_cat"));
			hero.setAddCatValue(FormulaUtil.addVlue(hero.getAddCat()));
		}
		if(sfsObj.containsKey("troop_num")){
			hero.setTroopcount(sfsObj.getInt("troop_num"));
		}
		if(sfsObj.containsKey("status")){
			hero.setStatus(sfsObj.getInt("status"));
		}
		if(sfsObj.containsKey("leadership")){
			hero.setLeadership(sfsObj.getInt("leadership"));
		}
		if(sfsObj.containsKey("defence_strength")){
			hero.setDefenseStrength(sfsObj.getInt("defence_strength"));
		}
		if(sfsObj.containsKey("attack_strength")){
			hero.setAttackStrength(sfsObj.getInt("attack_strength"));
		}
		if(sfsObj.containsKey("left_strength_times")){
			hero.setStrengthCount(sfsObj.getInt("left_strength_times"));
		}
		if(sfsObj.containsKey("attack_strength_cache")){
			hero.setAttackStrengthCache(sfsObj.getInt("attack_strength_cache"));
		}
		if(sfsObj.containsKey("defence_strength_cahce")){
			hero.setDefenceStrengthCache(sfsObj.getInt("defence_strength_cahce"));
		}
		if(sfsObj.containsKey("free_refresh_low_strengthen_times")){
			hero.setLowFreeStrengthenTimes(sfsObj.getInt("free_refresh_low_strengthen_times"));
		}
		if(sfsObj.containsKey("free_refresh_middle_strengthen_times")){
			hero.setMidFreeStrengthenTimes(sfsObj.getInt("free_refresh_middle_strengthen_times"));
		}
		if(sfsObj.containsKey("free_refresh_high_strengthen_times")){
			hero.setHighFreeStrengthenTimes(sfsObj.getInt("free_refresh_high_strengthen_times"));
		}
		// Must stay after the cache keys are read, because the flag is judged from the caches just
		// parsed. Caches missing from this object keep their earlier values and still count.
		hero.setStrengthenSaved(hero.getAttackStrengthCache()==0&&hero.getDefenceStrengthCache()==0?true:false);
		if(sfsObj.containsKey("strength_type")){
			hero.setLastStrengthenType(sfsObj.getInt("strength_type"));
		}		
		if(sfsObj.containsKey("hero_strengthen_max")){
			hero.setHeroStrengthenMax(sfsObj.getInt("hero_strengthen_max"));
		}
		if(sfsObj.containsKey("money_consume")){
			hero.setStrengthenCostMoney(sfsObj.getInt("money_consume"));
		}		
		if(sfsObj.containsKey("gold_consume")){
			hero.setStrengthenCostGold(sfsObj.getInt("gold_consume"));
		}
		if(sfsObj.containsKey("can_hero_strengthen")){
			// The server sends whether strengthening is allowed, so the value is inverted to store
			// the disabled flag.
			hero.setDisableStrengthen(!sfsObj.getBool("can_hero_strengthen"));
		}
		if(sfsObj.containsKey("equipLimit")){
			hero.setEquipLimit(sfsObj.getInt("equipLimit"));
		}
		// A present "gems" key replaces the whole gem list; an absent key leaves the current gems.
		if(sfsObj.containsKey("gems")){
			SFSArray gemAry = (SFSArray) sfsObj.getSFSArray("gems");
			hero.setGemList(GemItemData.fromSFSArray(gemAry));
		}
	}

	/**
	 * Sorts in place by ascending formationIndex; Collections.sort is stable, so heroes with equal
	 * indexes keep their relative order.
	 */
	public static void sortByFormation(List<HeroData> heroList) {
		Collections.sort(heroList, new HeroCompare());
	}

	public int getTotalGrowth() {
		// Example: atkGrowth 30 and defenseGrowth 20 with no "growth" key give 50, which is cached
		// for later calls. A sum of 0 is recomputed on each call.
		if(totalGrowth == 0){
			setTotalGrowth(getAtkGrowth() + getDefenseGrowth());
		}
		return totalGrowth;
	}

	public void setTotalGrowth(int totalGrowth) {
		this.totalGrowth = totalGrowth;
	}

	public static class HeroCompare implements Comparator<HeroData> {
		@Override
		public int compare(HeroData lhs, HeroData rhs) {
			// Negative when lhs has the smaller index, which makes the sort ascending.
			return lhs.getFormationIndex() - rhs.getFormationIndex();
		}
	}

	public boolean isHuoJi_Hero() {
		// getAvgMarchingTime halves the march time when any selected hero passes this test.
		return headImgId == 107;
	}
	
}
