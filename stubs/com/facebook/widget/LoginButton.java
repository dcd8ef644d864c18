/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project (no network): the login
 * button. A click with no open active session signs in the local user (Session.openForRead);
 * a click with an open one signs out. The button shows the login or logout text to match.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {
    private String loginText = "Log in with Facebook";
    private String logoutText = "Log out";
    private Session.StatusCallback sessionStatusCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    if (session == null) {
                        session = new Session(getContext());
                        Session.setActiveSession(session);
                    }
                    session.openForRead(null);
                }
                setButtonText();
                if (sessionStatusCallback != null) {
                    sessionStatusCallback.call(session, session.getState(), null);
                }
            }
        });
        setButtonText();
    }

    public void setLoginText(String loginText) {
        this.loginText = loginText;
        setButtonText();
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        this.sessionStatusCallback = callback;
    }

    public void setLogoutText(String logoutText) {
        this.logoutText = logoutText;
        setButtonText();
    }

    private void setButtonText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? logoutText : loginText);
    }
}
