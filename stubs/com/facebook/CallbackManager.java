/*
 * Stand-in for the Facebook Android SDK 4.x, written for this project: the callback manager. The
 * stand-in's login and dialogs answer their callbacks directly, not through an activity result,
 * so onActivityResult has nothing to hand on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
