/*
 * Stand-in for Google Analytics v2 (EasyTracker), written for this project: the tracker's hits go
 * to the Android log.
 */
package com.google.analytics.tracking.android;

public class EasyTracker {
    private static Tracker tracker;

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
