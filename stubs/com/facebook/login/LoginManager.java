/*
 * Stand-in for the Facebook Android SDK 4.x, written for this project (no network): login. There
 * is no login screen: logInWithReadPermissions opens the active Session for the local user (see
 * com.facebook.Session) and answers the registered callback with onSuccess at once.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(activity);
            Session.setActiveSession(session);
        }
        session.openForRead(new Session.OpenRequest(activity).setPermissions(new ArrayList<String>(permissions)));
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, new HashSet<String>(token.getPermissions()), new HashSet<String>()));
        }
    }
}
