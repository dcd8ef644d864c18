/*
 * Shows the login screen and handles its register, login and forgot-password controls, with this
 * view as their click listener. Forgot-password opens a reset dialog and register switches scene.
 * Login checks the typed name and password in order (non-empty, then pattern), then stores the
 * credentials and starts a login request through SFSController. A failed check shows an alert and
 * stops there.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.ResetPwdDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.view.AbstractView;
import com.lorvorix.empire.logic.SFSController;

import java.util.regex.Pattern;

/**
 * 登陆界面：登陆、注册及找回密码
 */
public class LoginView extends AbstractView implements View.OnClickListener{
	
	public LoginView(Context context) {
		super(context);
	}

	@Override
	protected int getWidgetId() {
		return R.layout.login;
	}

	@Override
	protected void parseUI() {
		// onClick only reacts to ids registered here; a control that is not wired in this method
		// never reaches it.
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forgot_pwd_link).setOnClickListener(this);
		((EditText)findViewById(R.id.login_password)).setLongClickable(false);
	}

	public static class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	}
	
	@Override
	public void onClick(View v){
		int viewId = v.getId();
		// Clicks from any other view id fall through every branch and do nothing.
		if(R.id.forgot_pwd_link == viewId){
			CloudAnalysisUitl.trackClickEvent("UI_Other", "Login", "ForgetPassword");
			ResetPwdDialog dlg = new ResetPwdDialog(GameContext.getActivityInstance());
			dlg.show();
		}else if(R.id.register_btn == viewId){
			CloudAnalysisUitl.trackClickEvent("UI_Other", "Login", "Register");
			GameScene.getInstance().goRegisterScene();
		}else if(R.id.login_btn == viewId){//登录
			CloudAnalysisUitl.trackClickEvent("UI_Other", "Login", "Login");
			String username = ((EditText)findViewById(R.id.login_username)).
					getText().toString();
			String password = ((EditText)findViewById(R.id.login_password)).
					getText().toString();
			
			// Empty fields are tested before the pattern, so an empty field gets its own prompt
			// rather than the format error.
			if(username.length()<=0){
				DialogUtil.showConfrimAlertDlg(R.string.dialog_message_please_input_loginname);
			}else if(password.length()<=0){
				DialogUtil.showConfrimAlertDlg(R.string.dialog_message_please_input_password);
			}else{
				// Without the UNICODE_CHARACTER_CLASS flag, \w matches only ASCII letters, digits
				// and underscore. A name must be 4–16 such characters, so "bob" (3) fails and
				// "bob_01" passes.
				String patternStr = "^[\\w]{4,16}$";
				if(!Pattern.matches(patternStr, username)){
					DialogUtil.showConfrimAlertDlg(R.string.dialog_message_username_format_error);
				}else{
					// The password allows only 4–12 of the same characters, so a 13-character
					// password is rejected even though the username rule would accept it.
					patternStr = "^[\\w]{4,12}$";
					if(!Pattern.matches(patternStr, password)){
						DialogUtil.showConfrimAlertDlg(R.string.dialog_message_password_format_error);
					}else{
						// The name and the getMD5Str result are stored in AccountStorage first,
						// and the login call then reads the hash back through getPasswordMD5.
						AccountStorage.getInstance().setUsername(username);
						AccountStorage.getInstance().setPassword_aoe2_md5(AccountStorage.MD5.getMD5Str(password));
						SFSController.getInstance().aoeLoginByUsername(username, AccountStorage.getInstance().getPasswordMD5());
					}
				}
			}
		}
	}
}
