/*
 * Small replacement for the in-house BI SDK (com.bi.demo), written for this project: its
 * advertising id client asks the Google Play services stand-in, which has no advertising id and
 * throws.
 */
package com.bi.demo.utils;

import android.content.Context;

public class AdvertisingIdClient {
    public static com.google.android.gms.ads.identifier.AdvertisingIdClient.Info getAdvertisingIdInfo(Context context)
            throws Exception {
        return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
    }
}
