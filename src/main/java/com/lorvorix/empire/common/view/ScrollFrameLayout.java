/*
 * Handles map panning with one finger and pinch zoom with two, working inside
 * onInterceptTouchEvent so child views still get the touches. Zoom stays between minScale and
 * maxScale and is reported to mScroller.onZoom. Panning is kept within the screen size times the
 * scale's excess over 1. A pinch's scale is stored as the base for the next pinch on ACTION_UP.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lorvorix.empire.common.util.MathUtil;
import com.lorvorix.empire.data.AppData;

/**
 * 缩放、拖动事件的处理
 * 
 * 
 */
public class ScrollFrameLayout extends FrameLayout {
	private float mLastTouchEventX, mLastTouchEventY;
	private boolean mIsDraging;

	/**
	 * Must be set through setScrollLayout before any pinch, since each zoom step calls onZoom on
	 * it.
	 */
	private IScrollLayoutInterface mScroller;

	public ScrollFrameLayout(Context context) {
		super(context);
	}

	public void setScrollLayout(IScrollLayoutInterface scroller) {
		mScroller = scroller;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * lastScale is the scale when the current pinch began, and mScale is the live value.
	 */
	private float lastScale = 1f;
	private float mScale = 1f;
	private float maxScale = 2.0f;
	private float minScale = 1.0f;

	private float mLastDistance = 0f;

	public boolean onInterceptTouchEvent(MotionEvent event) {

		int action = event.getAction();
		boolean handled = false;

		float x = event.getX();
		float y = event.getY();

		int pointerCount = event.getPointerCount();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			mLastTouchEventX = x;
			mLastTouchEventY = y;

			if (pointerCount == 2) {
				float distance = MathUtil.distance(event);
				mLastDistance = distance;
			}

			break;
		case MotionEvent.ACTION_MOVE:

			if (pointerCount == 1) {

				mIsDraging = true;

				// Delta is last minus current, so dragging the finger right scrolls the view left.
				int deltaX = (int) (mLastTouchEventX - x);
				int deltaY = (int) (mLastTouchEventY - y);

				float mapWidth, mapHeight;
				// For example, screen width 800 at scale 1.5 gives 400 px of horizontal scroll
				// range.
				mapWidth = AppData.getInstance()
						.getSystemData().getScreenWidth()
						* Math.abs(1.0f - mScale); // 地图多出屏幕的宽度
				mapHeight = AppData.getInstance().getSystemData()
						.getScreenHeight()
						* Math.abs(1.0f - mScale);

				// A move that leaves the range on either axis is dropped whole and the last point
				// is kept, so the next delta is measured from the older point.
				if (this.getScrollX() + deltaX < 0
						|| this.getScrollY() + deltaY < 0
						|| this.getScrollX() + deltaX > mapWidth
						|| this.getScrollY() + deltaY > mapHeight) { // 控制滚动范围

				} else {
					scrollBy(deltaX, deltaY);

					mLastTouchEventX = x;
					mLastTouchEventY = y;
				}

			} else if (pointerCount == 2) {

				float distance = MathUtil.distance(event);
				// The first two-finger move only records the baseline distance.
				if (mLastDistance == 0) {

					mLastDistance = distance;
					break;
				}
				if (distance != mLastDistance) {
					
					// Scale is relative to the pinch's starting distance, times lastScale; for
					// example, lastScale 1.2 with the distance doubled gives 2.4, which is above 2
					// and ignored.
					float scale = distance / mLastDistance;
					
					float newScale = scale * lastScale;

					Log.d("scale-test", "newScale=" + newScale);

					if (newScale > maxScale || newScale < minScale) {
						break;
					}
					
					// 要缩小了，调用scrollBy复原,再重新缩放
					if (newScale < mScale) { 
						// Zooming out resets the scroll to the origin so the offset can't be left
						// past the smaller range.
						scrollBy((int) -this.getScrollX(), -this.getScrollY());
					}
					mScale = newScale;
					mScroller.onZoom(mScale);
				
				}
			}

			break;
		case MotionEvent.ACTION_UP:

			// Commits the pinch scale as the base for the next pinch and clears the distance so
			// the next pinch re-reads its baseline.
			lastScale = mScale;
			mLastDistance = 0f;
			if (mIsDraging) {
				mIsDraging = false;
				// Returning true after a drag takes the gesture away from the children, so they
				// get a cancel instead of an up and a drag does not end as a click.
				handled = true;
			}

			break;

		}

		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Never consumes events sent to this layout itself.
		return false;
	}

}
