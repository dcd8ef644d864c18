/*
 * Holds one player's city and account state as a Serializable bean. This covers building and tech
 * levels with their caps, soldier counts, resources, gold, timers, and the chat, mail, reward and
 * event lists. Resource, gold, prestige and free-person mutators post a "resource_changed"
 * notification through NotificationCenter, with a boolean payload, so listeners can refresh their
 * displays. Server clock values arrive in seconds together with the local
 * System.currentTimeMillis() at arrival. These are UTC time, world time, VIP time, and the robber
 * and mine cooldowns, and they are advanced or counted down when read. Lookup methods keyed by an
 * int asset type or a string info type route to the specific fields, and additions of wood, stone,
 * iron and crop are capped at maxStore while money is not.
 */
package com.lorvorix.empire.data;

import android.util.Log;

import com.lorvorix.empire.ad.AdTapjoy;
import com.lorvorix.empire.common.constant.TypeConst;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.core.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * When an instance is serialized, the transient timer and the static payInfo map are not written
 * with it. After deserialization the timer is null until setFreeNoonDraw creates a new one.
 */
public class CityInfoData implements Serializable{

	private static final long serialVersionUID = 8957132249133646373L;
	/**
	 * Payload meaning varies by method. The set* methods pass whether the new value is strictly
	 * higher, and the resource add* methods pass whether the added amount is positive. addGold and
	 * decreaseGold always pass false, and setPrestige always passes true.
	 */
	private static final String NOTIFY_RES_CHANGED = "resource_changed";
	private int vip2_level;
	private int level, prestige;
	private String nickName;
	private String userTitle;
	private List buff;
	private int heroMax;
	private int heroNum;
	private int heroPrice;
	@SuppressWarnings("unused")
	private int ratePerson;
	private int rateStone;
	private int rateCrop;
	private int rateIron;
	private int rateWood;
	private int rateMoney;
	@SuppressWarnings("unused")
	private int userMark;
	@SuppressWarnings("unused")
	private byte BeginnersGuide;
	private String username;
	private int userId;
	private int changeName;
	private String userEmail;
	private int mapCenterX, mapCenterY;
	private int gold;
	private Map<Integer, MarchData> marchDataMap;
	
	/**
	 * Four slots indexed in step with TypeConst.FACILITY_TYPES: setFacilityByType and
	 * getFacilityCount(int) translate a type value into a slot index by scanning that table.
	 */
	private int[] facilities = new int[4];
	
	private int[] troopCastIron_lvs = new int[4]; // infantry, cavalry, archer, catapult
	private int[] troopCritHit_lvs = new int[4]; // infantry, cavalry, archer, catapult
	/**
	 * Shared cap that getMaxLv returns for all four ci_* info types; it stays at 10 until
	 * setTroopCastIron_MaxLv replaces it.
	 */
	private int troopCastIron_maxLv = 10;
	private int troopCritHit_maxLv = 10;
	
	/**
	 * Unassigned soldier counts. The per-type accessors read index 0 as infantry, 1 as cavalry, 2
	 * as archer and 3 as catapult, the same order as the two troop level arrays.
	 */
	private int[] soldiers = new int[4];
	
	/*
	 * Fields definitions of Facilities
	 */
	private int warehouse;
	private int warehouse_MaxLv;
	private int capital;
	
	private int lumberMill1Lv;
	private int lumberMill2Lv;
	private int lumberMill3Lv;
	private int lumberMill4Lv;
	private int lumberMill_MaxLv; // 所有木场最大等级
	private float woodResTime;

	private int ironMine1Lv;
	private int ironMine2Lv;
	private int ironMine3Lv;
	private int ironMine4Lv;
	private int ironMine_MaxLv; // 所有铁场最大等级
	private float ironResTime;

	private int stoneMine1Lv;
	private int stoneMine2Lv;
	private int stoneMine3Lv;
	private int stoneMine4Lv;
	private int stoneMine_MaxLv; // 所有石场最大等级
	private float stoneResTime;

	private int cropland1Lv;
	private int cropland2Lv;
	private int cropland3Lv;
	private int cropland4Lv;
	private int cropland_MaxLv; // 所有粮田最大等级
	private float cropResTime;

	private int citywall;
	private int citywall_MaxLv;
	private int cityHall;
	private int cityHall_MaxLv;
	private int barracksLv;
	private int barracks_MaxLv;
	
	private int woodCuttingLv;
	private int smeltingLv;
	private int diggingLv;
	private int plantingLv;
	
	private int tech_wood_cutting_MaxLv;
	private int tech_smelting_MaxLv;
	private int tech_digging_MaxLv;
	private int tech_planting_MaxLv;
	
	/**
	 * Unlike the resource fields below, this boxed value has no initializer, so getPopulation
	 * returns null until setPopulation runs.
	 */
	private Double population;
	private int max_population;

	private int trainingNum;

	private int troop;

	private int owner;

	private int vipt;
	
	/**
	 * Local wall-clock millisecond at which vipt was last stored. getVipt measures elapsed time
	 * from here, and setVipt refreshes it on every write, including the write that getVipt itself
	 * makes.
	 */
	private long mVipLastUpdateTime;
	
	private int maxStore; // 仓库最大容量
	/**
	 * Resources start at 0.0, and their setters take a primitive double, so these boxed fields
	 * never hold null. The unboxing in the add*, canPutAssetsToStore and isFulled_Store arithmetic
	 * therefore never meets a null.
	 */
	private Double crop = 0.0;
	private Double stone = 0.0;
	private Double iron = 0.0;
	private Double wood = 0.0;
	private Double money = 0.0; // 剩余金钱
	/**
	 * Starts at -1 and keeps that value until setTechUnlockFlag is called.
	 */
	private int techUnlockFlag = -1;
	
	private int freePerson;

	private int x, y;

	private int serverId;
	private String serverName;
	private int villageId;
	private String timeZone;
	private int timeZoneOffSet;
	private boolean isLottery;
	private int allianceId;
	private String allianceName;
	private boolean register;
	
	@SuppressWarnings("unused")
	private int hasalliance;

	/**
	 * Cooldown in seconds as last set. Zero makes getDig_next_mine_cd return -1, and any other
	 * value is counted down from mLastLoginedTime.
	 */
	private int mDig_next_mine_cd;
	private long mLastLoginedTime;
	
	
	private int newLetterCount;
	private int activityRewardCount;
	private int activityUnreadCount;
	
	private List<GoeMapData> mapAry;
	private List<UpgradeData> tips;

	@SuppressWarnings("unused")
	private int worker;
	
	
	/**
	 * Local millisecond at which utcTime was received. getUtcTime adds the time elapsed since this
	 * moment to the stored server time.
	 */
	private long lastUpdateTime_UtcTime;
	private long utcTime;
	private int currentTask;
	private int currentTaskStatus;
	@SuppressWarnings("unused")
	private String newsUrl;
	
	/**
	 * Local millisecond at which worldTime was received, used by getWorldTime in the same way as
	 * lastUpdateTime_UtcTime.
	 */
	private long worldTime;
	private long lastUpdateTime_WorldTime;
	

	@SuppressWarnings("unused")
	private int taskStatus;
	@SuppressWarnings("unused")
	private int taskNum;

	/**
	 * Local millisecond at which robber_update was set; getRobber_update subtracts the time
	 * elapsed since then.
	 */
	private long robber_update_time;
	private int robber_update;
	private boolean hasResDecreaseBuff;
	private String abtestFlag;
	private int resDecreaseBuffId;
	
	private int unfinishedTasks;
	
	/**
	 * Both limits default to 5 until the server supplies values through their setters.
	 */
	private int troopsCastIron_level_limit = 5;
	private int troopsCritHit_level_limit = 5;
	
	// cast irons amount
	private int cast_iron_total;
	
	// price for casting iron, in gold
	private int castIron_price;
	private int castIronMinAniLevel;
	private boolean hasFreeNoonDraw;
	private int mVitalityCrop;
	
	/**
	 * Transient because Timer is not serializable. It is used only to clear hasFreeNoonDraw at
	 * 13:30, and setFreeNoonDraw replaces it each time it arms a new task.
	 */
	private transient Timer timer;
	private static final String	NOTIFY_MSG_RESDECREASEBUFF	= "msg_res_decrease_buff";

	private long registerTime;
	private boolean inProtection;
	
	/**
	 * Three slots, so getToplimit_buff_fill_troop and setToplimit_buff_fill_troop accept indexes 0
	 * to 2 only; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private int [] toplimit_buff_fill_troop = new int [3];
	// event configs
	private List<EventConfigData> mEventConfigList;
	
	
	
	public List<WarReportData> getWarReportList() {
		return warReportList;
	}

	public void setWarReportList(List<WarReportData> warReportList) {
		this.warReportList = warReportList;
	}


	/**
	 * Starts as null rather than as an empty list, so callers of getWarReportList must handle null
	 * until a list is set.
	 */
	private List<WarReportData> warReportList=null;
	

	
	
	/**
	 * 活动 联盟内联盟战报酬奖励标志
	 */
	private boolean rewardFlag = false;
	
	public boolean getAllianceRewardFlag()
	
	{
		return rewardFlag;
	}
	
	public void setAllianceRewardFlag(boolean flag){
		this.rewardFlag=flag;
	}
	
	
	
	/**
	 * 
	 * 活动 内联盟战时的联盟获奖情况
	 * 
	 */
	public int[] allianceRewardInfo=new int[4];
	
	///////////////////////////////////////////////////////////////////////////
	
	public int getHasalliance() {
		return hasalliance;
	}

	public void setHasalliance(int hasalliance) {
		this.hasalliance = hasalliance;
	}

	/**
	 * The three chat lists start empty, so their getters return a non-null list unless a setter
	 * later replaces it with null.
	 */
	private List<ChatItemData> chatSystemList = new ArrayList<ChatItemData>();
	
	private List<ChatItemData> chatAnlliaceList = new ArrayList<ChatItemData>();
	private List<ChatItemData> chatwhpierList = new ArrayList<ChatItemData>();
	
	
	public List<ChatItemData> getChatSystemList() {
		return chatSystemList;
	}

	public void setChatSystemList(List<ChatItemData> chatSystemList) {
		this.chatSystemList = chatSystemList;
	}

	public List<ChatItemData> getChatAnlliaceList() {
		return chatAnlliaceList;
	}

	public void setChatAnlliaceList(List<ChatItemData> chatAnlliaceList) {
		this.chatAnlliaceList = chatAnlliaceList;
	}

	public List<ChatItemData> getChatwhpierList() {
		return chatwhpierList;
	}

	public void setChatwhpierList(List<ChatItemData> chatwhpierList) {
		this.chatwhpierList = chatwhpierList;
	}

	////////////////////////////////////////////////////////////////////////////////
	
	
	private List<ChatItemData> chatList = new ArrayList<ChatItemData>();
	
	// 超新手
	private int superNoviceTime = 0;
	
	//判断是否是登陆的是否是第二天	
	private boolean isSecondDayLogin = false;
	
	public int getSuperNoviceTime() {
		return superNoviceTime;
	}

	public boolean isSecondDayLogin() {
		return isSecondDayLogin;
	}

	public void setSecondDayLogin(boolean isSecondDayLogin) {
		this.isSecondDayLogin = isSecondDayLogin;
	}


	public void setSuperNoviceTime(int superNoviceTime) {
		this.superNoviceTime = superNoviceTime;
	}

	/**
	 * 时差 
	 * @return timeZoneOffset
	 */
	public int getTimeZoneOffSet(){
		return timeZoneOffSet;
	}
	/**
	 * 时差
	 * @param timeZoneOffSet
	 */
	public void setTimeZoneOffSet(int timeZoneOffSet){
		this.timeZoneOffSet = timeZoneOffSet;
	}
	
	
	/**
	 * 服务器时间 (ms), advanced by the time elapsed since the last update
	 * 
	 * @return utcTime
	 */
	public long getUtcTime() {
		// Extrapolates server time from the last sync. For example, if setUtcTime(1000) stored
		// 1,000,000 ms and 2,500 ms of local time have passed, this returns 1,002,500.
		return utcTime + (System.currentTimeMillis() - lastUpdateTime_UtcTime);
	}

	/**
	 * 服务器时间
	 * @param utcTime in seconds
	 */
	public void setUtcTime(int utcTime) {
		// The 1000l literal makes the product a long. Without it, a value such as 3,000,000
		// seconds would give 3,000,000,000, which is more than the int maximum of 2,147,483,647.
		this.utcTime = utcTime * 1000l;
		lastUpdateTime_UtcTime = System.currentTimeMillis();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	//	Golobal Data
	//
	////////////////////////////////////////////////////////////////////////////
	private static Map<Integer, Integer> payInfo = new HashMap<Integer, Integer>();

	/**
	 * get payInfo
	 * 
	 * 充值金额信息
	 * @return payInfo
	 */
	public static Map<Integer, Integer> getPayInfo() {
		// All six fixed entries are written again on every call into whatever map is currently
		// static. Any values passed in through setPayInfo for these keys are overwritten by the
		// next get.
		payInfo.put(104, 9);
		payInfo.put(103, 50);
		payInfo.put(101, 120);
		payInfo.put(102, 270);
		payInfo.put(105, 750);
		payInfo.put(106, 1600);
		return payInfo;
	}

	/**
	 * set payInfo
	 * 
	 * 充值金额信息
	 * @param payInfo 
	 */
	public static void setPayInfo(Map<Integer, Integer> payInfo) {
		// Replaces the map shared by every instance. The map passed in must be non-null and accept
		// put, since getPayInfo writes into it; an unmodifiable map would throw
		// UnsupportedOperationException there.
		CityInfoData.payInfo = payInfo;
	}

	/**
	 * uuid
	 */
	private String uuid;

	//////////////////////////////////////////////////////////////////

	/**
	 * get uuid
	 * 
	 * @return uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * set uuid
	 * 
	 * @param uuid
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	///////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * get mapCenterX
	 * 
	 * 世界地图中心位置 X
	 * @return mapCenterX
	 */
	public int getMapCenterX() {
		return mapCenterX;
	}

	/**
	 * set mapCenterX
	 * 
	 * @param mapCenterX
	 */
	public void setMapCenterX(int mapCenterX) {
		this.mapCenterX = mapCenterX;
	}

	/**
	 * get mapCenterY
	 * 
	 * 世界地图中心位置 Y
	 * @return mapCenterY
	 */
	public int getMapCenterY() {
		return mapCenterY;
	}

	/**
	 * set mapCenterY
	 * 
	 * @param mapCenterY
	 */
	public void setMapCenterY(int mapCenterY) {
		this.mapCenterY = mapCenterY;
	}

	/**
	 * get chatList
	 * 
	 * 聊天内容
	 * @return chatList
	 */
	public List<ChatItemData> getChatList() {
		return chatList;
	}

	/**
	 * set chatList
	 * 
	 * 聊天内容
	 * @param chatList
	 */
	public void setChatList(List<ChatItemData> chatList) {
		this.chatList = chatList;
	}

	////////////////////////////////////////////////////////////////////

	/**
	 * set tips
	 * 
	 * 
	 * @param tips
	 */
	public void setTips(List<UpgradeData> tips) {
		this.tips = tips;
	}

	/**
	 * get tips
	 * 
	 * 
	 * @return tips
	 */
	public List<UpgradeData> getTips() {
		return tips;
	}

	///////////////////////////////////////////////////////////////////////

	/**
	 * for Data for Building
	 * 
	 * get stoneMine1Lv 石场
	 * 
	 * @return stoneMine1Lv 第一个石场的等级
	 */
	public int getStoneMine1Lv() {
		return stoneMine1Lv;
	}

	/**
	 * set stoneMine1Lv 石场
	 * 
	 * @param stoneMine1Lv 第一个石场的等级
	 */
	public void setStoneMine1Lv(int stoneMine1Lv) {
		this.stoneMine1Lv = stoneMine1Lv;
	}

	/**
	 * get stoneMine2Lv 石场
	 * 
	 * @return stoneMine2Lv 第二个石场的等级
	 */
	public int getStoneMine2Lv() {
		return stoneMine2Lv;
	}

	/**
	 * set stoneMine2Lv 石场
	 * 
	 * @param stoneMine2Lv 第二个石场的等级
	 */
	public void setStoneMine2Lv(int stoneMine2Lv) {
		this.stoneMine2Lv = stoneMine2Lv;
	}

	/**
	 * get stoneMine3Lv 石场
	 * 
	 * @return stoneMine3Lv 第三个石场的等级
	 */
	public int getStoneMine3Lv() {
		return stoneMine3Lv;
	}

	/**
	 * set stoneMine3Lv 石场
	 * 
	 * @param stoneMine3Lv 第三个石场的等级
	 */
	public void setStoneMine3Lv(int stoneMine3Lv) {
		this.stoneMine3Lv = stoneMine3Lv;
	}

	/**
	 * get stoneMine4Lv 石场
	 * 
	 * @return stoneMine4Lv 第四个石场的等级
	 */
	public int getStoneMine4Lv() {
		return stoneMine4Lv;
	}

	/**
	 * set stoneMine4Lv 石场
	 * 
	 * @param stoneMine4Lv 第四个石场的等级
	 */
	public void setStoneMine4Lv(int stoneMine4Lv) {
		this.stoneMine4Lv = stoneMine4Lv;
	}
	///////////////////////////////////////////////////////////////////////////////
	
	private Object[][] maps;
	/**
	 * get mapMatrix
	 * 
	 * @return maps
	 */
	public Object[][] getMaps() {
		return maps;
	}

	/**
	 * set mapMatrix
	 * @param maps
	 */
	public void setMaps(Object[][] maps) {
		this.maps = maps;
	}
	
	/**
	 * 根据地图坐标 获取当前城市列表信息
	 * 
	 * @return mapAry
	 */
	public List<GoeMapData> getMapAry() {
		return mapAry;
	}

	/**
	 *根据地图坐标 获取当前城市列表信息
	 * 
	 * @param mapAry
	 */
	public void setMapAry(List<GoeMapData> mapAry) {
		this.mapAry = mapAry;
	}
	
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * get troop
	 * 
	 * 当前城市部队数
	 * @return troop
	 */
	public int getTroop() {
		return troop;
	}

	/**
	 * set troop
	 * 
	 * 当前城市部队数
	 * @param troop
	 */
	public void setTroop(int troop) {
		this.troop = troop;
	}

	/**
	 * add troops count !
	 * 
	 * @param params : troop
	 */
	public void addTroop(int params) {
		// Adds without bounds, so a negative argument subtracts and the total can go below zero.
		this.troop += params;
	}
	
	/**
	 * get capital
	 * 
	 * @return capital
	 */
	public int getCapital() {
		return capital;
	}

	/**
	 * set capital
	 * 
	 * @param capital
	 */
	public void setCapital(int capital) {
		this.capital = capital;
	}
	
	/**
	 * get warehouse
	 * 
	 * 仓库
	 * @return warehouse
	 */
	public int getWarehouse() {
		return warehouse;
	}

	/**
	 * set warehouse
	 * 
	 * 仓库
	 * @param warehouse
	 */
	public void setWarehouse(int warehouse) {
		this.warehouse = warehouse;
	}
	
	/**
	 * get newLetterCount
	 * 
	 * 没有读取的邮件数量
	 * @return newLetterCount
	 */
	public int getNewLetterCount() {
		return newLetterCount;
	}

	/**
	 * set NewLetterCount
	 * 没有读取的邮件数量
	 * @param newLetterCount
	 */
	public void setNewLetterCount(int newLetterCount) {
		this.newLetterCount = newLetterCount;
	}
	
	/**
	 * get heroPrice
	 * 
	 * 下一个英雄的价格
	 * @return heroPrice
	 */
	public int getHeroPrice() {
		return heroPrice;
	}

	/**
	 * set heroPrice
	 * 
	 * 下一个将领的价格
	 * @param heroPrice
	 */
	public void setHeroPrice(int heroPrice) {
		this.heroPrice = heroPrice;
	}
	
	/**
	 * get Gold
	 * 
	 * @return gold
	 */
	public int getGold() {
		return gold;
	}

	public void decreaseGold(int params) {
		// Gold is not floored at zero. The notification always carries false.
		gold -= params;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, false);
	}


	public void addGold(int params) {
		gold += params;
		// Posts false as the payload, the same as decreaseGold, even though gold rises. Only
		// setGold derives the flag by comparison.
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, false);
	}
	/**
	 * set gold
	 * 
	 * @param goldParam
	 */
	public void setGold(int goldParam) {
		// The flag is true only when the new value is strictly greater. Setting an equal or lower
		// value still posts a notification, with false.
		boolean increase = goldParam > gold;
		gold = goldParam;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, increase);
	}
	
	/**
	 * get userId
	 * 
	 * @return userId 用户ID
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * set userId
	 * 
	 * @param userId 用户ID
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	/**
	 * get username
	 * 
	 * @return username
	 */
	public String getUserName() {
		return username;
	}

	/**
	 * set username
	 * 
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	

	public int getChangeName() {
		return changeName;
	}

	public void setChangeName(int changeName) {
		this.changeName = changeName;
	}


	/**
	 * get ownerHeroMax
	 * 
	 * @return ownerHeroMax
	 */
	public int getOwnedHeroMax() {
		return heroMax;
	}

	/**
	 * set ownerHeroMax
	 * 
	 * @param heroMax
	 */
	public void setHeroMax(int heroMax) {
		this.heroMax = heroMax;
	}
	
	/**
	 * get nickname 
	 * 
	 * @return nickname
	 */
	public String getNickName() {
		return nickName;
	}
	
	/**
	 * set nickname
	 * 
	 * @param name
	 */
	public void setNickName(String name) {
		this.nickName =name;
	}
	//////////////////////////////////////////
	
	public int getUnfinishedTasks() {
		return unfinishedTasks;
	}

	public void setUnfinishedTasks(int unfinishedTasks) {
		this.unfinishedTasks = unfinishedTasks;
	}

	/**
	 * get BeginGuide
	 * 
	 * @return 新手引导 标志
	 */
	public byte getBeginnersGuide() {
		return BeginnersGuide;
	}

	/**
	 * set BeginGuide
	 * 
	 * @param beginGuide 新手引导 标志
	 */
	public void setBeginnersGuide(byte beginGuide) {
		BeginnersGuide = beginGuide;
	}

	/**
	 * get newsUrl
	 * 
	 * @return newsUrl
	 */
	
	public String getNewsUrl() {
		return newsUrl;
	}

	/**
	 * set newsUrl
	 * 
	 * @param newsUrl
	 */
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	/**
	 * get taskStatus
	 * 
	 * @return taskStatus
	 */
	public int getTaskStatus() {
		return taskStatus;
	}

	/**
	 * set taskStatus
	 * 
	 * @param taskStatus
	 */
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * get taskNum
	 * 
	 * @return taskNum
	 */
	public int getTaskNum() {
		return taskNum;
	}

	/**
	 * set taskNum
	 * 
	 * @param taskNum
	 */
	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}
	
	
	public int getVillageId() {
		return villageId;
	}

	public void setVillageId(int villageId) {
		this.villageId = villageId;
	}

	public boolean isLotteryFree() {
		return isLottery;
	}

	public void setLotteryFree(boolean isLottery) {
		this.isLottery = isLottery;
	}

	public int getRateCrop() {
		return rateCrop;
	}

	public void setRateCrop(int rateCrop) {
		this.rateCrop = rateCrop;
	}

	public int getRateMoney() {
		return rateMoney;
	}

	public void setRateMoney(int rateMoney) {
		this.rateMoney = rateMoney;
	}

	public int getRateStone() {
		return rateStone;
	}

	public void setRateStone(int rateStone) {
		this.rateStone = rateStone;
	}

	public int getRateWood() {
		return rateWood;
	}

	public void setRateWood(int rateWood) {
		this.rateWood = rateWood;
	}

	public int getHeroNum() {
		return heroNum;
	}

	public void setHeroNum(int heroNum) {
		this.heroNum = heroNum;
	}

	public List getBuff() {
		return buff;
	}

	public void setBuff(List buff) {
		this.buff = buff;
	}

	public String getUserTitle() {
		return userTitle;
	}

	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		// The level-up notification is sent only when the level actually changes, so repeating the
		// same value from a refresh does not post it again.
		if (this.level != level) {
			this.level = level;
			DebugLog.i("cctest4", "level up deliver");
			NotificationCenter.sharedNotifCenter().postNotification("msg_level_up", null);
		}
		// This check sits outside the change test, so AdTapjoy.onActionComplete runs on every call
		// with a level of 1 or more, including unchanged ones.
		if (level >= 1) {
			AdTapjoy.onActionComplete("TAPJOY_ACTION_ID_LEVEL");
		}
	}

	public int getPrestige() {
		return prestige;
	}

	public void setPrestige(int prestige) {
		this.prestige = prestige;
		// Every call posts true, whether prestige rose, fell or stayed the same.
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, true);
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getLumberMill1Lv() {
		return lumberMill1Lv;
	}

	public void setLumberMill1Lv(int lumberMill1Lv) {
		this.lumberMill1Lv = lumberMill1Lv;
	}

	public int getLumberMill2Lv() {
		return lumberMill2Lv;
	}

	public void setLumberMill2Lv(int lumberMill2Lv) {
		this.lumberMill2Lv = lumberMill2Lv;
	}

	public int getLumberMill3Lv() {
		return lumberMill3Lv;
	}

	public void setLumberMill3Lv(int lumberMill3Lv) {
		this.lumberMill3Lv = lumberMill3Lv;
	}

	public int getLumberMill4Lv() {
		return lumberMill4Lv;
	}

	public void setLumberMill4Lv(int lumberMill4Lv) {
		this.lumberMill4Lv = lumberMill4Lv;
	}

	public int getIronMine1Lv() {
		return ironMine1Lv;
	}

	public void setIronMine1Lv(int ironMine1Lv) {
		this.ironMine1Lv = ironMine1Lv;
	}

	public int getIronMine2Lv() {
		return ironMine2Lv;
	}

	public void setIronMine2Lv(int ironMine2Lv) {
		this.ironMine2Lv = ironMine2Lv;
	}

	public int getIronMine3Lv() {
		return ironMine3Lv;
	}

	public void setIronMine3Lv(int ironMine3Lv) {
		this.ironMine3Lv = ironMine3Lv;
	}

	public int getIronMine4Lv() {
		return ironMine4Lv;
	}

	public void setIronMine4Lv(int ironMine4Lv) {
		this.ironMine4Lv = ironMine4Lv;
	}

	public int getCropland1Lv() {
		return cropland1Lv;
	}

	public void setCropland1Lv(int cropland1Lv) {
		this.cropland1Lv = cropland1Lv;
	}

	public int getCropland2Lv() {
		return cropland2Lv;
	}

	public void setCropland2Lv(int cropland2Lv) {
		this.cropland2Lv = cropland2Lv;
	}

	public int getCropland3Lv() {
		return cropland3Lv;
	}

	public void setCropland3Lv(int cropland3Lv) {
		this.cropland3Lv = cropland3Lv;
	}

	public int getCropland4Lv() {
		return cropland4Lv;
	}

	public void setCropland4Lv(int cropland4Lv) {
		this.cropland4Lv = cropland4Lv;
	}

	public int getCitywall() {
		return citywall;
	}

	public void setCitywall(int citywall) {
		this.citywall = citywall;
	}

	public int getCityHall() {
		return cityHall;
	}

	public void setCityHall(int cityHall) {
		this.cityHall = cityHall;
		// Runs on every call with a hall level of 7 or more, not only when level 7 is first
		// reached.
		if (this.cityHall >= 7) {
			AdTapjoy.onActionComplete("TAPJOY_ACTION_ID_CITY_HALL");
		}
	}

	public int getBarracksLv() {
		return barracksLv;
	}

	public void setBarracksLv(int barracksLv) {
		this.barracksLv = barracksLv;
	}

	public int getWoodCuttingLv() {
		return woodCuttingLv;
	}

	public void setWoodCuttingLv(int woodCuttingLv) {
		this.woodCuttingLv = woodCuttingLv;
	}

	public int getSmeltingLv() {
		return smeltingLv;
	}

	public void setSmeltingLv(int smeltingLv) {
		this.smeltingLv = smeltingLv;
	}

	public int getDiggingLv() {
		return diggingLv;
	}

	public void setDigging(int digging) {
		this.diggingLv = digging;
	}

	public int getPlantingLv() {
		return plantingLv;
	}

	public void setPlanting(int planting) {
		this.plantingLv = planting;
	}

	public Double getPopulation() {
		return population;
	}

	public void setPopulation(Double population) {
		this.population = population;
	}

	public int getMax_population() {
		return max_population;
	}

	public void setMax_population(int max_population) {
		this.max_population = max_population;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getInfantryNum() {
		// Index 0 of soldiers; archer, cavalry and catapult use indexes 2, 1 and 3 in the
		// accessors below.
		return soldiers[0];
	}

	public void setInfantryNum(int infantryNum) {
		soldiers[0] = infantryNum;
	}

	public int getArcherNum() {
		return soldiers[2];
	}

	public void setArcherNum(int archerNum) {
		soldiers[2] = archerNum;
	}

	public int getCavalryNum() {
		return soldiers[1];
	}

	public void setCavalryNum(int cavalryNum) {
		soldiers[1] = cavalryNum;
	}

	public int getCatapultNum() {
		return soldiers[3];
	}

	public void setCatapultNum(int catapultNum) {
		soldiers[3] = catapultNum;
	}

	public int getTrainingTroops() {
		return trainingNum;
	}

	public void setTrainingNum(int trainingNum) {
		this.trainingNum = trainingNum;
	}

	public int getMaxStore() {
		return maxStore;
	}

	public void setMaxStore(int maxStore) {
		this.maxStore = maxStore;
	}

	public Double getCrop() {
		return crop;
	}

	public void setCrop(double crop) {
		// Compares against the current boxed value before overwriting it. The notification is
		// posted even when the value is unchanged, in which case it carries false.
		boolean increase = crop > this.crop;
		this.crop = crop;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, increase);
	}

	/**
	 * Adds crop, capped at the warehouse capacity
	 */
	public void addCrop(double crop) {
		// Caps at the warehouse capacity. For example, with maxStore 1000 and crop 950, adding 80
		// gives 1000 rather than 1030. A negative amount subtracts with no floor, and the flag is
		// then false because it tests the argument, not the result.
		if (this.crop + crop > maxStore) {
			this.crop = (double) maxStore;
		} else {
			this.crop = this.crop + crop;
		}
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, crop > 0.0);
	}

	public Double getStone() {
		return stone;
	}

	public void setStone(double stone) {
		boolean increase = stone > this.stone;
		this.stone = stone;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, increase);
	}

	public void addStone(double stone) {
		// Same cap and notification rule as addCrop, applied to stone.
		if (this.stone + stone > maxStore) {
			this.stone = (double) maxStore;
		} else {
			this.stone = this.stone + stone;
		}
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, stone > 0.0);
	}

	public Double getIron() {
		return iron;
	}

	public void setIron(double iron) {
		boolean increase = iron > this.iron;
		this.iron = iron;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, increase);
	}

	public void addIron(double iron) {
		// Same cap and notification rule as addCrop, applied to iron.
		if (this.iron + iron > maxStore) {
			this.iron = (double) maxStore;
		} else {
			this.iron = this.iron + iron;
		}
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, iron > 0.0);
	}

	public Double getWood() {
		return wood;
	}

	public void setWood(double wood) {
		boolean increase = wood > this.wood;
		this.wood = wood;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, increase);
	}

	public void addWood(double wood) {
		// Same cap and notification rule as addCrop, applied to wood.
		if (this.wood + wood > maxStore) {
			this.wood = (double) maxStore;
		} else {
			this.wood = this.wood + wood;
		}
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, wood > 0.0);
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		boolean increase = money > this.money;
		this.money = money;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, increase);
	}

	/**
	 * Adds money; money is not capped by the warehouse
	 */
	public void addMoney(double money) {
		// Money ignores maxStore, which matches canPutAssetsToStore always accepting type 5.
		this.money = this.money + money;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, money > 0.0);
	}

	public void decreaseMoney(double money) {
		// Not floored at zero; the notification always carries false.
		this.money = this.money - money;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, false);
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
	 * get freePerson
	 * 
	 * @return freePerson
	 */
	public int getFreePerson() {
		return freePerson;
	}

	/**
	 * set freePerson
	 * 
	 * @param freePerson
	 */
	public void setFreePerson(int freePerson) {
		// The flag is true only for a strict increase, and a notification is posted on every call.
		boolean increase = freePerson > this.freePerson;
		this.freePerson = freePerson;
		NotificationCenter.sharedNotifCenter().postNotification(NOTIFY_RES_CHANGED, increase);
	}
	
	/**
	 * Decrease free person, never below zero
	 * @param params
	 */
	public void decreaseFreePerson(int params) {
		// Clamps the result at zero. For example, freePerson 5 with params 8 becomes 0 rather than
		// -3; both branches go through setFreePerson, so a notification is always posted.
		if (freePerson - params >= 0) {
			this.setFreePerson(freePerson - params);
		} else {
			this.setFreePerson(0);
		}
	}

	/**
	 * get worker
	 * 
	 * @return the worker
	 */
	public int getWorker() {
		return worker;
	}

	/**
	 * set worker
	 * 
	 * @param worker
	 *            the worker to set
	 */
	public void setWorker(int worker) {
		this.worker = worker;
	}
	
	public void setRobber_update(int params) {
		this.robber_update = params;
		// Records when the countdown started so that getRobber_update can subtract the elapsed
		// local time.
		this.robber_update_time = System.currentTimeMillis();
	}

	/**
	 * 离下次打劫时间 (ms)
	 * @return
	 */
	public long getRobber_update() {
		// Converts the stored seconds to ms and subtracts the elapsed local time. For example, 60
		// seconds set 10,000 ms ago gives 50,000. After the countdown passes, the result is
		// negative.
		return robber_update * 1000 - (int)(System.currentTimeMillis() - robber_update_time);
	}
	
	/**
	 * get vipt
	 * 
	 * 当前VIP增益, counted down by the seconds elapsed since the last update
	 * @return vipt
	 */
	public int getVipt() {
		long nowTime = System.currentTimeMillis();
		// Counts down only once at least one full second has passed. For example, vipt 100 with
		// 3,500 ms elapsed becomes 100 - 3 = 97. Because setVipt restamps the time, the 500 ms
		// remainder is not carried into the next read. Nothing clamps the value, so it can fall
		// below zero.
		if (mVipLastUpdateTime + 1000  <= nowTime) {
			int freeVipTime = (int) (vipt - (nowTime - mVipLastUpdateTime) / 1000);
			setVipt(freeVipTime);
		}
		return vipt;
	}

	/**
	 * set vipt
	 * 
	 * @param vipt
	 */
	public void setVipt(int vipt) {
		this.vipt = vipt;
		// Restamps the update time on every write, so the value passed in is treated as current as
		// of this moment.
		this.mVipLastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * is register
	 */
	public boolean isRegister() {
		return register;
	}

	/**
	 * set register
	 */
	public void setRegister(boolean register) {
		this.register = register;
	}

	/**
	 * 服务器名称
	 * @return 服务器名称
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * 服务器名称
	 * 
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * 服务器Id
	 * 
	 * @return serverId
	 */
	public int getServerId() {
		return serverId;
	}

	/**
	 * 服务器Id
	 * 
	 * @param serverId
	 */
	public void setServerId(int serverId) {
		this.serverId = serverId;
		// Besides storing the id, it persists it through CommonUtil.saveLastLoginServerId, so each
		// call has that side effect beyond this object.
		CommonUtil.saveLastLoginServerId(serverId);
	}

	
	public int getRateIron() {
		return rateIron;
	}

	public void setRateIron(int rateIron) {
		this.rateIron = rateIron;
	}

	public int getRatePerson() {
		return ratePerson;
	}

	public void setRatePerson(int ratePerson) {
		this.ratePerson = ratePerson;
	}
	
	public int getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(int currentTask) {
		this.currentTask = currentTask;
	}
	
	public int getCurrentTaskStatus() {
		return currentTaskStatus;
	}

	public void setCurrentTaskStatus(int currentTaskStatus) {
		this.currentTaskStatus = currentTaskStatus;
	}

	private int mapUnitTime; //地图读条的间隔时间
	
	/**
	 * 各个兵种的数量 (copy)
	 * 
	 * @return the soldiers
	 */
	public int[] getUnusedSoldierCount() {
		// Returns a copy, so callers can change the returned array without altering the stored
		// counts.
		int[] tmp =new int[this.soldiers.length];
		System.arraycopy(this.soldiers, 0, tmp, 0, this.soldiers.length);
		return tmp;
	}
	
	public int getUnusedSoldierCount(int type) {
		// Reads the live array by index: type 0 is infantry, 1 cavalry, 2 archer and 3 catapult,
		// and any other index throws ArrayIndexOutOfBoundsException.
		return this.soldiers[type];
	}

	public void addUnusedSoldierCount(int type, int value) {
		// Adds without bounds and without a notification, so a negative value subtracts and the
		// count can go below zero.
		this.soldiers[type] += value;
	}
	/**
	 * @return the mapUnitTime
	 */
	public int getMapUnitTime() {
		return mapUnitTime;
	}

	/**
	 * @param mapUnitTime the mapUnitTime to set
	 */
	public void setMapUnitTime(int mapUnitTime) {
		this.mapUnitTime = mapUnitTime;
	}

	public void addAssetsValue(int assetsType, double value) {
		// Asset types map as 1 wood, 2 stone, 3 iron, 4 crop and 5 money, routing to the add*
		// methods so that the cap and notification rules apply. Any other type does nothing.
		switch (assetsType) {
		case 1:
			addWood(value);
			break;
		case 2:
			addStone(value);
			break;
		case 3:
			addIron(value);
			break;
		case 4:
			addCrop(value);
			break;
		case 5:
			addMoney(value);
			break;
		}
	}

	public boolean isOwner(int userId) {
		return this.userId == userId;
	}

	public double getAssetsValue(int assetsType) {
		// An unknown asset type returns -1, which callers can tell apart from a real amount of
		// zero or more.
		double tmp = -1;
		switch (assetsType) {
		case 1:
			tmp = wood;
			break;
		case 2:
			tmp = stone;
			break;
		case 3:
			tmp = iron;
			break;
		case 4:
			tmp = crop;
			break;
		case 5:
			tmp = money;
			break;
		}
		return tmp;
	}

	public boolean canPutAssetsToStore(int assetsType, int value) {
		boolean bln = false;
		switch (assetsType) {
		case 1:
			// The bound is inclusive. For example, wood 900 plus value 100 with maxStore 1000
			// returns true, while 101 returns false.
			bln = (wood+value <= maxStore)? true: false;
			break;
		case 2:
			bln = (stone+value <= maxStore)? true: false;
			break;
		case 3:
			bln = (iron+value <= maxStore)? true: false;
			break;
		case 4:
			bln = (crop+value <= maxStore)? true: false;
			break;
		case 5:
			// Money has no cap, so type 5 is always accepted. An unknown type leaves bln false.
			bln = true;
			break;
		}
		return bln;
	}
	
	public boolean isFulled_Store(int assetsType) {
		boolean bln = false;
		switch (assetsType) {
		case 1:
			// Requires exact equality with maxStore. Money (type 5) and unknown types report
			// false.
			bln = (wood == maxStore)? true: false;
			break;
		case 2:
			bln = (stone == maxStore)? true: false;
			break;
		case 3:
			bln = (iron == maxStore)? true: false;
			break;
		case 4:
			bln = (crop == maxStore)? true: false;
			break;
		}
		return bln;
	}
	
	public boolean isFirstFulled_Store(int assetsType, double now) {
		boolean bln = false;
		switch (assetsType) {
		case 1:
			// Detects the moment a store becomes full. The caller passes the new amount before
			// storing it, so the stored value is still the old one. For example, stored 990 with
			// now 1000 and maxStore 1000 gives true, while stored 1000 with now 1000 gives false.
			bln = (wood != now) && (now == maxStore)? true: false;
			break;
		case 2:
			bln = (stone != now) && (now == maxStore)? true: false;
			break;
		case 3:
			bln = (iron != now) && (now == maxStore)? true: false;
			break;
		case 4:
			bln = (crop != now) && (now == maxStore)? true: false;
			break;
		case 5:
			// Type 5 always reports true; unknown types report false.
			bln = true;
			break;
		}
		return bln;
	}

	public long getWorldTime() {
		// Same extrapolation as getUtcTime, using the world-time pair of fields.
		return worldTime + (System.currentTimeMillis() - lastUpdateTime_WorldTime);
	}
	public void setWorldTime(int worldTime) {
		// Seconds converted to ms as a long, with the local arrival time stored for getWorldTime.
		this.worldTime = worldTime * 1000l;
		
		lastUpdateTime_WorldTime = System.currentTimeMillis();
	}
	/////////////////////////////////////////////////////////////////////
	//common properties
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * get activityRewardCount
	 * 
	 * 有几个奖励未领取
	 * @return activityRewardCount
	 */
	public int getActivityRewardCount() {
		return activityRewardCount;
	}

	/**
	 * set activityRewardCount
	 * 有几个奖励未领取
	 * @param ar
	 */
	public void setActivityRewardCount(int ar) {
		this.activityRewardCount = ar;
	}
	
	public int getAllianceId() {
		return allianceId;
	}

	public void setAllianceId(int allianceId) {
		this.allianceId = allianceId;
	}
	/**
	 * get activityUnreadCount
	 * 
	 * @return activityUnreadCount
	 */
	public int getActivityUnreadCount() {
		return activityUnreadCount;
	}
	
	/**
	 * set activityUnreadCount
	 * @param au
	 */
	public void setActivityUnreadCount(int au) {
		this.activityUnreadCount = au;
	}
	
	public String getAllianceName() {
		return allianceName;
	}

	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}
	// AB
	
	public String getAbtestFlag() {
		return abtestFlag;
	}

	public void setAbtestFlag(String flag) {
		this.abtestFlag = flag;
	}

	
	
	//////////////////////////////AB TEST FUNCTIONS//////////////////////////////
	
	/**
	 * if player use new hero select Dialog
	 * @return
	 */
	public boolean isUsingNewHeroView_Ab() {
		// True if any one of three conditions holds: a China server, the A test flag, or the
		// switch data setting. Calling equals on the string constant means a null test flag simply
		// gives false.
		return AppData.getInstance().isChinaServer() || "new_ui_hero_select_dailog_A".equals(getAbtestFlag()) || AppData.getInstance().getSwitchData().isUseNew_ui_hero_select_dialog();
	}
	
	
	/**
	 * if player use with old troop view when selecting hero
	 * @return
	 */
	public boolean isUsingNewHero_oldSelectHeroView_Ab() {
		// China servers always get true. Other servers get true only for the exact A flag, and a
		// null flag gives false.
		return 	AppData.getInstance().isChinaServer() 
				? true 
				: "new_ui_hero_select_with_old_troop_dialog_A".equals(getAbtestFlag());
	}
	///////////////////////////////////////////////////////////////////////////////
	

	/**
	 * 玩家标识
	 * @return
	 */
	public int getUserMark() {
		return userMark;
	}

	public void setUserMark(int userMark) {
		this.userMark = userMark;
	}
	
    //--------------------------------------------------    
	public int getLumberMill_MaxLv() {
		return lumberMill_MaxLv;
	}

	public void setLumberMill_MaxLv(int lumberMill_MaxLv) {
		this.lumberMill_MaxLv = lumberMill_MaxLv;
	}

	public int getIronMine_MaxLv() {
		return ironMine_MaxLv;
	}

	public void setIronMine_MaxLv(int ironMine_MaxLv) {
		this.ironMine_MaxLv = ironMine_MaxLv;
	}

	public int getCropland_MaxLv() {
		return cropland_MaxLv;
	}

	public void setCropland_MaxLv(int cropland_MaxLv) {
		this.cropland_MaxLv = cropland_MaxLv;
	}

	public int getStoneMine_MaxLv() {
		return stoneMine_MaxLv;
	}

	public void setStoneMine_MaxLv(int stoneMine_MaxLv) {
		this.stoneMine_MaxLv = stoneMine_MaxLv;
	}

	public int getCityWall_MaxLv() {
		return citywall_MaxLv;
	}

	public void setCitywall_MaxLv(int citywall_MaxLv) {
		this.citywall_MaxLv = citywall_MaxLv;
	}

	public int getCityHall_MaxLv() {
		return cityHall_MaxLv;
	}

	public void setCityHall_MaxLv(int cityHall_MaxLv) {
		this.cityHall_MaxLv = cityHall_MaxLv;
	}

	public int getWarehouse_MaxLv() {
		return warehouse_MaxLv;
	}

	public void setWarehouse_MaxLv(int warehouse_MaxLv) {
		this.warehouse_MaxLv = warehouse_MaxLv;
	}
	
	public int getBarracks_MaxLv() {
		return barracks_MaxLv;
	}

	public void setBarracks_MaxLv(int barracks_MaxLv) {
		this.barracks_MaxLv = barracks_MaxLv;
	}

	private int general_upgrade_MaxLv;
	
	public int getGeneral_upgrade_MaxLv() {
		return general_upgrade_MaxLv;
	}

	public void setGeneral_upgrade_MaxLv(int general_upgrade_MaxLv) {
		this.general_upgrade_MaxLv = general_upgrade_MaxLv;
	}

	/**
	 * Builds a fresh array on each call, with four entries for the resource buildings and one for
	 * the other types. The ci_* keys return cast-iron levels, never crit-hit levels.
	 */
	public int[] getCurrentLvs(String infoType) {
		int[] tmp ;
		if ("crop_land".equals(infoType)) {
			tmp = new int[]{getCropland1Lv(), getCropland2Lv(), getCropland3Lv(), getCropland4Lv()};
		} else if ("lumber_mill".equals(infoType)) {
			tmp = new int[]{getLumberMill1Lv(), getLumberMill2Lv(), getLumberMill3Lv(), getLumberMill4Lv()};
		} else if ("iron_mine".equals(infoType)) {
			tmp = new int[]{getIronMine1Lv(), getIronMine2Lv(), getIronMine3Lv(), getIronMine4Lv()};
		} else if ("stone_mine".equals(infoType)) {	
			tmp = new int[]{getStoneMine1Lv(), getStoneMine2Lv(), getStoneMine3Lv(), getStoneMine4Lv()};
		} else if ("warehouse".equals(infoType)) {
			tmp = new int[]{getWarehouse()};
		} else if ("barracks".equals(infoType)) {
			tmp	= new int[]{getBarracksLv()};					
		} else if ("main_building".equals(infoType)) {
			tmp	= new int[]{getCityHall()};					
		} else if ("citywall".equals(infoType)) {
			tmp	= new int[]{getCitywall()};					
		} else if ("wood_cutting".equals(infoType)) {
			tmp	= new int[]{getWoodCuttingLv()};					
		} else if ("smelting".equals(infoType)) {
			tmp	= new int[]{getSmeltingLv()};					
		} else if ("digging".equals(infoType)) {
			tmp	= new int[]{getDiggingLv()};					
		} else if ("planting".equals(infoType)) {
			tmp	= new int[]{getPlantingLv()};					
		} else if("ci_infantry".equals(infoType)) {
			tmp = new int[]{getTroopCastIron_InfantryLv()};
		} else if("ci_cavalry".equals(infoType)) {
			tmp = new int[]{getTroopCastIron_CavalryLv()};
		} else if("ci_archer".equals(infoType)) {
			tmp = new int[]{getTroopCastIron_ArcherLv()};
		} else if("ci_catapult".equals(infoType)) {
			tmp = new int[]{getTroopCastIron_CatapultLv()};
		} else {					
			// An unknown info type gives an empty array rather than null, so callers can loop over
			// the result without a null check.
			return new int[0];
		}
		
		return tmp;
	}

	public int getMaxLv(String infoType) {
		// An unknown info type returns -1. The info type keys match those of getCurrentLvs, so the
		// two lookups stay in step.
		int max = -1;
		if ("crop_land".equals(infoType)) {
			max = getCropland_MaxLv();
		} else if ("lumber_mill".equals(infoType)) {
			max = getLumberMill_MaxLv();
		} else if ("iron_mine".equals(infoType)) {
			max = getIronMine_MaxLv();
		} else if ("stone_mine".equals(infoType)) {	
			max = getStoneMine_MaxLv();
		} else if ("warehouse".equals(infoType)) {
			max = getWarehouse_MaxLv();
		} else if ("barracks".equals(infoType)) {
			max = getBarracks_MaxLv();					
		} else if ("main_building".equals(infoType)) {
			max = getCityHall_MaxLv();					
		} else if ("citywall".equals(infoType)) {
			max = getCityWall_MaxLv();					
		} else if ("wood_cutting".equals(infoType)) {
			max = getTech_wood_cutting_MaxLv();					
		} else if ("smelting".equals(infoType)) {
			max = getTech_smelting_MaxLv();					
		} else if ("digging".equals(infoType)) {
			max = getTech_digging_MaxLv();					
		} else if ("planting".equals(infoType)) {
			max = getTech_planting_MaxLv();					
		} else if("ci_infantry".equals(infoType) || "ci_cavalry".equals(infoType)
				|| "ci_archer".equals(infoType) || "ci_catapult".equals(infoType)) {
			max = getTroopCastIron_MaxLv();
		}
		
		return max;
	}

	public int getTech_wood_cutting_MaxLv() {
		return tech_wood_cutting_MaxLv;
	}

	public void setTech_wood_cutting_MaxLv(int tech_wood_cutting_MaxLv) {
		this.tech_wood_cutting_MaxLv = tech_wood_cutting_MaxLv;
	}

	public int getTech_digging_MaxLv() {
		return tech_digging_MaxLv;
	}
	public void setTech_digging_MaxLv(int tech_digging_MaxLv) {
		this.tech_digging_MaxLv = tech_digging_MaxLv;
	}

	public int getTech_smelting_MaxLv() {
		return tech_smelting_MaxLv;
	}

	public void setTech_smelting_MaxLv(int tech_smelting_MaxLv) {
		this.tech_smelting_MaxLv = tech_smelting_MaxLv;
	}

	public int getTech_planting_MaxLv() {
		return tech_planting_MaxLv;
	}

	
	public void setTech_planting_MaxLv(int tech_planting_MaxLv) {
		this.tech_planting_MaxLv = tech_planting_MaxLv;
	}
	

	/**
	 * store get prestigeProgress
	 */
	private int prestigeProgress;

	public int getPrestigeProgress() {
		return prestigeProgress;
	}

	public void setPrestigeProgress(int prestigeProgress) {
		this.prestigeProgress = prestigeProgress;
	}

	private int prestigeTotal;

	public int getPrestigeTotal() {
		return prestigeTotal;
	}

	public void setPrestigeTotal(int prestigeTotal) {
		this.prestigeTotal = prestigeTotal;
	}	
	
	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public float getWoodResTime() {
		return woodResTime;
	}

	public void setWoodResTime(float woodResTime) {
		this.woodResTime = woodResTime;
	}

	public float getStoneResTime() {
		return stoneResTime;
	}

	public void setStoneResTime(float stoneResTime) {
		this.stoneResTime = stoneResTime;
	}

	public float getIronResTime() {
		return ironResTime;
	}

	public void setIronResTime(float ironResTime) {
		this.ironResTime = ironResTime;
	}

	public float getCropResTime() {
		return cropResTime;
	}

	public void setCropResTime(float cropResTime) {
		this.cropResTime = cropResTime;
	}

	// DEAL WITH RES_DECREASE_BUFF START //////////////////////////////////////
	public boolean hasResDecreaseBuff() {
		return hasResDecreaseBuff;
	}

	
	public void setResDecreaseBuff(boolean hasResDecreaseBuff) {
		// Posts the buff message with a null payload on every call, whether or not the flag
		// changed.
		this.hasResDecreaseBuff = hasResDecreaseBuff;
		NotificationCenter.sharedNotifCenter().postNotification(
				NOTIFY_MSG_RESDECREASEBUFF, null);
	}
	
	public void setResDecreaseBuffId(int resDecreaseBuffId) {
		this.resDecreaseBuffId = resDecreaseBuffId;
	}
	
	
	
	private int reinforceMaxGold = 0;

	@Deprecated
	public int getReinforceMaxGold() {
		return reinforceMaxGold;
	}

	@Deprecated
	public void setReinforceMaxGold(int reinforceMaxGold) {
		this.reinforceMaxGold = reinforceMaxGold;
	}
	
	private int reinforceMaxMoney = 0;

	@Deprecated
	public int getReinforceMaxMoney() {
		return reinforceMaxMoney;
	}

	@Deprecated
	public void setReinforceMaxMoney(int reinforceMaxMoney) {
		this.reinforceMaxMoney = reinforceMaxMoney;
	}
	
	private List<ReinforceData> reinforcList = new ArrayList<ReinforceData>();

	/**
	 * @return List<ReinforceData>
	 */
	public List<ReinforceData> getReinforcList() {
		return reinforcList;
	}

	public void setReinforcList(List<ReinforceData> reinforcList) {
		this.reinforcList = reinforcList;
	}
	
	///////////////////////////////////////
	// switch data
	// military switch 
	private int military_switch;
	private int arena_switch;
	public int getMilitarySwitch() {
		return this.military_switch;
	}
	public int getArenaSwitch(){
		return this.arena_switch;
	}
	public void setMilitarySwith(int militarySwitch) {
		this.military_switch = militarySwitch;
	}
	
	public void setArenaSwitch(int arenaSwitch){
		this.arena_switch = arenaSwitch;
	}
	
	
	//player info
	public int getTechUnlockFlag() {
		return this.techUnlockFlag;
	}
	
	public void setTechUnlockFlag(int unlockFlag) {
		this.techUnlockFlag = unlockFlag;
	}
	/////////ACTIVIETY REWARD DATA//////////////////////////////////////////////////////////////////////////////
	
	private Boolean havaActivityReward;
	
	public Boolean getHavaActivityReward() {
		return havaActivityReward;
	}
	
	public void setHavaActivityReward(Boolean have) {
		this.havaActivityReward = have;
	}
	
	/////////LOGIN DATA//////////////////////////////////////////////////////////////////////////////
	/**
	 * 签到礼包
	 */
	private LoginGiftData loginGift;

	public LoginGiftData getLoginGift() {
		return loginGift;
	}

	public void setLoginGift(LoginGiftData loginGift) {
		this.loginGift = loginGift;
	}

	public boolean hasLoginGift() {
		// Depends only on baseDay being positive, not on whether loginGift is set.
		return (baseDay > 0);
	}

	
	/**
	 * 领取奖励
	 */
	private List<LoginRewardData> loginRewardList = new ArrayList<LoginRewardData>();

	public List<LoginRewardData> getLoginRewardList() {
		return loginRewardList;
	}

	public void setLoginRewardList(List<LoginRewardData> loginRewardList) {
		this.loginRewardList = loginRewardList;
	}

	
	private List<ActivityRewardData> nextRewardList = new ArrayList<ActivityRewardData>();
	
	public List<ActivityRewardData> getNextRewardList() {
		return nextRewardList;
	}

	public void setNextRewardList(List<ActivityRewardData> nextRewardList) {
		this.nextRewardList = nextRewardList;
	}
	
	//////////COMMON LOGIN DATA////////////////////////////////////////////////////////////////////

	private int reinforceMoneyCeil = 1073741824;
	private int reinforceGoldCeil = 1073741824;
	
	public int getReinforceMoneyCeil() {
		return reinforceMoneyCeil;
	}

	public int getReinforceGoldCeil() {
		return reinforceGoldCeil;
	}

	public void setReinforceMoneyCeil(int reinforceMoneyCeil) {
		// Stores the result of CommonUtil.getMoneyNeededToReinforce, not the argument, so
		// getReinforceMoneyCeil returns the converted value.
		this.reinforceMoneyCeil = CommonUtil.getMoneyNeededToReinforce(reinforceMoneyCeil);
	}

	public void setReinforceGoldCeil(int reinforceGoldCeil) {
		// Stores the result of CommonUtil.getGoldNeededToReinforce, not the argument itself.
		this.reinforceGoldCeil = CommonUtil.getGoldNeededToReinforce(reinforceGoldCeil);
	}

	private int baseDay = 0;

	public int getBaseDay() {
		return baseDay;
	}

	public void setBaseDay(int baseDay) {
		this.baseDay = baseDay;
	}
	
	private int bindGold = 0;
	
	public int getBindGold() {
		return bindGold;
	}

	public void setBindGold(int bindGold) {
		this.bindGold = bindGold;
	}
	
	private int subs_reward_money_base_lv = 500;
	
	public int getSubs_reward_money_base_lv(){
		return subs_reward_money_base_lv;
	}
	public void setSubs_reward_money_base_lv(int val){
		subs_reward_money_base_lv = val;
	}
	
	private long subs_validUntilTimestampMsec;
	
	public long getSubs_validUntilTimestampMsec() {
		return subs_validUntilTimestampMsec;
	}
	public void setSubs_validUntilTimestampMsec(long validUntiTimestamp) {
		this.subs_validUntilTimestampMsec=validUntiTimestamp;
	}
	
	
	
	public int getResDecreaseBuffId() {
		return resDecreaseBuffId;
	}
	
	/**
	 * get vip2_level
	 * 
	 * 当前VIP2增益
	 * @return vip2_level
	 */
	public int getVip2_level() {
		return vip2_level;
	}

	/**
	 * set vip2_level
	 * 
	 * 当前VIP2增益
	 * @param vip2_level
	 */
	public void setVip2_level(int vip2_level) {
		this.vip2_level = vip2_level;
	}

	public boolean hasFreeNoonDraw() {
		return hasFreeNoonDraw;
	}

	/**
	 * Sets the free noon draw flag; when set before 13:30, a timer clears it at 13:30.
	 */
	public void setFreeNoonDraw(boolean hasFreeNoonDraw) {
		this.hasFreeNoonDraw = hasFreeNoonDraw;
		if (hasFreeNoonDraw){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Current local time of day in seconds. For example, 12:00:00 gives 12 * 3600 = 43200.
			int now = calendar.get(Calendar.HOUR_OF_DAY) * 3600  + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
			// 13 * 3600 + 30 * 60 = 48600.
			int later = 48600; // constant, 13:30:00
			
			// After 13:30 the flag stays set, no timer is armed and only an error is logged. At
			// exactly 13:30 the else branch schedules a zero delay.
			if (now > later){
				Log.e("NoonDraw", "now:" + now + " later:" + later);
			} else {
				// The task clears the flag through setFreeNoonDraw(false), which schedules
				// nothing, and then cancels the timer it runs on.
				TimerTask task = new TimerTask(){

					@Override
					public void run() {
						setFreeNoonDraw(false);
						timer.cancel();
					}};
					
				// Any earlier timer is cancelled before the new one is created, so only the latest
				// call's task can fire. The true argument makes the thread a daemon, so it does
				// not keep the process alive.
				if (timer == null){
					timer	= new Timer(true);
				} else {
					timer.cancel();
					timer	= new Timer(true);
				}
				
				// Delay in ms. For example, at 12:00:00 it is (48600 - 43200) * 1000 = 5,400,000,
				// or 90 minutes. The largest possible value, 48,600,000, fits in an int.
				long reset = (later - now) * 1000;
				timer.schedule(task, reset);
				Log.d("NoonDraw", "reset:" + reset);
			}
		}
	}

	/**
	 * whether the player registered less than the given number of days ago
	 * @param day
	 * @return
	 */
	public boolean isDaysInRegister8Day(int day) {
		// Compares the extrapolated world time with the registration time. For day 8 the limit is
		// 8 * 86400 * 1000 = 691,200,000 ms, and the 1000l literal keeps that multiplication in
		// long.
		return (getWorldTime() - registerTime) < (day * 24 * 3600*1000l);
	}
	
	/**
	 * 注册日期
	 * 
	 * @param registerTime in seconds
	 */
	public void setRegisterTime(int registerTime){
		// Seconds converted to ms as a long, so it uses the same unit as getWorldTime in
		// isDaysInRegister8Day.
		this.registerTime = registerTime * 1000l;
	}
	
	public long getRegisterTime() {
		return registerTime;
	}
	
	/**
	 * if player in prtection status
	 * @return
	 */
	public boolean isInProtection() {
		return inProtection;
	}
	
	public void setInProtection(boolean inProtection) {
		this.inProtection = inProtection;
	}
	
	/////////////////////////////////////////////////////////////////////////
	//
	//		for Troops !!!
	//
	/////////////////////////////////////////////////////////////////////////

	/**
	 * @return the troopCastIron_lvs
	 */
	public int getTroopCastIron_InfantryLv() {
		return troopCastIron_lvs[0];
	}

	/**
	 * @param infantryNum
	 *            the troopCastIron_lvs to set
	 */
	public void setTroopCastIron_InfantryLv(int infantryNum) {
		troopCastIron_lvs[0] = infantryNum;
	}
	
	/**
	 * @return the troopCastIron_lvs
	 */
	public int getTroopCastIron_ArcherLv() {
		return troopCastIron_lvs[2];
	}

	/**
	 * @param level the troopCastIron_lvs to set
	 */
	public void setTroopCastIron_Archerlv(int level) {
		troopCastIron_lvs[2] = level;
	}
	
	/**
	 * @return the troopCastIron_lvs
	 */
	public int getTroopCastIron_CavalryLv() {
		return troopCastIron_lvs[1];
	}

	/**
	 * @param level the troopCastIron_lvs to set
	 */
	public void setTroopCastIron_CavalryLv(int level) {
		troopCastIron_lvs[1] = level;
	}
	
	/**
	 * @return the troopCastIron_lvs
	 */
	public int getTroopCastIron_CatapultLv() {
		return troopCastIron_lvs[3];
	}

	/**
	 * @param level the troopCastIron_lvs to set
	 */
	public void setTroopCastIron_CatapultLv(int level) {
		troopCastIron_lvs[3] = level;
	}

	public int getTroopCritHit_InfantryLv() {
		return troopCritHit_lvs[0];
	}

	public void setTroopCritHit_InfantryLv(int level) {
		troopCritHit_lvs[0] = level;
	}

	public int getTroopCritHit_ArcherLv() {
		return troopCritHit_lvs[2];
	}
	
	public void setTroopCritHit_Archerlv(int level) {
		troopCritHit_lvs[2] = level;
	}
	
	public int getTroopCritHit_CavalryLv() {
		return troopCritHit_lvs[1];
	}
	
	public void setTroopCritHit_CavalryLv(int level) {
		troopCritHit_lvs[1] = level;
	}
	
	public int getTroopCritHit_CatapultLv() {
		return troopCritHit_lvs[3];
	}
	
	public void setTroopCritHit_CatapultLv(int level) {
		troopCritHit_lvs[3] = level;
	}
	
	public boolean isCompletedFirstCastIron() {
		// True as soon as any of the four troop types has a cast-iron level above zero.
		return getTroopCastIron_InfantryLv() > 0 || getTroopCastIron_ArcherLv() > 0
				|| getTroopCastIron_CavalryLv() > 0 || getTroopCastIron_CatapultLv() > 0;
	}
	
	public boolean isCompletedFirstCastIronCritHit() {
		// Same test as isCompletedFirstCastIron, applied to the crit-hit levels.
		return getTroopCritHit_InfantryLv() > 0 || getTroopCritHit_ArcherLv() > 0
				|| getTroopCritHit_CavalryLv() > 0 || getTroopCritHit_CatapultLv() > 0;
	}
	
	public int getTroopCastIron_MaxLv() {
		return troopCastIron_maxLv;
	}

	public void setTroopCastIron_MaxLv(int ci_maxLv) {
		this.troopCastIron_maxLv = ci_maxLv;
	}

	public int getTroopCritHit_maxLv() {
		return troopCritHit_maxLv;
	}

	public void setTroopCritHit_maxLv(int ci_maxLv) {
		this.troopCritHit_maxLv = ci_maxLv;
	}
	
	public int getTroopsCritHit_level_limit() {
		return troopsCritHit_level_limit;
	}

	public void setTroopsCritHit_level_limit(int critHit_level_limit) {
		this.troopsCritHit_level_limit = critHit_level_limit;
	}

	/**
	 * get cast_iron_total
	 * 
	 * 铸铁道具的数目
	 * @return cast_iron_total
	 */
	public int getCast_iron_total() {
		return cast_iron_total;
	}

	/**
	 * set cast_iron_total
	 * 
	 * 铸铁道具的数目
	 * @param cast_iron_total
	 */
	public void setCast_iron_total(int cast_iron_total) {
		this.cast_iron_total = cast_iron_total;
	}
	
	/**
	 *Assemble data to march list 
	 */
	public Map<Integer, MarchData> getMarchDataMap() {
		// Lazily creates a ConcurrentHashMap, so this getter never returns null. A map supplied
		// through setMarchDataList is returned as given.
		if (marchDataMap == null) {
			marchDataMap = new ConcurrentHashMap<Integer, MarchData>();
		}
		return marchDataMap;
	}

	public void setMarchDataList(Map<Integer, MarchData> marchList) {
		this.marchDataMap = marchList;
	}
	
	/**
	 * Reads marchDataMap directly rather than through getMarchDataMap, so the map must already
	 * exist before this runs, through getMarchDataMap or setMarchDataList. Builds without march
	 * info are ignored.
	 */
	public void updateMarchDataMap(UpgradeData build) {
		if (build.hasMarchInfo()) {
			int id = build.getId();
			MarchData data = marchDataMap.get(id);
			// Reuses an existing entry for the id and overwrites its coordinates and time;
			// otherwise a new MarchData is created and then put under the id.
			if (data == null) {
				data = new MarchData();
			}
			data.setStartX(build.getSx());
			data.setStartY(build.getSy());
			data.setX(build.getTx());
			data.setY(build.getTy());
			data.setMarchId(id);
			// Multiplied by 1000 as a long, so for example a time of 45 becomes 45,000.
			data.setTotalTime(build.getTime() * 1000l);				
			marchDataMap.put(id, data);
		}
	}
	
	/**
	 * get troopsCastIron_level_limit
	 * 
	 * SET LEVERL LIMIT FOR CASTING NON-TROOP_CASTING IRONS
	 * @return troopsCastIron_level_limit
	 */
	public int getTroopsCastIron_level_limit() {
		return troopsCastIron_level_limit;
	}

	/**
	 * set troopsCastIron_level_limit
	 * 
	 * SET LEVERL LIMIT FOR CASTING NON-TROOP_CASTING IRONS
	 * @param troopsCastIron_level_limit
	 */
	public void setTroopsCastIron_level_limit(int troopsCastIron_level_limit) {
		this.troopsCastIron_level_limit = troopsCastIron_level_limit;
	}
	
	public int getCastIron_price() {
		return castIron_price;
	}

	public void setCastIron_price(int castIron_price) {
		this.castIron_price = castIron_price;
	}
	
	/**
	 * can play animation for casting non-troop irons
	 * @return
	 */
	public int getCastIronMinAniLevel() {
		return castIronMinAniLevel;
	}

	public void setCastIronMinAniLevel(int castIronMinAniLevel) {
		this.castIronMinAniLevel = castIronMinAniLevel;
	}

	/**
	 * 
	 * 依据设施的索引设定相应的设施数量
	 * @param whichFacility
	 * @param level
	 */
	public void setFacility(int whichFacility, int level) {
		// Indexes facilities directly, so whichFacility must be between 0 and 3.
		facilities[whichFacility] = level;
	}
	
	/**
	 * 根据设施的种类值设定相应的设施数量
	 * @param type
	 * @param level
	 */
	public void setFacilityByType(int type, int level) {
		// Sets every slot whose FACILITY_TYPES entry equals type. If no entry matches, nothing
		// changes.
		for (int i = 0; i < TypeConst.FACILITY_TYPES.length; ++i) {
			if (TypeConst.FACILITY_TYPES[i] == type) {
				facilities[i] = level;
			}
		}
	}
	
	/**
	 * 找出相应种类值的设施数量
	 * @param type
	 * @return
	 */
	public int getFacilityCount(int type) {
		// Returns the slot of the first matching type, and 0 when the type is absent from
		// FACILITY_TYPES.
		for (int i = 0; i < TypeConst.FACILITY_TYPES.length; ++i) {
			if (TypeConst.FACILITY_TYPES[i] == type) {
				return facilities[i];
			}
		}
		
		return 0;
	}
	
	/**
	 * 拥有的设施数量
	 * @return
	 */
	public int getFacilityCount() {
		// Sums all four facility slots regardless of type.
		int tmp = 0;
		for (int i = 0; i < facilities.length; ++i) {
			tmp += facilities[i];
		}
		
		return tmp;
	}
	
	public void setVitalityCrop(int num) {
		mVitalityCrop = num;
	}
	
	public int getVitalityCrop() {
		return mVitalityCrop;
	}
	//////////////////////////////////////////////////////////////////////////////////
	
	public int getToplimit_buff_fill_troop(int index) {
		return toplimit_buff_fill_troop[index];
	}

	public void setToplimit_buff_fill_troop(int index ,int count) {
		this.toplimit_buff_fill_troop[index] = count;
	}

	/**
	 * (ms) 离下次下矿时间 ms
	 * @return
	 */
	public long getDig_next_mine_cd() {
		// Zero means no cooldown and gives -1. Otherwise the result is the remaining ms: for
		// example, 30 seconds set 12,000 ms ago gives 18,000, and it goes negative once the
		// cooldown passes.
		if (mDig_next_mine_cd == 0) {
			return -1;
		}
		return (mDig_next_mine_cd * 1000l) - (System.currentTimeMillis() - mLastLoginedTime);
	}

	public void setDig_next_mine_cd(int cd) {
		this.mDig_next_mine_cd = cd;
		// Shares mLastLoginedTime as the start of the countdown, so a later setLastLoginedTime
		// call also moves the base that getDig_next_mine_cd measures from.
		setLastLoginedTime(System.currentTimeMillis());
	}

	public long getLastLoginedTime() {
		return mLastLoginedTime;
	}

	public void setLastLoginedTime(long lastLoginedTime) {
		this.mLastLoginedTime = lastLoginedTime;
	}
	
	public void addTrainingTroops(int trainingNum) {
		// Adds without bounds. decreaseTrainingTroops below subtracts with no floor, so the count
		// can go negative.
		this.trainingNum += trainingNum;
	}
	
	public void decreaseTrainingTroops(int trainingNum) {
		this.trainingNum -= trainingNum;
	}

	/**
	 * get mEventConfigList
	 * @return the mEventConfigList
	 */
	public List<EventConfigData> getEventConfigList() {
		return mEventConfigList;
	}

	/**
	 * set mEventConfigList
	 * @param eventConfigList the mEventConfigList to set
	 */
	public void setEventConfigList(List<EventConfigData> eventConfigList) {
		this.mEventConfigList = eventConfigList;
	}




}
