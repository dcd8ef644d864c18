/*
 * Holds alliance and alliance-member records decoded from SmartFoxServer objects. setAnInfo fills
 * one alliance's details (resources, counts, notices, reinforcement counters, unread mail) from a
 * single SFSObject. setAnList builds one instance per element of an SFSArray and copies only the
 * keys each element carries, so the same class serves rows with member fields (nickname, online,
 * coordinates) as well as alliance fields. Fields that neither factory reads keep Java defaults
 * unless a setter changes them. getPositionName turns the numeric position into a localized label.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllianceInfoData implements Serializable{
	/**
	 * Kept fixed so that serialized instances stay readable; changing it makes previously
	 * serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -3805294010762227603L;
	private int level;
	private int hasalliance;
	private int max;
	private int member;
	private int ncrop;
	private int ngold;
	private int nmoney;
	private int money;
	private int niron;
	private int nstone;
	private int nwood;	
	private int iron;
	private int crop;
	private int id;
	private int apply;
	private int lottery;
	private int gold;
	private int wood;
	private int stone;
	private int position;
	private int leader;
	private int rank;
	private int isl;           //标记点1，表示您被踢了出去。
	private int vip;		  //VIP等级
	/**
	 * Starts as an empty string, so getPublicNotice returns a non-null value unless a caller
	 * passes null to the setter.
	 */
	private String publicNotice = "";
	private boolean rewardFlag=false;//分货奖励
	/**
	 * Public and filled by neither factory; callers read and write the four slots directly, and an
	 * index above 3 throws ArrayIndexOutOfBoundsException.
	 */
	public int[] rewardInfo=new int[4];// 0 黄金,1 ，军团，2 行动力 , 3 buffid
	private String leadername;
	private String notice;
	private String nickName;
	private String userName;
	private String lastLoginTime;
	/**
	 * Boxed Boolean that stays null when setAnList meets no "online" key, so code that unboxes it
	 * must handle null.
	 */
	private Boolean onLine;
	private int alliance;
	private int sender;
	private int prestige;
	private int x;
	private int y;
	private int aid;
	/**
	 * Filled from the "apply_rein_times" key through setReinforceAnTimes and read back through
	 * getReinforceAnTimes.
	 */
	private int applyTimesLeft;
	/**
	 * Filled from the "person_aly_rein_times" key through setReinforceTimes and read back through
	 * getReinforceTimes.
	 */
	private int personApplyTimesLeft;
	private int unReadLetters;
	//踢人权限 0 拒绝 1 允许
	private int kickPermission;
	private String name;
	private boolean canBeKicked;

	/**
	 * Always returns a new object, and a null param gives one with every field at its default.
	 * Only public_notice is checked with containsKey; every other key is read unconditionally, so
	 * the payload is expected to carry them all.
	 */
	public static AllianceInfoData setAnInfo(SFSObject param){
		AllianceInfoData info = new AllianceInfoData();
		if(param != null){
			info.setLottery(param.getInt("lottery"));
			info.setLevel(param.getInt("level"));
			info.setCrop(param.getInt("crop"));
			info.setPosition(param.getInt("position"));
			info.setMoney(param.getInt("money"));
			info.setApply(param.getInt("apply"));
			info.setName(param.getUtfString("name"));
			info.setMax(param.getInt("max"));
			info.setNmoney(param.getInt("nmoney"));
			info.setWood(param.getInt("wood"));
			info.setStone(param.getInt("stone"));
			info.setLeader(param.getInt("leader"));
			info.setLeadername(param.getUtfString("leadername"));
			info.setNgold(param.getInt("ngold"));
			info.setGold(param.getInt("gold"));
			info.setId(param.getInt("id"));
			info.setMember(param.getInt("member"));
			info.setNcrop(param.getInt("ncrop"));
			info.setIron(param.getInt("iron"));
			info.setRank(param.getInt("rank"));
			info.setLeader(param.getInt("leader"));
			info.setIsl(param.getInt("isl"));
			// The server key is snake case, unlike the field name.
			info.setKickPermission(param.getInt("kick_permission"));
			info.setNiron(param.getInt("niron"));
			info.setNstone(param.getInt("nstone"));
			info.setNwood(param.getInt("nwood"));
			info.setNotice(param.getUtfString("notice"));
			info.setPrestige(param.getInt("prestige"));
			// These two counters go into fields whose names differ from the setter names
			// (applyTimesLeft and personApplyTimesLeft).
			info.setReinforceAnTimes(param.getInt("apply_rein_times"));
			info.setReinforceTimes(param.getInt("person_aly_rein_times"));
			info.setUnReadLetters(param.getInt("unread_mail_count"));
			// This is the only optional key here; when it is absent, publicNotice keeps its empty
			// default.
			if(param.containsKey("public_notice")){
				info.setPublicNotice(param.getUtfString("public_notice"));
			}
		}
		return info;
	}
	/**
	 * Returns a new list that is empty when list is null or has no elements. Otherwise each
	 * element becomes one item in array order. Every key is guarded, so a missing key leaves that
	 * field at 0, null or false.
	 */
	public static List<AllianceInfoData> setAnList(SFSArray list){
		List<AllianceInfoData> ary=new ArrayList<AllianceInfoData>();
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				AllianceInfoData item=new AllianceInfoData();
				// The cast assumes each element is a concrete SFSObject; any other ISFSObject
				// implementation would throw ClassCastException here.
				SFSObject obj=(SFSObject) list.getSFSObject(i);
				if(obj.containsKey("rank")){
					item.setRank(obj.getInt("rank"));
				}
				if(obj.containsKey("isl")){
					item.setIsl(obj.getInt("isl"));
				}
				if(obj.containsKey("id")){
					item.setId(obj.getInt("id"));
				}
				if(obj.containsKey("aid")){
					item.setAid(obj.getInt("aid"));
				}
				if(obj.containsKey("last_login")){
					// java.util.Date treats the long as milliseconds since the epoch; only the
					// string from DateUtil.formatDate is kept, not the raw time.
					Long tempTime=obj.getLong("last_login");
					 String data=DateUtil.formatDate(new Date(tempTime));
					 item.setLastLoginTime(data);
				}
				if(obj.containsKey("member")){
					item.setMember(obj.getInt("member"));
				}
				if(obj.containsKey("level")){
					item.setLevel(obj.getInt("level"));
				}
				if(obj.containsKey("name")){
					item.setName(obj.getUtfString("name"));
				}
				if(obj.containsKey("prestige")){
					item.setPrestige(obj.getInt("prestige"));
				}
				if(obj.containsKey("position")){
					item.setPosition(obj.getInt("position"));
				}
				if(obj.containsKey("leader")){
					item.setLeader(obj.getInt("leader"));
				}
				if(obj.containsKey("nickname")){
					item.setNickName(obj.getUtfString("nickname"));
				}
				if(obj.containsKey("vip")){
					item.setVip(obj.getInt("vip"));
				}
				if(obj.containsKey("username")){
					item.setUserName(obj.getUtfString("username"));
				}
				if(obj.containsKey("money")){
					item.setMoney(obj.getInt("money"));
				}
				if(obj.containsKey("gold")){
					item.setGold(obj.getInt("gold"));
				}
				if(obj.containsKey("alliance")){
					item.setAlliance(obj.getInt("alliance"));
				}
				if(obj.containsKey("sender")){
					item.setSender(obj.getInt("sender"));
				}
				if(obj.containsKey("online")){
					item.setOnLine(obj.getBool("online"));
				}
				if(obj.containsKey("x")){
					// Clamps the coordinate to zero or more: -3 becomes 0, 0 stays 0 and 15 stays
					// 15.
					item.setX(obj.getInt("x") > 0 ? obj.getInt("x") : 0);
				}
				if(obj.containsKey("y")){
					// Same clamp as for x.
					item.setY(obj.getInt("y") > 0 ? obj.getInt("y")  : 0);
				}
				if(obj.containsKey("can_be_kicked")){
					item.setCanBeKicked(obj.getBool("can_be_kicked"));
				}
				if(obj.containsKey("public_notice")){
					item.setPublicNotice(obj.getUtfString("public_notice"));
				}
				// Added even when no key matched, so the returned list always has as many items as
				// the array.
				ary.add(item);
			}
		}
		return ary;
	}
	public boolean getRewardFlag() {
    	return rewardFlag;
    }
	public void setRewardFlag(boolean b){
		rewardFlag=b;
	}
	public int getAid() {
		return aid;
	}
	public void setAid(int aid) {
		this.aid = aid;
	}
	public int getSender() {
		return sender;
	}
	public void setSender(int sender) {
		this.sender = sender;
	}
	public Boolean getOnLine() {
		return onLine;
	}
	public void setOnLine(Boolean onLine) {
		this.onLine = onLine;
	}
	public int getAlliance() {
		return alliance;
	}
	public void setAlliance(int alliance) {
		this.alliance = alliance;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	/**
	 * Neither factory sets this field; it changes only through this setter.
	 */
	public int getHasalliance() {
		return hasalliance;
	}
	public void setHasalliance(int hasalliance) {
		this.hasalliance = hasalliance;
	}
	public int getLottery() {
		return lottery;
	}
	public void setLottery(int lottery) {
		this.lottery = lottery;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getCrop() {
		return crop;
	}
	public void setCrop(int crop) {
		this.crop = crop;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Position 1 gives the leader label and 2 gives alliance_post_2. Any other value, such as 0, 3
	 * or a negative number, falls to alliance_post_3, so unknown positions still get a label
	 * instead of failing.
	 */
	public String getPositionName() {
		String stringName;
		switch (this.position) {
		case 1:
			stringName = CommonUtil.getStringName(R.string.alliance_leader);
			break;
		case 2:
			stringName = CommonUtil.getStringName(R.string.alliance_post_2);
			break;
		default:
			stringName = CommonUtil.getStringName(R.string.alliance_post_3);
			break;
		}
		return stringName;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getApply() {
		return apply;
	}
	public void setApply(int apply) {
		this.apply = apply;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getNmoney() {
		return nmoney;
	}
	public void setNmoney(int nmoney) {
		this.nmoney = nmoney;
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
	public int getLeader() {
		return leader;
	}
	public void setLeader(int leader) {
		this.leader = leader;
	}
	public String getLeadername() {
		return leadername;
	}
	public void setLeadername(String leadername) {
		this.leadername = leadername;
	}
	public int getNgold() {
		return ngold;
	}
	public void setNgold(int ngold) {
		this.ngold = ngold;
	}
	public int getGold() {
		return gold;
	}
	public void setGold(int gold) {
		this.gold = gold;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getMember() {
		return member;
	}
	public void setMember(int member) {
		this.member = member;
	}
	public int getNcrop() {
		return ncrop;
	}
	public void setNcrop(int ncrop) {
		this.ncrop = ncrop;
	}
	public int getIron() {
		return iron;
	}
	public void setIron(int iron) {
		this.iron = iron;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getIsl() {
		return isl;
	}
	public void setIsl(int isl) {
		this.isl = isl;
	}

	public int getKickPermission() {
		return kickPermission;
	}

	public void setKickPermission(int kickPermission) {
		this.kickPermission = kickPermission;
	}

	/**
	 * Set only by setAnList from "can_be_kicked"; objects built by setAnInfo keep false.
	 */
	public boolean isCanBeKicked() {
		return canBeKicked;
	}

	public void setCanBeKicked(boolean canBeKicked) {
		this.canBeKicked = canBeKicked;
	}

	public int getNiron() {
		return niron;
	}
	public void setNiron(int niron) {
		this.niron = niron;
	}
	public int getNstone() {
		return nstone;
	}
	public void setNstone(int nstone) {
		this.nstone = nstone;
	}
	public int getNwood() {
		return nwood;
	}
	public void setNwood(int nwood) {
		this.nwood = nwood;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public void setPublicNotice(String pn) {
		this.publicNotice = pn;
	}
	public String getPublicNotice(){
		return this.publicNotice;
	}
	public int getPrestige() {
		return prestige;
	}
	public void setPrestige(int prestige) {
		this.prestige = prestige;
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
	/**
	 * Writes applyTimesLeft, which is the value the server sends as "apply_rein_times".
	 */
	public void setReinforceAnTimes(int t){
		this.applyTimesLeft = t;
	}
	public int getReinforceAnTimes(){
		return applyTimesLeft;
	}
	/**
	 * Writes personApplyTimesLeft, which is the value the server sends as "person_aly_rein_times".
	 */
	public void setReinforceTimes(int t){
		this.personApplyTimesLeft = t;
	}
	public int getReinforceTimes(){
		return this.personApplyTimesLeft;
	}
	public int getUnReadLetters() {
		return unReadLetters;
	}
	public void setUnReadLetters(int unReadLetters) {
		this.unReadLetters = unReadLetters;
	}
	


}
