/*
 * Holds one config row's costs and stats, set field by field through setters after construction.
 * The only exception is kind, which comes solely from the constructor and has no setter. getMaxLv
 * maps kind to a city-info key and asks AppData's city info for the max level under that key. Kind
 * 6 uses the row's own skill string as the key. Kind 65 uses the troop name from getToopsTypeName,
 * which indexes a four-entry table by troopsCastIronType. For kind 65 rows, troopsCastIronType
 * must therefore be set to 1 to 4 before getMaxLv is called.
 */
package com.lorvorix.empire.data.xml;

import com.lorvorix.empire.data.AppData;

/**
 * One config row for a building level, a soldier type or a technology: build costs (wood, stone,
 * iron, crop, money, people), time in seconds, and the values of that kind of row. kind is the
 * config category given by ReadConfigData.
 */
public class ItemData {

	/**
	 * Position i holds troop type i + 1, so the order must stay infantry, cavalry, archer,
	 * catapult to match types 1 to 4.
	 */
	private static final String[] TROOPS_TYPE_NAMES = {"ci_infantry", "ci_cavalry", "ci_archer", "ci_catapult"};

	/**
	 * Set only through the constructor and never changed afterwards; getMaxLv chooses its lookup
	 * key from it.
	 */
	private int kind;
	private int id;
	private int itemType;
	private int level;
	private int time;
	private int wood;
	private int stone;
	private int intiron;
	private int crop;
	private int money;
	private int person;
	private int prestige;
	private int capacity;
	private int rate;
	private int discount;
	private int heal;
	private int defense;
	private int attack;
	private int health;
	private int cropCst;
	private int goldCost;
	private int increase;
	private String skill;
	private int marchCrop;
	private int marchLoad;
	private int marchSpeed;
	private int marchUnitTime;
	private int offsetArms;
	private int offsetNums;
	private int advantage;
	private String expand;
	private int critHitRate;
	private int critHitValue;
	private int critHitMoneyCost;
	private int critHitTime;
	private int critHitIronCost;
	private int troopsCastIronType;
	private int costCastIronNum;

	/**
	 * Leaves kind at 0, so getMaxLv on such a row looks up crop_land rather than finding no key.
	 */
	public ItemData() {
	}

	public ItemData(int kind) {
		this.kind = kind;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * The city's max level for this row's kind, -1 for a kind without one.
	 */
	public int getMaxLv() {
		// The key is chosen by kind: for example, kind 4 gives "warehouse" and kind 8 gives
		// "citywall".
		String infoType;
		switch (kind) {
		case 0:
			infoType = "crop_land";
			break;
		case 1:
			infoType = "lumber_mill";
			break;
		case 2:
			infoType = "iron_mine";
			break;
		case 3:
			infoType = "stone_mine";
			break;
		case 4:
			infoType = "warehouse";
			break;
		case 5:
			infoType = "barracks";
			break;
		case 6:
			// Technology rows look up their own skill name, so the skill must be set first; an
			// unset skill passes null, the same key as an unlisted kind.
			infoType = skill;
			break;
		case 7:
			infoType = "main_building";
			break;
		case 8:
			infoType = "citywall";
			break;
		case 65:
			// For example, troopsCastIronType 2 gives "ci_cavalry". A row whose type was never set
			// (0) throws ArrayIndexOutOfBoundsException here.
			infoType = getToopsTypeName();
			break;
		default:
			// Unlisted kinds send a null key, so the result depends on how city info handles null.
			infoType = null;
			break;
		}
		// Nothing is cached in the row, so the value follows the current city state on each call.
		return AppData.getInstance().getCityInfo().getMaxLv(infoType);
	}

	/**
	 * The cast-iron config name of this row's troop type (1 infantry, 2 cavalry, 3 archer,
	 * 4 catapult).
	 */
	public String getToopsTypeName() {
		// Subtracts 1 because types count from 1 while the array counts from 0: type 4 gives index
		// 3, "ci_catapult". Any value outside 1 to 4 throws ArrayIndexOutOfBoundsException.
		return TROOPS_TYPE_NAMES[troopsCastIronType - 1];
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getWood() {
		return wood;
	}

	public void setWood(int wood) {
		this.wood = wood;
	}

	public int getStone() {
		return stone;
	}

	public void setStone(int stone) {
		this.stone = stone;
	}

	public int getIntiron() {
		return intiron;
	}

	public void setIntiron(int intiron) {
		this.intiron = intiron;
	}

	public int getCrop() {
		return crop;
	}

	public void setCrop(int crop) {
		this.crop = crop;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getPerson() {
		return person;
	}

	public void setPerson(int person) {
		this.person = person;
	}

	public void setPrestige(int prestige) {
		this.prestige = prestige;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getHeal() {
		return heal;
	}

	public void setHeal(int heal) {
		this.heal = heal;
	}

	public int getDefense() {
		return defense;
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public int getAttack() {
		return attack;
	}

	public void setAttack(int attack) {
		this.attack = attack;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getCropCst() {
		return cropCst;
	}

	public void setCropCst(int cropCst) {
		this.cropCst = cropCst;
	}

	public int getGoldCost() {
		return goldCost;
	}

	public void setGoldCost(int goldCost) {
		this.goldCost = goldCost;
	}

	public void setIncrease(int increase) {
		this.increase = increase;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public int getMarchCrop() {
		return marchCrop;
	}

	public void setMarchCrop(int marchCrop) {
		this.marchCrop = marchCrop;
	}

	public int getMarchLoad() {
		return marchLoad;
	}

	public void setMarchLoad(int marchLoad) {
		this.marchLoad = marchLoad;
	}

	public int getMarchSpeed() {
		return marchSpeed;
	}

	public void setMarchSpeed(int marchSpeed) {
		this.marchSpeed = marchSpeed;
	}

	public int getMarchUnitTime() {
		return marchUnitTime;
	}

	public void setMarchUnitTime(int marchUnitTime) {
		this.marchUnitTime = marchUnitTime;
	}

	public void setOffsetArms(int offsetArms) {
		this.offsetArms = offsetArms;
	}

	public void setOffsetNums(int offsetNums) {
		this.offsetNums = offsetNums;
	}

	public int getAdvantage() {
		return advantage;
	}

	public void setAdvantage(int advantage) {
		this.advantage = advantage;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public int getCritHitRate() {
		return critHitRate;
	}

	public void setCritHitRate(int critHitRate) {
		this.critHitRate = critHitRate;
	}

	public int getCritHitValue() {
		return critHitValue;
	}

	public void setCritHitValue(int critHitValue) {
		this.critHitValue = critHitValue;
	}

	public int getCritHitMoneyCost() {
		return critHitMoneyCost;
	}

	public void setCritHitMoneyCost(int critHitMoneyCost) {
		this.critHitMoneyCost = critHitMoneyCost;
	}

	public int getCritHitTime() {
		return critHitTime;
	}

	public void setCritHitTime(int critHitTime) {
		this.critHitTime = critHitTime;
	}

	public int getCritHitIronCost() {
		return critHitIronCost;
	}

	public void setCritHitIronCost(int critHitIronCost) {
		this.critHitIronCost = critHitIronCost;
	}

	public void setTroopsCastIronType(int troopsCastIronType) {
		this.troopsCastIronType = troopsCastIronType;
	}

	public int getCostCastIronNum() {
		return costCastIronNum;
	}

	public void setCostCastIronNum(int costCastIronNum) {
		this.costCastIronNum = costCastIronNum;
	}
}
