/*
 * Handles the game's internal broadcasts: an intent whose free_noon_draw extra is true triggers a
 * free lucky-draw request, and any other intent is only logged.
 */
package com.lorvorix.empire.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 游戏内部广播收集器
 *
 */
public class InnerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("dev_tag", "InnerBroadcastReceiver onReceive");
		
		boolean free_noon_draw = intent.getBooleanExtra("free_noon_draw", false);
		if(free_noon_draw) {
			
			TickManager.getInstance().getGameDataLogic().csRequestFreeLuckyDraw(true);
		}
	}

}
