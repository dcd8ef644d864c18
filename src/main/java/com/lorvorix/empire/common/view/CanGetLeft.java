/*
 * Declares two methods: an int left point derived from an int, and a float text size.
 */
package com.lorvorix.empire.common.view;

public interface CanGetLeft {
    int getLeftPoint(int cur);

    float getTextSize();
}
