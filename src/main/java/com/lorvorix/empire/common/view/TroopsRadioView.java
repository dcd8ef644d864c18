/*
 * Draws a short attribute string, "C" by default, in green in the lower-left corner over the
 * normal radio button.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TroopsRadioView extends RadioButton {
	
	private String mAttackAttr = "C";

	public TroopsRadioView(Context context) {
		super(context);
	}
	public TroopsRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TroopsRadioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTroopAttr(String value){
		mAttackAttr = value;
		
		// postInvalidate lets setTroopAttr be called from threads other than the UI thread.
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(0xff00ff00);
		paint.setAntiAlias(true);
		paint.setTextSize(22);
		// Baseline sits 10 pixels above the measured height, 10 pixels from the left.
		canvas.drawText(mAttackAttr, 10, this.getMeasuredHeight() - 10, paint);
	}
}
