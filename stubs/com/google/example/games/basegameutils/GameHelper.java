/*
 * Stand-in for Google Play Games' BaseGameUtils GameHelper (in the modified form this project's
 * GoogleGameServiceHelper extends), written for this project: Play services are missing (see
 * GooglePlayServicesUtil), so a sign-in attempt fails at once through the listener.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GameHelper {
    private static final String TAG = "GameHelper";

    protected Activity mActivity;
    private GameHelperListener mListener;

    public interface GameHelperListener {
        void onSignInSucceeded(String playerId, String displayName);

        void onSignInFailed();
    }

    public GameHelper(Activity activity) {
        mActivity = activity;
    }

    public void setListener(GameHelperListener listener) {
        mListener = listener;
    }

    public boolean isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
    }

    /** Without Play services there is nothing to sign in to: the listener hears onSignInFailed. */
    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn: Play Games is not available");
        if (mListener != null) {
            mListener.onSignInFailed();
        }
    }

    public void signOut() {
        debugLog("signOut");
    }

    public void debugLog(String message) {
        Log.d(TAG, message);
    }

    public void logWarn(String message) {
        Log.w(TAG, message);
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }
}
