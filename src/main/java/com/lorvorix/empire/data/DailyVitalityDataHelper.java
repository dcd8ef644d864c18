/*
 * Holds the daily vitality category codes and turns one VitalityData.DailyVitalityData entry into
 * display text. The entry's type picks a string resource of the same name. That resource is passed
 * to CommonUtil.getStringName along with the entry's current, total and extra values.
 */
package com.lorvorix.empire.data;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;

public class DailyVitalityDataHelper {
	/**日常活跃度数据管理工具类*/
	
	// 日常活力类别
	public static final int DAILY_VITALITY_BY_LOTTERY = 1;
	/**
	 * Codes run from 1 to 11 and must equal the values data.getType() returns for the switch in
	 * getStringByType to match them.
	 */
	public static final int DAILY_VITALITY_BY_GEM_EXPLORE = 2;
	public static final int DAILY_VITALITY_BY_BUILDING_UPGRADE = 3;
	public static final int DAILY_VITALITY_BY_MAKE_FACILITY = 4;
	public static final int DAILY_VITALITY_BY_ENTER_TOWER = 5;
	public static final int DAILY_VITALITY_BY_TOWER_UP = 6;
	public static final int DAILY_VITALITY_BY_ATTACK_CITY = 7;
	public static final int DAILY_VITALITY_BY_OCCUPY_WILD = 8;
	public static final int DAILY_VITALITY_BY_CHANLLEGE_AREANA = 9;
	public static final int DAILY_VITALITY_BY_ATTACK_DRAGON = 10;
	public static final int DAILY_VITALITY_BY_DRAGON_DAMAGE = 11;
	
	// 主要用于设置显示各项活力值的文字显示
	public static String getStringByType(VitalityData.DailyVitalityData data) {
		String text = null;
		switch (data.getType()) {
		case DAILY_VITALITY_BY_LOTTERY:
			// Only the lottery category also passes extra2 and extra3, five values in all.
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_LOTTERY, data.getCurrent(), data.getTotal(), data.getExtra1(), data.getExtra2(), data.getExtra3());
			break;
		case DAILY_VITALITY_BY_GEM_EXPLORE:
			// Each remaining category passes current, total and extra1 only.
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_GEM_EXPLORE, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_BUILDING_UPGRADE:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_BUILDING_UPGRADE, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_MAKE_FACILITY:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_MAKE_FACILITY, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_ENTER_TOWER:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_ENTER_TOWER, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_TOWER_UP:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_TOWER_UP, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_ATTACK_CITY:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_ATTACK_CITY, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_OCCUPY_WILD:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_OCCUPY_WILD, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_CHANLLEGE_AREANA:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_CHANLLEGE_AREANA, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_ATTACK_DRAGON:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_ATTACK_DRAGON, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		case DAILY_VITALITY_BY_DRAGON_DAMAGE:
			text = CommonUtil.getStringName(R.string.DAILY_VITALITY_BY_DRAGON_DAMAGE, data.getCurrent(), data.getTotal(), data.getExtra1());
			break;
		// Covers type 0, negatives and any value above 11.
		default:
			text = null;
			break;
		}
		return text;
	}
}
