/*
 * Stand-in for the cocos2d-x engine's Cocos2dxBitmap (org.cocos2dx.lib), written for this project:
 * not final, with the context and initNativeObject open to subclasses (this project's
 * RichTextField). There is no native engine to take the text bitmap, so initNativeObject keeps the
 * last bitmap handed over.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;

public class Cocos2dxBitmap {
    protected static Context sContext;
    protected static Bitmap sLastBitmap;

    protected static void initNativeObject(Bitmap bitmap) {
        sLastBitmap = bitmap;
    }
}
