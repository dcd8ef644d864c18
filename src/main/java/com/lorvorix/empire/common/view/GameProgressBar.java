/*
 * A ProgressBar that draws the text "<progress>m/<max>m" in white over its normal drawing. Each of
 * the three constructors sets up the same paint, size 14 in Paint's pixel units.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class GameProgressBar extends ProgressBar {
	private Paint paint;

	public GameProgressBar(Context context) {
		super(context);
		paint = new Paint();
		paint.setTextSize(14);
		paint.setColor(Color.WHITE);
	}

	public GameProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setTextSize(14);
		paint.setColor(Color.WHITE);
	}

	public GameProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setTextSize(14);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The text starts 20 px left of center with its baseline 5 px below center. These offsets
		// are fixed, not measured from the text, so the text shifts off center as the numbers get
		// longer.
		canvas.drawText(getProgress() + "m/" + getMax() + "m",
				getWidth() / 2 - 20, getHeight() / 2 + 5, paint);
	}

}
