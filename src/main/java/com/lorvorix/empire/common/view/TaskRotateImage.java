/*
 * An ImageView that shifts its drawing vertically by an amount derived from a degree attribute,
 * without rotating it.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvorix.empire.R;

public class TaskRotateImage extends ImageView {

	private int mRotateDegree;

	public TaskRotateImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TaskRotateImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateImage);
		// First attribute of RotateImage, default 5 degrees.
		mRotateDegree = typedArray.getInt(0, 5);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		
		double rotateDegree = Math.PI * (float)mRotateDegree / 180;
		// Width 100 at 5 degrees: 100 × 0.3 × sin(-0.0873) ≈ -2.6, so the image draws 2.6 px
		// higher; positive degrees move it up.
		float ty = getMeasuredWidth() * 0.3f * (float)Math.sin(-rotateDegree);
		canvas.translate(0, ty);
        super.onDraw(canvas);
        canvas.restore();
	}
}
