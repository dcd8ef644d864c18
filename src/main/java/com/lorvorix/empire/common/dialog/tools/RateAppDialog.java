/*
 * Shows a full-panel, non-cancelable prompt asking the player to rate the app, and keeps a "rated"
 * flag in the system settings table. checkIsNeedPopRateDlg shows the prompt only when all of these
 * hold: the rate switch is on, the city hall level is above 2, the login channel is not one
 * excluded value, and no flag is stored yet. Either button dismisses the dialog and then posts
 * message 102 to the current scene. handleRateResult writes the flag once, and hasRatedApp reads
 * it, with an unset flag counting as not rated.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.MarketUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

public class RateAppDialog extends Dialog implements  View.OnClickListener{
    /**
     * Key in Settings.System where the value 1 means the app was rated; a missing key reads back
     * as 0.
     */
    private static final String RATE_FLAG = "rate_flag";
    /**
     * The city hall level must be strictly greater than this, so level 3 is the first level that
     * qualifies.
     */
    private static final int TRIGGER_RATE_CITY_LEVEL = 2;
	
	public RateAppDialog(Context context) {
		super(context, android.R.style.Theme_Panel);
		
		setCancelable(false);
		setContentView(R.layout.rate_app_dlg);             
		this.praseUI();
	}
	
	private void praseUI()
	{
		Button rate_yes_btn = (Button) this.findViewById(R.id.rate_yes_btn);
		rate_yes_btn.setOnClickListener(this);
		Button rate_no_btn = (Button) this.findViewById(R.id.rate_no_btn);
		rate_no_btn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.rate_yes_btn)
		{
			//去市场评分
			MarketUtil.rateAppInMarket(GameContext.getActivityInstance(), 36865);
			dismiss();			
		}
		else
		{
			dismiss();			
		}
		
		// Runs after either button, so the current scene is told the dialog closed whatever the
		// player chose.
		Message msg = new Message();
		msg.what = 102;
		GameScene.getInstance().getCurrentScene().sendMessage(msg);
	}
	
	/*
	 * 检查条件是否符合弹出评价
	 */
	public static boolean checkIsNeedPopRateDlg()
	{
		boolean flag = false;
		// The do/while(false) block lets the switch check break straight to the return, leaving
		// flag false.
		do{
		    if (!AppData.getInstance().getSwitchData().isOpenRateApp()) break;
		    boolean isLvEnough = AppData.getInstance().getCityInfo().getCityHall() > RateAppDialog.TRIGGER_RATE_CITY_LEVEL;
		    boolean isPublish360 = AppData.getInstance().getLoginData().getChannel().equals("360");
			if(!isPublish360 && isLvEnough && !hasRatedApp())
			{
				RateAppDialog dlg = new RateAppDialog(GameContext.getActivityInstance());
				dlg.show();
				flag = true;
			}	
		}while(false);
		return flag;
	}
	
	public static void handleRateResult()
	{
		if(!hasRatedApp())
		{
			//保存已评分标识
			DebugLog.d("AOE-Rate", "send rate to server..");
			Settings.System.putInt(GameContext.getActivityInstance().getContentResolver(), RATE_FLAG, 1);
		}
	}
	
	public static boolean hasRatedApp()
	{
		int flag = Settings.System.getInt(GameContext.getActivityInstance().getContentResolver(), RATE_FLAG, 0);
		return flag == 1;
	}
    
	/**
	 * Asks for a redraw of the whole window after every focus change, gained or lost.
	 */
	public void onWindowFocusChanged(boolean newFocus) {
		super.onWindowFocusChanged(newFocus);
		
		super.getWindow().getDecorView().postInvalidate();
	}

}
