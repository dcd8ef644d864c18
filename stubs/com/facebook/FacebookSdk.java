/*
 * Stand-in for the Facebook Android SDK 4.x, written for this project (no network): initialising
 * the SDK restores the cached token of an earlier local sign-in as the current AccessToken.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        AccessToken.loadCurrentAccessToken(applicationContext);
    }
}
