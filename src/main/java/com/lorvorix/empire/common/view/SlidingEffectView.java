/*
 * Plays a queue of timed effects on one background bitmap scaled to the screen height: fade,
 * horizontal slide, brightness highlight and wait. Callers chain the append methods and then call
 * startAni. From then on tick reruns every TICK_SPAN ms on the main looper. Each run turns the
 * current effect's progress into an alpha, a source offset or a colour gain, and invalidates so
 * onDraw copies that slice of the bitmap onto the full screen. Alpha, offset and highlight carry
 * over from one effect to the next.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.core.manager.ResourceManager;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

import java.util.LinkedList;

public class SlidingEffectView extends View {
	public static final int TO_LEFT = 0;
	public static final int TO_RIGHT = 1;

	private static final String Fade = "fade";
	private static final String Slide = "slide";
	private static final String Highlight = "highlight";
	private static final String Wait = "wait";

	private static final int TICK_SPAN = 50;

	/**
	 * Parallel queues holding one entry per appended effect; appendEffect and fetchNext add to and
	 * remove from all four together, which keeps them aligned.
	 */
	private LinkedList<String> effects = new LinkedList<String>();
	private LinkedList<Float> options = new LinkedList<Float>();
	private LinkedList<Integer> durations = new LinkedList<Integer>();
	private LinkedList<Runnable> cbs = new LinkedList<Runnable>();

	private Handler handler;
	private String cur;
	private float option;
	private int duration;
	private Runnable callback;

	int resId;
	private float progress;
	private float step;
	private float target;

	private int curAlpha = 255;
	private float curPos = 0;
	private float curHighlightRate = 0;

	ColorMatrixColorFilter colorFilter;
	/**
	 * Built while option is still 0, so it starts as the identity; tick rewrites only the red,
	 * green and blue gains at indexes 0, 6 and 12.
	 */
	private float[] colorMatrix = { 1 + option, 0, 0, 0, 0, // red
			0, 1 + option, 0, 0, 0, // green
			0, 0, 1 + option, 0, 0, // blue
			0, 0, 0, 1, 0 // alpha
	};

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	private Bitmap bmp;
	Rect src, dst;
	Paint paint;

	float scale;

	int scaledW, scaledH;
	int widthDiff;

	int screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
	int screenHeight = AppData.getInstance().getSystemData().getScreenHeight();

	public static final int FADE_OUT = 0;
	public static final int FADE_IN = 1;

	private boolean cancelled = false;

	public SlidingEffectView(Context context, int bgRes, int srcMesuredHeight) {
		super(context);

		dst = new Rect(0, 0, screenWidth, screenHeight);
		float tmp = (float) screenHeight / (float) srcMesuredHeight;
		Matrix m = new Matrix();
		m.setScale(tmp, tmp);

		paint = new Paint();

		resId = bgRes;

		bmp = ResourceManager.getInstance().getBitmap(resId, false, m);

		scale = (float) screenHeight / (float) bmp.getHeight();

		scaledW = (int) (scale * bmp.getWidth());
		scaledH = bmp.getHeight();

		// How far the source window can slide; for example a bitmap 1600 wide at scale 1 on an
		// 800-wide screen gives 800.
		widthDiff = scaledW - screenWidth;

		src = new Rect(0, 0, (int) (screenWidth / scale), screenHeight);
		DebugLog.i("cctest11", "sw: " + screenWidth + " sh: " + screenHeight
				+ "w: " + scaledW);

		cur = null;

		handler = new Handler(GameContext.getActivityInstance().getMainLooper());
	}

	public SlidingEffectView appendFade(int type, int duration, Runnable cb) {
		return appendEffect(Fade, type, duration, cb);
	}

	public SlidingEffectView appendSlideToEdge(int whichSide, int duration,
			Runnable cb) {
		return appendEffect(Slide, whichSide, duration, cb);
	}

	public SlidingEffectView appendHighlightTo(float ratio, int duration,
			Runnable cb) {
		return appendEffect(Highlight, ratio, duration, cb);
	}

	public SlidingEffectView appendWait(int duration, Runnable cb) {
		return appendEffect(Wait, 1.0f, duration, cb);
	}

	private SlidingEffectView appendEffect(String effect, float option,
			int duration, Runnable cb) {
		effects.add(effect);
		options.add(option);
		durations.add(duration);
		cbs.add(cb);

		return this;
	}

	public void startAni() {
		tick();
	}

	private void fetchNext() {
		if (effects.size() > 0) {
			cur = effects.removeFirst();
			option = options.removeFirst();
			duration = durations.removeFirst();
			callback = cbs.removeFirst();
			DebugLog.i("cctest11", "now:" + cur);
		} else {
			cur = null;
		}
	}

	private static final double EPS = 1e-7;

	private boolean nearlyEqual(float x, float y) {
		return Math.abs(x - y) < EPS;
	}

	private void tick() {
		// reenterant tick, do you want something more powerful?
		if (cancelled) {
			return;
		}

		// The current effect ends when the next step would pass target or the step is zero; its
		// callback is posted rather than run, so it executes after this tick returns.
		if (cur == null || (progress + step) > target && step > 0
				|| (progress + step) < target && step < 0
				|| nearlyEqual(step, 0)) {
			// do callback
			if (callback != null) {
				handler.post(callback);
			}

			fetchNext();

			if (cur != null) {
				// length in tick
				int stepCnt = (duration + TICK_SPAN - 1) / TICK_SPAN;

				// TODO: this is shit, should use more elegant code...
				if (cur.equals(Highlight)) {
					progress = 0;
					target = option;
				} else {
					// Here the option picks a direction: 0 runs progress from 1 to 0 (FADE_OUT,
					// TO_LEFT) and 1 runs it from 0 to 1 (FADE_IN, TO_RIGHT, and appendWait's
					// 1.0).
					progress = 1 - option;
					target = option;
				}

				this.step = (target - progress) / stepCnt;
			}
		}

		if (cur != null) {
			if (cur.equals(Highlight)) {
				curHighlightRate = progress;
			} else if (cur.equals(Fade)) {
				curAlpha = (int) (progress * 255);

				// Values near the ends snap to them, e.g. progress 0.95 gives 242 and is drawn
				// fully opaque.
				if (curAlpha > 230) {
					curAlpha = 255;
				}
				if (curAlpha < 30) {
					curAlpha = 0;
				}
			} else if (cur.equals(Slide)) {
				curPos = (int) (progress * widthDiff);
			} else if (cur.equals(Wait)) {
				;
			}

			colorMatrix[0] = colorMatrix[6] = colorMatrix[12] = 1
					+ curHighlightRate;
			colorFilter = new ColorMatrixColorFilter(colorMatrix);

			src.left = (int) curPos;
			src.top = 0;
			src.bottom = scaledH;
			src.right = (int) (curPos + screenWidth);

			paint.setAlpha(curAlpha);
			paint.setColorFilter(colorFilter);

			progress += step;

			// Only rescheduled while an effect is current, so the loop stops once the queue is
			// empty.
			handler.postDelayed(ticker, TICK_SPAN);

			this.invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cur != null && !cancelled) {
			canvas.save();
			canvas.drawBitmap(bmp, src, dst, paint);
			canvas.restore();
		}
	}

	public void free() {
		// Releases the bitmap and drops it from ResourceManager's cache by resId; onDraw draws bmp
		// whenever an effect is current and the view is not cancelled.
		bmp.recycle();
		ResourceManager.getInstance().removeBitmap(resId);
	}

	public void cancel() {
		// The next scheduled tick sees the flag and returns, ending the loop and posting no
		// further callbacks.
		cancelled = true;
	}
}
