/*
 * Holds named numeric codes and string keys for notifications and messages, grouped under the
 * existing section comments. The class has no methods and no mutable state: every member is a
 * public static final int or String set from a literal. Many int codes form consecutive runs, such
 * as 8000 to 8009, 5100 to 5109 and 9500 to 9516. Several others are made by appending digits to a
 * neighbouring code.
 */
package com.lorvorix.empire.common.constant;

/**
 * Each field is a public static final primitive or String set from a literal, so each is a
 * compile-time constant. javac copies the value into every class that reads it, so a changed value
 * reaches callers only after they are recompiled. The int fields can also serve as case labels in
 * a switch.
 */
public class NotificationConst {
	//领土强化
	public static final int N_REINFORCE_SUCCESS = 14000;
	
	//系统强化
	public static final int N_REINFORCE_SYSTEM_SUCCESS = 14001;
	
	
	
	//app内购
	/****** 获取资源套餐列表回调*****/
	public static final int N_PURCHASE_RESOURCE_LIS = 9510;
	
	/****** 使用资源 *****/
	public static final int N_PURCHASE_RESOURCE = 9511;
	
	/****** 支付返回结果 *****/
	public static final int N_PURCHASE_SERVER_RESPONSE = 9512;
	
	/******   包月卡 返回结果   **********/
	public static final int N_PURCHASE_SUBS_SERVER_RESPONSE = 951200;
	
	/***** 获取道具列表 ********/
	public static final int N_PURCHASE_PROPS_LIST = 9514;
	
	/**** 购买道具回调****/
	public static final int N_PURCHASE_BUY_PROPS = 9515;
	
	/**** 购买道具达上限****/
	public static final int N_PURCHASE_BUY_ERROR_LIMIT = 9516;
	
	//PVE跳转续战
	public static final int N_PVE_CONTINUE_FIGHT = 9600;
	
	
	
	
	//资源采金
	public static final int N_GROWTH_RESOURCE = 5300;
	//资源采金 buff充值
	public static final int N_GROWTH_RESOURCE_BUFF = 5301;
	//资源采金buff激活
	public static final int N_GROWTH_RESOURCE_BUFF_ACTIVE_SUCCED = 5302;
	
	
	
	//Facebook分享
	/**** 获取奖励******/
	public static final int FB_INVITE_FRD_REWARD = 18002;
	/****** 好友邀请信息*********/
	public static final int FB_INVITE_FRD_INFO = 18001;
	/******* 登陆奖励 ********/
	public static final int FB_LOGIN_REWARD = 18003;
	
	/*****  获取登录信息********/
	public static final int FB_TASK_INFO = 180030;
	//金币领取敞将令
	public static final int N_TOTEM_REDEEM_HERO = 18021;
	//签到信息
	public static final int N_GET_LOGINREWARD = 17100;
	
	//高级敞将令
	public static final int N_REDEEM_HIGHER_TOTEM = 18022;
	
	//回音碑信息
	public static final int ECHO_REINFORCE_INFO = 17002;
	//回音碑报名
	public static final int ECHO_APPLY_REINFORCE = 17001;
	
	/******** 王者争乱*********/
	// 主界面信息
	public static final int N_WOK_GET_RANK_INFO = 18023;
	// 领取荣耀宝箱	信息		
	public static final int N_WOK_GET_REDEEM_REWARD_INFO = 18024;
	// 领取每日奖励信息
	public static final int N_WOK_GET_DAILY_INFO = 18025;
	// 领取荣耀宝箱
	public static final int N_WOK_GET_REWARD = 18026;
	/**
	 * 18027 continues the 18023 to 18026 run of the block above, although it has no comment of its
	 * own.
	 */
	public static final int N_GAME_CONFIG = 18027;
	
	
	//祭天信息
	public static final int N_GET_FETE_INFO = 18028;
	//购买祭品
	public static final int N_FETE_BUY = 18029;
	// 领悟天机
	public static final int N_GET_FETE_REWARD = 18030;
	
	//购买pvp攻击次数
	/****** 购买攻击次数 ********/
	public static final int N_BUY_PVP_ATTACK_TIMES = 18007;
	/**
	 * Starts a run of 151010, 151011 and 151012, which continues at N_GET_AD_REWARD_ALREADY_GET
	 * and N_GET_AD_REWARD_FAILED further down.
	 */
	public static final int N_GET_AD_REWARD_SUCESS = 151010;
	//已领取攻击次数 
	public static final int N_GET_AD_REWARD_ALREADY_GET = 151011;
	//宣战信息
	public static final int N_PVP_DECLARE_WAR = 18008;
	
	public static final int N_GET_AD_REWARD_FAILED = 151012;
	
	/**
	 * 15009 and 15010 follow N_BOSS_GET_REWARD's 15008, and the run goes on with 15011 to 15013
	 * just below.
	 */
	public static final int N_BOSS_REWARD_HAS_RECEIVED = 15009;
	public static final int N_BOSS_NOT_JOIN = 15010;
	//诸侯开始了
	public static final int N_BOSS_START_COUNTDOWN = 15011;
	//显示领取奖励
	public static final int N_BOSS_SHOW_REWARD_BTN = 15012;
	//取消显示领取奖励
	public static final int N_BOSS_HIDE_REWARD_BTN = 15013;
	//活跃度信息
	public static final int N_VITALITY_INFO = 18009;
	//领活跃度
	public static final int N_VITALITY_REWARD = 18011;
	//活跃度排名
	public static final int N_VITALITY_RANK = 18010;
	
	//宝石集市奖励
	public static final int N_GEM_EVENT_RANK_REWARD = 18016;
	//宝石集市每天奖励
	public static final int N_GEM_EVENT_DAILY_REWARD = 18015;
	//宝石集市100奖励
	public static final int N_GEM_EVENT_COUNT100_REWARD = 18017;
	
	/**
	 * Unlike its int neighbours this key is a String. Literal compile-time strings are interned,
	 * so == holds between two of these constants, but a string built at runtime needs equals to
	 * match.
	 */
	public static final String N_CLOSE_REINFORCE_DLG = "close_reinforce_dlg";
	
	//每日任务 
	public static final int N_GET_DAILY_BEHAVIOR_INFO = 18018;
	//领取每日任务奖励
	public static final int N_GET_DAILY_BEHAVIOR_REWARD = 18019;
	

	
	/****  酒馆*********/
	//英雄招募
	public static final int N_GET_HERO_RECRUIT_INFO = 18020;
	
	//购买格子
	public static final int N_BUY_ONE_SLOT_PACKET_OK = 20009;
	//视察
	public static final int N_DETECT = 7003;
	//采集所有野外资源
	public static final int N_GET_ALL_WILD = 7004;
	//资源buff
	public static final String MSG_RES_DECREASE_BUFF = "msg_res_decrease_buff";
	//刷新资源
	public static final String MSG_REFRESH_RESOURCE_INFO = "msg_refresh_resource_info";
	//带我飞
	public static final int N_MOVE_MAIN_CITY = 7005;
	//合光显锦合成成功
	public static final int N_HERO_COMPOUND_SUCESS = 13000;
	//挖坟
	public static final int N_GET_DIG_INFO = 8009;
	
	/**
	 * A String key, so it cannot take part in a switch over the int codes around it.
	 */
	public static final String MSG_USE_BAG_ITEM = "msg_use_bag_item";
	
	
	public static final String MSG_CITYHALL_UPGRADED = "msg_cityhall_upgraded";
	/**
	 * Completes the mail run 5100 to 5109, whose members are spread through the class.
	 */
	public static final int N_MAIL_ALLIANCE_LIST = 5109;

	
	/************坐标弹出窗口传值*************/
	public static final String MSG_CHAT_OPTION_INFO = "msg_chat_pop_option_info";
	/**
	 * The literal, not the field name, is the value compared at runtime. Editing its spelling
	 * changes which key matches even though the field name stays the same.
	 */
	public static final String MSG_CHAT_TO_WHISPER = "msg_chat_to_whsiper";
	public static final String MSG_CHAT_COPYMSG = "msg_chat_copymsg";
	
	/************切换语言*******************/
	public static final String MSG_CHAT_CHANGE_LANGUAGE = "msg_chat_change_language";
	/***** 设置语言自动翻译 *****/
	public static final int N_CHAT_AN_READ = 5202;
	/**
	 * The chat codes 5200 to 5208 are each assigned once across the class, with 5204 falling
	 * between N_CHAT_RESFERCH's 5203 and N_CHAT_AN_SEND_READ's 5205.
	 */
	public static final int N_CHAT_AN_RESFERCH = 5204;
	/***** 阅读信息*******/
	public static final int N_CHAT_AN_SEND_READ = 5205;
	/**** 获取私信列表****/
	public static final int N_CHAT_GET_WHSIPER_LIST = 5206;
	/******** 获取私信聊天记录******/
	public static final int N_CHAT_GET_WHSIPER_MSG = 5208;
	
	
	/***** 阅读军团信息 *****/
	public static final int N_AN_READMAIL = 9025;
	
	/********   发送邮件     ********/
	public static final int N_AN_MAILSEND = 9020;
	
	
	/**
	 * String key declared among int codes; the two kinds of constant are separate and cannot be
	 * compared to each other.
	 */
	public static final String MSG_BUFF_ACTIVE_SUCCESS = "msg_buff_active_success";
	//翻译
	public static final int N_CHAT_RESFERCH = 5203;
	//世界前排
	public static final int N_WORLD_CHAT_TOP = 100005;
	//世界聊天
	public static final int N_CHAT_READ = 5200;
	/**
	 * 9021 and 9022 sit between N_AN_MAILSEND's 9020 and N_AN_SEARCH's 9024 in the 90xx run.
	 */
	public static final int N_AN_NOHAS = 9021;
	//拥有军团
	public static final int N_AN_HAS = 9022;
	/**
	 * The value is what is matched, so renaming the field is safe but changing the literal is not.
	 */
	public static final String MAP_LOCATION_UPDATE = "map_location_update";
	//军团寻找
	public static final int N_AN_SEARCH = 9024;
	/**
	 * The literal differs from the field name. Code holding the literal directly relies on this
	 * exact text.
	 */
	public static final String FIRST_CHARGE_ACTIVITY_ATEST_SHOP_QUIT = "first_ch_act_at_sh_quit";
	
	
	//军团
	public static final int N_AN_SETPOS = 9023;
	//军团捐赠
	public static final int N_AN_DONATELIST = 9023;
	//战报
	public static final int N_AN_BATTLEREPORT_LIST = 9027;
	/**
	 * 9026 sits next to N_AN_BATTLEREPORT_LIST's 9027 and N_AN_READMAIL's 9025.
	 */
	public static final int N_AN_DISPOSEAPPLY = 9026;
	//军团排名
	public static final int N_AN_RANK_USR = 5000;
	/**
	 * The rank run holds 5000, 5001 and 5003, and 5004 follows; 5002 is not assigned in this
	 * class.
	 */
	public static final int N_AN_RANK_TOWER = 5001;
	public static final int N_AN_RANK_ALLIANCE = 5003;
	public static final int N_AN_GET_REWARD = 5004;
	//免费抽奖按钮
	public static final String MSG_FREE_NOON_DRAW = "msg_free_noon_draw";
	/**
	 * The String MSG_LOGOUT and the int N_LOGOUT (1006) are separate constants of different types.
	 * Code keyed on one does not see the other.
	 */
	public static final String MSG_LOGOUT = "logout";
	

	/**
	 * The String keys from here to MSG_LEVEL_UP have no numeric counterparts in this block.
	 */
	public static final String MSG_SERVER_LIST = "server_list";
	public static final String MSG_TICK_START = "msg_tick_start";
	public static final String MSG_TICK_FINISH = "tick_finish";
	public static final String MSG_FBTASK_CHANAGED = "msg_fbtask_changed";	
	public static final String MSG_VITALITY_CHANGED = "msg_vitality_changed";
	public static final String MSG_CHANGE_MENU_STRENGTHEN_HIGHLIGHT = "msg_change_stren_high";
	public static final String MSG_MARCH_CANCEL = "msg_march_cancel";
	public static final String MSG_MILITARY_CALLBACK = "msg_military_callback";
	public static final String MSG_MILITARY_INFO_ARRIVES = "msg_military_info_arrives";
	public static final String MSG_MILITARY_LIST = "msg_military_list";
	public static final String MSG_NEWBIE_GET_REWARD = "msg_newbie_get_reward";
    public static final String MSG_LEVEL_UP = "msg_level_up";
	/**
	 * 5201 fills the gap between N_CHAT_READ's 5200 and N_CHAT_AN_READ's 5202.
	 */
	public static final int N_CHAT_SEND = 5201;
	
	// 世界聊天到私聊
    public static final int N_CHAT_SEND_WHSIPER = 5207;
	
	//炼金术
	public static final int N_GEM_EXPLORER = 18004;
	
	/**
	 * 18004, 18005 and 18006 run in sequence. N_GEM_BAG_LIST and N_FCAT_LOST then start a separate
	 * 19000 run.
	 */
	public static final int N_GEM_EXPLORER_USE_COIN = 18005;
	
	public static final int N_GEM_MIXTURE_SUCCESS = 18006;
	
	public static final int N_GEM_BAG_LIST = 19000;
	
	public static final int N_FCAT_LOST = 19001;
	
	/**** 活动中心 ****/
	public static final int N_GEM_EVENT_DAILY_INFO = 18012;
	
	/**
	 * Each info code is three below its matching reward code above: daily 18012 and 18015, rank
	 * 18013 and 18016, count100 18014 and 18017.
	 */
	public static final int N_GEM_EVENT_RANK_INFO = 18013;
	
	public static final int N_GEM_EVENT_COUNT100_INFO = 18014;
	
	/**
	 * The String constants from here to MSG_NEWBIE_RWARD_SHOW mix prefixed and unprefixed
	 * literals. Only the literal text matters when matching.
	 */
	public static final String MSG_HARVEST_RES_ANI ="msg_harvest_res_ani";
	public static final String MSG_MODIFY_PW = "modify_pw";
	public static final String MSG_MODIFY_NICKNAME = "modify_nickname";
	public static final String MSG_MODIFY_MA = "modify_ma";
	public static final String MSG_REGISTER = "register";
	public static final String MSG_MODIFY_UI_TYPE = "modify_ui_type";
	public static final String SC_LOOK_NEARBY_TREASURE_MAP = "elntm";
    public static final String MSG_REWARD_FLAG_CHANGED = "reward_flag_changed";       
	
    public static final String MSG_NEWBIE_RWARD_SHOW = "msg_newbie_reward_show";
	//登录返回
	public static final int N_SC_CL = 100000;
	//获取大地图数据
	public static final int N_GETMAPDATA = 7000;
	//获取大地图的用户信息指令
	public static final int N_MAPGETUSERINFO = 7001;
	
	//获取大地图的资源信息，提示点指令
	public static final int N_MAPGETRESOURCEINFO = 7002;
	
	//行军
	public static final int N_MARCH = 8000;
	/**
	 * 8000 to 8008 form one run here, and N_GET_DIG_INFO supplies 8009.
	 */
	public static final int N_MARCH_CMP = 8001;
	public static final int N_ATTACK_SUCCESS = 8002;
	public static final int N_CALLBACK_WILD = 8003;
	public static final int N_GET_OASES_ENEMY = 8004;
	public static final int N_GET_POINT_INFO = 8005;
	public static final int N_BE_ATTACKED = 8006;
	/**
	 * 80061 is N_BE_ATTACKED's 8006 with a 1 appended, so it falls outside the four-digit 80xx
	 * run.
	 */
	public static final int N_BE_ATTACKED_BY_ROBBER = 80061;
	public static final int N_OTHER_PEOPLE_CANCEL_ATTACK = 8007;
	public static final int N_GET_TREASUERE_INFO = 8008;
	
	//登录
	public static final int N_LOGIN = 1000;
	//初始化
	public static final int N_GAMEINIT = 1001;
	//注册
	public static final int N_REG = 1002;
	//买资源
	public static final int N_RESOURCE_BUY = 1003;
	/**	 * 修改密码*/
	public static final int N_CHANGE_PW = 1004;
	/**	 * 修改昵称*/
	public static final int N_CHANGE_NICKNAME = 1005;

	//注销
	public static final int N_LOGOUT = 1006;
	//服务器列表
	public static final int N_SERVER_LIST = 1007;
	
	
	/*************VIP****************/
	//VIP信息
	public static final int N_VIP_RESPONSE = 110005;
	//VIP开通
	public static final int N_VIP_OPEN = 110006;
	//VIP充值成功
	public static final int N_VIP_OPEN_2 = 1100061;

	
	
	
	
	
	/**
	 * 1010 stands apart from the 1000 to 1007 run of login codes above.
	 */
	public static final int N_USER_MARK = 1010;
	//军团列表
	public static final int N_AN_LIST = 9000;
	//军团信息
	public static final int N_AN_INFO = 9001;
	//军团创建 
	public static final int N_AN_CREATE = 9002;
	//军团申请
	public static final int N_AN_JOIN = 9003;
	//军团申请订起军团
	public static final int N_AN_JOIN_SPECIFY = 9004;
	//军团操作，退出军团
	public static final int N_AN_QUIT = 9005;
	//解散军团
	public static final int N_AN_DISMISS = 9006;
	//修改军团昵称
	public static final int N_AN_CHANGE_AM = 9007;
	//修改军团公告
	public static final int N_AN_CHANGE_AA = 9008;
	//军团踢人
	public static final int N_AN_USERKICK = 9009;
	//贡献军团
	public static final int N_AN_CONTRIBUTE = 9010;
	//修建圣坛
	public static final int N_AN_BUILD_DRAGONALTAR = 9011;
	//获取用户军团信息
	public static final int N_AN_GETUSERLIST = 9012;
	//获得军团所有申请
	public static final int N_AN_GETUSER_APPLYLIST = 9013;
	//同意用户申请
	public static final int N_AN_AGREEUSER = 9014;
	//拒绝用户申请
	public static final int N_AN_USERREJECT = 9015;
	//获得军团圣坛信息
	public static final int N_AN_DRAGONAINFO = 9016;
	
	/**
	 * The boss codes are 15002, 15003, 15005 and 15008, with 15009 to 15013 declared earlier. The
	 * prestige codes 15000 and 15001 share this range.
	 */
	public static final int N_BOSS_DEAD = 15005;
	//公告
	public static final int N_BOSS_START_NOTICE = 15003;
	public static final int N_GET_DAMAGE_LIST = 15002;
	//领取boss奖励
	public static final int N_BOSS_GET_REWARD=15008;
	
	//声望
	public static final int N_PRESTIGE_LIST = 15000;
	public static final int N_PRESTIGE_REWARD = 15001;
	/**
	 * The six-digit run 100000 to 100005 is spread across the class. Its members include N_SC_CL,
	 * N_BATTLE_RESULT, N_NEW_LETTER_COUNT, N_NEW_COMPLETE_TASK, this one and N_WORLD_CHAT_TOP.
	 */
	public static final int N_PRESTIGE_INCREASEMENT = 100004;
	
	/**
	 * 9017 continues the 9000 to 9016 run, followed by 9018 and 9019.
	 */
	public static final int N_AN_GETEVENTLIST = 9017;
	//1. 军团事件列表  2. 个人记录;
	public static final int N_AN_HOLDLIST = 9018;
	
	//军团名 和 宝石
	public static final int N_AN_HOLDINFO = 9019;
	
	
	/**
	 * Together with the quest and purchase codes, 9500 to 9516 are each assigned once. 9507, 9508,
	 * 9509 and 9513 are the gaps filled here.
	 */
	public static final int N_PVE_EXIT = 9507;
	public static final int N_PVE_FIGHT_RESULT = 9508;
	public static final int N_PVE_CONFIM_HERO = 9509;
	public static final int N_PVE_REFILL = 9513;
	
	
	
	
	/**************录像***********************/
	public static final int N_MAIL_READ = 5104;
	
	/**
	 * A String key without the MSG_ prefix that most of the other String keys carry.
	 */
	public static final String RESOURCE_CHANGED = "resource_changed";
	
	//邮件
	public static final int N_MAIL_READ_SYSTTEM = 5101;
	/**
	 * 5102, 5103, 5105, 5107 and 5108 fill the mail run, with 5101, 5104 and 5106 declared nearby.
	 */
	public static final int N_MAIL_DELALL = 5102;
	public static final int N_MAIL_DEL = 5103;
	public static final int N_MAIL_SEND = 5105;
	public static final int N_MAIL_PROCLAMATION_LIST = 5107;
	public static final int N_MAIL_PRIVATE_LIST = 5108;
	
	// 战报列表
	public static final int N_MAIL_REPORT_LIST = 5106;
	
	//训练
	public static final int N_TRAINING = 2005;
	//体力信息
	public static final int N_SP_TRAINING = 2006;
	//get all friends lists,
	public static final int N_FRIENDS_LIST = 11000;
	public static final int N_MILITARY_CALLBACK = 11001;
	/**
	 * The friends codes run 11000 to 11007 across this block.
	 */
	public static final int N_FRIENDS_INVITE_CODE = 11005;
	//Bind friend invitation code
	public static final int N_FRIENDS_BIND_INVITE_CODE = 11006;
	//Exchange Multiple king coins item succeed
	public static final int N_FRIENDS_EXCHANGE_CODE = 11007;
	public static final int N_MILITARY_LIST = 11000;

	
	
	//市场
	public static final int N_MARKETLIST = 4000;
	/**
	 * The market run is 4000 to 4005, with 4002 declared further down as N_MARKET_BUY_RESPONSE.
	 */
	public static final int N_SELLINGLIST = 4001;
	public static final int N_MARKET_SELL_RESPONSE = 4003;
	public static final int N_MARKET_CANCEL_RESPONSE = 4004;
	public static final int N_SELLLIST = 4005;
	public static final int N_FRIENDS_REWARD_LIST = 11003;
	public static final int N_FRIENDS_GET_REWARD = 11004;
	public static final int N_FRIENDS_ADD = 11001;
	public static final int N_FRIENDS_DELETE = 11002;
	
	//配兵
	public static final int N_DISPATCH_TROOP = 3006;
	//删除兵
	public static final int N_DEL_HERO = 3007;
	/**
	 * 3008 sits in the 3000 to 3010 run of hero codes; N_HERO_EQUIP's 3100 lies outside it.
	 */
	public static final int N_GET_CITY_INFO = 3008;
	
	/**
	 * The arena codes 120000 to 120007 are each used once, partly here and partly in the block
	 * below.
	 */
	public static final int N_ARENA_GET_REWARD_SUCCESS = 120005;
	//数据都城墙
	public static final int N_CITYWALL_INFO = 2007;
	//驻防
	public static final int N_CITYWALL_STATION = 2008;
	/**
	 * 200201001 has nine digits but stays below Integer.MAX_VALUE (2147483647), so the literal
	 * compiles as an int.
	 */
	public static final int N_UPGRADE_CAST_IRON=200201001;
	/**
	 * 2007, 2008 and 2009 follow the 2000 to 2006 run of upgrade, training and lottery codes.
	 */
	public static final int N_CITYWALL_BUY_SLOT_SUCCESS = 2009;
	/**
	 * 20080 is N_CITYWALL_STATION's 2008 with a 0 appended. It differs from 20008 and 20009 in the
	 * bag run.
	 */
	public static final int N_CITYWALL_STATION_RETREAT = 20080;
   //------------副本界面---------
	public static final int N_OPEN_ARENA = 120000;
	
	/**
	 * From here to N_ARENA_SAVE_SUCCESS the values are declared out of numeric order.
	 */
	public static final int N_FIGHT_ARENA = 120001;
	
	public static final int N_ARENA_RANK = 120004;
	
	public static final int N_ARENA_FIGHT_STATUS_READY = 120007;
	
	public static final int N_ARENA_REPORT = 120002;
	
	public static final int N_SPEEDUP_ARENA_SUCCESS = 120003;
	
	public static final int N_ARENA_SAVE_SUCCESS = 120006;
	
	/**
	 * 1500089 follows NC_TROOPS_CAST_IRON_UPGRADE_BY_CAST_IRON's 1500087 and
	 * NC_TROOPS_CAST_IRON_UPGRADE_BY_MONEY's 1500088.
	 */
	public static final int NC_REFRESH_BARRACK_INFO = 1500089;
	
	
	//招商
	public static final int N_LOTTERY_HERO = 2000;
	
	//今日招商次数
	public static final int N_HEROLOTTERYCOUNT = 2001;
	/**
	 * 120013 belongs to the 120010 to 120015 activity run declared later.
	 */
	public static final int N_ACTIVITY_GET_OASIS_OWNER_TOP_LIST = 120013;
	
	/**
	 * 3005 sits between N_ADD_HERO_SPACE_ERR's 3004 and N_DISPATCH_TROOP's 3006.
	 */
	public static final int N_CITYWALLHERO=3005;
	
	
	/**
	 * Despite the N_ prefix used by the int codes, this is a String key.
	 */
	public static final String N_FORCE_NEWBIE_FINISHED = "force_newbie_finished";
	

	//将领强化
	public static final int N_HERO_STRENGTHEN_SUCCESS = 3009;
	/**
	 * 3009 and 3010 close the 30xx run.
	 */
	public static final int N_HERO_STRENGTHEN_SAVE = 3010;
	
	//装备
	public static final int N_HERO_EQUIP= 3100;
	
	//  升级
	public static final int N_UPGRADE = 2002;
	//加速升级
	public static final int N_UPGRADE_SPEED = 2003;
	/**
	 * 2004 sits between N_UPGRADE_SPEED's 2003 and N_TRAINING's 2005.
	 */
	public static final int N_FINISH_TIP = 2004;
		
	//.."资源市场有人买资源"
	public static final int N_MARKET_BUY_RESPONSE = 4002;
	
	
	//添加英雄格子成功
	public static final int N_ADD_HERO_SPACE = 3003;
	//添加英雄格子失败
	public static final int N_ADD_HERO_SPACE_ERR = 3004;
	
	
	// 更新新邮件
	public static final int N_NEW_LETTER_COUNT = 100002;
	
	//打野战报
	public static final int N_BATTLE_RESULT = 100001;
	/**
	 * String key; the boss int codes are the 150xx values, not this literal.
	 */
	public static final String BOSS_CHALLENGE_RESULT="boss_challenge_result";
	
	/**
	 * 3000 starts the hero run, which continues at 3003 with N_ADD_HERO_SPACE.
	 */
	public static final int N_GET_HERO_LIST = 3000;
	
	/**
	 * 100003 is in the six-digit run, while the task codes below run 10000 to 10003.
	 */
	public static final int N_NEW_COMPLETE_TASK = 100003;
	public static final int N_TASK_LIST = 10000;
	public static final int N_TASK_REWARD_SUCCESS = 10001;
	public static final int N_TASK_REWARD_FAILURE = 10002;
	public static final int N_TASK_DAILY_LIST = 10003;

	/**
	 * 9500 to 9502 start the 95xx run that the PVE and purchase codes continue.
	 */
	public static final int N_QUESTGETLIST = 9500;
	public static final int N_QUESTGETREWARD = 9501;
	public static final int N_QUESTUPDATE = 9502;
	
	/**
	 * 9503 to 9506 are declared out of order, and 9507 onward appears later.
	 */
	public static final int N_OPENPVE_UI1 = 9503;
	public static final int N_OPENPVE_UI2 = 9506;
	public static final int N_INTOPVE = 9504;
	public static final int N_INTOPVE_ERR = 9505;
	
	
	/** * 开新盒子*/
	public static final int N_OPEN_NEW_LOTTERY  = 20007;
	/**
	 * 20007 and 20008 complete the bag run 20001 to 20009 with the codes just below and
	 * N_BUY_ONE_SLOT_PACKET_OK.
	 */
	public static final int N_START_NEW_LOTTERY  = 20008;
	
	//背包与宝箱
	public static final int N_LOTTERY_RESPONSE = 20001;
	/**
	 * 20002 to 20006 are declared in ascending order after N_LOTTERY_RESPONSE's 20001.
	 */
	public static final int N_LOTTERY_BAG_LIST = 20002;
	public static final int N_USING_BAG_ITEM_RESPONSE = 20003;
	public static final int N_SELL_BAG_ITEM_RESPONSE = 20004;
	public static final int N_OPEN_TREASURE_CHEST_RESPONSE_OK = 20005;
	public static final int N_OPEN_TREASURE_CHEST_RESPONSE_FAILED = 20006;
	
	
	// boss洗牌  刷新界面
	public static final String BOSS_STATUS_UPDATE="boss_info_update";
	
	// boss来袭
	public static final String BOSS_COMING_BROADCAST="boss_coming_broadcast";
	/**
	 * String key without a code in the 150xx boss range.
	 */
	public static final String BOSS_DIALOG_OPEN="boss_dialog_open";
	// boss存活时间广播
	public static final String BOSS_LIFE_BROADCAST="boss_life_broadcast";
	//boss排名信息
	public static final String BOSS_RANKLIST_RESULT="boss_ranklist_result";
	
	
	
	    
	
	/**
	 * The four codes 150001 to 150004 are declared out of order. SC_LOOK_NEARBY_TREASURE_MAP is a
	 * separate String constant.
	 */
	public static final int NC_LOOK_NEARBY_TREASURE_MAP = 150004;
	public static final int N_GET_TREASURE_MAP = 150001;
	public static final int NC_ROB_OTHERS_TREASURE_MAP = 150003;
	public static final int N_GET_REWARD_TREASURE_MAP = 150002;

	/**
	 * A String constant in a block otherwise holding 1200xx ints.
	 */
	public static final String N_ACTIVITY_FIRSTPAY_COMPLETE = "first_pay_complete";
	/**
	 * The activity run 120010 to 120015 is declared out of order, with 120013 placed earlier in
	 * the class.
	 */
	public static final int N_ACTIVITY_DALIY_TASK_LIST = 120015;
	public static final int N_ACTIVITY_ERR = 120012;
	
	public static final int N_ACTIVITY_LIST = 120010;
	
	public static final int N_ACTIVITY_RECEIVE = 120011;
	
	public static final int N_ACTIVITY_DALIY_LOTTERY_TIMES = 120014;
	
	//首充活动
	public static final int MSG_FCA_ACTIVE_THE_BUTTON = 16001;
	/**
	 * These are int values although the names carry the MSG_ prefix that the String keys use.
	 */
	public static final int MSG_FCA_SHOW_CHARGE_BTN = 16002;
	public static final int MSG_FCA_REFRESH_REWARDS = 16003;
	/**
	 * 0 and 1 are the only int constants here below 100. They fall outside every code run above.
	 */
	public static final int N_FCA_NOT_STARTED = 0;
	public static final int N_FCA_WAITING_GET_REWARD = 1;
	
	
	//GEM
	public static final int N_GEM_OPEN_QUEST = 18000;
	// 徽记成功
	public static final int NC_TROOPS_CAST_IRON_UPGRADE_BY_CAST_IRON = 1500087;
	public static final int NC_TROOPS_CAST_IRON_UPGRADE_BY_MONEY = 1500088;
	//邮件数量
	public static final int N_MAIL_COUNT = 5100;
	
	/**
	 * The literal is prefixed with this code's own package name, which sets it apart from action
	 * strings defined elsewhere.
	 */
	public static final String ACTION_FREE_LOTTERY = "com.lorvorix.empire.intent.action.FREE_LOTTERY";

	//公告
	public static final int M_SHOW_NEWS_DIALOG = 100;
	/**
	 * A String key placed among the int M_SHOW codes. Those codes take 100 to 108 once each, with
	 * 108 declared before 102.
	 */
	public static final String N_ACTIVITY_ISHAVE_REWARD = "is_have_reward";
	//评价分享
	public static final int M_SHOW_RATE_DIALOG = 101;
	//分享
	public static final int M_SHOW_FACEBOOK_DIALOG = 108;
	// 每日礼包
	public static final int M_SHOW_DAILY_GIFT_DIALOG = 102;
	//历程
	public static final int M_SHOW_NEWBIE = 103;
	// 关联帐号
	public static final int M_SHOW_ACCOUNT_BIND = 104;
	//资源同步
	public static final int M_REQUEST_SYNC_RESOURCE = 105;
	//顶部免费抽奖
	public static final int M_SHOW_LOTTER_DIALOG = 106;
	//国王降临
	public static final int M_SHOW_REIN_FORCE_DIALOG = 107;
	
}
