/*
 * Maps a reward bean's type code to its icon resource, server flag key and tag id; the three codes
 * are the ones DailyTargetRewardData.fromSFSArray assigns.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.R;

/**
 * 
 * 每日目标的助手类，主要用于拼装每个结点的相关数据，用于显示与业务处理者
 *
 */
public class DailyTargetRewardDataHelper {
	
	public static final int TYPE_PRESTIGE = 1001; // 声望1001
	public static final int TYPE_CARD = 1002; // 卡片1002
	public static final int TYPE_TOTEM = 1003; // 图腾1003
	
	// 获取对应道具的奖励图标
	public static int getDrawableId(int type, int id) {
		// Any type outside the three codes returns 0.
		int resid = 0;
		switch (type) {
		case TYPE_CARD:
			// 查找icon的id
			resid = BagDataHelper.getBagItemDrawableId(id);
			break;
		case TYPE_PRESTIGE:
			// 声望的固定图标
			resid = R.drawable.icon_prestige;
			break;
		case TYPE_TOTEM:
			// 图腾的固定图标
			resid = R.drawable.icon_heraldry_1;
			break;
		}
		return resid;
	}
	
	// 获取服务器获取的标识key
	public static String getFlagsKey(int type) {
		// Other types return this initial value unchanged.
		String key = "";
		switch (type) {
		case TYPE_CARD:
			key = "flag_20";
			break;
		case TYPE_PRESTIGE:
			key = "flag_5";
			break;
		case TYPE_TOTEM:
			key = "flag_50";
			break;
		}
		return key;
	}
	
	/**
	 * 每日目标的服务器特殊定义的一些id
	 * 客户端使用反向求证
	 * @param rewardData
	 */
	public static int generateTag(DailyTargetRewardData rewardData) {
		int resid = 0;
		// Card rewards use their own item id as the tag, the other two use fixed ids, and unknown
		// types give 0.
		switch (rewardData.getType()) {
		case TYPE_CARD:
			// 道具的id
			resid = rewardData.getItemId();
			break;
		case TYPE_PRESTIGE:
			// 声望的固定特殊id
			resid = 40001;
			break;
		case TYPE_TOTEM:
			// 图腾的固定特殊id
			resid = 30501;
			break;
		}
		return resid;
	}
}
