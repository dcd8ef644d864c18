/*
 * Small replacement for the in-house BI SDK (com.bi.demo), written for this project: the BI
 * manager keeps the game's BI info (from initBi and updateGameBiInfo) and writes each BI event,
 * with that info, to the log instead of sending it.
 */
package com.bi.demo;

import android.content.Context;

import java.util.HashMap;

public class BiManager {
    private static final String TAG = "BISDK";
    private static BiManager instance;

    private final HashMap<String, Object> gameInfo = new HashMap<String, Object>();

    public static synchronized BiManager getInstance() {
        if (instance == null) {
            instance = new BiManager();
        }
        return instance;
    }

    public synchronized void initBi(Context context, HashMap<String, Object> params) {
        if (params != null) {
            gameInfo.putAll(params);
        }
        BILogger.i(TAG, "initBi " + gameInfo);
    }

    public synchronized void updateGameBiInfo(Context context, HashMap<String, String> params) {
        if (params != null) {
            gameInfo.putAll(params);
        }
        BILogger.i(TAG, "updateGameBiInfo " + gameInfo);
    }

    public synchronized void sendBiEvent(Context context, String action, HashMap<String, String> params) {
        BILogger.i(TAG, "event " + action + " " + params + " info " + gameInfo);
    }
}
