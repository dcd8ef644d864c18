/*
 * Forwards completed in-game milestones to the Tapjoy SDK, but only for installs that the referrer
 * check attributes to Tapjoy. The first-recharge milestone is also logged as a click event through
 * the analytics helper. Callers pass one of the GUID constants below as the action identifier.
 */
package com.lorvorix.empire.ad;

import com.google.android.apps.analytics.AdInstallRefMointor;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.tapjoy.TapjoyConnect;

public class AdTapjoy {
	/**
	 * 分析Tapjoy广告,统计玩家的游戏行为数据
	 * 
	 * <br/>请保证在使用Tapjoy广告的情况下调用此方法
	 * 
	 * @param actionInfo 每个Tapjoy action(任务)上线时提供的GUID
	 */
	public static void onActionComplete(String actionInfo){
		// When the referrer check fails, the call does nothing, so callers can invoke it for every
		// player without checking the ad source themselves.
		if(AdInstallRefMointor.isAdFromTapjoy(GameContext.getActivityInstance())){
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionInfo);
			
			// 记录充值行为
			if(ACTION_FIRST_RECHARGE.equals(actionInfo)){
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Tabjoy", "Charge");
			}
		}
	}
	
	/**
	 * Tapjoy's guids 
	 */
	public static final String ACTION_REGISTER                  	= "YOUR_TAPJOY_ACTION_REGISTER_GUID";
	public static final String ACTION_FIRST_CHATING             	= "YOUR_TAPJOY_ACTION_FIRST_CHATING_GUID";
	public static final String ACTION_UPGRADE_LORD_TO_1         	= "YOUR_TAPJOY_ACTION_UPGRADE_LORD_TO_1_GUID";
	public static final String ACTION_UPGRADE_CITY_HALL_TO_7    	= "YOUR_TAPJOY_ACTION_UPGRADE_CITY_HALL_TO_7_GUID";
	public static final String ACTION_FIRST_ATK_WILD            	= "YOUR_TAPJOY_ACTION_FIRST_ATK_WILD_GUID";
	public static final String ACTION_FIRST_ATK_OTHER_PLAYER    	= "YOUR_TAPJOY_ACTION_FIRST_ATK_OTHER_PLAYER_GUID";
	public static final String ACTION_COMPLETE_THE_FRESHMAN_TASK    = "YOUR_TAPJOY_ACTION_COMPLETE_THE_FRESHMAN_TASK_GUID";
	
	/**
	 * The method inspects only this constant; the other GUIDs pass straight through to Tapjoy.
	 */
	public static final String ACTION_FIRST_RECHARGE            	= "YOUR_TAPJOY_ACTION_FIRST_RECHARGE_GUID";
}
