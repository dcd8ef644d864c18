/*
 * Stand-in for the Facebook Android SDK, written for this project (no network): the access token
 * of the signed-in local user, one class for the 3.x Session and the 4.x API. A sign-in makes a
 * token for the local user (see LocalGraph); the token is kept in SharedPreferences as the SDK's
 * token cache, so a later Session finds it (CREATED_TOKEN_LOADED) and FacebookSdk.sdkInitialize
 * makes it current again.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    private static final String CACHE = "com.facebook.standin.TokenCache";
    /** A long-lived token lasts 60 days. */
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;
    private final Set<String> permissions;

    AccessToken(String token, String userId, Date expires, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    /** A fresh token for the local user. */
    static AccessToken createForLocalUser(Collection<String> permissions) {
        return new AccessToken(UUID.randomUUID().toString(), LocalGraph.userId(),
                new Date(System.currentTimeMillis() + LIFETIME_MILLIS), permissions);
    }

    /** The same token with more permissions granted. */
    AccessToken withPermissions(Collection<String> morePermissions) {
        Set<String> all = new HashSet<String>(permissions);
        all.addAll(morePermissions);
        return new AccessToken(token, userId, expires, all);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Makes token current and writes it to (or, for null, clears) the token cache. */
    static void setCurrentAccessToken(Context context, AccessToken token) {
        currentAccessToken = token;
        SharedPreferences.Editor editor = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit();
        if (token == null) {
            editor.clear();
        } else {
            editor.putString("token", token.token);
            editor.putString("user_id", token.userId);
            editor.putLong("expires", token.expires.getTime());
            editor.putString("permissions", TextUtils.join(",", token.permissions));
        }
        editor.commit();
    }

    /** The cached token, or null when none is cached. */
    static AccessToken loadFromCache(Context context) {
        SharedPreferences cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        String token = cache.getString("token", null);
        if (token == null) {
            return null;
        }
        Set<String> permissions = new HashSet<String>();
        String joined = cache.getString("permissions", "");
        if (!TextUtils.isEmpty(joined)) {
            Collections.addAll(permissions, TextUtils.split(joined, ","));
        }
        return new AccessToken(token, cache.getString("user_id", LocalGraph.userId()),
                new Date(cache.getLong("expires", 0)), permissions);
    }

    /** Restores the current token from the cache (done by FacebookSdk.sdkInitialize). */
    static void loadCurrentAccessToken(Context context) {
        AccessToken cached = loadFromCache(context);
        if (cached != null && !cached.isExpired()) {
            currentAccessToken = cached;
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
