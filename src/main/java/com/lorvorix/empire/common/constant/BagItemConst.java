/*
 * Holds the integer ids for bag items (the pack_type and PACK_TYPE constants) and for buffs (the
 * BUFF_TYPE constants), plus two lookups that chain. getBuffTypeByItemType turns an item id into a
 * buff type by its position in BUFF_ITEM_LIST, and getConflictType turns that buff type into the
 * buff type it clashes with. The static block fills BUFF_ITEM_LIST once at class load, so both
 * lookups rely on the order of its add calls matching the BUFF_TYPE numbering. Zero is the shared
 * "none" result of both. For example, item 55 gives buff type 17, whose conflict type is 20.
 */
package com.lorvorix.empire.common.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * public final class handle the game bag item constant.
 */
public final class  BagItemConst {

	/**
	 * Lower bound paired with PACK_TYPE_MAX_VALUE; together they span 0 to 152, which covers the
	 * dense item ids but not the larger ones near the end such as 10301, 90001 or 99999.
	 */
	public static final int PACK_TYPE_MIN_VALUE = 0;
	
	/**
	 * Each Packet_R value is twice the number in its name (1 gives 2, 1000 gives 2000), while each
	 * Packet_M value below equals its own.
	 */
	public static final int Packet_R_1 = 2;
	public static final int Packet_R_5 = 10;
	public static final int Packet_R_100 = 200;
	public static final int Packet_R_1000 = 2000;
	
	public static final int Packet_M_100 = 100;
	public static final int Packet_M_1000 = 1000;
	
	/**
	 * These five ids run opposite to their suffix: pack_type_Hero_n equals 5 minus n, so Hero_5 is
	 * 0 and Hero_1 is 4.
	 */
	public static final int pack_type_Hero_5 = 0;
	public static final int pack_type_Hero_4 = 1;
	public static final int pack_type_Hero_3 = 2;
	public static final int pack_type_Hero_2 = 3;
	public static final int pack_type_Hero_1 = 4;

	/**
	 * Despite BUFF_TYPE in its name this is an item id; it sits at index 23 of BUFF_ITEM_LIST and
	 * so maps to BUFF_TYPE_TYPE_ENHANCEMENT_FOUR_SMALL (24).
	 */
	public static final int PACK_TYPE_BUFF_TYPE_ENHANCEMENT_FOUR_SMALL = 95;//少量四倍效果
	
	/**
	 * 四个Buff栏位的开启物品
	 */
	public static final int pack_type_buff_BUILDING_SLOT = 5;// 建筑物队列
	public static final int pack_type_buff_ENHANCEMENT_FOUR = 6;// 4倍累计效果buf
	public static final int pack_type_buff_STRONG = 7;// 强化buff
	public static final int pack_type_buff_PROTECT = 8;// 加护buff

	/**
	 * 四种资源相关的栏位的Buff物品
	 */
	public static final int pack_type_buff_ENHANCEMENT_WOOD = 10;// 4倍木材buff
	public static final int pack_type_buff_ENHANCEMENT_STONE = 11;// 4倍石材buff
	public static final int pack_type_buff_ENHANCEMENT_IRON = 12;// 4倍铁料buff
	/**
	 * Crop is numbered 9, below wood, stone and iron (10 to 12), and BUFF_ITEM_LIST adds it before
	 * them, so crop maps to BUFF_TYPE_ENHANCEMENT_CROP (5) and wood, stone and iron to 6, 7 and 8.
	 */
	public static final int pack_type_buff_ENHANCEMENT_CROP = 9;// 4倍粮食buff

	/**
	 * 四种资源栏位 生成的资源物品
	 */
	public static final int pack_type_WOOD = 13;// 木材
	public static final int pack_type_STONE = 14;// 石材
	public static final int pack_type_IRON = 15;// 铁料
	public static final int pack_type_CROP = 16;// 粮食

	/**
	 * 四种兵种相关的资源物品
	 */
	public static final int pack_type_INFANTRY = 17;// 步兵
	public static final int pack_type_CAVALRY = 18;// 骑兵
	public static final int pack_type_ARCHER = 19;// 射手
	public static final int pack_type_CATAPULT = 20;// 攻城器材

	/**
	 * Item ids 46 to 50 and 53 to 60 are buff items and all appear in BUFF_ITEM_LIST; 51 and 52
	 * between them are the march-speedup and move-city cards, which are not, so
	 * getBuffTypeByItemType returns 0 for them.
	 */
	public static final int pack_type_buff_ATTACK_QUENE = 46;// 攻击队列

	/**
	 * 补给相关
	 */
	
	public static final int pack_type_buff_SUPPLEMENT_BIG = 47;// 大补给
	
	public static final int pack_type_buff_SOLDIER_SUPPLEMENT_MIDDLE = 48;// 中补给
	public static final int pack_type_buff_SOLDIER_SUPPLEMENT_SMALL = 49;// 小补给
	
	public static final int pack_type_buff_LEADERSHIP = 50;// 带兵量
	public static final int pack_type_buff_MILITARY_SMALL = 53;// 小兵战

	/**
	 * 攻击相关
	 */
	public static final int pack_type_buff_ATTACK_BIG = 54;// 大攻击
	public static final int pack_type_buff_ATTACK_SMALL = 55;// 小攻击

	/**
	 * 防守相关
	 */
	public static final int pack_type_buff_DEFENSE_BIG = 56;// 大防守
	public static final int pack_type_buff_DEFENSE_SMALL = 57;// 小防守

	/**
	* 保护类
	*/
	public static final int pack_type_buff_CITY_PROTECT = 58;//城保
	public static final int pack_type_buff_LIFE_BIG = 59;//大生命
	public static final int pack_type_buff_LIFE_SMALL = 60;//小生命
	
	

	/*
	 * Buff类型
	 */
	
	public static final int BUFF_TYPE_ATTACK_QUENE = 11;// 攻击队列

	/**
	 * BUFF_TYPE values run from 1 to 26 with no gaps, and each equals one plus the index of its
	 * item in BUFF_ITEM_LIST; 0 is never a buff type, which is why both lookups use it as "none".
	 */
	public static final int BUFF_TYPE_BUILD_QUEUE = 1;// 建筑队列
	public static final int BUFF_TYPE_ENHANCEMENT_FOUR = 2;// 4倍buff

	public static final int BUFF_TYPE_STRONG = 3;// 强化buff

	public static final int BUFF_TYPE_PROTECT = 4;// 加护buff

	public static final int BUFF_TYPE_ENHANCEMENT_CROP = 5;
	public static final int BUFF_TYPE_ENHANCEMENT_WOOD = 6;
	public static final int BUFF_TYPE_ENHANCEMENT_STONE = 7;
	public static final int BUFF_TYPE_ENHANCEMENT_IRON = 8;
	
	public static final int BUFF_TYPE_DOUBLE_EXP = 9;// 双倍经验
	public static final int BUFF_TYPE_SOLDIER_REVIVE = 10;// 士兵复活

	public static final int BUFF_TYPE_SUPPLEMENT_BIG = 12;// 大补给

	public static final int BUFF_TYPE_SOLDIER_SUPPLEMENT_MIDDLE = 13;// 中补给
	public static final int BUFF_TYPE_SOLDIER_SUPPLEMENT_SMALL = 14;// 小补给

	public static final int BUFF_TYPE_LEADERSHIP = 15;// 带兵量

	public static final int BUFF_TYPE_MILITARY_SMALL = 16;// 小兵战
	/**
	 * The small attack, defense and life types are 17 to 19 and the big ones 20 to 22, the same
	 * small-then-big order used in BUFF_ITEM_LIST.
	 */
	public static final int BUFF_TYPE_ATTACK_BIG = 20;// 大攻击
	public static final int BUFF_TYPE_ATTACK_SMALL = 17;// 小攻击

	public static final int BUFF_TYPE_DEFENSE_BIG = 21;// 大防守
	public static final int BUFF_TYPE_DEFENSE_SMALL = 18;// 小防守
	
	public static final int BUFF_TYPE_LIFE_BIG = 22;//大生命
	public static final int BUFF_TYPE_LIFE_SMALL = 19;//小生命
	
	public static final int BUFF_TYPE_CITY_PROTECT = 23;//城保
	
	public static final int BUFF_TYPE_TYPE_ENHANCEMENT_FOUR_SMALL = 24;//少的四倍
	
	/**
	 * Types 25 and 26 have no case in getConflictType, so they report no conflict (0).
	 */
	public static final int BUFF_TYPE_RESOURCE_RECOVERY = 25;//资源恢复
	
	public static final int BUFF_TYPE_TRAINING_SLOT = 26;// 训练栏

	/**
	 * The buff type is the item's position in BUFF_ITEM_LIST plus one, 0 if it is not a buff item.
	 */
	public static  int getBuffTypeByItemType(int item_type)
	{
		// indexOf boxes item_type and compares by equals, returning -1 when absent and so 0 here;
		// item 55 sits at index 16 and gives 17 (BUFF_TYPE_ATTACK_SMALL), while item 51 gives 0.
		return BUFF_ITEM_LIST.indexOf(item_type) + 1;
	}
	/**
	 * Filled only by the static block below; an entry's position is its mapping, so inserting an
	 * entry anywhere but the end shifts the buff type of every later item.
	 */
	public static final List<Integer> BUFF_ITEM_LIST = new ArrayList<Integer>();
	
	static{
		// Index 0 gives buff type 1 (BUFF_TYPE_BUILD_QUEUE); every following add keeps that offset
		// of one against its BUFF_TYPE constant.
		BUFF_ITEM_LIST.add(pack_type_buff_BUILDING_SLOT);
		BUFF_ITEM_LIST.add(pack_type_buff_ENHANCEMENT_FOUR);
		BUFF_ITEM_LIST.add(pack_type_buff_STRONG);
		BUFF_ITEM_LIST.add(pack_type_buff_PROTECT);
		BUFF_ITEM_LIST.add(pack_type_buff_ENHANCEMENT_CROP);
		BUFF_ITEM_LIST.add(pack_type_buff_ENHANCEMENT_WOOD);
		BUFF_ITEM_LIST.add(pack_type_buff_ENHANCEMENT_STONE);
		BUFF_ITEM_LIST.add(pack_type_buff_ENHANCEMENT_IRON);
		// These fields are declared below this block and are written with the class name to avoid
		// Java's forward-reference error; as compile-time constants, their values are already in
		// place when the block runs.
		BUFF_ITEM_LIST.add(BagItemConst.PACK_TYPE_CARD_DOUBLE_EXP);
		BUFF_ITEM_LIST.add(BagItemConst.PACK_TYPE_CARD_SOLDIER_REVIVE);
		BUFF_ITEM_LIST.add(pack_type_buff_ATTACK_QUENE);
		BUFF_ITEM_LIST.add(pack_type_buff_SUPPLEMENT_BIG);
		BUFF_ITEM_LIST.add(pack_type_buff_SOLDIER_SUPPLEMENT_MIDDLE);
		BUFF_ITEM_LIST.add(pack_type_buff_SOLDIER_SUPPLEMENT_SMALL);
		BUFF_ITEM_LIST.add(pack_type_buff_LEADERSHIP);
		BUFF_ITEM_LIST.add(pack_type_buff_MILITARY_SMALL);
		// Indexes 16 to 21 hold the small attack, defense and life items and then the big ones,
		// giving buff types 17 to 22 even though their item ids run 55, 57, 60, 54, 56, 59.
		BUFF_ITEM_LIST.add(pack_type_buff_ATTACK_SMALL);
		BUFF_ITEM_LIST.add(pack_type_buff_DEFENSE_SMALL);
		BUFF_ITEM_LIST.add(pack_type_buff_LIFE_SMALL);
		BUFF_ITEM_LIST.add(pack_type_buff_ATTACK_BIG);
		BUFF_ITEM_LIST.add(pack_type_buff_DEFENSE_BIG);
		BUFF_ITEM_LIST.add(pack_type_buff_LIFE_BIG);
		BUFF_ITEM_LIST.add(pack_type_buff_CITY_PROTECT);
		BUFF_ITEM_LIST.add(PACK_TYPE_BUFF_TYPE_ENHANCEMENT_FOUR_SMALL);
		BUFF_ITEM_LIST.add(BagItemConst.PACK_TYPE_RESOURCE_RECOVERY);
		// Last of the 26 entries: index 25 gives 26, BUFF_TYPE_TRAINING_SLOT.
		BUFF_ITEM_LIST.add(BagItemConst.PACK_TYPE_BUFF_TRAINING_SLOT);
	}

	 /**
	  * For most buff types the conflict is the type itself; the small and big attack, defense and
	  * life types point at their partner, and STRONG and MILITARY_SMALL point at each other.
	  */
	 public static int getConflictType(int buff_type_index)
	{
		// Stays 0 for LEADERSHIP, for 25 and 26, and for any value outside 1 to 26, since none of
		// those reach an assignment.
		int conflict_type = 0;
		switch (buff_type_index) {
		
		case BagItemConst.BUFF_TYPE_ATTACK_QUENE:
			conflict_type = BagItemConst.BUFF_TYPE_ATTACK_QUENE;
			break;
		case BagItemConst.BUFF_TYPE_BUILD_QUEUE:
			conflict_type = BagItemConst.BUFF_TYPE_BUILD_QUEUE;
			break;
		case BagItemConst.BUFF_TYPE_ENHANCEMENT_FOUR:
			conflict_type = BagItemConst.BUFF_TYPE_ENHANCEMENT_FOUR;
			break;
		case BagItemConst.BUFF_TYPE_STRONG:
			// STRONG (3) maps to MILITARY_SMALL (16), and case 16 below maps back to 3.
			conflict_type = BagItemConst.BUFF_TYPE_MILITARY_SMALL;
			break;
		case BagItemConst.BUFF_TYPE_PROTECT:
			conflict_type = BagItemConst.BUFF_TYPE_PROTECT;
			break;
		case BagItemConst.BUFF_TYPE_ENHANCEMENT_CROP:
			conflict_type = BagItemConst.BUFF_TYPE_ENHANCEMENT_CROP;
			break;
		case BagItemConst.BUFF_TYPE_ENHANCEMENT_WOOD:
			conflict_type = BagItemConst.BUFF_TYPE_ENHANCEMENT_WOOD;
			break;
		case BagItemConst.BUFF_TYPE_ENHANCEMENT_STONE:
			conflict_type = BagItemConst.BUFF_TYPE_ENHANCEMENT_STONE;
			break;
		case BagItemConst.BUFF_TYPE_ENHANCEMENT_IRON:
			conflict_type = BagItemConst.BUFF_TYPE_ENHANCEMENT_IRON;
			break;
		case BagItemConst.BUFF_TYPE_DOUBLE_EXP:
			conflict_type = BagItemConst.BUFF_TYPE_DOUBLE_EXP;
			break;
		case BagItemConst.BUFF_TYPE_SOLDIER_REVIVE:
			conflict_type = BagItemConst.BUFF_TYPE_SOLDIER_REVIVE;
			break;
		case BagItemConst.BUFF_TYPE_SUPPLEMENT_BIG:
			conflict_type = BagItemConst.BUFF_TYPE_SUPPLEMENT_BIG;
			break;
		case BagItemConst.BUFF_TYPE_SOLDIER_SUPPLEMENT_MIDDLE:
			conflict_type = BagItemConst.BUFF_TYPE_SOLDIER_SUPPLEMENT_MIDDLE;
			break;
		case BagItemConst.BUFF_TYPE_SOLDIER_SUPPLEMENT_SMALL:
			conflict_type = BagItemConst.BUFF_TYPE_SOLDIER_SUPPLEMENT_SMALL;
			break;
		case BagItemConst.BUFF_TYPE_LEADERSHIP:
			// LEADERSHIP has a case but no assignment, so it reports 0.
			break;
		case BagItemConst.BUFF_TYPE_MILITARY_SMALL:
			conflict_type = BagItemConst.BUFF_TYPE_STRONG;
			break;
		case BagItemConst.BUFF_TYPE_ATTACK_SMALL:
			// Each small/big pair maps crosswise, so 17 gives 20 and 20 gives 17.
			conflict_type = BagItemConst.BUFF_TYPE_ATTACK_BIG;
			break;
		case BagItemConst.BUFF_TYPE_ATTACK_BIG:
			conflict_type = BagItemConst.BUFF_TYPE_ATTACK_SMALL;
			break;
		case BagItemConst.BUFF_TYPE_DEFENSE_SMALL:
			conflict_type = BagItemConst.BUFF_TYPE_DEFENSE_BIG;
			break;
		case BagItemConst.BUFF_TYPE_DEFENSE_BIG:
			conflict_type = BagItemConst.BUFF_TYPE_DEFENSE_SMALL;
			break;
		case BagItemConst.BUFF_TYPE_LIFE_SMALL:
			conflict_type = BagItemConst.BUFF_TYPE_LIFE_BIG;
			break;
		case BagItemConst.BUFF_TYPE_LIFE_BIG:
			conflict_type = BagItemConst.BUFF_TYPE_LIFE_SMALL;
			break;
		case BagItemConst.BUFF_TYPE_CITY_PROTECT:
			conflict_type = BagItemConst.BUFF_TYPE_CITY_PROTECT;
			break;
		
		case BagItemConst.BUFF_TYPE_TYPE_ENHANCEMENT_FOUR_SMALL:
			// One-way only: the small quadruple type (24) maps to ENHANCEMENT_FOUR (2), but 2 maps
			// to itself and not back to 24.
			conflict_type = BagItemConst.BUFF_TYPE_ENHANCEMENT_FOUR;
			break;
			
		}
		// Worked chain: item 55 gives buff 17 through getBuffTypeByItemType, and 17 gives 20 here.
		return conflict_type;
	}

	public static final int PACK_TYPE_CHEST_1 = 30;// 补给大木材
	public static final int PACK_TYPE_CHEST_2 = 31;// 补给大石材
	public static final int PACK_TYPE_CHEST_3 = 32;// 补给大铁料
	 
	public static final int PACK_TYPE_MONEY_200 = 29;
	public static final int PACK_TYPE_MONEY_1000 = 33;// 金钱1000
	public static final int PACK_TYPE_HERO_20 = 34;
	public static final int PACK_TYPE_HERO_21 = 35;
	public static final int PACK_TYPE_VIP = 36;// vip经验
	public static final int PACK_TYPE_GOLD_1 = 37;// 金币

	/**
	 * 卡片相关
	 */
	public static final int PACK_TYPE_CARD_HERO_5 = 38;//五级武将
	public static final int PACK_TYPE_CARD_HERO_4 = 39;//四级武将
	public static final int PACK_TYPE_CARD_HERO_3 = 40;//三级武将
	public static final int PACK_TYPE_CARD_HERO_2 = 41;//二级武将
	public static final int PACK_TYPE_CARD_HERO_1 = 42;//一级武将
	public static final int PACK_TYPE_CARD_DOUBLE_EXP = 43;// 双倍经验
	public static final int PACK_TYPE_CARD_HERO_5_S = 44;//五级pvp武将

	public static final int PACK_TYPE_CARD_SOLDIER_REVIVE = 45;// 士兵复活

	/**
	 * 部队
	 */
	public static final int PACK_TYPE_CARD_MARCH_SPEEDUP = 51;// 行军加速
	public static final int PACK_TYPE_CARD_MOVE_CITY = 52;// 迁城

	public static final int PACK_TYPE_CARD_HERO_GROWTH22_4S_5 = 61;

	public static final int PACK_TYPE_HERO_STRENGTHEN_CARD = 101;// 英雄强化卡
	public static final int PACK_TYPE_REFRESH_HERO_STRENGTHEN_CARD = 102;// 刷新英雄强化卡

	/*
	 * 圣诞节活动
	 */
	public static final int PACK_TYPE_CHRISMAS_HERO_CARD = 103;// 圣诞英雄
	public static final int PACK_TYPE_CHRISMAS_GIFT_BAG = 104;// 圣诞礼包
	public static final int PACK_TYPE_CHRISMAS_STOCKING = 105;// 圣诞袜子

	public static final int PACK_TYPE_LUXURY_DECORATION = 106;// 豪华
	public static final int PACK_TYPE_ORDINAARY_DECORATION = 107;// 普通
	public static final int PACK_TYPE_LOW_DECORATION = 108;// 低级

	public static final int PACK_TYPE_TROOP_CLOTH = 109;// 兵种皮肤
	public static final int PACK_TYPE_LEADING_CHEST = 110;// 领导战
	public static final int PACK_TYPE_DRAGON_WING_CHEST = 111;// 龙翼
	public static final int PACK_TYPE_LUNG_MEI_CHEST = 112;// 龙魅

	 /*
	  * 宝箱
	  */
	 public static final int PACK_TYPE_GOLD_CHEST = 113;//金宝箱
	 public static final int PACK_TYPE_SILVER_CHEST = 114;//银宝箱
	 public static final int PACK_TYPE_BRONZE_CHEST = 115;//铜宝箱
	 public static final int PACK_TYPE_NEW_SERVER_CHEST = 116;//新服宝箱
	 
	 /**
	  *十二星座武将
	  */
	 public static final int PACK_TYPE_CARD_HERO_AQUARIUS = 117;//水瓶座
	 public static final int PACK_TYPE_CARD_HERO_PISCES = 118;//双鱼座
	 public static final int PACK_TYPE_CARD_HERO_ARIES = 119;//白羊座
	 public static final int PACK_TYPE_CARD_HERO_TAURUS = 120;//金牛座
	 public static final int PACK_TYPE_CARD_HERO_GEMINI = 121;//双子座
	 public static final int PACK_TYPE_CARD_HERO_CANCER = 122;//巨蟹座
	 public static final int PACK_TYPE_CARD_HERO_LEO = 123;//狮子座
	 public static final int PACK_TYPE_CARD_HERO_VIRGO = 124;//处女座
	 public static final int PACK_TYPE_CARD_HERO_LIBRA = 125;//天秤座
	 public static final int PACK_TYPE_CARD_HERO_SCORPIO = 126;//天蝎座
	 public static final int PACK_TYPE_CARD_HERO_SAGITTARIUS = 127;//人马座
	 public static final int PACK_TYPE_CARD_HERO_CAPRICORN = 128;//摩羯座
	 
	 /**
	  * 情人节活动
	  */
	 public static final int PACK_TYPE_CARD_HERO_VALENT_CARLOS = 129;//情人节英雄
	 public static final int PACK_TYPE_CARD_HERO_VALENT_ROSE = 130;//情人节英雄
	 public static final int PACK_TYPE_VALENT_GIFT_BAG = 131;//情人节礼包
	 /**
	  * Both are buff items even though they sit among the card ids: indexes 24 and 25 of
	  * BUFF_ITEM_LIST, so buff types 25 and 26.
	  */
	 public static final int PACK_TYPE_RESOURCE_RECOVERY = 132;//资源恢复类
	 public static final int PACK_TYPE_BUFF_TRAINING_SLOT = 133;// 训练栏 
	 
	 public static final int PACK_TYPE_CARD_HERO_5STAR4B = 134;//5星英雄
	 
	 
	 /**
	  * 宝箱
	  */
	 public static final int PACK_TYPE_CHEST_4 = 144;
	 
	 /*铁人*/
	 public static final int PACK_TYPE_IRON_MAN = 143;//铁人
	 
	 /**
	  *罗宾汉礼包 
	  */
	 public static final int PACK_TYPE_ROBIN_GIFT_BAG = 142;//罗宾汉礼包 
	 
	 /**
	  * The ids 135 to 144 are declared in descending order, from 144 down to 135.
	  */
	 public static final int PACK_TYPE_CARD_HERO_ROBIN_HOOD = 141;//罗宾汉
	 
	 public static final int PACK_TYPE_CAST_IRON = 140;//铸铁锻造师  
	 
	 public static final int PACK_TYPE_SILVER_HAMMER= 139;//银锤 
	 
	 public static final int PACK_TYPE_GOLD_HAMMER = 138;//金锤 
	 
	 public static final int PACK_TYPE_EASTER_EGG = 137;//复活节彩蛋 
	 
	 public static final int PACK_TYPE_CHEST_EASTER = 136;//复活节宝箱
	 
	 public static final int PACK_TYPE_CARD_HERO_EASTER = 135;//复活节英雄
	 
	 /*
	  * 礼包
	  */
	 public static final int PACK_TYPE_CHEST_GIFT_BAG = 97;
	 public static final int PACK_TYPE_CARD_HERO_TURKEY_KNIGHT = 96;//火鸡感恩骑士
	 
	 public static final int PACK_TYPE_CARD_HERO_PANDA = 146; //熊猫军团
	 public static final int PACK_TYPE_CARD_HERO_TAURUS_SIMPLE= 147; //金牛初级
	 public static final int PACK_TYPE_CARD_HERO_ARIES_SIMPLE = 148; 	//公羊初级
	 public static final int PACK_TYPE_CARD_HERO_BLADE_WOLF = 149;
	 public static final int PACK_TYPE_GIFT_BAG_RESOURCE = 151;//资源礼包
	 public static final int PACK_TYPE_GIFT_BAG_COMBAT = 150;//战斗礼包
	 /**
	  * The small supply items 21 to 24 and the troop items 25 to 28 fill the gap between the
	  * resource and troop ids 13 to 20 and PACK_TYPE_MONEY_200 (29).
	  */
	 public static final int PACK_TYPE_IRON_200 = 23;// 补给小铁料
	 public static final int PACK_TYPE_WOOD_200 = 21;// 补给小木材
	 public static final int PACK_TYPE_STONE_200 = 22;// 补给小石材
	 public static final int PACK_TYPE_CROP_200 = 24;// 补给小粮草
	 
	 public static final int PACK_TYPE_INFANTRY_2 = 25;// 步兵
	 public static final int PACK_TYPE_CATAPULT_2 = 28;//攻城器
	 public static final int PACK_TYPE_CAVALRY_2 = 26;// 骑兵
	 public static final int PACK_TYPE_ARCHER_2 = 27;// 弓兵
	 
	 
	 /**
	  * 152 is the highest of the dense item ids and equals PACK_TYPE_MAX_VALUE.
	  */
	 public static final int PACK_TYPE_CARD_HERO_JUGG = 152;


	/**
	 * 军魂
	 */
	public static final int PACK_TYPE_FALLING_MATERIAL_SWORD = 62;// 刀
	public static final int PACK_TYPE_FALLING_MATERIAL_AX = 63;// 斧头
	public static final int PACK_TYPE_FALLING_MATERIAL_MEDEL = 64;// 勋章
	public static final int PACK_TYPE_FALLING_MATERIAL_HELMET = 65;// 头盔
	public static final int PACK_TYPE_FALLING_MATERIAL_BUCKLER = 66;// 盾牌
	public static final int PACK_TYPE_FALLING_MATERIAL_ARROW = 67;// 箭
	public static final int PACK_TYPE_FALLING_MATERIAL_BOW = 68;// 弓
	public static final int PACK_TYPE_FALLING_MATERIAL_GUNPOWERDER = 69;// 火药
	public static final int PACK_TYPE_FALLING_MATERIAL_HOURSE_HOOF = 70;// 马蹄铁

	public static final int PACK_TYPE_FALLING_MATERIAL_EMPTY_BOTTLES = 71;// 空药瓶

	/**
	 * 仇恨之力
	 */
	public static final int PACK_TYPE_FALLING_MATERIAL_BROKEN_SPEAR = 72;// 断矛
	public static final int PACK_TYPE_FALLING_MATERIAL_BROKEN_ARMOR = 73;// 破盔
	public static final int PACK_TYPE_FALLING_MATERIAL_BROKEN_SHIELD = 74;// 破盾

	/**
	 * 宝石
	 */

	public static final int PACK_TYPE_FALLING_MATERIAL_AMENTHYST = 75;// 紫水晶
	public static final int PACK_TYPE_FALLING_MATERIAL_CITRINE = 76;// 黄水晶
	public static final int PACK_TYPE_FALLING_MATERIAL_BLUE_CRYSTAL = 77;// 蓝水晶
	/**
	 * 矿石
	 */
	public static final int PACK_TYPE_FALLING_MATERIAL_COPPER_ORE = 78;// 铜矿石
	
	public static final int PACK_TYPE_FALLING_MATERIAL_IRON_ORE = 79;// 铁矿石

	public static final int PACK_TYPE_FALLING_MATERIAL_GOLD_ORE = 80;// 金矿石

	public static final int PACK_TYPE_FALLING_MATERIAL_SAPPHIRE = 82;// 蓝宝石

	public static final int PACK_TYPE_FALLING_MATERIAL_RUBY = 81;// 红宝石

	public static final int PACK_TYPE_FALLING_MATERIAL_EMERALD = 83;// 绿宝石

	/**
	 * 木料
	 */
	public static final int PACK_TYPE_FALLING_MATERIAL_OLD_WOOD = 84;// 老木

	public static final int PACK_TYPE_FALLING_MATERIAL_STRANGE_WOOD = 85;// 怪异木材
	public static final int PACK_TYPE_FALLING_MATERIAL_BROKEN_WOOD = 86;// 断木

	public static final int PACK_TYPE_FALLING_MATERIAL_CORN = 87;// 玉米

	public static final int PACK_TYPE_FALLING_MATERIAL_SOYBEAN = 88;// 大豆

	public static final int PACK_TYPE_FALLING_MATERIAL_BUCK_WHEAT = 89;// 荞麦

	public static final int PACK_TYPE_FALLING_MATERIAL_FEATHER = 90;// 羽毛

	public static final int PACK_TYPE_FALLING_MATERIAL_BROKEN_BONE = 91;// 断骨

	public static final int PACK_TYPE_FALLING_MATERIAL_RED = 92;// 赤

	public static final int PACK_TYPE_FALLING_MATERIAL_GREEN_FRUIT = 93;// 青果
	
	public static final int PACK_TYPE_FALLING_MATERIAL_TURKEY = 94;//火鸡

	/**
	 * These ids, along with 10301, the 5-star gem ids and the totem ids 90001 and 90002, lie above
	 * PACK_TYPE_MAX_VALUE and so fall outside the MIN to MAX range.
	 */
	public static final int PACK_TYPE_VITALITY_CROP = 99999;// 活力草
	public static final int PACK_TYPE_VITALITY_CROP_V3 = 99998;// 活力v3
	public static final int PACK_TYPE_EXP_GEM = 10301;// 经验宝石
	 
	public static final int PACK_TYPE_RESOURCE_SUPPLY_SMALL =98;//资源补给小
	public static final int PACK_TYPE_RESOURCE_SUPPLY_MIDDLE =99;
	public static final int PACK_TYPE_RESOURCE_SUPPLY_LARGE =100;
	
	//五星宝石
	public static final int	PACK_TYPE_5_STAR_ATTACK_GEM = 10105;//  攻击宝石（5星）
	public static final int PACK_TYPE_5_STAR_DEFEND_GEM = 10205;	// 防守宝石（5星） 
	public static final int PACK_TYPE_5_STAR_LEADER_GEM = 10405;	// 领导宝石（5星）	
	
	/**
	 * 图腾奖励
	 */
	public static final int PACK_TYPE_TOTEM1 = 90001;
	public static final int PACK_TYPE_TOTEM2 = 90002;
	
	/**
	 * Equals PACK_TYPE_CARD_HERO_JUGG; each item id from 0 to 152 is assigned to exactly one
	 * constant, except 145, which has none.
	 */
	public static final int PACK_TYPE_MAX_VALUE = 152;//最大值
}
