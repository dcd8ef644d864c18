/*
 * Draws the image, optionally mirrored horizontally, and fills one of nine four-sided cells of a
 * perspective grid with translucent cyan. The cell corners form a 4×4 lattice in a 320-pixel-wide
 * reference frame. onLayout turns the drawable's width times inSampleSize into scaleFactor, and
 * onMeasure sizes the view to that same width and height. Mirroring flips both the bitmap and
 * every computed x, so get9GridXY anchors and highlight paths line up with the flipped image.
 * Setting the highlight index posts a redraw.
 */
package com.lorvorix.empire.common.view.battle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.ImageView;

public class X9GridImageView extends ImageView {

	/**
	 * Sixteen lattice corners in four rows of four (y 2, 54, 117, 197), numbered row by row from
	 * the top; cell paths join corners i, i+1, i+5 and i+4.
	 */
	private static final Point[] POINTS = { 
		new Point(103, 2), new Point(174, 2), new Point(247, 2), new Point(316, 2),
		new Point(78, 54), new Point(155, 54), new Point(236, 54), new Point(315, 54),
		new Point(44, 117), new Point(132, 117), new Point(222, 117), new Point(310, 117),
		new Point(6, 197), new Point(103, 197), new Point(205, 197), new Point(301, 197),
	};
	
	private static final int[][] LEFT_9GRID_XY={
		{280,16},{273,85},{261,172},{202,16},{176,85},{157,172},{120,16},{87,85},{53,172}
	};

	private int mHightLightGridIndex = -1;
	private boolean isMirror;
	private int inSampleSize = 1;
	/**
	 * Stays 0 until the first onLayout, so get9GridXY and the paths collapse towards the origin
	 * before layout; for a 640-wide grid it becomes 640/320 = 2.0.
	 */
	private float scaleFactor;
	
	public X9GridImageView(Context context) {
		super(context);
	}
	
	public boolean isMirror() {
		return isMirror;
	}

	public void setMirror(boolean isMirror) {
		this.isMirror = isMirror;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		scaleFactor=(float)getGridWidth()/320.0F;
	}

	public int[] get9GridXY(int index){
		if(isMirror){
			// Mirroring reflects x about the measured width; with width 640, entry 0 (x 280) maps
			// to 640 − 560 = 80.
			return new int[]{(int) (getMeasuredWidth()-LEFT_9GRID_XY[index][0]*scaleFactor),(int)(LEFT_9GRID_XY[index][1]*scaleFactor)};
		}else{
			return new int[]{(int)(LEFT_9GRID_XY[index][0]*scaleFactor),(int)(LEFT_9GRID_XY[index][1]*scaleFactor)};
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the specs and uses the drawable's scaled size, so a drawable must be set before
		// measuring or getGridWidth dereferences null.
		setMeasuredDimension(getGridWidth(), getGridHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (isMirror) {
			canvas.save();
			// Scale by −1 then translate by −width maps each x to width − x, so the image stays
			// inside the view bounds.
			canvas.scale(-1, 1);
			canvas.translate(-getMeasuredWidth(), 0);
			super.onDraw(canvas);
			canvas.restore();
			// Drawn after restore because getPointX already mirrors the points; inside the flipped
			// canvas they would be flipped back.
			drawHightLightGrid(canvas);
		} else {
			super.onDraw(canvas);
			drawHightLightGrid(canvas);
		}
	}

	public int getGridWidth() {
		return inSampleSize * getDrawable().getIntrinsicWidth();
	}

	public int getGridHeight() {
		return inSampleSize * getDrawable().getIntrinsicHeight();
	}

	private void drawHightLightGrid(Canvas canvas) {
		if (mHightLightGridIndex >= 0 && mHightLightGridIndex <= 9) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(0x44, 0x22, 0xff, 0xff));
			canvas.drawPath(getGridPath(mHightLightGridIndex), paint);
		}
	}

	private int getPointX(int index) {
		// Example at scaleFactor 2.0 and width 640: corner 3 (316, 2) maps to (632, 4), or (8, 4)
		// when mirrored.
		return isMirror ? (int)(getMeasuredWidth() - POINTS[index].x*scaleFactor) : (int)(POINTS[index].x*scaleFactor);
	}
	
	private int getPointY(int index) {
		return (int)(POINTS[index].y*scaleFactor);
	}
	
	private Path getGridPath(int gridIndex){
		Path path=new Path();
		// Cases 0–2 walk down the right-hand column of cells from top to bottom, 3–5 the middle
		// column, 6–8 the left column; any other index leaves the path empty.
		switch(gridIndex){
		case 0:
			path.moveTo(getPointX(2),getPointY(2));
			path.lineTo(getPointX(3),getPointY(3));
			path.lineTo(getPointX(7),getPointY(7));
			path.lineTo(getPointX(6),getPointY(6));
			break;
		case 1:
			path.moveTo(getPointX(6),getPointY(6));
			path.lineTo(getPointX(7),getPointY(7));
			path.lineTo(getPointX(11),getPointY(11));
			path.lineTo(getPointX(10),getPointY(10));
			break;
		case 2:
			path.moveTo(getPointX(10),getPointY(10));
			path.lineTo(getPointX(11),getPointY(11));
			path.lineTo(getPointX(15),getPointY(15));
			path.lineTo(getPointX(14),getPointY(14));
			break;
		case 3:
			path.moveTo(getPointX(1),getPointY(1));
			path.lineTo(getPointX(2),getPointY(2));
			path.lineTo(getPointX(6),getPointY(6));
			path.lineTo(getPointX(5),getPointY(5));
			break;
		case 4:
			path.moveTo(getPointX(5),getPointY(5));
			path.lineTo(getPointX(6),getPointY(6));
			path.lineTo(getPointX(10),getPointY(10));
			path.lineTo(getPointX(9),getPointY(9));
			break;
		case 5:
			path.moveTo(getPointX(9),getPointY(9));
			path.lineTo(getPointX(10),getPointY(10));
			path.lineTo(getPointX(14),getPointY(14));
			path.lineTo(getPointX(13),getPointY(13));
			break;
		case 6:
			path.moveTo(getPointX(0),getPointY(0));
			path.lineTo(getPointX(1),getPointY(1));
			path.lineTo(getPointX(5),getPointY(5));
			path.lineTo(getPointX(4),getPointY(4));
			break;
		case 7:
			path.moveTo(getPointX(4),getPointY(4));
			path.lineTo(getPointX(5),getPointY(5));
			path.lineTo(getPointX(9),getPointY(9));
			path.lineTo(getPointX(8),getPointY(8));
			break;
		case 8:
			path.moveTo(getPointX(8),getPointY(8));
			path.lineTo(getPointX(9),getPointY(9));
			path.lineTo(getPointX(13),getPointY(13));
			path.lineTo(getPointX(12),getPointY(12));
			break;
		}
		// Closing adds the fourth edge back to the starting corner.
		path.close();
		return path;
	}

	public int getHightLightGridIndex() {
		return mHightLightGridIndex;
	}

	public void setHightLightGridIndex(int hightLightGridIndex) {
		mHightLightGridIndex = hightLightGridIndex;
		// postInvalidate lets this be called from a non-UI thread.
		postInvalidate();
	}

	public int getInSampleSize() {
		return inSampleSize;
	}

	public void setInSampleSize(int inSampleSize) {
		// Not re-measured here, so the new value takes effect on the next measure and layout pass.
		this.inSampleSize = inSampleSize;
	}
}
