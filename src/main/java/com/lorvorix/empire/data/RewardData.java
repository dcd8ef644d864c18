/*
 * Holds reward amounts as int fields with plain getters and setters. These cover copper, crop,
 * wood, iron, stone and prestige, the counters hero, team, army and nowar, and a set of it...B and
 * it...S amounts. fromSFSObject builds an instance from an ISFSObject but copies only crop, wood,
 * iron, stone and prestige, each only when its key is present. Every other field stays 0 unless a
 * caller sets it.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;

public class RewardData  implements Serializable{

	private static final long serialVersionUID = -4600557360196897938L;
	/**
	 * Not read by fromSFSObject, so it stays 0 unless setCopper is called.
	 */
	private int copper;
	private int crop;
	private int wood;
	private int iron;
	private int stone;
	private int prestige;
	private int hero;
	private int team;
	private int army;
	private int nowar;
	/**
	 * The ...B fields pair with the ...S fields below for the same eight names; itCopperS has no
	 * ...B partner.
	 */
	private int itWoodB;
	private int itStoneB;
	private int itIronB;
	private int itCropB;
	private int itInfantryB;
	private int itCavalryB;
	private int itArcherB;
	private int itCatapultB;
	private int itWoodS;
	private int itStoneS;
	private int itIronS;
	private int itCropS;
	private int itInfantryS;
	private int itCavalryS;
	private int itArcherS;
	private int itCatapultS;
	private int itCopperS;
	
	public int getCrop() {
		return crop;
	}
	public void setCrop(int crop) {
		this.crop = crop;
	}
	public int getWood() {
		return wood;
	}
	public void setWood(int wood) {
		this.wood = wood;
	}
	public int getIron() {
		return iron;
	}
	public void setIron(int iron) {
		this.iron = iron;
	}
	public int getStone() {
		return stone;
	}
	public void setStone(int stone) {
		this.stone = stone;
	}
	public int getPrestige() {
		return prestige;
	}
	public void setPrestige(int prestige) {
		this.prestige = prestige;
	}
	public int getHero() {
		return hero;
	}
	public void setHero(int hero) {
		this.hero = hero;
	}
	public int getTeam() {
		return team;
	}
	public void setTeam(int team) {
		this.team = team;
	}
	public int getArmy() {
		return army;
	}
	public void setArmy(int army) {
		this.army = army;
	}
	public int getNowar() {
		return nowar;
	}
	public void setNowar(int nowar) {
		this.nowar = nowar;
	}
	public int getItWoodB() {
		return itWoodB;
	}
	public void setItWoodB(int itWoodB) {
		this.itWoodB = itWoodB;
	}
	public int getItStoneB() {
		return itStoneB;
	}
	public void setItStoneB(int itStoneB) {
		this.itStoneB = itStoneB;
	}
	public int getItIronB() {
		return itIronB;
	}
	public void setItIronB(int itIronB) {
		this.itIronB = itIronB;
	}
	public int getItCropB() {
		return itCropB;
	}
	public void setItCropB(int itCropB) {
		this.itCropB = itCropB;
	}
	public int getItInfantryB() {
		return itInfantryB;
	}
	public void setItInfantryB(int itInfantryB) {
		this.itInfantryB = itInfantryB;
	}
	public int getItCavalryB() {
		return itCavalryB;
	}
	public void setItCavalryB(int itCavalryB) {
		this.itCavalryB = itCavalryB;
	}
	public int getItArcherB() {
		return itArcherB;
	}
	public void setItArcherB(int itArcherB) {
		this.itArcherB = itArcherB;
	}
	public int getItCatapultB() {
		return itCatapultB;
	}
	public void setItCatapultB(int itCatapultB) {
		this.itCatapultB = itCatapultB;
	}
	public int getItWoodS() {
		return itWoodS;
	}
	public void setItWoodS(int itWoodS) {
		this.itWoodS = itWoodS;
	}
	public int getItStoneS() {
		return itStoneS;
	}
	public void setItStoneS(int itStoneS) {
		this.itStoneS = itStoneS;
	}
	public int getItIronS() {
		return itIronS;
	}
	public void setItIronS(int itIronS) {
		this.itIronS = itIronS;
	}
	public int getItCropS() {
		return itCropS;
	}
	public void setItCropS(int itCropS) {
		this.itCropS = itCropS;
	}
	public int getItInfantryS() {
		return itInfantryS;
	}
	public void setItInfantryS(int itInfantryS) {
		this.itInfantryS = itInfantryS;
	}
	public int getItCavalryS() {
		return itCavalryS;
	}
	public void setItCavalryS(int itCavalryS) {
		this.itCavalryS = itCavalryS;
	}
	public int getItArcherS() {
		return itArcherS;
	}
	public void setItArcherS(int itArcherS) {
		this.itArcherS = itArcherS;
	}
	public int getItCatapultS() {
		return itCatapultS;
	}
	public void setItCatapultS(int itCatapultS) {
		this.itCatapultS = itCatapultS;
	}
	public int getCopper() {
		return copper;
	}
	public void setCopper(int copper) {
		this.copper = copper;
	}
	public int getItCopperS() {
		return itCopperS;
	}
	public void setItCopperS(int itCopperS) {
		this.itCopperS = itCopperS;
	}
	
	/**
	 * A null rewardObj throws NullPointerException at the first containsKey. Because an absent key
	 * leaves 0, a reward of zero cannot be told apart from a missing entry. Example: {wood:200,
	 * prestige:5} gives wood 200 and prestige 5, with crop, iron, stone, copper and all it...
	 * fields at 0.
	 */
	public static RewardData fromSFSObject(ISFSObject rewardObj){
	    RewardData rewardData = new RewardData();
	    // Each key is checked on its own, so their order does not matter and one missing key does
	    // not stop the others.
	    if(rewardObj.containsKey("crop")){
	        rewardData.setCrop(rewardObj.getInt("crop"));
	    }
        if(rewardObj.containsKey("wood")){
            rewardData.setWood(rewardObj.getInt("wood"));
        }
        if(rewardObj.containsKey("iron")){
            rewardData.setIron(rewardObj.getInt("iron"));
        }
        if(rewardObj.containsKey("stone")){
            rewardData.setStone(rewardObj.getInt("stone"));
        }
        if(rewardObj.containsKey("prestige")){
            rewardData.setPrestige(rewardObj.getInt("prestige"));
        }
	    
	    
	    return rewardData;
	}
	
}
