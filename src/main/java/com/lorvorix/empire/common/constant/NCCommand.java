/*
 * Defines a flat table of short lowercase string codes as public static final String fields, with
 * no methods and no changing state. Many CS_ or plain codes have an SC_ or ECHO_ partner whose
 * value is the same string with one leading 'e'; for example, CS_ATTACK 'st' pairs with SC_ATTACK
 * 'est'. A few SC_ values, such as SC_IS_ENTER_BATTLE, follow no such rule, and several names
 * share one value. Every field is a compile-time constant, so the Java compiler copies each value
 * into each class that refers to it, and a changed value reaches only classes that are recompiled.
 */
package com.lorvorix.empire.common.constant;

/**
 * No constructor is declared, so Java supplies a public no-argument one; nothing needs an
 * instance, since every member is static.
 */
public class NCCommand {

	/**
	 * No SC_ or ECHO_ field holds this value with a leading 'e', unlike many codes further down.
	 */
	public final static String SYNCHRONOUS_DATA = "syd";
	
	public final static String CS_SPEEDUP_WALL = "tts";
	
	public final static String REFRESH_GOLD_MONEY = "rgm";
	
	/**
	 * @note 查看领取成就奖励
	 */
	public final static String CS_OPEN_ACHIEVEMENT = "oach";
	
	/**
	 * @note 领取成就奖励
	 */
	public final static String CS_GET_ACHIEVEMENT_REWARD = "gare";
	
	/**
	 * Save, start and open each come in plain and NEW_ forms, and each echo adds a leading 'e':
	 * 'svhs' becomes 'esvhs' (ECHO_SAVE_HERO_STRENGTHEN), and 'nsvhs' becomes 'ensvhs'
	 * (ECHO_NEW_SAVE_HERO_STRENGTHEN).
	 */
	public final static String SAVE_HERO_STRENGTHEN = "svhs";
	
	/**
	 * Its echo ECHO_START_HERO_STRENGTHEN is 'esrhs'; the NEW_ form 'nsrhs' echoes as 'ensrhs'.
	 */
	public final static String START_HERO_STRENGTHEN = "srhs";
	
	/**
	 * Echoed by ECHO_OPEN_HERO_STRENGTHEN 'eohs'.
	 */
	public final static String OPEN_HERO_STRENGTHEN = "ohs";
	
	/**
	 * The NEW_ value is the plain one with 'n' in front ('ohs' becomes 'nohs'), and its echo
	 * ECHO_NEW__OPEN_HERO_STRENGTHEN adds the 'e' outside that, giving 'enohs'.
	 */
	public final static String NEW_OPEN_HERO_STRENGTHEN = "nohs";
	
	/**
	 * No field holds 'ead', so this two-letter code has no 'e' partner in the table.
	 */
	public final static String CS_DONATE_MONEY = "ad";
	
	/**
	 * Echo form of USER_WHISPER_CHAT: 'uwc' with 'e' in front.
	 */
	public final static String ECHO_USER_WHISPER_CHAT = "euwc";
	
	public final static String USER_WHISPER_CHAT = "uwc";
	
	/**
	 * 'erts' is REINFORE_TIP_SWITCH 'rts' with 'e' prepended; CS_REINFORE_TIP uses the separate
	 * code 'crt'.
	 */
	public final static String ECHO_REINFORE_TIP_SWITCH = "erts";
	
	public final static String REINFORE_TIP_SWITCH = "rts";
	
	/**
	 * Here the SC_ entry comes before its CS_ partner, but the values still follow the rule:
	 * 'buyf' becomes 'ebuyf'.
	 */
	public final static String SC_FETE_BUY = "ebuyf";
	
	public final static String CS_FETE_BUY = "buyf";
	
	/**
	 * @brief 游戏内事件积累次数Log
	 */
	public final static String GENERAL_EVENT_COUNT_LOG = "gecl";
	
	/**
	 * @brief 游戏内时间对应Log
	 */
	public final static String PLAY_TIME_COUNT_LOG = "ptcl";
	
	/**
	 * @detailed GemExplorerQuest
	 */
	public final static String CS_GEM_EXPLORER = "gsq";
	
	/**
	 * @detailed Start GemQuest
	 */
	public final static String CS_GEM_OPEN_QUEST = "goq";

	public final static String CS_GET_NEWBIE_REWARD = "nrr";

	/**
	 * 'rt' is also the start of CS_CITYWALL_STATION_RETREAT 'rtcws' and REINFORE_TIP_SWITCH 'rts',
	 * so only a whole-string match tells these apart.
	 */
	public final static String CS_RANK_TOWER = "rt";
	
	/**
	 * @detailed Gem explore activity
	 */
	public final static String CS_GEM_EXPOLRER_USE_COIN = "gsqb";
	
	/**
	 * @detailed GET ALLIANCE REINFORCE TIME
	 */
	public final static String GET_ALLIANCE_REIN_TIMES = "gart";
	
	/**
	 * Echoed as ECHO_APPLY_ALLIANCE_REINFORE 'eaar'; GET_ALLIANCE_REIN_TIMES 'gart' echoes as
	 * 'egart'.
	 */
	public final static String APPLY_ALLIANCE_REINFORE = "aar";

	/**
	 * This CS_ value already begins with 'e', so its SC_REDEEM_HIGHER_TOTEM form is 'eett2'. A
	 * leading 'e' alone therefore does not mark a value as an SC_ or echo code.
	 */
	public final static String CS_REDEEM_HIGHER_TOTEM = "ett2";
	
	/**
	 * @detailed RequestFreeLuckyWheel
	 */
	public final static String CS_REQUEST_FREE_NOON_LUCKYDRAW = "rfnl";
	
	/**
	 * @detailed RequestFreeLuckyWheel
	 */
	public final static String SC_REQUEST_FREE_NOON_LUCYDRAW = "erfnl";
	
	/**
	 * @detailed GET ITEM INFO FROM PACK
	 */
	public final static String GET_ITEM_INFO_FROM_PACK = "giifp";
	
	/**
	 * @detailed Get special purchase info
	 */
	public final static String GET_SPECIAL_PURCHASE_INFO = "gspi";

	/**
	 * @detailed Purchase special item
	 */
	public final static String PURCHASE_SPECIAL_ITEM = "psi";

	/**
	 * @detailed Receive special purchase reward
	 */
	public final static String RECEIVE_SPECIAL_PURCHASE_REWARD = "rspr";
	
	/**
	 * @brief Get invite friends and complete task rewards
	 */
	public final static String CS_FRIEND_GET_REWARD = "gnir";
	
	/**
	 * @brief Get invite stage rewards
	 */
	public final static String CS_FRIEND_REWARD_LIST = "gnii";
	
	/**
	 * @brief Get personal and re-invited invitation codes
	 */
	public final static String CS_FRIEND_INVITE_CODE = "gici";
	
	/**
	 * @brief Bind an invitation code
	 */
	public final static String CS_FRIEND_BIND_INVITE_CODE = "bic";
	
	/**
	 * @brief 设定城池地址
	 */
	public final static String CS_SET_POS = "asp";
	
	/**
	 * Echoed by SC_FRIEND_EXCHANGE_CODE 'efbfr'.
	 */
	public final static String CS_FRIEND_EXCHANGE_CODE = "fbfr";
	
	public final static String SC_FRIEND_EXCHANGE_CODE = "efbfr";
	
	/**
	 * @detailed Activity list
	 */
	public final static String CS_ACTIVITY_LIST = "oagl";

	/**
	 * @detailed Collect activity reward
	 */
	public final static String CS_ACTIVITY_RECEIVE = "oac";

	/**
	 * SC_ form of CS_ACTIVITY_LIST, which is 'oagl' with 'e' prepended; SC_ACTIVITY_RECEIVE below
	 * does the same for 'oac'.
	 */
	public final static String SC_ACTIVITY_LIST = "eoagl";

	public final static String SC_ACTIVITY_RECEIVE = "eoac";
	
	/**
	 * @detailed GET Worldboss RANK AND REWARD
	 */
	public final static String GET_RANK_AND_BOSS_INFO = "grabi";
	
	/**
	 * @detailed CHALLENGE WORLDBOSS
	 */
	public final static String CHALLENGE_WORLD_BOSS = "cwb";
	
	/**
	 * @detailed GET WORLD BOSS REWARD
	 */
	public final static String GET_WORLD_BOSS_REWARD = "gwbr";
	
	/**
	 * Echoed by ECHO_GET_WORLD_BOSS_DEAD 'egwbd'; the other world boss codes 'grabi', 'cwb' and
	 * 'gwbr' follow the same 'e' rule in the ECHO_ block.
	 */
	public final static String GET_WORLD_BOSS_DEAD = "gwbd";
	
	/**
	 * @detailed Trigger ad view event
	 */
	public final static String AD_REWARD_MONEY = "arm";
	
	/**
	 * @detailed Receive reward by Trigger ad view event
	 */
	public final static String ECHO_AD_REWARD_MONEY = "earm";
	
	/**
	 * @detailed GET RESOURCE HARVEST INFO
	 */
	public final static String GET_RESOURCE_HARVEST_INFO = "grhi";

	/**
	 * @detailed HARVEST BY HAND
	 */
	public final static String CS_HARVEST_RESOURCE_BY_HAND = "hrbh";
	
	/**
	 * @detailed First purchase activity
	 */
	public final static String FIRST_PURCHASE_ACTIVITY = "fpa";
	
	/**
	 * @brief FB Task info
	 */
	public final static String CS_GET_FB_TASK_INFO = "gfli";
	
	/**
	 * @brief Complete the task
	 */
	public final static String CS_ON_COMPLETE_FB_TASK = "dflt";
	
	/**
	 * @brief Facebook login
	 */
	public final static String CS_REQUEST_FB_LOGIN_REWARD = "eer";
	
	/**
	 * @brief Friends Info
	 */
	public final static String CS_REQUEST_FB_FRD_INFO = "gif";
	
	/**
	 * No 'e' partner exists for 'gir', nor for the FB codes 'gif', 'eer' and 'dflt'; among the FB
	 * codes, only CS_GET_FB_TASK_INFO has one, SC_GET_FB_TASK_INFO.
	 */
	public final static String CS_REQUEST_FB_FRD_REWARD = "gir";
	
	/**
	 * @brief 退出战斗
	 */
	public final static String CS_PVE_EXIT = "ept";

	/**
	 * @brief 开启/关闭兵座作战动画开关
	 */
	public final static String CS_MILITARY_ARENA_SWITCH = "cgs";
	
	/**
	 * @brief 成就界面
	 */
	public final static String SC_OPEN_ACHIEVEMENT = "eoach";
	
	/**
	 * Answered in the same 'e' form by SC_SYNC_DATA 'egra'; CS_SYNC_DATA2 'c' and SYNCHRONOUS_DATA
	 * 'syd' are separate codes with no partner.
	 */
	public final static String CS_SYNC_DATA = "gra";

	public final static String SC_GET_FB_TASK_INFO = "egfli";
	
	/**
	 * @brief 创建新城
	 */
	public final static String CS_CREATE_CITY = "cbc";
	
	/**
	 * 'gci' differs from CS_FRIEND_INVITE_CODE 'gici' by one inserted letter; neither has an 'e'
	 * partner.
	 */
	public final static String CS_GET_CITYINFO = "gci";
	
	/**
	 * Echoed by SC_DISPATCH_TROOP 'edt'.
	 */
	public final static String CS_DISPATCH_TROOP = "dt";
	
	/**
	 * @brief 所有资源信息
	 */
	public final static String CS_RESOURCES_INFO = "pr";
	
	/**
	 * @brief 武将信息
	 */
	public final static String CS_HEROLIST = "ghi";
	
	public final static String CS_BARRACK_INFO = "ai";
	
	/**
	 * @brief 升级建筑
	 */
	public final static String CS_UPGRADE = "u";
	
	/**
	 * @brief 完成建筑升级
	 */
	public final static String CS_UPGRADE_FINISH = "sss";
	
	public final static String SC_CL = "cl";
	
	public final static String CS_MAP_UPDATE = "ne";
	
	/**
	 * Echoed by SC_GET_PACKET 'eopp'; CS_GET_PACKET_NEW 'nop' echoes as 'enop'.
	 */
	public final static String CS_GET_PACKET = "opp";
	
	/**
	 * @brief 使用背包的物品
	 */
	public final static String CS_USE_PACKET = "up";
	
	/**
	 * Echoed by SC_DEL_HERO 'edh'; CS_COMPOSITION_HERO below echoes as 'ech'.
	 */
	public final static String CS_DEL_HERO = "dh";
	
	public final static String CS_COMPOSITION_HERO = "ch";
	
	/**
	 * @brief 进入副本
	 */
	public final static String CS_ENTER_BATTLE = "baj";
	
	/**
	 * Unlike most SC_ codes, 'bqj' is not CS_ENTER_BATTLE 'baj' with 'e' prepended; the two differ
	 * in the middle letter, so no rule derives one from the other.
	 */
	public final static String SC_IS_ENTER_BATTLE = "bqj";
	
	
	/**
	 * Echoed by SC_GET_POINT_INFO 'epi'.
	 */
	public final static String CS_GET_POINT_INFO = "pi";
	
	/**
	 * This single-letter code pairs with SC_SPEEDUP 'ef'. CS_SPEEDUP_TRAIN 'ft' echoes as 'eft',
	 * while CS_SPEEDUP_WALL 'tts' has no partner.
	 */
	public final static String CS_SPEEDUP_COIN = "f";
	
	
	/**
	 * @brief 使用背包的物品
	 */
	public final static String CS_USE_PACK_WITH_AMOUNT = "upa";
	
	
	/**
	 * Echoed by SC_GET_DIG_WILDERNESS_MINE 'ewm', whose name adds a GET_ that this name lacks.
	 */
	public final static String CS_DIG_WILDERNESS_MINE = "wm";
	
	
	public final static String CS_RC = "rc";
	
	
	/**
	 * Single-letter code with no 'e' partner; 'ec' appears nowhere in the table.
	 */
	public final static String CS_SYNC_DATA2 = "c";
	
	/**
	 * Echoed by SC_MAP_SCOUT 'esc'.
	 */
	public final static String CS_MAP_SCOUT = "sc";
	
	/**
	 * An example of the rule: 'st' here becomes 'est' in SC_ATTACK. CS_ATTACK_TREASURE 'ar'
	 * likewise becomes 'ear'.
	 */
	public final static String CS_ATTACK = "st";
	
	
	/**
	 * Echoed by SC_FINISH_TIP 'efp'.
	 */
	public final static String CS_FINISH_TIP = "fp";
	
	/**
	 * Echoed by SC_GET_BUFF 'egb'; CS_PURCHASE_BUFF 'pb' echoes as 'epb'.
	 */
	public final static String CS_GET_BUFF = "gb";
	
	/**
	 * Echoed by SC_MAP_GET 'enb'; CS_MAP_UPDATE 'ne' has no partner.
	 */
	public final static String CS_MAP_GET = "nb";
	
	
	/**
	 * Echoed by SC_GET_HERO_RECRUIT_INFO 'egti'.
	 */
	public final static String CS_GET_HERO_RECRUIT_INFO = "gti";
	

	/**
	 * Both values append 'i' to another code: 'tmc' (CS_MOVE_MAIN_CITY) gives 'tmci', and 'cbc'
	 * (CS_CREATE_CITY) gives 'cbci'.
	 */
	public final static String CS_MAP_MOVE_REQUIRE = "tmci";
	public final static String CS_MAP_CREATE_REQUIRE = "cbci";
	
	/**
	 * 'ti' and CS_TASK_REWARD 'or' have no 'e' partners.
	 */
	public final static String CS_TASK_LIST = "ti";
	
	public final static String CS_TASK_REWARD = "or";
	
	
	public final static String CS_DELETE_REINFORCE = "dr";
	
	/**
	 * Echoed by SC_OPEN_TREASURE_CHEST_PACKET 'eoc'.
	 */
	public final static String CS_OPEN_TREASURE_CHEST_PACKET = "oc";
	
	
	/**
	 * The three mail codes end in 'l' and echo as 'egl', 'erl' and 'edl'; CS_MAIL_SEND 'sl',
	 * CS_MAIL_READ_SYSTEM 'rsl' and CS_MAIL_DELETE_ALL 'dal' follow the same pattern.
	 */
	public final static String CS_MAIL_LIST = "gl";
	public final static String CS_MAIL_READ = "rl";
	public final static String CS_MAIL_DELETE = "dl";
	
	public final static String CS_BUY_ITEM = "bi";
	
	/**
	 * Echoed by SC_SELL_PACKET 'esp'.
	 */
	public final static String CS_SELL_PACKET = "sp";
	
	public final static String CS_SAVE_ARENA_HERO = "sat";
	
	/**
	 * @brief 增加将领属性点
	 */
	public final static String CS_GENERAL_ADD_POINT = "sap";
	
	/**
	 * @brief 查看将领属性值
	 */
	public final static String CS_GENERAL_INFO = "gi";
	
	public final static String CS_GENERAL_UPGRADE = "ug";
	
	/**
	 * @brief VIP 信息
	 */
	public final static String CS_GET_VIP_INFO = "gvi";
	
	
	/**
	 * Echoed by SC_SPEEDUP_TRAIN 'eft'.
	 */
	public final static String CS_SPEEDUP_TRAIN = "ft";
	
	/**
	 * @brief 邮箱to 同盟
	 */
	public final static String CS_MAIL_ALLIANCE_SEND = "sal";
	
	public final static String CS_PURCHASE_BUFF = "pb";
	
	
	public final static String CS_CHANGE_UI = "cu";
	
	
	
	/**
	 * Echoed by SC_MOVE_MAIN_CITY 'etmc'; CS_MAP_MOVE_REQUIRE extends this value by 'i'.
	 */
	public final static String CS_MOVE_MAIN_CITY = "tmc";
	
	
	
	/**
	 * Market codes echo by the same rule: 'tr' to 'etr', 'gm' to 'egm', 'si' to 'esi', 'gs' to
	 * 'egs', 'gsi' to 'egsi' and 'ct' to 'ect'.
	 */
	public final static String CS_MARKET_TRADE = "tr";
	
	/**
	 * @brief 查看市场上交易信息
	 */
	public final static String CS_MARKET_LIST = "gm";
	
	
	/**
	 * Echoed by SC_CALLBACK_WILD 'ecbf'; the other callbacks 'cbo', 'cbh' and 'cb' have no 'e'
	 * partner.
	 */
	public final static String CS_CALLBACK_WILD = "cbf";
	
	
	/**
	 * 'ensvhs' is NEW_SAVE_HERO_STRENGTHEN 'nsvhs' with a leading 'e'.
	 */
	public final static String ECHO_NEW_SAVE_HERO_STRENGTHEN = "ensvhs";
	
	
	/**
	 * At seven letters, 'oagootl' is among the longest codes; it has no 'e' partner.
	 */
	public final static String CS_ACTIVITY_GET_OASIS_OWNER_TOP_LIST = "oagootl";
	
	
	/**
	 * @brief 交易中心 下架市场出售的商品
	 */
	public final static String CS_MARKET_CANCEL = "ct";
	
	
	public final static String CS_CALLBACK_OASES = "cbo";

	/**
	 * Fete info and reward echo as 'efai' and 'efare'; CS_FETE_BUY 'buyf' echoes as 'ebuyf'.
	 */
	public final static String CS_GET_FETE_INFO = "fai";
	
	public final static String CS_GET_FETE_REWARD = "fare";
	
	/**
	 * CS_ENHANCE_LIST 'pfi' adds 'i' to this value and CS_ENHANCE_INFO 'qpf' adds 'q' in front;
	 * none of the three has an 'e' partner.
	 */
	public final static String CS_BUY_ENHANCE = "pf";

	
	public final static String CS_MARKET_SELL_LIST = "gs";
	
	
	/**
	 * Echoed by SC_LOTTERY_LIST 'eol'; CS_GET_LOTTERY 'slo' echoes as 'eslo'.
	 */
	public final static String CS_LOTTERY_LIST = "ol";
	
	
	public final static String CS_ATTACK_TREASURE = "ar";
	
	public final static String CS_MAIL_DELETE_ALL = "dal";
	
	
	/**
	 * Echoed by SC_BUY_VIP 'ebv'.
	 */
	public final static String CS_BUY_VIP = "bv";
	
	/**
	 * @brief 军团Events
	 */
	public final static String CS_ALLIANCE_EVENT = "gao";
	
	
	/**
	 * Echoed by SC_PURCHASE_RESOURCE 'eprc'; the list code 'pri' below echoes as 'epri'.
	 */
	public final static String CS_PURCHASE_RESOURCE = "prc";
	
	/**
	 * Echoed by SC_UPDATE_DATA 'ems'.
	 */
	public final static String CS_UPDATE_DATA= "ms";
	
	public final static String CS_PURCHASE_RESOURCE_LIS = "pri";
	
	
	
	/**
	 * Echoed by SC_PVE_STATUS 'eop'.
	 */
	public final static String CS_PVE_STATUS = "op";
	
	
	public final static String COMMING_PRODUCTION_RATE_REDUCE = "cprr";

	
	public final static String CS_OPEN_ARENA = "oar";
	
	
	public final static String CS_ACTION_CALLBACK_HUNT = "cbh";
	
	
	/**
	 * Treasure map codes echo by the same rule: 'grtm' to 'egrtm', 'gtm' to 'egtm', 'gri' to
	 * 'egri', 'rotm' to 'erotm' and 'lntm' to 'elntm'.
	 */
	public final static String CS_GET_REWARD_TREASURE_MAP = "grtm";
	
	
	public final static String CS_GET_TREASURE_MAP = "gtm";
	
	public final static String CS_GET_TREASURE_INFO = "gri";
	
	/**
	 * Echoed by SC_SUBSCRIPTION_SUCCESS 'eass'; CS_CHARGE_SUCCESS 'abs' echoes as 'eabs'.
	 */
	public final static String CS_SUBSCRIPTION_SUCCESS = "ass";
	
	public final static String CS_CHARGE_SUCCESS = "abs";
	
	
	
	public final static String CS_SEND_MAIL_TO_PLAYER = "smtp";
	
	/**
	 * The COMMING_ and COMING_ codes ('cmbc', 'cmsg', 'cmc', 'cprr' and 'crtm') have no 'e'
	 * partners.
	 */
	public final static String COMMING_BATTLE_CLARE = "cmbc";
	
	
	public final static String CS_MAIL_READ_SYSTEM = "rsl";
	
	
	/**
	 * SC_ form of CS_SYNC_DATA 'gra'.
	 */
	public final static String SC_SYNC_DATA = "egra";
	
	
	public final static String COMMING_MSG = "cmsg";
	
	
	public final static String CS_MARKET_SELL_ITEM = "si";
	
	
	public final static String CS_MARKET_SELLING_LIST = "gsi";
	
	
	public final static String CS_GET_ALL_WILD = "gof";
	
	/**
	 * 'sui' has no 'e' partner, unlike SC_SPEEDUP just below, which pairs with CS_SPEEDUP_COIN
	 * 'f'.
	 */
	public final static String CS_SPEEDUP_LIST = "sui";
	
	
	public final static String SC_SPEEDUP = "ef";
	
	
	/**
	 * CS_CITYWALL_STATION_RETREAT puts 'rt' in front of this value: 'rt' + 'cws' = 'rtcws'.
	 */
	public final static String CS_CITYWALL_STATION = "cws";
	
	
	public final static String CS_CITYWALL_STATION_RETREAT = "rtcws";
	
	public final static String CS_GET_ALL_CITY = "gc";
	
	public final static String CS_CITYWALL_INFO = "cwi";
	
	
	/**
	 * The digit is part of the value; SC_AOE2_REGISTER is 'ere2'.
	 */
	public final static String CS_AOE2_REGISTER = "re2";

	/**
	 * Here the SC_ entry precedes its CS_ partner 'bps'.
	 */
	public final static String SC_BUY_PACKET_ONE_SLOT = "ebps";

	public final static String CS_BUY_PACKET_ONE_SLOT = "bps";

	public final static String CS_BUE_REINFORCE_SLOT = "brs";

	/**
	 * Echoed by SC_REINFORCE 'erei'; CS_DELETE_REINFORCE 'dr' and CS_BUE_REINFORCE_SLOT 'brs' have
	 * no partner.
	 */
	public final static String CS_REINFORCE = "rei";


	public final static String CS_GET_LOTTERY = "slo";

	/**
	 * SC_ form of CS_PVE_FIGHT 'cpt' on the next line.
	 */
	public final static String SC_PVE_FIGHT = "ecpt";

	public final static String CS_PVE_FIGHT = "cpt";

	/**
	 * Echoed by SC_PVP_DECLARE_WAR 'epdw'.
	 */
	public final static String CS_PVP_DECLARE_WAR = "pdw";

	/**
	 * SC_ form of CS_SUBSCRIPTION_SUCCESS 'ass'.
	 */
	public final static String SC_SUBSCRIPTION_SUCCESS = "eass";


	public final static String COMMING_MARCH_CANCEL = "cmc";



	/**
	 * Echoed by SC_GET_PACKET_NEW 'enop'; NEW_OPEN_LOTTERY 'nol' and NEW_START_LOTTERY 'nsl' have
	 * no partners.
	 */
	public final static String CS_GET_PACKET_NEW = "nop";

	public final static String NEW_OPEN_LOTTERY = "nol";

	public final static String NEW_START_LOTTERY = "nsl";
	
	/**
	 * @detailed VITALITY 信息
	 */
	public final static String CS_VITALITY_INFO = "gpai";

	/**
	 * @detailed VITALITY 排名
	 */
	public final static String CS_VITALITY_RANK = "gpar";

	/**
	 * @detailed VITALITY 领取
	 */
	public final static String CS_VITALITY_REWARD = "gpri";

	/**
	 * @detailed 领取兑换VITALITY
	 */
	public final static String CS_VITALITY_EXCHANGE_REWARD = "padw";

	/**
	 * @detailed 每日行为 信息
	 */
	public final static String CS_GET_DAILY_BEHAVIOR_INFO = "gdbi";

	/**
	 * @detailed 领取奖励
	 */
	public final static String CS_GET_DAILY_BEHAVIOR_REWARD = "der";

	/**
	 * ECHO_ form of PURCHASE_SPECIAL_ITEM 'psi'.
	 */
	public final static String ECHO_PURCHASE_SPECIAL_ITEM = "epsi";

	/**
	 * @detailed 查询珠宝信息
	 */
	public final static String CS_GEM_ITEM_LIST = "gga";

	/**
	 * @detailed 宝石镶嵌
	 */
	public final static String CS_EQUIP_GEM = "eqg";

	/**
	 * @detailed 宝石合成
	 */
	public final static String CS_GEM_MIXTURE = "gsm";

	/**
	 * Echoed by SC_ECHO_UPGRADE_HERO_CAST_IRON 'euhci'.
	 */
	public final static String CS_UPGRADE_HERO_CAST_IRON = "uhci";

	/**
	 * 'ensrhs' is NEW_START_HERO_STRENGTHEN 'nsrhs' with a leading 'e'.
	 */
	public final static String ECHO_NEW_START_HERO_STRENGTHEN = "ensrhs";

	public final static String CS_ENHANCE_LIST = "pfi";

	public final static String CS_ENHANCE_INFO= "qpf";

	/**
	 * @detailed GemExplorerQuest回声
	 */
	public final static String SC_GEM_EXPLORER = "egsq";

	/**
	 * Echoed by SC_ECHO_GET_VIP_DATA 'egvd'; CS_GET_VIP_INFO 'gvi' has no partner.
	 */
	public final static String CS_GET_VIP_DATA = "gvd";

	/**
	 * 'eppp' is not any code with 'e' added, since no field holds 'ppp'.
	 */
	public final static String SC_GET_VITALITY = "eppp";

	/**
	 * @detailed 每日任务 信息
	 */
	public final static String CS_DAILY_TASK_INFO = "gdtd";

	/**
	 * @detailed 每日活跃度领取
	 */
	public final static String CS_DAILY_TASK_REWARD = "gdtr";

	/**
	 * @detailed 每日活跃度list
	 */
	public final static String CS_DAILY_TASK_LIST = "gdt";

	/**
	 * @detailed 任务 刷新list
	 */
	public final static String DAILY_TASK_GET_LIST= "dtgl";

	/**
	 * Echoed by SC_WEEKLY_TASK_GET_LIST 'ewtgl'; DAILY_TASK_GET_LIST 'dtgl' and the daily task
	 * codes 'gdtd', 'gdtr' and 'gdt' have no partners.
	 */
	public final static String CS_WEEKLY_TASK_GET_LIST = "wtgl";

	public final static String CITYWALL_FACILITY_ATTACK_TIP = "cfat";

	public final static String COMING_ROBBERY_TREASURE_MAP = "crtm";

	/**
	 * Echoed by SC_GET_DESIGN_DATA 'egdd'; CS_GET_OTHER_DESIGN_DATA 'gdod' echoes as 'egdod'.
	 */
	public final static String CS_GET_DESIGN_DATA = "gdd";

	public final static String CS_GET_OTHER_DESIGN_DATA= "gdod";

	public final static String CS_LOOK_NEARBY_TREASURE_MAP = "lntm";

	/**
	 * Echoed by SC_GET_OASES_ENEMY 'egot'.
	 */
	public final static String CS_GET_OASES_ENEMY = "got";

	/**
	 * Echoed by ECHO_GET_WHISPER_LIST 'egwl'.
	 */
	public final static String CS_GET_WHISPER_LIST = "gwl";

	public final static String CS_MAIL_SEND= "sl";

	/**
	 * The chat send codes 'wc' and 'ac' have no partners, while the fetch codes CS_CHAT_WORLD_GET
	 * 'gwc' and CS_CHAT_ALLIANCE_GET 'gac' echo as 'egwc' and 'egac'.
	 */
	public final static String CS_CHAT_WORLD = "wc";

	public final static String CS_CHAT_ALLIANCE = "ac";

	public final static String CS_BATTLE_ACTION = "bc";

	public final static String CS_PROTECT_CHANGE = "mpvt";

	public final static String CS_RANK_FAME = "rp";

	/**
	 * Echoed by SC_GAME_EVENTS_CONFIG 'egacg'.
	 */
	public final static String CS_GAME_EVENTS_CONFIG = "gacg";


	public final static String CS_ADD_ARENA_COUNT = "afa";

	/**
	 * PVE codes echo by the 'e' rule: 'rev' to 'erev', 'fh' to 'efh', 'ept' to 'eept', 'cp' to
	 * 'ecp' and 'rpt' to 'erpt'.
	 */
	public final static String CS_PVE_CONTINUE_FIGHT = "rev";


	public final static String CS_PVE_REFILL = "fh";


	public final static String ECHO_OPEN_HERO_STRENGTHEN = "eohs";

	public final static String ECHO_NEW__OPEN_HERO_STRENGTHEN = "enohs";

	public final static String SC_BATTLE_START = "bs";

	public final static String SC_BEEN_ATTACK = "ca";

	public final static String SC_ES = "es";

	public final static String SC_FINISH_TIP = "efp";

	/**
	 * The value equals 'e' + CS_UPGRADE_FINISH 'sss'.
	 */
	public final static String SC_ESSS = "esss";

	public final static String SC_EBL = "ebl";


	public final static String SC_SPEEDUP_TRAIN = "eft";

	public final static String SC_MAIL_ALLIANCE_SEND = "esal";

	public final static String SC_PVP_DECLARE_WAR = "epdw";

	/**
	 * SC_ form of CS_WOK_GET_REDEEM_REWARD_INFO 'gpei'.
	 */
	public final static String SC_WOK_GET_REDEEM_REWARD_INFO = "egpei";

	/**
	 * Echo of CS_TRAINING 't', the single-letter code in the alphabetical block below.
	 */
	public final static String SC_TRAINING = "et";

	/**
	 * SC_ form of CS_PAYTASK_REWARD 'gpr'.
	 */
	public final static String SC_PAYTASK_REWARD = "egpr";

	public final static String SC_MARKET_LIST = "egm";


	public final static String SC_MARKET_SELL_ITEM = "esi";



	/**
	 * Same string as CS_VITALITY_INFO, so the two names are one code wherever the value is
	 * compared, and a Java switch cannot hold both as separate case labels. CS_WOK_GET_RANK_INFO
	 * and CS_WOK_GET_RANK_REWARD share values with CS_VITALITY_RANK and
	 * CS_VITALITY_EXCHANGE_REWARD in the same way.
	 */
	public final static String CS_WOK_GET_DAILY_INFO = "gpai";

	/**
	 * Same value as SC_VITALITY_EXCHANGE_REWARD; SC_WOK_GET_RANK_INFO and SC_WOK_GET_DAILY_INFO
	 * likewise equal SC_VITALITY_RANK and SC_VITALITY_INFO.
	 */
	public final static String SC_WOK_GET_RANK_REWARD = "epadw";

	/**
	 * @detailed 查询珠宝信息回声
	 */
	public final static String SC_GEM_ITEM_LIST = "egga";

	public final static String SC_WOK_GET_RANK_INFO = "egpar";

	public final static String SC_WOK_GET_DAILY_INFO = "egpai";


	public final static String SC_ECHO_UPGRADE_HERO_CAST_IRON = "euhci";

	public final static String SC_ECHO_CHANGE_UI = "ecu";

	public final static String SC_ECHO_GET_VIP_DATA = "egvd";

	/**
	 * Echo of CS_EQUIP_GEM 'eqg', which itself begins with 'e'; CS_GEM_ITEM_LIST 'gga' and
	 * CS_GEM_MIXTURE 'gsm' echo as 'egga' and 'egsm'.
	 */
	public final static String SC_ECHO_EQUIP_GEM = "eeqg";

	/**
	 * Echoed by ECHO_GET_ALLIANCE_EXTRA_REWARD 'egaer'.
	 */
	public final static String GET_ALLIANCE_EXTRA_REWARD = "gaer";

	/**
	 * 'rar' has no partner; nor do CS_RANK_TOWER 'rt', CS_RANK_FAME 'rp' or CS_ARENA_FIGHT 'far'.
	 */
	public final static String CS_ARENA_RANK = "rar";

	public final static String SC_UPDATE_DATA = "ems";

	public final static String SC_MOVE_MAIN_CITY = "etmc";

	/**
	 * From here to the end of the class, the fields are listed in alphabetical order of their
	 * names.
	 */
	public final static String CS_ACTION_CALLBACK = "cb";
	public final static String CS_ACTION_FINISH = "tc";
	public final static String CS_ACTION_LIST = "gal";
	public final static String CS_ALLIANCE_AGREE = "paa";
	public final static String CS_ALLIANCE_APPLY_LIST = "gaa";
	public final static String CS_ALLIANCE_CREATE = "ca";
	public final static String CS_ALLIANCE_DISAGREE = "raa";
	public final static String CS_ALLIANCE_DISMISS = "da";
	public final static String CS_ALLIANCE_INFO = "gai";
	public final static String CS_ALLIANCE_JOIN = "aa";
	public final static String CS_ALLIANCE_KICK = "km";
	public final static String CS_ALLIANCE_LIST = "fa";
	public final static String CS_ALLIANCE_MEMBER_LIST = "gam";
	public final static String CS_ALLIANCE_NOTICE = "cn";
	public final static String CS_ALLIANCE_QUIT = "qa";
	public final static String CS_ALLIANCE_SEARCH = "sa";
	public final static String CS_ANIMATION_FINISH = "bac";
	public final static String CS_ARENA_FIGHT = "far";
	public final static String CS_BUY_PVP_ATTACK_TIMES = "bvpt";
	public final static String CS_CHAT_ALLIANCE_GET = "gac";
	public final static String CS_CHAT_PRIVATE = "spm";
	public final static String CS_CHAT_WORLD_GET = "gwc";
	public final static String CS_DONATE_RANK_LIST = "ra";
	public final static String CS_EP_PLACE_HERO = "ph";
	public final static String CS_FRIEND_ADD = "af";
	public final static String CS_FRIEND_LIST = "gfl";
	public final static String CS_FRIEND_REMOVE = "rf";
	/**
	 * Most gem event codes start with 'gag' ('gagc', 'gagi', 'gagt'), and each echoes with 'e'
	 * prepended in the SC_GEM_EVENT_ fields; CS_GEM_EVENT_RANK_REWARD 'gatrr' breaks the 'gag'
	 * start but still echoes as 'egatrr'.
	 */
	public final static String CS_GEM_EVENT_COUNT100_REWARD = "gagcr";
	public final static String CS_GEM_EVENT_COUNT_100 = "gagc";
	public final static String CS_GEM_EVENT_DAILY = "gagi";
	public final static String CS_GEM_EVENT_DAILY_REWARD = "gagdr";
	public final static String CS_GEM_EVENT_RANK = "gagt";
	public final static String CS_GEM_EVENT_RANK_REWARD = "gatrr";
	public final static String CS_GET_ARENA_RECODE = "gbr";
	public final static String CS_GET_ARENA_REWARD = "gar";
	public final static String CS_GET_OASES_TROOP = "ot";
	/**
	 * Single-letter code with no partner; 'eg' appears nowhere in the table.
	 */
	public final static String CS_NEWER_FINISH = "g";
	public final static String CS_OPEN_ITEM_SHOP = "ois";
	public final static String CS_PAYTASK_REWARD = "gpr";
	public final static String CS_PROTECT_LIST = "gpvt";
	public final static String CS_PURCHASE_CHECK = "pc";
	public final static String CS_PVE_POWER = "cp";
	public final static String CS_PVE_REFRESH = "rpt";
	public final static String CS_REINFORE_TIP = "crt";
	public final static String CS_RESET_ARENA_TIME = "rwa";
	public final static String CS_ROB_OTHERS_TREASURE_MAP = "rotm";
	/**
	 * Echoed by SC_SPEED_TROOP 'estw'.
	 */
	public final static String CS_SPEED_TROOP = "stw";
	/**
	 * The CS_ value begins with 'e', and its echo SC_TOTEM_REDEEM_HERO is 'eetfh'.
	 */
	public final static String CS_TOTEM_REDEEM_HERO = "etfh";
	public final static String CS_TRAINING = "t";
	public final static String CS_UPGRADE_TOWER = "tuu";
	/**
	 * These hold the same strings as CS_VITALITY_RANK and CS_VITALITY_EXCHANGE_REWARD, on this
	 * line and the next.
	 */
	public final static String CS_WOK_GET_RANK_INFO = "gpar";
	public final static String CS_WOK_GET_RANK_REWARD = "padw";
	public final static String CS_WOK_GET_REDEEM_REWARD_INFO = "gpei";
	/**
	 * Each ECHO_ field from here to ECHO_START_HERO_STRENGTHEN is its base code with 'e' in front;
	 * for example, GET_ALLIANCE_PVP_LIST 'gapl' becomes 'egapl'.
	 */
	public final static String ECHO_APPLY_ALLIANCE_REINFORE = "eaar";
	public final static String ECHO_CHALLENGE_WORLD_BOSS = "ecwb";
	public final static String ECHO_FIRST_PURCHASE_ACTIVITY = "efpa";
	public final static String ECHO_GET_ALLIANCE_EXTRA_REWARD = "egaer";
	public final static String ECHO_GET_ALLIANCE_PVP_LIST = "egapl";
	public final static String ECHO_GET_ALLIANCE_REIN_TIMES = "egart";
	public final static String ECHO_GET_ITEM_INFO_FROM_PACK = "egiifp";
	public final static String ECHO_GET_RANK_AND_BOSS_INFO = "egrabi";
	public final static String ECHO_GET_RESOURCE_HARVEST_INFO = "egrhi";
	public final static String ECHO_GET_SPECIAL_PURCHASE_INFO = "egspi";
	public final static String ECHO_GET_WHISPER_LIST = "egwl";
	public final static String ECHO_GET_WORLD_BOSS_DEAD = "egwbd";
	public final static String ECHO_GET_WORLD_BOSS_REWARD = "egwbr";
	/**
	 * Seven letters, built as 'e' + OPERATING_ACTIVITY_GET_DAILY_LOTTERY_TIMES 'oagdlt'.
	 */
	public final static String ECHO_OPERATING_ACTIVITY_GET_DAILY_LOTTERY_TIMES = "eoagdlt";
	public final static String ECHO_RECEIVE_SPECIAL_PURCHASE_REWARD = "erspr";
	public final static String ECHO_SAVE_HERO_STRENGTHEN = "esvhs";
	public final static String ECHO_START_HERO_STRENGTHEN = "esrhs";
	public final static String GET_ALLIANCE_PVP_LIST = "gapl";
	public final static String NEW_SAVE_HERO_STRENGTHEN = "nsvhs";
	public final static String NEW_START_HERO_STRENGTHEN = "nsrhs";
	public final static String OPERATING_ACTIVITY_GET_DAILY_LOTTERY_TIMES = "oagdlt";
	/**
	 * Echo of CS_AOE2_REGISTER 're2'; many SC_ fields below derive from a CS_ code in the same
	 * way.
	 */
	public final static String SC_AOE2_REGISTER = "ere2";
	public final static String SC_ATTACK = "est";
	public final static String SC_ATTACK_TREASURE = "ear";
	/**
	 * 'ebu', 'ebru', 'ecwu', 'embu', 'etcu' and 'ewhu' all end in 'u', and none has a base code
	 * without the 'e' in the table.
	 */
	public final static String SC_BARRACKS_UPGRADE = "ebu";
	public final static String SC_BASE_RES_UPGRADE = "ebru";
	public final static String SC_BUY_PVP_ATTACK_TIMES = "ebvpt";
	public final static String SC_BUY_VIP = "ebv";
	public final static String SC_CALLBACK_WILD = "ecbf";
	public final static String SC_CHARGE_SUCCESS = "eabs";
	public final static String SC_CHAT_ALLIANCE_GET = "egac";
	public final static String SC_CHAT_WORLD_GET = "egwc";
	public final static String SC_CITYWALL_UPGRADE = "ecwu";
	public final static String SC_COMPOSITION_HERO = "ech";
	public final static String SC_CRANNY_UPGRADE = "ecu";
	public final static String SC_DEL_HERO = "edh";
	public final static String SC_DISPATCH_TROOP = "edt";
	public final static String SC_EP_PLACE_HERO = "eph";
	public final static String SC_GAME_EVENTS_CONFIG = "egacg";
	/**
	 * The name drops the underscore of CS_GEM_EVENT_COUNT_100, but the value is still that code
	 * 'gagc' with 'e' in front.
	 */
	public final static String SC_GEM_EVENT_COUNT100 = "egagc";
	public final static String SC_GEM_EVENT_COUNT100_REWARD = "egagcr";
	public final static String SC_GEM_EVENT_DAILY = "egagi";
	public final static String SC_GEM_EVENT_DAILY_REWARD = "egagdr";
	public final static String SC_GEM_EVENT_RANK = "egagt";
	public final static String SC_GEM_EVENT_RANK_REWARD = "egatrr";
	/**
	 * Echo of CS_GEM_EXPOLRER_USE_COIN 'gsqb'; the plain quest code 'gsq' echoes as
	 * SC_GEM_EXPLORER 'egsq'.
	 */
	public final static String SC_GEM_EXPOLRER_USE_COIN = "egsqb";
	public final static String SC_GEM_MIXTURE = "egsm";
	public final static String SC_GEM_OPEN_QUEST = "egoq";
	public final static String SC_GET_ACHIEVEMENT_REWARD = "egare";
	public final static String SC_GET_BUFF = "egb";
	public final static String SC_GET_DAILY_BEHAVIOR_INFO = "egdbi";
	public final static String SC_GET_DAILY_BEHAVIOR_REWARD = "eder";
	public final static String SC_GET_DESIGN_DATA = "egdd";
	public final static String SC_GET_DIG_WILDERNESS_MINE = "ewm";
	public final static String SC_GET_FETE_INFO = "efai";
	public final static String SC_GET_FETE_REWARD = "efare";
	public final static String SC_GET_HERO_RECRUIT_INFO = "egti";
	public final static String SC_GET_LOTTERY = "eslo";
	public final static String SC_GET_OASES_ENEMY = "egot";
	public final static String SC_GET_OTHER_DESIGN_DATA = "egdod";
	public final static String SC_GET_PACKET = "eopp";
	public final static String SC_GET_PACKET_NEW = "enop";
	public final static String SC_GET_POINT_INFO = "epi";
	public final static String SC_GET_REWARD_TREASURE_MAP = "egrtm";
	public final static String SC_GET_TREASURE_INFO = "egri";
	public final static String SC_GET_TREASURE_MAP = "egtm";
	public final static String SC_HARVEST_RESOURCE_BY_HAND = "ehrbh";
	public final static String SC_HEROLIST = "eghi";
	public final static String SC_LOOK_NEARBY_TREASURE_MAP = "elntm";
	public final static String SC_LOTTERY_LIST = "eol";
	public final static String SC_MAIL_DELETE = "edl";
	public final static String SC_MAIL_DELETE_ALL = "edal";
	public final static String SC_MAIL_LIST = "egl";
	public final static String SC_MAIL_READ = "erl";
	public final static String SC_MAIL_READ_SYSTEM = "ersl";
	public final static String SC_MAIL_SEND = "esl";
	public final static String SC_MAIN_BUILDING_UPGRADE = "embu";
	public final static String SC_MAP_GET = "enb";
	public final static String SC_MAP_SCOUT = "esc";
	public final static String SC_MARKET_CANCEL = "ect";
	public final static String SC_MARKET_SELLING_LIST = "egsi";
	public final static String SC_MARKET_SELL_LIST = "egs";
	public final static String SC_MARKET_TRADE = "etr";
	/**
	 * Echo of CS_MILITARY_ARENA_SWITCH 'cgs'.
	 */
	public final static String SC_MILITARY_ARENA_SWITCH = "ecgs";
	public final static String SC_OPEN_TREASURE_CHEST_PACKET = "eoc";
	public final static String SC_PURCHASE_BUFF = "epb";
	public final static String SC_PURCHASE_RESOURCE = "eprc";
	public final static String SC_PURCHASE_RESOURCE_LIS = "epri";
	public final static String SC_PVE_CONTINUE_FIGHT = "erev";
	/**
	 * Traced example: CS_PVE_EXIT 'ept' with a leading 'e' gives 'eept'.
	 */
	public final static String SC_PVE_EXIT = "eept";
	public final static String SC_PVE_POWER = "ecp";
	public final static String SC_PVE_REFILL = "efh";
	public final static String SC_PVE_REFRESH = "erpt";
	public final static String SC_PVE_STATUS = "eop";
	/**
	 * The doubled 'e' comes from CS_REDEEM_HIGHER_TOTEM 'ett2', which already starts with 'e'.
	 */
	public final static String SC_REDEEM_HIGHER_TOTEM = "eett2";
	public final static String SC_REINFORCE = "erei";
	public final static String SC_RESOURCES_INFO = "epr";
	public final static String SC_ROB_OTHERS_TREASURE_MAP = "erotm";
	public final static String SC_SELL_PACKET = "esp";
	public final static String SC_SPEED_TROOP = "estw";
	public final static String SC_TECHCENTER_UPGRADE = "etcu";
	public final static String SC_TOTEM_REDEEM_HERO = "eetfh";
	/**
	 * Echoes of CS_USE_PACKET 'up' and CS_USE_PACK_WITH_AMOUNT 'upa', on this line and the next.
	 */
	public final static String SC_USE_PACKET = "eup";
	public final static String SC_USE_PACK_WITH_AMOUNT = "eupa";
	/**
	 * Equal to SC_WOK_GET_RANK_REWARD; SC_VITALITY_INFO and SC_VITALITY_RANK below equal the other
	 * two SC_WOK_ codes.
	 */
	public final static String SC_VITALITY_EXCHANGE_REWARD = "epadw";
	public final static String SC_VITALITY_INFO = "egpai";
	public final static String SC_VITALITY_RANK = "egpar";
	/**
	 * Echo of CS_VITALITY_REWARD 'gpri'; no SC_WOK_ field shares its value.
	 */
	public final static String SC_VITALITY_REWARD = "egpri";
	public final static String SC_WAREHOUSE_UPGRADE = "ewhu";
	/**
	 * Echo of CS_WEEKLY_TASK_GET_LIST 'wtgl'.
	 */
	public final static String SC_WEEKLY_TASK_GET_LIST = "ewtgl";
}
