/*
 * Shows mNumber by passing the bitmap from its BitmapDrawable and the number to
 * CommonUtil.drawNumber, centred vertically, instead of drawing the image. When there is no bitmap
 * it falls back to normal ImageView drawing.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvorix.empire.common.util.CommonUtil;

public class XNumberImageView extends ImageView {

	private Bitmap mBitmap;
	private int mNumber;
	final private String namespace = "http://com.lorvorix.empire.aoe";
	
	public XNumberImageView(Context context) {
		this(context, null);
	}

	public XNumberImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNumber = 0;
		if(getDrawable() instanceof BitmapDrawable){
			mBitmap = ((BitmapDrawable)getDrawable()).getBitmap();
		}
		// The attribute holds an integer resource id; a missing or zero id gives the number 0.
		int res = attrs == null ? 0 : attrs.getAttributeResourceValue(namespace, "number", 0);
		if(res > 0){
			setNumber(context.getResources().getInteger(res));
		}else{
			setNumber(0);
		}
	}

	public int getNumber() {
		return mNumber;
	}

	public void setNumber(int mCount) {
		this.mNumber = mCount;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Picks up the bitmap from a drawable that was set after construction.
		if(mBitmap == null && getDrawable() instanceof BitmapDrawable){
			mBitmap = ((BitmapDrawable)getDrawable()).getBitmap();
		}
		if(mBitmap != null){
			// Example: a view height of 50 and a bitmap height of 30 give y 10.
			int y = (this.getHeight() - mBitmap.getHeight()) / 2;
			CommonUtil.drawNumber(canvas, null, mBitmap, mNumber, 0, y, -1);
		}else{
			super.onDraw(canvas);
		}
	}
	
}
