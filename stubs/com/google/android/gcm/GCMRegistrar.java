/*
 * Stand-in for Google Cloud Messaging's client helper (com.google.android.gcm.GCMRegistrar),
 * written for this project: there is no GCM service (Play services are missing), so a
 * registration request is written to the log and never completes; getRegistrationId answers the
 * stored id, "" while there is none.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Log.i("GCMRegistrar", "register: no GCM service to register with");
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
    }
}
