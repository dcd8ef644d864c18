/*
 * Holds the client's shared game state in one lazily created instance: login, city, item, map,
 * market, boss and switch data objects built in init, the hero and gem lists, the heroes picked
 * for PVE, and connection timing and flag values that other code sets. Hero list reads and sorts
 * go through synchronized methods. The list is kept ordered by status ascending, then star and
 * level descending, and setHeroList carries each known hero's formation index into the incoming
 * list before replacing it. PVE picks are stored as hero ids and resolved against the current hero
 * list when asked for. The login invitation state is also kept as a counter in Android system
 * settings, so it outlives this object.
 */
package com.lorvorix.empire.data;

import android.provider.Settings;

import com.lorvorix.empire.ad.EmptyAdPublisher;
import com.lorvorix.empire.common.manager.EmpireSFSClient;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.xml.GemDesignData;
import com.lorvorix.empire.data.xml.GemExploreDesignData;
import com.lorvorix.empire.data.xml.ItemListInfo;
import com.lorvorix.empire.data.xml.TimeRewardData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * App GlobalData 管理
 * 
 */
public class AppData {
	public static final int MAX_SELECTED_HERO = 4;
	/**
	 * Created on the first getInstance call; the constructor runs init, so the nested data objects
	 * and the static sfsClient are set up at that moment.
	 */
	private static AppData instance;
	private Map<Integer, GemDesignData> mGemDesignData;
	private List<GemExploreDesignData> mGemExploreDesignData;
	private GemRankDesignData mGemRankDesignData;
	private List<TimeRewardData> mTimeRewardList;
	private HeroInfoData heroInfoData;
	/**
	 * setHeroList replaces this list rather than copying into it, and getHeroList hands out the
	 * live list itself.
	 */
	private List<HeroData> mHeroList = new ArrayList<HeroData>();
	private List<GemItemData> mGemList = new ArrayList<GemItemData>();
	/**
	 * Holds hero ids, not hero objects, so a selection survives setHeroList swapping in a new hero
	 * list.
	 */
	private List<Integer> mSelectedHeroIdListInPVE = new ArrayList<Integer>();
	private CityInfoData cityInfo;
	private ItemListInfo itemList;
	private ParamData paramInfo;
	private SystemData systemData;
	private GoeMapData mapData;
	private ResourceData resourceData;
	private MarketData marketData;
	private BossData bossData;
	/**
	 * Static and rebuilt by every init call, so a second init replaces the client that all code
	 * sees through this field.
	 */
	public static EmpireSFSClient sfsClient;
	private LoginData loginData;
	private int loginTimeout;
	private int connectTimeout;
	private int loginTime;
	private int connectTime;

	private boolean isServerMaintain;
	private boolean isOpenAdOffers;
	private String gcmRegisterId;
	private String mInvitation_code;
	private String mInvitation_code_toLogin;
	private int chatId;
	private int hasalliance;
	private boolean taskDialogOpened;

	private SwitchData switchData;
	public static int sConnectErrorCode = 0;

	
	/**
	 * Cap of 20 heroes until setHeroMaximum changes it.
	 */
	private int mHeroMaximum = 20;
	
	private AppData() {
		this.init();
	}

	
	public List<TimeRewardData> getmTimeRewardList() {
		return mTimeRewardList;
	}


	public void setmTimeRewardList(List<TimeRewardData> mTimeRewardList) {
		this.mTimeRewardList = mTimeRewardList;
	}


	/**
	 * The first call builds the instance and runs init; later calls return that same object.
	 */
	public static AppData getInstance() {
		if (instance == null)
			instance = new AppData();
		return instance;
	}
	
	/**
	 * True only when the login data's server domain equals this exact string; a null domain gives
	 * false because the literal is the receiver of equals.
	 */
	public boolean isChinaServer() {
		return "cn.game-server.example".equals(AppData.getInstance()
				.getLoginData().getServerDomain());
	}

	/**
	 * Replaces every nested data object, the static client and both gem design tables with fresh
	 * ones; the hero, gem and PVE selection lists, hero info, time rewards, timers and flags are
	 * not touched here.
	 */
	public void init() {
		cityInfo = new CityInfoData();
		itemList = new ItemListInfo();
		paramInfo = new ParamData();
		systemData = new SystemData();
		mapData = new GoeMapData();
		resourceData = new ResourceData();
		marketData = new MarketData();
		sfsClient = new EmpireSFSClient(false);
		loginData = new LoginData();
		
		switchData = new SwitchData();
		
		bossData = new BossData();
		
		// Both gem tables start from what fromSFSArray yields for no input, until setGemDesignData
		// or setGemExploreDesignData replaces them.
		mGemDesignData = GemDesignData.fromSFSArray(null);
		mGemExploreDesignData = GemExploreDesignData.fromSFSArray(null);
	}

	public LoginData getLoginData() {
		return loginData;
	}

	public void setLoginData(LoginData loginData) {
		this.loginData = loginData;
	}

	public int getHasalliance() {
		return hasalliance;
	}

	public void setHasalliance(int hasalliance) {
		this.hasalliance = hasalliance;
	}

	/**
	 * Stores 1 for true and 0 for false, so getHasalliance returns an int whichever setter was
	 * used.
	 */
	public void setHasalliance(boolean hasalliance) {
		this.hasalliance = hasalliance ? 1 : 0;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public CityInfoData getCityInfo() {
		return cityInfo;
	}

	public void setCityInfo(CityInfoData cityInfo) {
		this.cityInfo = cityInfo;
	}

	public SystemData getSystemData() {
		return systemData;
	}

	public void setSystemData(SystemData systemData) {
		this.systemData = systemData;
	}

	public ParamData getParamInfo() {
		return paramInfo;
	}

	public void setParamInfo(ParamData paramInfo) {
		this.paramInfo = paramInfo;
	}

	public ItemListInfo getItemList() {
		return itemList;
	}

	public GoeMapData getMapData() {
		return mapData;
	}

	public void setMapData(GoeMapData mapData) {
		this.mapData = mapData;
	}

	public ResourceData getResourceData() {
		return resourceData;
	}

	public void setResourceData(ResourceData resourceData) {
		this.resourceData = resourceData;
	}

	public MarketData getMarketData() {
		return marketData;
	}

	public void setMarketData(MarketData marketData) {
		this.marketData = marketData;
	}
	
	public void setHeroInfoData(HeroInfoData heroInfoData) {
		this.heroInfoData = heroInfoData;
	}

	public HeroInfoData getHeroInfoData() {

		return heroInfoData;
	}
		
	public List<HeroData> getHeroList() {
		return mHeroList;
	}

	/**
	 * Empties the PVE selection and the hero list in place; afterwards the next setHeroList has no
	 * old heroes to copy formation indexes from.
	 */
	public synchronized void resetData() {
		clearSelectedPVEHerosIdList();
		mHeroList.clear();
	
	}
	
	/**
	 * Uses the same order as setHeroList: lower status first, then higher star, then higher level;
	 * e.g. two heroes with status 0 and star 3 at levels 12 and 30 end up as level 30, then level
	 * 12.
	 */
	public synchronized void reSortHeroList() {
		Collections.sort(mHeroList, new Comparator<HeroData>() {
			@Override
			public int compare(HeroData hero1, HeroData hero2) {
				if (hero1.getStatus() == hero2.getStatus()) {
					if (hero1.getStar() == hero2.getStar()) {
						return hero2.getLevel() - hero1.getLevel();
					} else {
						return hero2.getStar() - hero1.getStar();
					}
				}
				return hero1.getStatus() - hero2.getStatus();
			}
		});
	}

	/**
	 * Sorts the caller's list in place, so that list is reordered and then becomes the held list
	 * itself.
	 */
	public synchronized void setHeroList(List<HeroData> heroList) {
		Collections.sort(heroList, new Comparator<HeroData>() {
			@Override
			public int compare(HeroData hero1, HeroData hero2) {
				if (hero1.getStatus() == hero2.getStatus()) {
					if (hero1.getStar() == hero2.getStar()) {
						return hero2.getLevel() - hero1.getLevel();
					} else {
						return hero2.getStar() - hero1.getStar();
					}
				}
				return hero1.getStatus() - hero2.getStatus();
			}
		});
		
		// Keep the formation index of heroes that were already known
		if(!mHeroList.isEmpty() )
		{
			// Compares every old hero with every new one by id; a new hero with no match keeps the
			// formation index it arrived with.
			for (HeroData it1 : mHeroList) {
				for (HeroData it2 : heroList) {
					if( it2.getHeroId() == it1.getHeroId())
					{
						it2.setFormationIndex(it1.getFormationIndex());
					}
				}
			}
		}
		
		// Assigned only after the copy loop, because the loop still reads formation indexes from
		// the old list.
		mHeroList = heroList;
	}
	
	/**
	 * Output follows the order of idList, not the hero list; an id with no matching hero is
	 * skipped, and an id listed twice yields that hero twice.
	 */
	public synchronized List<HeroData> getHeroListByIds(List<Integer> idList) {
		List<HeroData> tempList = new ArrayList<HeroData>();
		for (int id : idList) {
			for (HeroData data : mHeroList) {
				if (data.getHeroId() == id) {
					tempList.add(data);
				}
			}
		}
		return tempList;
	}
	
	/**
	 * Returns the id of the first hero whose name equals heroName, or -1 when no name matches.
	 */
	public synchronized int getHeroIdByName(String heroName) {
		if (mHeroList != null) {
			for (HeroData targetHero : mHeroList) {
				if (targetHero.getName().equals(heroName)) {
					return targetHero.getHeroId();
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the live list, so a caller's changes alter the selection that
	 * getSelectedHeroListInPVE resolves.
	 */
	public List<Integer> getSelectedPVEHerosIdList() {
		return mSelectedHeroIdListInPVE;
	}
	
	public void clearSelectedPVEHerosIdList() {
		mSelectedHeroIdListInPVE.clear();
	}
	
	/**
	 * Adds only ids not yet present, e.g. adding 7 twice leaves a single 7; this method applies no
	 * cap on the count.
	 */
	public void addSelectedHeroIdInPve(int id) {
		if (!mSelectedHeroIdListInPVE.contains(id)) {
			mSelectedHeroIdListInPVE.add(id);
		}
	}
	
	/**
	 * Keeps the given list object itself, so later adds and clears act on the caller's list.
	 */
	public void setSelectedHeroIdListInPVE(List<Integer> selectedHeroIdList) {
		mSelectedHeroIdListInPVE = selectedHeroIdList;
	}
	
	/**
	 * Resolves the stored ids through getHeroListByIds, so ids of heroes no longer in the hero
	 * list drop out of the result.
	 */
	public synchronized List<HeroData> getSelectedHeroListInPVE() {
		return getHeroListByIds(mSelectedHeroIdListInPVE);
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	public int getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(int loginTime) {
		this.loginTime = loginTime;
	}

	public int getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}

	public boolean isServerMaintain() {
		return isServerMaintain;
	}

	public void setServerMaintain(boolean isServerMaintain) {
		this.isServerMaintain = isServerMaintain;
	}

	public String getGcmRegisterId() {
		return gcmRegisterId;
	}

	public void setGcmRegisterId(String gcmRegisterId) {
		this.gcmRegisterId = gcmRegisterId;
	}

	public String getInvitation_code() {
		return mInvitation_code;
	}

	public void setInvitation_code(String mInvitation_code) {
		this.mInvitation_code = mInvitation_code;
	}

	public String getInvitation_code_toLogin() {
		return mInvitation_code_toLogin;
	}

	private final static String LOGIN_FLAG = "login_invite_flag";//登陆邀请码标记
	/**
	 * Value written to the flag whenever a non-null code is set; isUsingInvitationCodeToLogin
	 * treats any stored value of 1 or more as already used.
	 */
	private final static int POP_INVITE_DLG_NUM = 1;
	/**
	 * 设置登陆邀请码，并更新系统设置中的登陆邀请标记
	 * @param invitation_code
	 */
	public void setInvitation_code_toLogin(String invitation_code) {
		this.mInvitation_code_toLogin = invitation_code;
		// A null code increments the stored counter, e.g. 0 becomes 1 and 1 becomes 2, while a
		// non-null code sets it to 1; either way isUsingInvitationCodeToLogin returns false
		// afterwards.
		if (invitation_code == null) {
			int flag = Settings.System.getInt(GameContext.getActivityInstance().getContentResolver(),  
					LOGIN_FLAG, 0); 
			Settings.System.putInt(GameContext.getActivityInstance().getContentResolver(),  
					LOGIN_FLAG, (flag + 1)); 
		}else {
			Settings.System.putInt(GameContext.getActivityInstance().getContentResolver(),  
					LOGIN_FLAG, POP_INVITE_DLG_NUM); 
		}
	}
	
	
	/**
	 * True only when the stored flag is below 1 (0 when never written) and CommonUtil reports a
	 * new install; each call also logs a login_by_invite event through CommonUtil, whatever the
	 * result.
	 */
	public boolean isUsingInvitationCodeToLogin()
	{
		
		int flag = Settings.System.getInt(GameContext.getActivityInstance().getContentResolver(),  
				LOGIN_FLAG, 0); 
		
		
		String log = "flag="+String.valueOf(flag<1)+";newDevice="+ CommonUtil.isNewInstallDevice()+";uid="+CommonUtil.generateUUID(GameContext.getActivityInstance());
		
		CommonUtil.umengLogLogin("login_by_invite", "");
		return  flag<1 && CommonUtil.isNewInstallDevice();
	}
	
	
	

	/**
	 * An EmptyAdPublisher forces false regardless of the stored flag; any other publisher returns
	 * the value last passed to setOpenAdOffers.
	 */
	public boolean isOpenAdOffers() {
		
		if(GameContext.getGamePublisher().getPublishAD() instanceof EmptyAdPublisher)
		{
			return false;
		}
		else
		{
			return isOpenAdOffers;		
		}
		
	}

	public void setOpenAdOffers(boolean isOpenAdOffers) {
		this.isOpenAdOffers = isOpenAdOffers;
	}

	public SwitchData getSwitchData() {
		return switchData;
	}
	
	public void setSwitchData(SwitchData switchData) {
		this.switchData = switchData;
	}


	public int getIAP_version() {
		return IAP_version;
	}
	
	public void setIAP_version(int version) {
		this.IAP_version = version;
	}
	/**
	 * Defaults to 3 until setIAP_version changes it.
	 */
	private int IAP_version = 3;
	
	

	public BossData getBossData() {
		return bossData;
	}
	public void setBossData(BossData bossData) {
		this.bossData = bossData;
	}
	
	

	public int getHeroMaximum() {
		return mHeroMaximum;
	}

	public void setHeroMaximum(int maxhero) {
		this.mHeroMaximum = maxhero;
	}

	/**
	 * True only when the city info's abtest flag equals this exact string; a null flag gives
	 * false.
	 */
	public boolean isOpenVip2() {
		return "use_vip_grade_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag());
	}

	private boolean isRecent_register_user;

	public boolean isRecent_register_user() {
		return isRecent_register_user;
	}

	public void setRecent_register_user(boolean isRecent_register_user) {
		this.isRecent_register_user = isRecent_register_user;
	}


	public boolean isTaskDialogOpened() {
		return taskDialogOpened;
	}


	public void setTaskDialogOpened(boolean taskDialogOpened) {
		this.taskDialogOpened = taskDialogOpened;
	}


	public Map<Integer, GemDesignData> getGemDesignData() {
		return mGemDesignData;
	}


	public void setGemDesignData(Map<Integer, GemDesignData> mapGemDesignData) {
		this.mGemDesignData = mapGemDesignData;
	}


	public List<GemExploreDesignData> getGemExploreDesignData() {
		return mGemExploreDesignData;
	}


	public void setGemExploreDesignData(
			List<GemExploreDesignData> mGemExploreDesignData) {
		this.mGemExploreDesignData = mGemExploreDesignData;
	}
	

	/**
	 * The old list is cleared before the swap, so code still holding it sees it empty; a null
	 * argument leaves the field null until getGemList replaces it.
	 */
	public void setGemList(List<GemItemData> list) {
		
		if(mGemList!=null)mGemList.clear();
		mGemList=list;

	}

	/**
	 * Never returns null: a null field is replaced with a new empty list, which is kept for later
	 * calls.
	 */
	public List<GemItemData> getGemList() {
			if(mGemList==null)mGemList=new ArrayList<GemItemData>();		
		return mGemList;
	}


	public void setGemRankDesignData(GemRankDesignData obj) {
		mGemRankDesignData =obj;
		
	}


	public GemRankDesignData getGemRankDesignData() {
		return mGemRankDesignData;
	}

}
