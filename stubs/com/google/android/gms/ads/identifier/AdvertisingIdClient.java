/*
 * Stand-in for Google Play services' advertising id client, written for this project: Play
 * services are missing (see GooglePlayServicesUtil), so there is no advertising id and
 * getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException (SERVICE_MISSING).
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        throw new GooglePlayServicesNotAvailableException(
                status == ConnectionResult.SUCCESS ? ConnectionResult.SERVICE_MISSING : status);
    }

    public static final class Info {
        private final String advertisingId;

        public Info(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }
}
