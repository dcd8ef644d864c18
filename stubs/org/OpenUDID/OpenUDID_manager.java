/*
 * Small replacement for OpenUDID (in the sync(Context, listener) form this project calls), written
 * for this project: sync makes a random UUID once, keeps it in SharedPreferences ("openudid_prefs")
 * and tells the listener; later syncs read the kept one.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";

    private static String openUDID;

    public interface OpenUDIDMgrListener {
        void onInitialized();
    }

    public static void sync(Context context, OpenUDIDMgrListener listener) {
        synchronized (OpenUDID_manager.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY, id).commit();
            }
            openUDID = id;
        }
        if (listener != null) {
            listener.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return openUDID != null;
    }

    public static synchronized String getOpenUDID() {
        return openUDID;
    }
}
