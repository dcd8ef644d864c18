/*
 * Shows the login view and keeps a process-wide count of logins that failed on a bad name or
 * password, against an allowance of six.
 */
package com.lorvorix.empire.common.scene;

import android.os.Message;
import android.widget.FrameLayout;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.view.LoginView;
import com.lorvorix.empire.core.scene.AbstractScene;

public class LoginScene extends AbstractScene{

	public LoginScene(FrameLayout frameLayout) {
		super(frameLayout);
		LoginView loginView = new LoginView(GameContext.getActivityInstance());
		addView(loginView.getView());
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Static, so the count outlives any single LoginScene and only goes back to zero through
	 * resetLogLoginErr.
	 */
	private static int try_login_by_err_name_or_pwd_count = 0;
	private static final int TRY_LOGIN_BY_ERR_NAME_OR_PWD_MAX = 6;
	
	public static void resetLogLoginErr(){
		try_login_by_err_name_or_pwd_count = 0;
	}
	
	public static void logLoginErr_badPwdOrUsername(){
		++try_login_by_err_name_or_pwd_count;
	}
	
	/**
	 * The remaining attempts are six minus the logged failures, e.g. two calls to
	 * logLoginErr_badPwdOrUsername leave 4.
	 */
	public static int getSurplusTryLoginCount(){
		return (TRY_LOGIN_BY_ERR_NAME_OR_PWD_MAX - try_login_by_err_name_or_pwd_count);
	}
	
	@Override
	public boolean onBackKey() {
		return GameScene.onBackKeyAskExit();
	}
}
