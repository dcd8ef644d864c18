/*
 * Maps an activity type to an icon and a title, and decides whether the client can show a type.
 * Types 1 to 6 are fixed activities with their own resources. Types from 20000 up carry a channel
 * id as their offset above GAME_ACITVITY_HERO_BASE, which is looked up through BagDataHelper or
 * FestivalActivityDialog.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.FestivalActivityDialog;
import com.lorvorix.empire.common.util.CommonUtil;

/**
 * 
 * 活动数据模型助手
 *
 */
public class EventConfigDataHelper {

	public static final int GAME_ACTIVITY_CONFIG_KING_OF_WORLD = 1; 	// 天下为王活动
	public static final int GAME_ACTIVITY_CONFIG_GEMS = 2; 				// 宝石兑换活动
	public static final int GAME_ACTIVITY_CONFIG_TREASURE_MAP = 3; 		// 藏宝图活动
	public static final int GAME_ACTIVITY_CONFIG_SERVER = 4; 			// 开服活动
	public static final int GAME_ACTIVITY_FETE = 5; 					// 福利广场活动
	public static final int GAME_ACTIVITY_HERO_EXCHANGE = 6; 			// 英雄兑换活动
	/**
	 * Upper bound of the fixed range; containsEvent treats 7 up to 19999 as unknown.
	 */
	public static final int GAME_ACTIVITY_MAX = GAME_ACTIVITY_HERO_EXCHANGE; 			// 固定活动类型的最大值
	
	/**
	 * A type of 20015 stands for channel id 15.
	 */
	public static final int GAME_ACITVITY_HERO_BASE = 20000;		// 产品后台添加的英雄活动基底
	
	/**
	 * 通过活动类型获得相应的图标
	 * @param type 活动的类型
	 * @return
	 */
	public static int getDrawableId(int type) {
		// Types 7 to 19999, zero and negatives all return 0.
		int drawableId = 0;
		if (type == GAME_ACTIVITY_CONFIG_KING_OF_WORLD) {
			drawableId = R.drawable.gicon_vitality;
		} else if (type == GAME_ACTIVITY_CONFIG_GEMS) {
			drawableId = R.drawable.gicon_activity;
		} else if (type == GAME_ACTIVITY_CONFIG_TREASURE_MAP) {
			drawableId = R.drawable.icon_treasure_map;
		} else if (type == GAME_ACTIVITY_CONFIG_SERVER) {
			drawableId = R.drawable.icon_activity_atest_a;
		} else if (type == GAME_ACTIVITY_FETE) {
			drawableId = R.drawable.gicon_fete;
		} else if (type == GAME_ACTIVITY_HERO_EXCHANGE) {
			drawableId = R.drawable.gicon_hero_redeem;
		} else if (type >= GAME_ACITVITY_HERO_BASE) {
			int channelId = type - GAME_ACITVITY_HERO_BASE;
			drawableId = BagDataHelper.getBagItemDrawableId(channelId);
		}
		return drawableId;
	}
	
	/**
	 * 获取活动描述
	 * @param type
	 * @return
	 */
	public static String getDesc(int type) {
		// Uses the same ranges as getDrawableId; unlisted types give null.
		String desc = null;
		if (type == GAME_ACTIVITY_CONFIG_KING_OF_WORLD) {
			desc = CommonUtil.getStringName(R.string.vitality_info_title);
		} else if (type == GAME_ACTIVITY_CONFIG_GEMS) {
			desc = CommonUtil.getStringName(R.string.gem_rank_title);
		} else if (type == GAME_ACTIVITY_CONFIG_TREASURE_MAP) {
			desc = CommonUtil.getStringName(R.string.treasure_map_dlg_title);
		} else if (type == GAME_ACTIVITY_CONFIG_SERVER) {
			desc = CommonUtil.getStringName(R.string.activity_title_text);
		} else if (type == GAME_ACTIVITY_FETE) {
			desc = CommonUtil.getStringName(R.string.fete_title);
		} else if (type == GAME_ACTIVITY_HERO_EXCHANGE) {
			desc = CommonUtil.getStringName(R.string.hero_recruit);
		} else if (type >= GAME_ACITVITY_HERO_BASE) {
			int channelId = type - GAME_ACITVITY_HERO_BASE;
			desc = BagDataHelper.getPrizeItemName(channelId);
		}
		return desc;
	}
	
	/**
	 * Example: 3 and 20000 give true, 10 gives false, and 20015 gives true only if
	 * FestivalActivityDialog.getPostDrawable(15) is non-zero.
	 */
	public static boolean containsEvent(int type) {
		boolean ret = true;
		if (type > GAME_ACTIVITY_MAX && type < GAME_ACITVITY_HERO_BASE) {
			ret = false;
		}
		// The test is strictly greater, so 20000 skips the poster check; zero and negative types
		// fall through both tests and stay true.
		if (type > GAME_ACITVITY_HERO_BASE) {
			int channelId = type - GAME_ACITVITY_HERO_BASE;
			if (FestivalActivityDialog.getPostDrawable(channelId) == 0) {
				ret = false;
			}
		}
		return ret;
	}
}
