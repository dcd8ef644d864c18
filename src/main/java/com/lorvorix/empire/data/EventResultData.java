/*
 * Serializable holder for one event outcome: a hero, a resource map, a reward type and count, and
 * battle details for a monster fight. It has only getters and setters and no checks, so any field
 * stays null or zero until set. monsterList holds further EventResultData entries of the same
 * shape.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EventResultData implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as this value is unchanged, even if
	 * the class's fields change.
	 */
	private static final long serialVersionUID = -3393129172302459985L;

	private HeroData hero;

	/**
	 * Keys are Integer and values are untyped Object, so readers must cast each value.
	 */
	private Map<Integer, Object> resMap;

	private int resType;//奖励类型  1：英雄 2：资源 3:炸弹
	private int count;//数量

	public HeroData getHero() {
		return hero;
	}

	public void setHero(HeroData hero) {
		this.hero = hero;
	}

	public Map<Integer, Object> getResMap() {
		return resMap;
	}

	public void setResMap(Map<Integer, Object> resMap) {
		this.resMap = resMap;
	}

	private String monsterId;// 怪物id

	private String pkResult; // 战斗结果

	// 剩余兵数
	private int mHp;

	// 兵种等级
	private int mLevel;

	// 兵种
	private int mTrooptype;
	// 兵数
	private int mTroopcount;

	public String getMonsterId() {
		return monsterId;
	}

	public void setMonsterId(String monsterId) {
		this.monsterId = monsterId;
	}

	public String getPkResult() {
		return pkResult;
	}

	public void setPkResult(String pkResult) {
		this.pkResult = pkResult;
	}

	public int getmHp() {
		return mHp;
	}

	public void setmHp(int mHp) {
		this.mHp = mHp;
	}

	public int getmLevel() {
		return mLevel;
	}

	public void setmLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public int getmTrooptype() {
		return mTrooptype;
	}

	public void setmTrooptype(int mTrooptype) {
		this.mTrooptype = mTrooptype;
	}

	public int getmTroopcount() {
		return mTroopcount;
	}

	public void setmTroopcount(int mTroopcount) {
		this.mTroopcount = mTroopcount;
	}

	/**
	 * Each nested entry can hold its own monsterList, so the structure can be read recursively.
	 */
	private List<EventResultData> monsterList;

	public List<EventResultData> getMonsterList() {
		return monsterList;
	}

	public void setMonsterList(List<EventResultData> monsterList) {
		this.monsterList = monsterList;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
