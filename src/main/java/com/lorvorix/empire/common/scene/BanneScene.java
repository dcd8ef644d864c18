/*
 * Shows the screen for an account or device that the server has banned, with text and buttons
 * chosen by the ban type. The constructor stores the ban details in fields and then builds the
 * inner BanneView, whose parseUI reads those fields to fill in the description and decide which
 * buttons are shown and wired. Clicks send the player to registration, login or server choice,
 * open an appeal dialog, or end the process. Ban type 2 is timed, type 1 is permanent, and any
 * other value shows a fixed device-forbidden text.
 */
package com.lorvorix.empire.common.scene;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.tools.ContactUsDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.core.scene.AbstractScene;
import com.lorvorix.empire.core.view.AbstractView;

public class BanneScene extends AbstractScene {

	public BanneScene(FrameLayout frameLayout, String userAccount, int banneType, int bannedReason,int time, String serverName) {
		super(frameLayout);
		mBannedType = banneType;
		mBannnedReason = bannedReason;
		mBannedTime = time;
		mUserAcccount = userAccount;
		mServerName = serverName;
		// The fields are assigned before BanneView is created, because its parseUI reads them to
		// build the text and buttons.
		addView(new BanneView( GameContext.getActivityInstance()).getView());
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	class BanneView extends AbstractView implements View.OnClickListener {
		public BanneView(Context ctx) {
			super(ctx);
		}

		@Override
		protected int getWidgetId() {
			return R.layout.login_banned_view;
		}

		@Override
		protected void parseUI() {
			TextView banned_desc = (TextView)findViewById(R.id.banned_desc);
			TextView banned_surplus_time = (TextView)findViewById(R.id.banned_surplus_time);
			banned_surplus_time.setVisibility(View.GONE);
			// For type 2, server name, account and reason are the format arguments of the
			// description, and the hidden surplus-time line is filled and shown.
			if ( mBannedType == 2 ){
				String desc = CommonUtil.getStringName(R.string.login_banned_pause_time_desc, 
								mServerName,
								mUserAcccount, 
								getReasonString());
				banned_desc.setText(desc);
				String label = CommonUtil.getStringName(R.string.login_banned_time_label);
				// mBannedTime is in seconds; the cast to long happens before the multiply so large
				// values cannot overflow int, e.g. 3600 becomes 3600000 ms.
				banned_surplus_time.setText( label + DateUtil.changeMillisToTime((long)mBannedTime*1000));
				banned_surplus_time.setVisibility(View.VISIBLE);
			}
			else if ( mBannedType == 1 ){
				String desc = CommonUtil.getStringName(R.string.login_banned_stop_forever_desc, 
						mServerName,
						mUserAcccount, 
						getReasonString());
				banned_desc.setText(desc);
			}
			else{
				// Any other type, including 0, uses one fixed string with no account, server or
				// reason in it.
				banned_desc.setText(R.string.login_banned_forbid_device_desc);				
			}
			
			View register_btn = findViewById(R.id.register_btn);
			register_btn.setOnClickListener(this);
			
			View change_account_btn = findViewById(R.id.change_account_btn);
			change_account_btn.setOnClickListener(this);
			
			View modify_server_btn = findViewById(R.id.modify_server_btn);
			modify_server_btn.setOnClickListener(this);
			
			View confriml_btn = (Button)findViewById(R.id.confriml_btn);
			confriml_btn.setOnClickListener(this);
			
			View appleal_btn = (Button)findViewById(R.id.appleal_btn);
			// Only type 2 attaches a listener to the appeal button, so only then can it open the
			// complaint dialog; confirm is hidden so the player is not pushed to exit.
			if ( mBannedType == 2 ){
				appleal_btn.setOnClickListener(this);
				confriml_btn.setVisibility(View.GONE);
			}
			else if ( mBannedType == 0 ){
				register_btn.setVisibility(View.GONE);
				appleal_btn.setVisibility(View.GONE);
				change_account_btn.setVisibility(View.GONE);
				modify_server_btn.setVisibility(View.GONE);
				confriml_btn.setVisibility(View.VISIBLE);
			}
			else{
				appleal_btn.setVisibility(View.GONE);
				confriml_btn.setVisibility(View.GONE);
			}			
		}

		@Override
		public void onClick(View v) {
			if ( v.getId() == R.id.register_btn ){
				GameScene.getInstance().goRegisterScene();
			}
			else if ( v.getId() == R.id.confriml_btn ){
				// Confirm releases the game context, closes the activity, then kills the process
				// so nothing keeps running after the ban.
				GameContext.release();
				GameContext.getActivityInstance().finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			else if ( v.getId() == R.id.appleal_btn ){
				ContactUsDialog cdlg = new ContactUsDialog(GameContext.getActivityInstance());
				// The dialog is opened with the complaint type so the appeal is filed under that
				// category.
				cdlg.setTicket_type("complaint_problem");
				cdlg.show();
			}
			else if ( v.getId() == R.id.change_account_btn ){
				GameScene.getInstance().goLoginScene();
			}
			else if ( v.getId() == R.id.modify_server_btn ){
				// Opens the server dialog, shows the progress dialog, and records the click for
				// analytics.
				CommonUtil.showServerDlg();
				CommonProgressDialog.showProgess();
				CloudAnalysisUitl.trackClickEvent("UI_Menu","System","Server");
			}
		}
	}
	
	@Override
	public boolean onBackKey() {
		return GameScene.onBackKeyAskExit();
	}

	private String getReasonString(){
		String reason_st;
		// Maps reason codes 1 to 4 to localized strings; any other code yields the literal
		// "unknow". The result is the third format argument of the type 1 and type 2 descriptions.
		switch (mBannnedReason) {
		case 1:
			reason_st = CommonUtil.getStringName(R.string.login_banned_reason_report_by_personal);
			break;
		case 2:
			reason_st = CommonUtil.getStringName(R.string.login_banned_reason_cheat_bug);
			break;
		case 3:
			reason_st = CommonUtil.getStringName(R.string.login_banned_reason_cheat_payment);
			break;
		case 4:
			reason_st = CommonUtil.getStringName(R.string.login_banned_reason_forbid_device);
			break;
		default:
			reason_st = "unknow";
			break;
		}
		return reason_st;
	}
	
	/**
	 * Ban kind: 2 timed, 1 permanent, otherwise device-forbidden; it also decides which buttons
	 * are visible.
	 */
	private int	mBannedType;
	private int	mBannnedReason;
	private int	mBannedTime;
	private String mUserAcccount;
	private String mServerName;
}
