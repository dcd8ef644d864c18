/*
 * Stand-in for the Tapjoy SDK (TapjoyConnect), written for this project: completed pay-per-action
 * actions go to the Android log; nothing is sent to Tapjoy.
 */
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
    private static TapjoyConnect instance;

    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void actionComplete(String actionID) {
        Log.i("TapjoyConnect", "actionComplete " + actionID);
    }
}
