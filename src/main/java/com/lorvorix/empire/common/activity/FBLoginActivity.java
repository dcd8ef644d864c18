/*
 * Fills the login frame that FBCommonActivity provides through its setMainArea, getMyTitle and
 * viewDidLoad hooks. The dialog layout is added to the given container, and the session callback
 * decides when the sign-in is done.
 */
package com.lorvorix.empire.common.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.lorvorix.empire.R;

/**
 * Facebook sign-in: the login button opens a session, and an opened session goes on to
 * FBLoginSucessActivity, where the login reward is collected.
 */
public class FBLoginActivity extends FBCommonActivity {

	@Override
	protected void setMainArea(FrameLayout container) {
		// With a null parent the root's own layout params are dropped, so addView gives the view
		// the container's default params.
		View mainView = LayoutInflater.from(this).inflate(R.layout.fb_login_dlg, null);
		container.addView(mainView);
		LoginButton loginButton = (LoginButton) mainView.findViewById(R.id.fb_login_button);
		// The callback runs on every session state change. Only an opened session moves on, and
		// finish() keeps the login screen out of the back stack.
		loginButton.setSessionStatusCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					startActivity(new Intent(FBLoginActivity.this, FBLoginSucessActivity.class));
					finish();
				}
			}
		});
	}

	@Override
	protected String getMyTitle() {
		return getString(R.string.fb_login_title);
	}

	@Override
	protected void viewDidLoad() {
	}
}
