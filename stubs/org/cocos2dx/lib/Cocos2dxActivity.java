/*
 * Stand-in for the cocos2d-x engine's Java activity (org.cocos2dx.lib), written for this project:
 * a plain Activity with no GL surface and no native engine. It hands its context to
 * Cocos2dxBitmap as the engine does, and runOnGLThread runs the task on the UI thread, as there is
 * no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxBitmap.sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
