/*
 * Maps numeric bag item ids to an icon, a display name and a description, and applies the local
 * city-side effect of using some of those items. The icon path goes through the shared ITEMS_MAP,
 * which a static block fills once when the class loads. Names and descriptions come from two large
 * switch statements keyed on the same ids, so an id can have an icon but no text, or the reverse.
 * handleUsingItemInLocal and hasEnoughSpace read and change the city data that AppData hands out;
 * they check and add the same amounts for the resource ids both handle.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static-only helper; every member is static, and the map it owns is built once during class
 * initialisation, before any method here can run.
 */
public class BagDataHelper {
	
	/**
	 * min number of hero flag
	 */
	public static final int MIN_HERO_FLAG = 0;
	/**
	 * Upper bound of the hero flag range that starts at MIN_HERO_FLAG, inclusive of both ends as
	 * named.
	 */
	public static final int MAX_HERO_FLAG = 4;

	/**
	 * drawable ids of the item types, starting with item type 5
	 */
	@Deprecated
	private static final int[] LOTTERY_PRIZE_ARRAY = {R.drawable.buff_l1,R.drawable.buff_l2,
		R.drawable.buff_l3,R.drawable.buff_l4,R.drawable.buff_l5,R.drawable.buff_l6,
		R.drawable.buff_l7,R.drawable.buff_l8,
		R.drawable.lt_wood, 
		R.drawable.lt_stone, 
		R.drawable.lt_iron, 
		R.drawable.lt_crop,
		R.drawable.lt_type_17,	
		R.drawable.lt_type_18,	
		R.drawable.lt_type_19,	
		R.drawable.lt_type_20,
		R.drawable.lt_type_21,
		R.drawable.lt_type_22,
		R.drawable.lt_type_23,
		R.drawable.lt_type_24,
		R.drawable.lt_type_25,
		R.drawable.lt_type_26,
		R.drawable.lt_type_27,
		R.drawable.lt_type_28,
		R.drawable.res_money,
		R.drawable.icon_treasure1,
		R.drawable.icon_treasure2,
		R.drawable.icon_treasure3,
		R.drawable.icon_it_copper_s,
		R.drawable.icon_hero_up20,
		R.drawable.icon_hero_up21,
		R.drawable.item_vip_card,
		R.drawable.item_gold,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_4,
		R.drawable.icon_hero_3,
		R.drawable.icon_hero_2,						
		R.drawable.icon_hero_1,						
		R.drawable.icon_exp_2,
		R.drawable.icon_hero_s,
		R.drawable.icon_soldier_revive,				
		R.drawable.icon_attack_queue,				
		R.drawable.icon_soldier_supplement_big,    	
		R.drawable.icon_soldier_supplement_mid,		
		R.drawable.icon_soldier_supplement_small, 	
		R.drawable.icon_leadership,
		R.drawable.icon_march_speedup,							
		R.drawable.icon_move_city,
		R.drawable.buff_l3_small,								
		R.drawable.icon_attack_big,
		R.drawable.icon_attack,
		R.drawable.icon_defense_big,
		R.drawable.icon_defense,
		R.drawable.buff_l4,
		R.drawable.icon_life_big,
		R.drawable.icon_life,
		R.drawable.halloween_icon,
		R.drawable.item_dirk,
		R.drawable.item_axe,
		R.drawable.item_medal,
		R.drawable.item_helmet,
		R.drawable.item_targe,
		R.drawable.item_arrow,
		R.drawable.item_arch,
		R.drawable.item_gunpowder,
		R.drawable.item_horseshoe,
		R.drawable.item_empty_bottle,
		R.drawable.item_broken_spear,
		R.drawable.item_broken_armor,
		R.drawable.item_broken_shield,
		R.drawable.item_purple_crystal,
		R.drawable.item_yellow_crystal,
		R.drawable.item_blue_crystal,
		R.drawable.item_copper_ore,
		R.drawable.item_iron_ore,
		R.drawable.item_gold_ore,
		R.drawable.item_ruby,
		R.drawable.item_sapphire,
		R.drawable.item_emerald,
		R.drawable.item_rotten_wood,
		R.drawable.item_strange_wood,
		R.drawable.item_broken_wood,
		R.drawable.item_corn,
		R.drawable.item_soybean,
		R.drawable.item_buckwheat,
		R.drawable.item_feather,
		R.drawable.item_crushbone,
		R.drawable.item_red_fruit,
		R.drawable.item_green_fruit,
		R.drawable.item_turkey,
		R.drawable.buff_l2,
		R.drawable.bha108,
		R.drawable.item_gift,
		R.drawable.item_resource_car_small,
		R.drawable.item_resource_car_middle,
		R.drawable.item_resource_car_high,
		R.drawable.item_general_stren_card,
		R.drawable.item_general_refresh_card,
		R.drawable.item_reindeer_goddess,
		R.drawable.item_gift_chrismas,
		R.drawable.item_christmas_stocking,
		R.drawable.item_christmas_decoration,
		R.drawable.item_christmas_decoration,
		R.drawable.item_christmas_decoration,
		R.drawable.item_troop_attire,
		R.drawable.dragon_boss_treasure03,
		R.drawable.dragon_boss_treasure02,
		R.drawable.dragon_boss_treasure01,
		R.drawable.icon_treasure1,
		R.drawable.icon_treasure2,
		R.drawable.icon_treasure3,
		R.drawable.new_server_chest,
		R.drawable.bha110,
		R.drawable.bha111,
		R.drawable.bha112,
		R.drawable.bha113,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_5,
		R.drawable.icon_hero_5,
		R.drawable.bha122,
		R.drawable.bha123,
		R.drawable.item_214_chest,
		R.drawable.item_resource_recover_card,
		R.drawable.item_train_queue_add,
		R.drawable.icon_hero_5,
		R.drawable.bha124,
		R.drawable.item_331_chest,
		R.drawable.easter_egg,
		R.drawable.gold_hammer,
		R.drawable.silver_hammer,
		R.drawable.icon_iron_casting,
};
	
	/**
	 * define Map of item id and its drawable id 
	 */
	public static final Map<Integer, Integer> ITEMS_MAP = new ConcurrentHashMap<Integer, Integer>();
	static {
		
		// Array position i becomes item id i + 5, so the 136 entries cover ids 5 through 140; for
		// example index 0 (buff_l1) is id 5 and the last entry (icon_iron_casting) is id 140.
		// Reordering, inserting or removing an entry shifts the id of every entry after it, so new
		// icons must be appended at the end.
		for( int i=0, len=LOTTERY_PRIZE_ARRAY.length; i<len; i++ ) {
			// ConcurrentHashMap rejects null keys and values, so every array slot must hold a real
			// resource id. Boxed Integer keys let getBagItemDrawableId look them up by a plain
			// int.
			ITEMS_MAP.put( i + 5, LOTTERY_PRIZE_ARRAY[i] );
		}
		// Ids that do not follow the array's position rule are added one by one after the loop.
		// Because these puts run later, any of them would overwrite an array-derived id of the
		// same value; right now they start at 141, one past the array's last id 140, so appending
		// a single array entry would produce id 141 and be silently replaced by the put below.
		ITEMS_MAP.put( 10301, R.drawable.gem_exp );
		ITEMS_MAP.put( 10105, R.drawable.gem_attack_5 );
		ITEMS_MAP.put( 10205, R.drawable.gem_defence_5 );
		// Ids 141 to 152 continue the array's numbering by hand; 145 is absent, so it gets the
		// unknown icon, the name "unknown" and an empty description.
		ITEMS_MAP.put( 141, R.drawable.bha125 );
		ITEMS_MAP.put( 142, R.drawable.item_51_chest );
		// Two ids share the crop-themed texts in the name and description switches but have
		// separate icons here.
		ITEMS_MAP.put( 99998, R.drawable.vitality_crop_v3 );
		ITEMS_MAP.put( 99999, R.drawable.vitality_crop );
		ITEMS_MAP.put( 143, R.drawable.bha126 );
		ITEMS_MAP.put( 144, R.drawable.icon_treasure4 );
		// These two ids have an icon here and literal, untranslated strings in both text switches.
		ITEMS_MAP.put( 90001, R.drawable.icon_heraldry_1 );
		ITEMS_MAP.put( 90002, R.drawable.icon_heraldry_2 );
		ITEMS_MAP.put( 146, R.drawable.bha127 );
		// Id 147 reuses the icon of id 120 and id 148 reuses that of id 119; getPrizeItemName
		// gives them the same hero-card names as 120 and 119, plus a trailing dash.
		ITEMS_MAP.put( 147, R.drawable.bha113 );
		ITEMS_MAP.put( 148, R.drawable.bha112 );
		ITEMS_MAP.put( 150, R.drawable.gift_bag_combat );
		ITEMS_MAP.put( 151, R.drawable.gift_bag_resource );
		ITEMS_MAP.put( 149, R.drawable.bha128 );
		ITEMS_MAP.put( 10405, R.drawable.gem_leader_5 );
		ITEMS_MAP.put( 152, R.drawable.bha129 );
	}
	
	/**
	 * @param itemId - item id
	 * @return drawable id according to item id from map, if the id not stored, 
	 * return default question mark
	 */
	public static int getBagItemDrawableId( int itemId ) {
		// containsKey guards the lookup, so an id missing from the map never reaches the
		// Integer-to-int unboxing; for example getBagItemDrawableId(147) returns
		// R.drawable.bha113, while getBagItemDrawableId(145) or any negative id returns
		// R.drawable.icon_unkown.
		return ITEMS_MAP.containsKey(itemId)?ITEMS_MAP.get(itemId):
				R.drawable.icon_unkown;
	}
	
	/**
	 * get prize item name according to prize id 
	 * @param index prize id
	 * @return item name, "unknown" for an unknown id
	 */
	public static String getPrizeItemName( int index ) {
		
		// Starts as "unknown", and the default branch sets the same value again, so any id without
		// a case, such as 121 to 128, 145 or 0, yields "unknown" rather than null.
		String result = "unknown";
		// Each case resolves a string resource through CommonUtil at call time, so the text
		// follows whatever the resources return then; nothing is cached.
		switch (index) {
		case 5:
			result = CommonUtil.getStringName(R.string.pack_type_buff_BUILDING_SLOT);
			break;
		case 6:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_FOUR);
			break;
		// Ids 7 and 8 fall through to the same name, although getBagItemDesc gives them different
		// descriptions.
		case 7:
		case 8:
			result = CommonUtil.getStringName(R.string.pack_type_buff_military);
			break;
		case 9:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_CROP);
			break;
		case 10:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_WOOD);
			break;
		case 11:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_STONE);
			break;
		case 12:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_IRON);
			break;
		case 13:
			// Ids 13 to 20 and 21 to 28 share the same eight name resources, so the name alone
			// cannot tell the two groups apart; their descriptions differ, and
			// handleUsingItemInLocal adds 2000 for 13 to 16 but 200 for 21 to 24.
			result = CommonUtil.getStringName(R.string.pack_type_WOOD);
			break;
		case 14:
			result = CommonUtil.getStringName(R.string.pack_type_STONE);
			break;
		case 15:
			result = CommonUtil.getStringName(R.string.pack_type_IRON);
			break;
		case 16:
			result = CommonUtil.getStringName(R.string.pack_type_CROP);
			break;
		case 17:
			result = CommonUtil.getStringName(R.string.pack_type_INFANTRY);
			break;
		case 18:
			result = CommonUtil.getStringName(R.string.pack_type_CAVALRY);
			break;
		case 19:
			result = CommonUtil.getStringName(R.string.pack_type_ARCHER);
			break;
		case 20:
			result = CommonUtil.getStringName(R.string.pack_type_CATAPULT);
			break;
		case 21:
			result = CommonUtil.getStringName(R.string.pack_type_WOOD);
			break;
		case 22:
			result = CommonUtil.getStringName(R.string.pack_type_STONE);
			break;
		case 23:
			result = CommonUtil.getStringName(R.string.pack_type_IRON);
			break;
		case 24:
			result = CommonUtil.getStringName(R.string.pack_type_CROP);
			break;
		case 25:
			result = CommonUtil.getStringName(R.string.pack_type_INFANTRY);
			break;
		case 26:
			result = CommonUtil.getStringName(R.string.pack_type_CAVALRY);
			break;
		case 27:
			result = CommonUtil.getStringName(R.string.pack_type_ARCHER);
			break;
		case 28:
			result = CommonUtil.getStringName(R.string.pack_type_CATAPULT);
			break;
		case 29:
			result = CommonUtil.getStringName(R.string.pack_type_money_200_label);
			break;
		case 30:
			// The chest label is a format pattern filled with a chest number: ids 30, 31 and 32
			// pass 1, 2 and 3, and id 144 passes 4. A translation of pack_type_chest_label needs a
			// placeholder that accepts an int, or String.format throws.
			result = String.format(CommonUtil.getStringName(R.string.pack_type_chest_label), 1);
			break;
		case 31:
			result = String.format(CommonUtil.getStringName(R.string.pack_type_chest_label), 2);
			break;
		case 32:
			result = String.format(CommonUtil.getStringName(R.string.pack_type_chest_label), 3);
			break;
		case 33:
			result = CommonUtil.getStringName(R.string.pack_type_money_1000_label);
			break;
		// Ids 34, 35, 38 and 134 all resolve to the same hero-card name; only their descriptions
		// and, for 34 and 35, their icons differ.
		case 34:
		case 35:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_5_label);
			break;
		case 36:
			result = CommonUtil.getStringName(R.string.pack_type_vip_label);
			break;
		case 37:
			result = CommonUtil.getStringName(R.string.pack_type_gold_label);
			break;
		case 38:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_5_label);
			break;
		case 39:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_4_label);
			break;
		case 40:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_3_label);
			break;
		case 41:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_2_label);
			break;
		case 42:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_1_label);
			break;
		case 43:
			result = CommonUtil.getStringName(R.string.pack_type_card_double_exp_label);
			break;
		case 44:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_5_s_label);
			break;
		case 45:
			result = CommonUtil.getStringName(R.string.pack_type_soldier_revive);
			break;
		case 46:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_queue);
			break;
		case 47:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_soldier_supplement_big);
			break;
		case 48:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_soldier_supplement_mid);
			break;
		case 49:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_soldier_supplement_small);
			break;
		case 50:
			result = CommonUtil.getStringName(R.string.pack_type_leadership);
			break;
		case 51:
			result = CommonUtil.getStringName(R.string.pack_type_march_speedup);
			break;
		case 52:
			result = CommonUtil.getStringName(R.string.pack_type_move_city);
			break;
		case 53:
			result = CommonUtil.getStringName(R.string.pack_type_buff_military_small);
			break;
		case 54:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_big);
			break;
		case 55:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_small);
			break;
		case 56:
			result = CommonUtil.getStringName(R.string.pack_type_buff_defense_big);
			break;
		case 57:
			result = CommonUtil.getStringName(R.string.pack_type_buff_defense_small);
			break;
		case 58:
			result = CommonUtil.getStringName(R.string.pack_type_buff_protect_city);
			break;
		case 59:
			result = CommonUtil.getStringName(R.string.pack_type_buff_life_big);
			break;
		case 60:
			result = CommonUtil.getStringName(R.string.pack_type_buff_life_small);
			break;
		case 61:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_azrael_label);
			break;
		case 62:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_SWORD);
			break;
		case 63:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_AX);
			break;
		case 64:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_MEDEL);
			break;
		case 65:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_HELMET);
			break;
		case 66:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BUCKLER);
			break;
		case 67:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_ARROW);
			break;
		case 68:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BOW);
			break;
		case 69:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_GUNPOWERDER);
			break;
		case 70:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_HOURSE_HOOF);
			break;
		case 71:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_EMPTY_BOTTLES);
			break;
		case 72:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_SPEAR);
			break;
		case 73:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_ARMOR);
			break;
		case 74:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_SHIELD);
			break;
		case 75:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_AMENTHYST);
			break;
		case 76:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_CITRINE);
			break;
		case 77:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BLUE_CRYSTAL);
			break;
		case 78:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_COPPER_ORE);
			break;
		case 79:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_IRON_ORE);
			break;
		case 80:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_GOLD_ORE);
			break;
		case 81:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_RUBY);
			break;
		case 82:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_SAPPHIRE);
			break;
		case 83:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_EMERALD);
			break;
		case 84:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_OLD_WOOD);
			break;
		case 85:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_STRANGE_WOOD);
			break;
		case 86:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_WOOD);
			break;
		case 87:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_CORN);
			break;
		case 88:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_SOYBEAN);
			break;
		case 89:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BUCK_WHEAT);
			break;
		case 90:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_FEATHER);
			break;
		case 91:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_BONE);
			break;
		case 92:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_RED);
			break;
		case 93:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_GREEN_FRUIT);
			break;
		case 94:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_TURKEY);
			break;
		// Id 95 reuses the name of id 6, while its description uses a separate small variant.
		case 95:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_FOUR);
			break;
		case 96:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_TURKEY_KNIGHT);
			break;
		case 97:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GIFT_BAG);
			break;
		case 98:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_SUPPLY_SMALL);
			break;
		case 99:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_SUPPLY_MIDDLE);
			break;
		case 100:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_SUPPLY_LARGE);
			break;
		case 101:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GENERAL_STEN_CARD);
			break;
		case 102:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GENERAL_REFRESH_CARD);
			break;
		case 103:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHRISMAS_HERO_CARD);
			break;
		case 104:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHRISMAS_GIFT_BAG);
			break;
		case 105:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHRISMAS_STOCKING);
			break;
		case 106:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_LUXURY_DECORATION);
			break;
		case 107:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_ORDINAARY_DECORATION);
			break;
		case 108:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_LOW_DECORATION);
			break;
		case 109:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_TROOP_CLOTH);
			break;
		case 110:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_LEADING_CHEST);
			break;
		case 111:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_DRAGON_WING_CHEST);
			break;
		case 112:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_LUNG_MEI_CHEST);
			break;
		case 113:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GOLD_CHEST);
			break;
		case 114:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_SILVER_CHEST);
			break;
		case 115:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_BRONZE_CHEST);
			break;
		case 116:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_NEW_SERVER_CHEST);
			break;
		case 117:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_AQUARIUS);
			break;
		case 118:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_PISCES);
			break;
		case 119:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_ARIES);
			break;
		case 120:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_TAURUS);
			break;
		case 129:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_VALENT_CARLOS);
			break;
		case 130:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_VALENT_ROSE);
			break;
		case 131:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_VALENT_GIFT_BAG);
			break;
		case 132:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_RECOVERY);
			break;
		case 133:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_BUFF_TRAINING_SLOT);
			break;
		case 134:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_5_label);
			break;
		case 135:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_EASTER);
			break;
		case 136:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHEST_EASTER);
			break;
		case 137:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_EASTER_EGG);
			break;
		case 138:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GOLD_HAMMER);
			break;
		case 139:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_SILVER_HAMMER);
			break;
		case 140:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CAST_IRON_label);
			break;
		case 141:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_ROBIN_HOOD);
			break;
		case 142:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_WORK_DAY_CHEST);
			break;
		case 143:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_IRON_MAN);
			break;
		case 144:
			result = String.format(CommonUtil.getStringName(R.string.pack_type_chest_label), 4);
			break;
		case 146:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_PANDA);
			break;
		case 147:
			// The dash appended here is the only thing that sets id 147's name apart from id
			// 120's; case 148 does the same with id 119.
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_TAURUS) + "-";
			break;
		case 148:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_ARIES) + "-";
			break;
		case 149:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_BLADE_WOLF);
			break;
		case 150:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GIFT_BAG_COMBAT);
			break;
		case 151:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GIFT_BAG_RESOURCE);
			break;
		case 152:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_JUGG);
			break;
		case 10105:
			result = CommonUtil.getStringName(R.string.gem_attack_5);
			break;
		case 10205:
			result = CommonUtil.getStringName(R.string.gem_defend_5);
			break;
		case 10301:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_EXP_GEM) ;
			break;
		case 10405:
			result = CommonUtil.getStringName(R.string.gem_leader_5);
			break;
		case 90001:
			// Literal strings, not resources, so they are not translated; getBagItemDesc returns
			// the same literals.
			result = "totem1";
			break;
		case 90002:
			result = "totem2";
			break;
		// Both ids show the crop label.
		case 99998:
		case 99999:
			result = CommonUtil.getStringName(R.string.pack_type_CROP);
			break;
		// Any id not listed above lands here.
		default:
			result = "unknown";
		}
		// Never null, since every path assigns a string literal or a resource lookup before
		// reaching this line.
		return result;
	}
	
	/**
	 * get item info according to item id
	 * @param itemId item id
	 * @return item description, empty for an unknown id
	 */
	public static String getBagItemDesc( int itemId ) {
		
		// Starts empty, and the default branch sets "" again, so callers get an empty string
		// rather than null for unknown ids such as 121 to 128 or 145.
		String result = "";
		switch (itemId) {
		case 5:
			result = CommonUtil.getStringName(R.string.pack_type_buff_BUILDING_SLOT_DESC);
			break;
		case 6:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_FOUR_DESC);
			break;
		case 7:
			result = CommonUtil.getStringName(R.string.pack_type_buff_military_DESC);
			break;
		// Id 8 uses a city-protection description while its name is the shared military name of id
		// 7.
		case 8:
			result = CommonUtil.getStringName(R.string.pack_type_buff_protect_city_big_DESC);
			break;
		case 9:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_CROP_DESC);
			break;
		case 10:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_WOOD_DESC);
			break;
		case 11:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_STONE_DESC);
			break;
		case 12:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_IRON_DESC);
			break;
		case 13:
			// Descriptions carry the amount: ids 13 to 16 use the 2000 strings and 21 to 24 the
			// 200 strings, matching what handleUsingItemInLocal adds for those ids.
			result = CommonUtil.getStringName(R.string.pack_type_WOOD_desc_2000);
			break;
		case 14:
			result = CommonUtil.getStringName(R.string.pack_type_STONE_desc_2000);
			break;
		case 15:
			result = CommonUtil.getStringName(R.string.pack_type_IRON_desc_2000);
			break;
		case 16:
			result = CommonUtil.getStringName(R.string.pack_type_CROP_desc_2000);
			break;
		case 17:
			result = CommonUtil.getStringName(R.string.pack_type_INFANTRY_desc_10);
			break;
		case 18:
			result = CommonUtil.getStringName(R.string.pack_type_CAVALRY_desc_10);
			break;
		case 19:
			result = CommonUtil.getStringName(R.string.pack_type_ARCHER_desc_10);
			break;
		case 20:
			result = CommonUtil.getStringName(R.string.pack_type_CATAPULT_desc_10);
			break;
		case 21:
			result = CommonUtil.getStringName(R.string.pack_type_WOOD_desc_200);
			break;
		case 22:
			result = CommonUtil.getStringName(R.string.pack_type_STONE_desc_200);
			break;
		case 23:
			result = CommonUtil.getStringName(R.string.pack_type_IRON_desc_200);
			break;
		case 24:
			result = CommonUtil.getStringName(R.string.pack_type_CROP_desc_200);
			break;
		case 25:
			result = CommonUtil.getStringName(R.string.pack_type_INFANTRY_desc_2);
			break;
		case 26:
			result = CommonUtil.getStringName(R.string.pack_type_CAVALRY_desc_2);
			break;
		case 27:
			result = CommonUtil.getStringName(R.string.pack_type_ARCHER_desc_2);
			break;
		case 28:
			result = CommonUtil.getStringName(R.string.pack_type_CATAPULT_desc_2);
			break;
		case 29:
			result = CommonUtil.getStringName(R.string.pack_type_MONEY_desc_200);
			break;
		// Ids 30 to 32 and 144 all show the same mystery text, unlike their names, which carry
		// chest numbers 1 to 4.
		case 30:
		case 31:
		case 32:
		case 144:
			result = CommonUtil.getStringName(R.string.got_mysterious_item_label);
			break;
		case 33:
			result = CommonUtil.getStringName(R.string.pack_type_money_1000_desc_label);
			break;
		case 34:
			// One shared pattern filled with a different value per id: 34 passes 20, 35 passes 21,
			// and 61 further down passes 22.
			result = String.format(CommonUtil.getStringName(R.string.pack_type_card_hero_high_desc_label), 20);
			break;
		case 35:
			result = String.format(CommonUtil.getStringName(R.string.pack_type_card_hero_high_desc_label), 21);
			break;
		case 36:
			result = CommonUtil.getStringName(R.string.pack_type_vip_desc_label);
			break;
		case 37:
			result = String.format(CommonUtil.getStringName(R.string.pack_type_gold_desc_label), 1);
			break;
		case 38:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_5_desc_label);
			break;
		case 39:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_4_desc_label);
			break;
		case 40:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_3_desc_label);
			break;
		case 41:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_2_desc_label);
			break;
		case 42:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_1_desc_label);
			break;
		case 43:
			result = CommonUtil.getStringName(R.string.pack_type_card_double_exp_desc_label);
			break;
		case 44:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_5_s_desc_label);
			break;
		case 45:
			result = CommonUtil.getStringName(R.string.pack_type_buff_soldier_revive_description);
			break;
		case 46:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_queue_DESC);
			break;
		case 47:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_soldier_supplement_big_DESC);
			// The big, mid and small supplements read limit slots 2, 1 and 0 of the city's
			// fill-troop limits. The limit sentence is appended only when the value is positive,
			// so a zero or negative limit leaves just the base description. This reads live city
			// state from AppData, so the text can change between calls.
			int toplimit2 = AppData.getInstance().getCityInfo().getToplimit_buff_fill_troop(2);
			if (toplimit2 > 0) {
				result += CommonUtil.getStringName(R.string.buff_fill_troop_toplimit, toplimit2);
			}
			break;
		case 48:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_soldier_supplement_mid_DESC);
			// Same pattern as id 47, reading slot 1.
			int toplimit1 = AppData.getInstance().getCityInfo().getToplimit_buff_fill_troop(1);
			if (toplimit1 > 0) {
				result += CommonUtil.getStringName(R.string.buff_fill_troop_toplimit, toplimit1);
			}
			break;
		case 49:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_soldier_supplement_small_DESC);
			// Same pattern as id 47, reading slot 0.
			int toplimit0 = AppData.getInstance().getCityInfo().getToplimit_buff_fill_troop(0);
			if (toplimit0 > 0) {
				result += CommonUtil.getStringName(R.string.buff_fill_troop_toplimit, toplimit0);
			}
			break;
		case 50:
			result = CommonUtil.getStringName(R.string.pack_type_leadership_DESC);
			break;
		case 51:
			result = CommonUtil.getStringName(R.string.pack_type_march_speedup_description);
			break;
		case 52:
			result = CommonUtil.getStringName(R.string.pack_type_move_city_description);
			break;
		case 53:
			result = CommonUtil.getStringName(R.string.pack_type_buff_military_small_DESC);
			break;
		case 54:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_big_DESC);
			break;
		case 55:
			result = CommonUtil.getStringName(R.string.pack_type_buff_attack_small_DESC);
			break;
		case 56:
			result = CommonUtil.getStringName(R.string.pack_type_buff_defense_big_DESC);
			break;
		case 57:
			result = CommonUtil.getStringName(R.string.pack_type_buff_defense_small_DESC);
			break;
		case 58:
			result = CommonUtil.getStringName(R.string.pack_type_buff_protect_city_DESC);
			break;
		case 59:
			result = CommonUtil.getStringName(R.string.pack_type_buff_life_big_DESC);
			break;
		case 60:
			result = CommonUtil.getStringName(R.string.pack_type_buff_life_small_DESC);
			break;
		case 61:
			result = String.format(CommonUtil.getStringName(R.string.pack_type_card_hero_high_desc_label), 22);
			break;
		case 62:
			// Material ids 62 to 94 reuse their name resource and append ", " plus one shared
			// collected-item sentence, so renaming a material changes both its name and its
			// description.
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_SWORD) 
				+ ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;			
		case 63:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_AX) 
				+ ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;	
		case 64:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_MEDEL)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;	
		case 65:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_HELMET)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;	
		case 66:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BUCKLER)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;	
		case 67:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_ARROW)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 68:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BOW)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;			
		case 69:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_GUNPOWERDER)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 70:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_HOURSE_HOOF)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 71:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_EMPTY_BOTTLES)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 72:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_SPEAR)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 73:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_ARMOR)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 74:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_SHIELD)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 75:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_AMENTHYST)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 76:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_CITRINE)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 77:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BLUE_CRYSTAL)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 78:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_COPPER_ORE)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 79:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_IRON_ORE)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 80:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_GOLD_ORE)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 81:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_RUBY)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 82:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_SAPPHIRE)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 83:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_EMERALD)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 84:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_OLD_WOOD)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 85:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_STRANGE_WOOD)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 86:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_WOOD)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 87:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_CORN)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 88:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_SOYBEAN)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 89:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BUCK_WHEAT)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 90:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_FEATHER)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 91:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_BROKEN_BONE)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 92:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_RED)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 93:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_GREEN_FRUIT)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 94:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_FALLING_MATERIAL_TURKEY)
				 + ", " + CommonUtil.getStringName( R.string.collected_item_desc );
			break;
		case 95:
			result = CommonUtil.getStringName(R.string.pack_type_buff_ENHANCEMENT_FOUR_SMALL_DESC);
			break;
		case 96:
			// When the switch data reports design data version 3 some ids pick an alternative
			// resource; any other value, including versions above 3, takes the else branch. Ids
			// 96, 135, 147 and 148 switch resources this way.
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_TURKEY_KNIGHT_DESC_V3);
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_TURKEY_KNIGHT_DESC);
			}
			break;
		case 97:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GIFT_BAG_DESC);
			break;
		case 98:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_SUPPLY_SMALL_DESC);
			break;
		case 99:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_SUPPLY_MIDDLE_DESC);
			break;
		case 100:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_SUPPLY_LARGE_DESC);
			break;
		case 101:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GENERAL_STEN_CARD_DESC);
			break;
		case 102:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GENERAL_REFRESH_CARD_DESC);
			break;
		case 103:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHRISMAS_HERO_CARD_DESC);
			break;
		case 104:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHRISMAS_GIFT_BAG_DESC);
			break;
		case 105:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHRISMAS_STOCKING_DESC);
			break;
		case 106:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_LUXURY_DECORATION_DESC);
			break;
		case 107:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_ORDINAARY_DECORATION_DESC);
			break;
		case 108:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_LOW_DECORATION_DESC);
			break;
		case 109:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_TROOP_CLOTH_DESC);
			break;
		// Ids 110 to 112 share the mystery text with 30 to 32 and 144.
		case 110:
		case 111:
		case 112:
			result = CommonUtil.getStringName(R.string.got_mysterious_item_label);
			break;
		case 113:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GOLD_CHEST_DESC);
			break;
		// The silver and bronze chests share one description.
		case 114:
		case 115:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_SILVER_BRONZE_CHEST_DESC);
			break;
		case 116:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_NEW_SERVER_CHEST_DESC);
			break;
		case 117:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_AQUARIUS_DESC);
			break;
		case 118:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_PISCES_DESC);
			break;
		case 119:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_ARIES_DESC);
			break;
		case 120:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_TAURUS_DESC);
			break;
		case 129:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_VALENT_CARLOS_DESC);
			break;
		case 130:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_VALENT_ROSE_DESC);
			break;
		case 131:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_VALENT_GIFT_BAG_DESC);
			break;
		case 132:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_RESOURCE_RECOVERY_DESC);
			break;
		case 133:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_BUFF_TRAINING_SLOT_DESC);
			break;
		case 134:
			result = CommonUtil.getStringName(R.string.pack_type_card_hero_5_desc_label);
			break;
		case 135:
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_EASTER_DESC_2);
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_EASTER_DESC);
			}
			break;
		case 136:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CHEST_EASTER_DESC);
			break;
		case 137:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_EASTER_EGG_DESC);
			break;
		case 138:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GOLD_HAMMER_DESC);
			break;
		case 139:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_SILVER_HAMMER_DESC);
			break;
		case 140:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CAST_IRON_desc);
			break;
		case 141:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_ROBIN_HOOD_DESC);
			break;
		case 142:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_WORK_DAY_CHEST_DESC) ;
			break;
		case 143:
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				// Ids 143, 146, 149 and 152 keep the same resource under both versions and only
				// change the extra argument passed to CommonUtil: 54 under version 3, 23
				// otherwise.
				result = CommonUtil.getStringName(R.string.PACK_TYPE_IRON_MAN_DESC, 54);
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_IRON_MAN_DESC, 23);
			}
			break;
		case 146:
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_PANDA_DESC, 54);
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_PANDA_DESC, 23);
			}
			break;
		case 147:
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_TAURUS_SIMPLE_DESC_V3 );
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_TAURUS_SIMPLE_DESC );
			}
			break;
		case 148:
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_ARIES_SIMPLE_DESC_V3 );
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_ARIES_SIMPLE_DESC );
			}
			break;
		case 149:
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_BLADE_WOLF_DESC, 54);
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_BLADE_WOLF_DESC, 23);
			}
			break;
		case 150:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GIFT_BAG_COMBAT_DESC);
			break;
		case 151:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_GIFT_BAG_RESOURCE_DESC);
			break;
		case 152:
			// Same version switch as 143, with the argument 54 or 23.
			if ( AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ) {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_JUGG_DESC, 54);
			} else {
				result = CommonUtil.getStringName(R.string.PACK_TYPE_CARD_HERO_JUGG_DESC, 23);
			}
			break;
		case 10105:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_5_STAR_ATTACK_GEM);
			break;
		case 10205:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_5_STAR_DEFEND_GEM);
			break;
		case 10301:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_EXP_GEM_DESC) ;
			break;
		case 10405:
			result = CommonUtil.getStringName(R.string.PACK_TYPE_5_STAR_LEADER_GEM);
			break;
		case 90001:
			result = "totem1";
			break;
		case 90002:
			result = "totem2";
			break;
		case 99998:
		case 99999:
			// Both ids pass the city's current vitality crop value from AppData, so the text
			// follows live city state.
			result = CommonUtil.getStringName(R.string.vitality_reward_crop_description, 
					AppData.getInstance().getCityInfo().getVitalityCrop() );
			break;
		// Unknown ids fall through to the empty string.
		default:
			result = "";
			break;
		}
		return result;
	}
	
	/**
	 * apply the local effect of using an item, e.g. add resources, money or gold
	 */
	public static void handleUsingItemInLocal( int rewardId ) {
		// Only the ids below change local state; every other id, including ones that have names
		// and icons, leaves the city untouched. Each case reads the city through AppData on every
		// call, so whatever city AppData currently holds is the one changed.
		switch (rewardId) {
		case 13:
			// Ids 13 to 16 add 2000 to asset types 1 to 4, the ids getPrizeItemName labels wood,
			// stone, iron and crop. hasEnoughSpace checks these same type and amount pairs.
			AppData.getInstance().getCityInfo().addAssetsValue(1, 2000.0);
			break;
			
		case 14:
			AppData.getInstance().getCityInfo().addAssetsValue(2, 2000.0);
			break;
			
		case 15:
			AppData.getInstance().getCityInfo().addAssetsValue(3, 2000.0);
			break;
			
		case 16:
			AppData.getInstance().getCityInfo().addAssetsValue(4, 2000.0);
			break;
			
		// The four troop items share one effect: each reduces the free population by 10, whatever
		// the troop type.
		case 17:
		case 18:
		case 19:
		case 20:
			AppData.getInstance().getCityInfo().decreaseFreePerson(10);
			break;
			
		// Ids 21 to 24 add 200 to asset types 1 to 4, a tenth of what 13 to 16 add.
		case 21:
			AppData.getInstance().getCityInfo().addAssetsValue(1, 200.0);
			break;
			
		case 22:
			AppData.getInstance().getCityInfo().addAssetsValue(2, 200.0);
			break;
			
		case 23:
			AppData.getInstance().getCityInfo().addAssetsValue(3, 200.0);
			break;
			
		case 24:
			AppData.getInstance().getCityInfo().addAssetsValue(4, 200.0);
			break;

		// Asset type 5 is the one getPrizeItemName labels with the money name for ids 29 and 33;
		// 29 adds 200.
		case 29:
			AppData.getInstance().getCityInfo().addAssetsValue(5, 200.0);
			break;
		// Id 33 adds 1000 to asset type 5; hasEnoughSpace has no case for 33 and so returns true
		// for it.
		case 33:
			AppData.getInstance().getCityInfo().addAssetsValue(5, 1000.0);
			break;
		// Id 37 is the only case that adds gold instead of an asset, exactly 1 per use, matching
		// the value its description formats in.
		case 37:
			AppData.getInstance().getCityInfo().addGold(1);
			break;
		// Unlisted ids do nothing, with no error or return value.
		default:
			break;
		} 
	}
	
	/**
	 * check if the building have enough space to accommodate the using item
	 * @param itemId item to be used
	 * @return boolean
	 */
	public static boolean hasEnoughSpace( int itemId ) {
		
		// Defaults to true, so every id without a case below, including troop items, id 33 and
		// unknown ids, reports enough space.
		boolean hasEnoughSpace = true;
		
		switch (itemId) {
			
		// Cases 13 to 16 ask the city whether 2000 of asset types 1 to 4 fit; these are the same
		// pairs handleUsingItemInLocal adds for those ids.
		case 13:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
				canPutAssetsToStore(1, 2000);
			break;
			
		case 14:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(2, 2000);
			break;
			
		case 15:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(3, 2000);
			break;
			
		case 16:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(4, 2000);
			break;
			
		case 21:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(1, 200);
			break;
			
		case 22:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(2, 200);
			break;
			
		case 23:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(3, 200);
			break;
			
		case 24:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(4, 200);
			break;
		// Id 29 checks 200 of asset type 5, matching its local effect.
		case 29:
			hasEnoughSpace = AppData.getInstance().getCityInfo().
			canPutAssetsToStore(5, 200);
			break;
		// No check applies, so the initial true stands.
		default:
			break;
		}
		// A false result comes only from the city's canPutAssetsToStore for ids 13 to 16, 21 to 24
		// and 29.
		return hasEnoughSpace;
	}
}
