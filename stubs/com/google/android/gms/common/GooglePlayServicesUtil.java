/*
 * Stand-in for Google Play services, written for this project: Play services are not on this
 * build's devices, so the check answers SERVICE_MISSING.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
