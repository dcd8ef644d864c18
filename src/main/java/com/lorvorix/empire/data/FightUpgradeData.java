/*
 * Holds the experience a hero gained after a won battle and its level before and after, and builds
 * a list of these from a server SFSArray. isLevelUp compares the two levels.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FightUpgradeData implements Serializable{
	/** 战斗胜利后英雄升级数据*/

	private static final long serialVersionUID = 5186477513472487138L;
	
	private String heroName;//升级英雄名称
	private int rewardExp;//奖励的经验值
	private int headImgId;//头像类型
	private int level;//升级前等级
	private int upgradeLevel;//升级后的等级
	
	public int getUpgradeLevel() {
		return upgradeLevel;
	}


	public void setUpgradeLevel(int upgradeLevel) {
		this.upgradeLevel = upgradeLevel;
	}


	public int getRewardExp() {
		return rewardExp;
	}


	public void setRewardExp(int exp) {
		rewardExp = exp;
	}


	public String getHeroName() {
		return heroName;
	}


	public void setHeroName(String heroName) {
		this.heroName = heroName;
	}


	/**
	 * A null array gives an empty list, not null. Each element is cast to SFSObject and read
	 * through name, exp, type and l1.
	 */
	public static List<FightUpgradeData> setFgUpList(SFSArray ary){
		
		List<FightUpgradeData> list = new ArrayList<FightUpgradeData>();
		
		if (ary != null){
			for(int i =0;i<ary.size();i++){				
				FightUpgradeData up = new FightUpgradeData();
				SFSObject obj = (SFSObject) ary.getSFSObject(i);
				up.setHeroName(obj.getUtfString("name"));//英雄名
				up.setRewardExp(obj.getInt("exp"));//奖励经验
				up.setHeadImgId(obj.getInt("type"));//头像类型
				up.setLevel(obj.getInt("l1"));//升级前等级
				// Without l2, upgradeLevel stays 0, so isLevelUp is false for any l1 of 0 or more.
				if(obj.containsKey("l2")){
					up.setUpgradeLevel(obj.getInt("l2"));//升级后等级
				}
				list.add(up);
			}
		}
		
		return list;
	}

	public int getHeadImgId() {
		return headImgId;
	}

	public void setHeadImgId(int headId) {
		this.headImgId = headId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Example: l1 of 5 and l2 of 6 gives true, while an l2 equal to l1 gives false.
	 */
	public boolean isLevelUp(){
		return this.upgradeLevel > this.level;
	}

}
