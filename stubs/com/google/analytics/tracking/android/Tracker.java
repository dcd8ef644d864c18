/*
 * Stand-in for Google Analytics v2's Tracker, written for this project: each hit (screen view or
 * event) goes to the Android log, with the custom dimensions set before it, which are sent with
 * the next hit only, as in Analytics v2.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "GAV2";

    private final Map<Integer, String> customDimensions = new TreeMap<Integer, String>();

    public synchronized void setCustomDimension(int index, String value) {
        customDimensions.put(index, value);
    }

    public synchronized void sendView(String appScreen) {
        Log.i(TAG, "view " + appScreen + dimensionsOfHit());
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value + dimensionsOfHit());
    }

    private String dimensionsOfHit() {
        String dimensions = customDimensions.isEmpty() ? "" : " dimensions " + customDimensions;
        customDimensions.clear();
        return dimensions;
    }
}
