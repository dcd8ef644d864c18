/*
 * Holds one alliance's summary, decoded from a map with string keys. setAllianceItemData reads the
 * common listing fields. setAllianceInfo reads the same fields plus increase_id, is_leader,
 * need_exp, myrank and my_contribution. setAllianceList applies setAllianceItemData to each
 * element of an array. Numeric values are read by calling toString on the map value and parsing it
 * with Integer.valueOf, so a value may arrive as a number or as a numeric string.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllianceItemData implements Serializable{
	/**
	 * Kept fixed so that serialized instances stay readable; changing it breaks deserializing
	 * earlier forms.
	 */
	private static final long serialVersionUID = 1477572737850716146L;
	private int allianceId;			  //联盟id
	private String name;			  //联盟名字
	private int leaderGuid;			  //联盟管理id
	private String leaderName;		  //联盟管理名
	private int isLeader;             //是否是盟主 0：否  1：是
	private int parentId;			  //联盟父id
	private int level;				  //联盟等级
	private int exp;				  //联盟经验
	private int expTotal;
	private int haveDragonaltar;
	private int memberCount;		  //成员数量
	private int memberUnauditedCount; //未验证成员数量
	private int strongholdCount;	  //地宫数量
	/**
	 * Holds the same array reference taken from the map; the setter and getter pass that reference
	 * through without copying it.
	 */
	private Object[] dungeonUnlock;   //地宫解锁情况
	private String announcement;      //联盟公告
	private int autoApply; 			  //自动加入
	private int increaseId;


	/**
	 * @return the createTime
	 */
	public int getCreateTime() {
		return createTime;
	}
	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	/**
	 * Parsed from "createtime" as an int, so it keeps the raw numeric value rather than a
	 * formatted date.
	 */
	private int createTime; 		  //创建时间
	//联盟信息
	private int needExp;  	  		  //升级所需经验
	/**
	 * Neither factory fills this field; only its setter does.
	 */
	private int resource_addition;
	private int ranking;		      //排名
	private int myContribution;		  //贡献值

	public int getIsLeader() {
		return isLeader;
	}
	public void setIsLeader(int isLeader) {
		this.isLeader = isLeader;
	}
	public int getNeedExp() {
		return needExp;
	}
	public void setNeedExp(int needExp) {
		this.needExp = needExp;
	}
	public int getResource_addition() {
		return resource_addition;
	}
	public void setResource_addition(int resource_addition) {
		this.resource_addition = resource_addition;
	}
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public int getMyContribution() {
		return myContribution;
	}
	public void setMyContribution(int myContribution) {
		this.myContribution = myContribution;
	}

	/**
	 * Each listed key must be present, because map.get returns null for a missing key and calling
	 * toString on null throws NullPointerException. Non-numeric text makes Integer.valueOf throw
	 * NumberFormatException; for example, a level of 5 or "5" both give 5. Fields read only by
	 * setAllianceInfo stay 0 here.
	 */
	public static AllianceItemData setAllianceItemData(Map<String, Object> map){
		AllianceItemData item=new AllianceItemData();
		item.setAllianceId(Integer.valueOf((map.get("alliance_id").toString())));
		item.setName((map.get("name").toString()));
		item.setLeaderGuid(Integer.valueOf((map.get("leader_gameuid").toString())));
		item.setParentId(Integer.valueOf((map.get("parent_id").toString())));
		item.setLevel(Integer.valueOf((map.get("level").toString())));
		item.setExp(Integer.valueOf((map.get("exp").toString())));
		item.setExpTotal(Integer.valueOf((map.get("exp_total").toString())));
		item.setHaveDragonaltar(Integer.valueOf((map.get("have_dragonaltar").toString())));
		item.setMemberCount(Integer.valueOf((map.get("member_count").toString())));
		item.setMemberUnauditedCount(Integer.valueOf((map.get("member_unaudited_count").toString())));
		item.setStrongholdCount(Integer.valueOf((map.get("stronghold_count").toString())));
		// A null value passes through the cast, but a value of any other type throws
		// ClassCastException.
		Object[] dungeonUnlock = (Object[])map.get("dungeon_unlock");
		item.setDungeonUnlock(dungeonUnlock);
		item.setAnnouncement((map.get("announcement").toString()));
		item.setAutoApply(Integer.valueOf((map.get("auto_apply").toString())));
		item.setCreateTime(Integer.valueOf((map.get("createtime").toString())));
		item.setLeaderName(map.get("leader_name").toString());
		return item;
	}
	//搜索联盟信息
	public static AllianceItemData setAllianceInfo(Map<String, Object> map){
		AllianceItemData item=new AllianceItemData();
		item.setAllianceId(Integer.valueOf((map.get("alliance_id").toString())));
		item.setName((map.get("name").toString()));
		item.setLeaderGuid(Integer.valueOf((map.get("leader_gameuid").toString())));
		item.setParentId(Integer.valueOf((map.get("parent_id").toString())));
		item.setLevel(Integer.valueOf((map.get("level").toString())));
		item.setExp(Integer.valueOf((map.get("exp").toString())));
		item.setExpTotal(Integer.valueOf((map.get("exp_total").toString())));
		item.setHaveDragonaltar(Integer.valueOf((map.get("have_dragonaltar").toString())));
		item.setMemberCount(Integer.valueOf((map.get("member_count").toString())));
		item.setMemberUnauditedCount(Integer.valueOf((map.get("member_unaudited_count").toString())));
		item.setStrongholdCount(Integer.valueOf((map.get("stronghold_count").toString())));
		Object[] dungeonUnlock = (Object[])map.get("dungeon_unlock");
		item.setDungeonUnlock(dungeonUnlock);
		item.setAnnouncement((map.get("announcement").toString()));
		item.setAutoApply(Integer.valueOf((map.get("auto_apply").toString())));
		item.setIncreaseId(Integer.valueOf((map.get("increase_id").toString())));
		item.setCreateTime(Integer.valueOf((map.get("createtime").toString())));
		item.setLeaderName(map.get("leader_name").toString());
		item.setIsLeader(Integer.valueOf((map.get("is_leader").toString())));
		item.setNeedExp(Integer.valueOf((map.get("need_exp").toString())));
		// The server sends the rank under "myrank", and it is stored in ranking.
		item.setRanking(Integer.valueOf((map.get("myrank").toString())));
		item.setMyContribution(Integer.valueOf((map.get("my_contribution").toString())));
		return item;
	}


	//返回联盟列表集合
	public static List<AllianceItemData>  setAllianceList(Object[] data){
		// Null data gives an empty list. Otherwise the result keeps array order and has the same
		// length, and the fields that only setAllianceInfo fills stay 0.
		List<AllianceItemData> ary=new ArrayList<AllianceItemData>();
		if(data!=null){
			for(int i=0;i<data.length;i++){
				// Unchecked cast: an element that is not a Map throws ClassCastException, and a
				// null element makes map.get throw NullPointerException.
				AllianceItemData item=setAllianceItemData((Map<String, Object>)data[i]);
				ary.add(item);
			}
		}
		return ary;
	}

	public int getAllianceId() {
		return allianceId;
	}
	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLeaderGuid() {
		return leaderGuid;
	}
	public void setLeaderGuid(int leaderGuid) {
		this.leaderGuid = leaderGuid;
	}
	public String getLeaderName() {
		return leaderName;
	}
	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getExp() {
		return exp;
	}
	public void setExp(int exp) {
		this.exp = exp;
	}
	public int getExpTotal() {
		return expTotal;
	}
	public void setExpTotal(int expTotal) {
		this.expTotal = expTotal;
	}
	public int getHaveDragonaltar() {
		return haveDragonaltar;
	}
	public void setHaveDragonaltar(int haveDragonaltar) {
		this.haveDragonaltar = haveDragonaltar;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public int getMemberUnauditedCount() {
		return memberUnauditedCount;
	}
	public void setMemberUnauditedCount(int memberUnauditedCount) {
		this.memberUnauditedCount = memberUnauditedCount;
	}
	public int getStrongholdCount() {
		return strongholdCount;
	}
	public void setStrongholdCount(int strongholdCount) {
		this.strongholdCount = strongholdCount;
	}
	public Object[] getDungeonUnlock() {
		return dungeonUnlock;
	}
	public void setDungeonUnlock(Object[] dungeonUnlock) {
		this.dungeonUnlock = dungeonUnlock;
	}
	public String getAnnouncement() {
		return announcement;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	public int getAutoApply() {
		return autoApply;
	}
	public void setAutoApply(int autoApply) {
		this.autoApply = autoApply;
	}
	public int getIncreaseId() {
		return increaseId;
	}
	public void setIncreaseId(int increaseId) {
		this.increaseId = increaseId;
	}


}
