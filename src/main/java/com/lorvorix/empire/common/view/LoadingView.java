/*
 * Draws a loading bar at the bottom centre of the screen, with a progress strip inside it whose
 * width follows progress from 0 to 100. start() runs a ticker on the main looper that adds random
 * steps and stalls between 90 and 95. setProgress sets the value directly, and both trigger a new
 * layout.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.data.AppData;

import java.util.Random;

public class LoadingView extends ViewGroup {
	private Context context;

	private ImageView bg, loadingBar, loadingProgress;

	private int screenWidth, screenHeight;

	private int barWidth, barHeight;

	private int progress = 0;

	private int totalWidth;

	private Handler handler;

	public LoadingView(Context context) {

		super(context);

		this.context = context;

		handler = new Handler(this.context.getMainLooper());

		loadingBar = new ImageView(this.context);
		loadingBar.setBackgroundResource(R.drawable.loading_bar);
		barWidth = loadingBar.getBackground().getMinimumWidth();
		barHeight = loadingBar.getBackground().getMinimumHeight();

		loadingProgress = new ImageView(this.context);
		loadingProgress.setBackgroundResource(R.drawable.loading_progress);

		screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
		screenHeight = AppData.getInstance().getSystemData().getScreenHeight();

		// Width of the inner track, which is the bar minus a 4/25 inset on each side. For a screen
		// 800 wide and a bar 500 wide, 650 - 80 - (150 + 80) = 340.
		totalWidth = (screenWidth + barWidth) / 2 - barWidth * 80 / 500
				- ((screenWidth - barWidth) / 2 + barWidth * 4 / 25);

		addView(loadingBar);
		addView(loadingProgress);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		loadingBar.layout((screenWidth - barWidth) / 2, screenHeight
				- barHeight, (screenWidth + barWidth) / 2, screenHeight);

		// The strip starts at the left inset and grows by progress * totalWidth / 100; with the
		// numbers above, progress 50 puts its right edge at 230 + 170 = 400.
		loadingProgress.layout((screenWidth - barWidth) / 2 + barWidth * 4 / 25,
				screenHeight - barHeight + barHeight * 9 / 20 - 1,
				(screenWidth - barWidth) / 2 + barWidth * 4 / 25 + progress
						* totalWidth / 100, screenHeight - barHeight * 41 / 100);

	}

	private Runnable ticker = new Runnable() {

		public void run() {

			if (progress < 100) {

				// Adds 0 to 14 per tick and caps at 95. Rescheduling every 100 ms stops once the
				// value reaches 90, so the strip waits there until setProgress moves it. At 100, a
				// pending tick does nothing.
				progress += new Random().nextInt(15);

				if (progress >= 95) {
					progress = 95;
				}

				if (progress < 90) {
					handler.postDelayed(ticker, 100);
				}

				requestLayout();
			}

		}
	};

	public void start() {

		progress = 0;
		// The first tick runs immediately on the calling thread; later ticks run on the main
		// looper.
		ticker.run();
	}

	public void setProgress(int p) {

		progress = p;
		requestLayout();
	}

}
