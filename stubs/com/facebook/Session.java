/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project (no network): a Session of
 * the local user. There is no login screen: opening a session signs in the local user (named by
 * the system property "facebook.standin.user", see LocalGraph) at once, so the code's logged-in
 * paths run. A new Session finds the token of an earlier sign-in in the token cache
 * (CREATED_TOKEN_LOADED). Opening also makes the token the 4.x current AccessToken.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final Context context;
    private SessionState state;
    private AccessToken token;

    public Session(Context currentContext) {
        Context app = currentContext.getApplicationContext();
        this.context = app != null ? app : currentContext;
        AccessToken cached = AccessToken.loadFromCache(this.context);
        if (cached != null && !cached.isExpired()) {
            token = cached;
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static final Session getActiveSession() {
        return activeSession;
    }

    public static final void setActiveSession(Session session) {
        activeSession = session;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public final SessionState getState() {
        return state;
    }

    /** Signs in the local user (openRequest may be null) and opens the session. */
    public final void openForRead(OpenRequest openRequest) {
        if (isOpened()) {
            return;
        }
        if (token == null || token.isExpired()) {
            List<String> permissions = openRequest == null || openRequest.permissions.isEmpty()
                    ? Collections.singletonList("public_profile") : openRequest.permissions;
            token = AccessToken.createForLocalUser(permissions);
        }
        state = SessionState.OPENED;
        AccessToken.setCurrentAccessToken(context, token);
    }

    public final List<String> getPermissions() {
        return token == null ? Collections.<String>emptyList() : new ArrayList<String>(token.getPermissions());
    }

    /** The local user grants what is asked. */
    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (token != null) {
            token = token.withPermissions(newPermissionsRequest.permissions);
            if (isOpened()) {
                AccessToken.setCurrentAccessToken(context, token);
            }
        }
    }

    /** Signs out: closes the session and clears the token cache. */
    public final void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        token = null;
        AccessToken.setCurrentAccessToken(context, null);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }
    }
}
