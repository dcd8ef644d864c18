package com.lorvorix.empire.common.util;

import android.view.MotionEvent;

import java.math.BigDecimal;

/**
 * Small number helpers.
 */
public class MathUtil {

	/** Distance between the first two pointers of a touch event (pinch). */
	public static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** value rounded half up to the given number of decimals, e.g. (2, 3.14159f) gives 3.14. */
	public static float floatFormat(int decimals, float value) {
		return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
