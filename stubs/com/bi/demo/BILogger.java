/*
 * Small replacement for the in-house BI SDK (com.bi.demo), written for this project: its logger,
 * writing to the Android log.
 */
package com.bi.demo;

import android.util.Log;

public class BILogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
