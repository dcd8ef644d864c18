/*
 * Small replacement for the in-house BI SDK (com.bi.demo), written for this project: string
 * settings kept in SharedPreferences ("bi_sdk"); getString answers null for a missing key.
 */
package com.bi.demo.utils;

import android.content.Context;

public class SharedUtils {
    private static final String PREFS = "bi_sdk";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
