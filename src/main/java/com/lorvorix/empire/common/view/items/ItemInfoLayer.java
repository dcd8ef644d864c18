/*
 * Shows a given view as a popup board in its own application window, added through the
 * WindowManager of the activity held by GameContext. Each show wraps the view in a new
 * InfoContainerLayout, which places it by style relative to a target view, or in the screen centre
 * when the target is null. A touch release on the container calls dismissLayout, which first
 * notifies a child that implements IClosable and then removes the window. Only the most recent
 * container is kept in mLayout.
 */
package com.lorvorix.empire.common.view.items;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.AppData;

public class ItemInfoLayer {

	public void setBelong(String belong) {
		this.mBelong = belong;
	}

	protected String mBelong;

	protected int mType;

	/** 目标右侧，垂直居中 */
	public static final int STYLE_1 = 2001;
	/** 一个中心状态 */
	public static final int STYLE_2 = 2002;
	/** 目标上方，左对齐 */
	public static final int STYLE_3 = 2003;
	/** 目标左上方 */
	public static final int STYLE_4 = 2004;

	/**
	 * Created once and reused for every show; each show only resets y to 0.
	 */
	protected WindowManager.LayoutParams layoutParams;

	protected InfoContainerLayout mLayout;

	/**
	 * Static, so its value is shared by every instance; the styled overload refuses to show while
	 * it is true.
	 */
	protected static boolean isShowing;

	public ItemInfoLayer() {
		init();
	}

	/**
	 * The default constructor gives MATCH_PARENT width and height, so the container covers the
	 * whole window and receives touches outside the board as well.
	 */
	private void init() {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
	}

	/**
	 * Passes no style, so the container's style stays 0, matches none of the STYLE constants, and
	 * onLayout takes its fallback branch; a null view does nothing, and isShowing is not checked
	 * here.
	 */
	public void showItemInfoBoard(View targetView, View view) {
		if (view != null) {
			WindowManager wm = (WindowManager) GameContext
					.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
			mLayout = new InfoContainerLayout(
					GameContext.getActivityInstance(), targetView);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			// FrameLayout subtracts these margins when measuring the child; the child's final
			// position still comes from InfoContainerLayout.onLayout.
			param.leftMargin = 10;
			param.rightMargin = 10;
			mLayout.addView(view, param);
			view.setBackgroundResource(R.drawable.toast_bg);
			layoutParams.y = 0;
			wm.addView(mLayout, layoutParams);
		}
	}

	public void showItemInfoBoard(View targetView, View view, int style) {
		if (isShowing) {
			return;
		}
		if (view != null) {
			WindowManager wm = (WindowManager) GameContext
					.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
			mLayout = new InfoContainerLayout(
					GameContext.getActivityInstance(), targetView, style);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			param.leftMargin = 10;
			param.rightMargin = 10;
			mLayout.addView(view, param);
			view.setBackgroundResource(R.drawable.toast_bg);
			layoutParams.y = 0;
			wm.addView(mLayout, layoutParams);
		}
	}

	public void dismissLayout() {
		// The parent check means a container that was never added to the window manager is not
		// removed.
		if (mLayout != null && mLayout.getParent() != null) {
			WindowManager wm = (WindowManager) GameContext
					.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
			// Only the first child is checked, because each show adds exactly one board view.
			if (mLayout.getChildCount() > 0
					&& mLayout.getChildAt(0) instanceof IClosable) {
				IClosable v = (IClosable) mLayout.getChildAt(0);
				v.onClose();
			}
			wm.removeView(mLayout);
		}
	}

	public static interface IClosable {
		public void onClose();
	}

	private class InfoContainerLayout extends FrameLayout {
		private View targetView;
		private int style;

		public InfoContainerLayout(Context context, View tv) {
			super(context);
			targetView = tv;
		}

		public InfoContainerLayout(Context context, View tv, int style) {
			super(context);
			targetView = tv;
			this.style = style;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The window is closed on release rather than on press, and the event is still handed
			// to FrameLayout's handling.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dismissLayout();
			}
			return super.onTouchEvent(event);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Positions only the first child, overriding where FrameLayout.onLayout placed it.
			View childView = getChildAt(0);
			if (childView != null) {
				// Bounds are computed against the stored screen size, not this layout's own size.
				int screenWidth = AppData.getInstance().getSystemData()
						.getScreenWidth();
				int screenHeight = AppData.getInstance().getSystemData()
						.getScreenHeight();

				int l = 0;
				int t = 0;
				int r = 0;
				int b = 0;
				if (targetView == null) {
					// Example: on a 1080×1920 screen, a 400×200 child gets l = 540 − 200 = 340 and
					// t = 960 − 100 = 860.
					l = screenWidth / 2 - childView.getMeasuredWidth() / 2;
					r = l + childView.getMeasuredWidth();
					t = screenHeight / 2 - childView.getMeasuredHeight() / 2;
					b = t + childView.getMeasuredHeight();
				} else {
					int[] location = new int[2];
					// Screen coordinates are used directly as child bounds inside the container.
					targetView.getLocationOnScreen(location);
					if (style == STYLE_1) {
						// STYLE_1: the board's left edge touches the target's right edge, and the
						// two vertical centres line up.
						l = location[0] + targetView.getMeasuredWidth();
						r = l + childView.getMeasuredWidth();
						t = location[1] + targetView.getMeasuredHeight() / 2
								- childView.getMeasuredHeight() / 2;
						b = t + childView.getMeasuredHeight();
					} else if (style == STYLE_2) {
						l = location[0] + targetView.getMeasuredWidth() / 2
								- childView.getMeasuredWidth() / 2;
						t = location[1] + targetView.getMeasuredHeight() / 2
								- childView.getMeasuredHeight() / 2;
						r = l + childView.getMeasuredWidth();
						b = t + childView.getMeasuredHeight();
					} else if (style == STYLE_3) {
						// STYLE_3: the board's bottom edge sits on the target's top edge, and
						// their left edges line up.
						b = location[1];
						l = location[0];
						t = b - childView.getMeasuredHeight();
						r = l + childView.getMeasuredWidth();
					} else if (style == STYLE_4) {
						// STYLE_4: the board's bottom-right corner meets the target's top-left
						// corner.
						r = location[0];
						b = location[1];
						l = r - childView.getMeasuredWidth();
						t = b - childView.getMeasuredHeight();
					} else {
						// Example: on a 1080-wide screen, a target at x=300 that is 100 wide gives
						// a centre of 350 < 540, so the board goes to its right.
						if (location[0] + targetView.getMeasuredWidth() / 2 < screenWidth / 2) {
							l = location[0] + targetView.getMeasuredWidth();
							r = l + childView.getMeasuredWidth();
						} else {
							l = location[0] - childView.getMeasuredWidth();
							r = location[0];
						}
						// In the fallback branch the board is centred vertically on the screen,
						// not on the target.
						t = screenHeight / 2 - childView.getMeasuredHeight()
								/ 2;
						b = t + childView.getMeasuredHeight();
					}

				}

				childView.layout(l, t, r, b);
			}
		}
	}
}
