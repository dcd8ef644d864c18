/*
 * Stand-in for the cocos2d-x engine's Cocos2dxTypefaces (org.cocos2dx.lib), written for this
 * project: typefaces loaded from the assets, cached by asset path.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
    private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String assetName) {
        Typeface typeface = sTypefaceCache.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            sTypefaceCache.put(assetName, typeface);
        }
        return typeface;
    }
}
