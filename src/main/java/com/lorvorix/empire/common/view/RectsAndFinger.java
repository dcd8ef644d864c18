/*
 * Draws up to eight thin highlight borders and, over the first one, an animated wave with a finger
 * image on top. set stores the rectangles and the two flags; onLayout places the borders and the
 * wave and finger from them; startAni restarts both frame animations half a second later. Layout
 * reads only what the last set stored.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;

import java.util.ArrayList;

public class RectsAndFinger extends RectsAndFingerBase {

	/**
	 * Bit flags combined in set(int, ...); for example 3 means show the finger and use the special
	 * position.
	 */
	public static final int SHOWFINGER = 1;	
	public static final int SPECIALFINGER = 2;
	
	private View highlightBorders[];
	private Rect highlightRects[];

	private boolean showFinger;
	private boolean specialFinger;

	private ImageView mWaveImageView;
	private ImageView mFingerImageView;
	
	private AnimationDrawable  waveAniDrawable;
	private AnimationDrawable  fingerAniDrawable;
	
	/**
	 * Measured once from the first drawables and reused by onLayout for every later animation.
	 */
	private int waveW, waveH, fingerW, fingerH;
	
	private Context context; 
	
	public RectsAndFinger(Context context) {
		super(context);
		this.context = context;
		
		highlightBorders = new View[8];
		highlightRects = new Rect[8];

		for (int i = 0; i < 8; i++) {
			highlightBorders[i] = new View(context);
			highlightBorders[i]
					.setBackgroundResource(R.drawable.selected_hightlight_thin);
			addView(highlightBorders[i]);

			highlightRects[i] = new Rect();
		}
		
		waveAniDrawable = (AnimationDrawable) context.getResources().getDrawable(
				R.drawable.ani_newbie_wave);
		
		fingerAniDrawable = (AnimationDrawable) context
		.getResources()
		.getDrawable(
				R.drawable.ani_newbie_finger);
		
		mWaveImageView = new ImageView(context);
		mWaveImageView.setImageDrawable(waveAniDrawable);
		addView(mWaveImageView);
		
		mFingerImageView = new ImageView(context);
		mFingerImageView.setImageDrawable(fingerAniDrawable);
		addView(mFingerImageView);
		
		waveW = mWaveImageView.getDrawable().getMinimumWidth();
		waveH = mWaveImageView.getDrawable().getMinimumHeight();
		fingerW = mFingerImageView.getDrawable().getMinimumWidth();
		fingerH = mFingerImageView.getDrawable().getMinimumHeight();
	}
	
	public void set(int fingerType, ArrayList<Rect> rects) {
		// -1 means finger shown at the centre position.
		if (fingerType == -1) {
			fingerType = SHOWFINGER; // 默认显示手指
		}
		boolean showFinger = (fingerType & SHOWFINGER) > 0;
		boolean specialFinger = (fingerType & SPECIALFINGER) > 0;
		this.set(showFinger, specialFinger, rects);
	}
	
	public void set(boolean showFinger,boolean specialFinger, ArrayList<Rect> rects) {

		for (int i = 0; i < 8; i++) {
			// Rectangles past the eighth are ignored; unused slots are emptied so their borders
			// lay out at zero size.
			if (i < rects.size()) 
				highlightRects[i].set(rects.get(i));
			else
				highlightRects[i].set(0, 0, 0, 0);
		}

		this.showFinger = showFinger;
		this.specialFinger = specialFinger;
	}

	public void startAni() {
		
		// Posted to the activity's main looper 500 ms later; showFinger is read when the task
		// runs, not when startAni is called.
		Handler mainHandler = new Handler(GameContext.getActivityInstance().getMainLooper());
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if(showFinger) {
					
					// Fresh drawables are loaded on each run, and their sizes are not measured
					// again.
					waveAniDrawable = (AnimationDrawable) context.getResources().getDrawable(
							R.drawable.ani_newbie_wave);
					
					fingerAniDrawable = (AnimationDrawable) context
					.getResources()
					.getDrawable(
							R.drawable.ani_newbie_finger);
					mWaveImageView.setImageDrawable(waveAniDrawable);
					mFingerImageView.setImageDrawable(fingerAniDrawable);
					waveAniDrawable.start();
					fingerAniDrawable.start();
				}
			}
		}, 500);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < 8; i++) {
			Rect tmp = highlightRects[i];
			highlightBorders[i].layout(tmp.left, tmp.top, tmp.right, tmp.bottom);
		}
		
		if (showFinger) {
			Rect hg = highlightRects[0];
			// With an empty first rectangle the wave and finger keep whatever layout they last
			// had.
			if (hg.width() > 0 && hg.height() > 0) {

				int px, py;

				if (specialFinger) { // 圈圈偏右下,手指指向圈圈
					// The wave centre sits at 6/7 of the width and height; for example left 0 and
					// right 140 give px = 140 - 20 = 120 before the half-wave shift.
					px = hg.right - (hg.right - hg.left) / 7;
					py = hg.bottom - (hg.bottom - hg.top) / 7;
					px -= waveW/2;
					py -= waveH/2;
				} else { // 圈圈和手指都在中间
					px = (hg.left + hg.right) >> 1;
					py = (hg.top + hg.bottom) >> 1;
					px -= waveW/2;
					py -= waveH/2;
				}
				
				mWaveImageView.layout(px, py, px + waveW, py + waveH);
				// The finger's top-left corner sits at the wave's centre.
				mFingerImageView.layout(px + waveW/2, py + waveH/2, px + waveW/2  + fingerW, py + waveH/2 + fingerH);
			}
			
		} else {
			mWaveImageView.layout(0, 0, 0, 0);
			mFingerImageView.layout(0, 0, 0, 0);
		}
	}

}
