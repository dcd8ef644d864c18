/*
 * Plays an intro cutscene by stacking windows on the activity's WindowManager: two full-screen
 * sliding images, a gradient strip with a fading caption at the bottom, and a skip button at the
 * top right. Captions change through callbacks chained onto the slide views' animation steps and
 * through delayed Handler posts. clear ends the scene, either from the last step of the second
 * slide or from the skip button. It runs the caller's callback, removes the windows, and 100 ms
 * later cancels and frees the slides. All state lives in static fields, so only one play can be
 * active, and play must run before clear.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;

public class NewbieCG {
	/**
	 * Set by the first clear of a play so any later clear in that play does nothing.
	 */
	private static boolean clean = false;
	private static SlidingEffectView sv1, sv0;
	private static Runnable callback;
	private static Button skip;
	static TextSwitcher ts;
	private static WindowManager wm;
	private static Animation fadeIn,fadeOut;
	private static View textBlackBg;
	public static void play(final Runnable callback){
		CommonProgressDialog.clseProgresss();
		running = true;
		// cleared for each play, or a second play (another new account) would never call its callback
		clean = false;
		NewbieCG.callback = callback;
		final Context ct = GameContext.getActivityInstance();
		fadeIn = new AlphaAnimation(0,1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		fadeOut = new AlphaAnimation(1,0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(1000);
		ts = new TextSwitcher(ct);
		ts.setInAnimation(fadeIn);
		ts.setOutAnimation(fadeOut);
		TextView forCalculate = new TextView(ct);
		forCalculate.setTextAppearance(ct, R.style.DialogTextH2);
		// The strip is 4.8 times the caption text size; with 20 px text that is 96 px, room for
		// the three lines the factory allows.
		final int height = (int) (forCalculate.getTextSize() * 4.8);
		
		skip = new Button(ct, null, R.style.CommonBtnStyle);
		skip.setBackgroundResource(R.drawable.skip_button);
		skip.setTextSize(TypedValue.COMPLEX_UNIT_PX, (forCalculate.getTextSize()));
		skip.setTextColor(Color.WHITE);
		
		ts.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TextView text = new TextView(ct);
				text.setText("");
				text.setTextAppearance(GameContext.getActivityInstance(), R.style.DialogTextH2);
				text.setHeight(height);
				text.setGravity(Gravity.CENTER);
				text.setMaxLines(3);
				text.setMaxWidth(AppData.getInstance().getSystemData().getScreenWidth() * 2 / 3);
				text.setTextColor(0xfffffdc4);
				return text;
			}
		});
		wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
		sv0 = new SlidingEffectView(GameContext.getActivityInstance(), R.drawable.newbie_slide_0,683);
		sv1 = new SlidingEffectView(GameContext.getActivityInstance(), R.drawable.newbie_slide_1,683);

        WindowManager.LayoutParams svLp = new WindowManager.LayoutParams();
        svLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal, so touches outside these windows still reach the
        // windows behind them.
        svLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        		WindowManager.LayoutParams.FLAG_FULLSCREEN |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        svLp.height = WindowManager.LayoutParams.MATCH_PARENT;
        svLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        svLp.format = PixelFormat.TRANSLUCENT;
        
        wm.addView(sv1, svLp);
        // sv0 is added last so it sits above sv1.
        wm.addView(sv0, svLp);
        
        WindowManager.LayoutParams tsLp = new WindowManager.LayoutParams();
        tsLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        tsLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        tsLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        tsLp.gravity = Gravity.LEFT | Gravity.TOP;
        tsLp.x = 0;
        int sh = AppData.getInstance().getSystemData().getScreenHeight();
        tsLp.height = height;
        // Anchors the caption window to the bottom edge; with a 720 px screen and a 96 px strip, y
        // = 624.
        tsLp.y = sh-tsLp.height;
        tsLp.format = PixelFormat.TRANSLUCENT;
        
        textBlackBg = new View(ct);
        textBlackBg.setBackgroundResource(R.drawable.black_linear_gradient);
        
        WindowManager.LayoutParams tbLp = new WindowManager.LayoutParams();
        tbLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        tbLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        tbLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        tbLp.gravity = Gravity.LEFT | Gravity.TOP;
        tbLp.x = 0;
        // The gradient is 7 px shorter and 3 px lower than the caption window; with the numbers
        // above it spans y 627 to 716.
        tbLp.height = height-7;
        tbLp.y = sh-tsLp.height+3;
        tbLp.format = PixelFormat.TRANSLUCENT;
        
        
        // Added before the text switcher so the caption is drawn over the gradient.
        wm.addView(textBlackBg,tbLp);
        wm.addView(ts, tsLp);
        
        WindowManager.LayoutParams skipLp = new WindowManager.LayoutParams();
        skipLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        skipLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        skipLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        skipLp.gravity = Gravity.RIGHT | Gravity.TOP;
        skipLp.x = 0;
        skipLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        skipLp.y = 0;
        skipLp.format = PixelFormat.TRANSLUCENT;
        
        wm.addView(skip, skipLp);

        // sv0's steps: wait 300 ms and show caption 0, slide over 5000 ms, then start sv1 and
        // blank the caption. Wait 800 ms and show caption 1, then a 1800 ms fade.
        sv0.appendWait(300, new CatchNullRunnable(){
        	public void safeRun() {
        		ts.setText(CommonUtil.getStringName(R.string.new_newbie_cg_text_0));
        	}
        }).appendSlideToEdge(1, 5000, new CatchNullRunnable(){
        	public void safeRun() {
        		sv1.startAni();
        		ts.setText("");
        	}
        }).appendWait(800, new CatchNullRunnable(){
        	public void safeRun() {
        		ts.setText(CommonUtil.getStringName(R.string.new_newbie_cg_text_1));
        	}
        }).appendFade(0, 1800, null).startAni();
        
        // sv1 is only started by sv0's slide callback. Its first step, after 2000 ms, posts a
        // blank caption at 4000 ms and caption 2 at 5000 ms, both counted from that moment while
        // the 7000 ms slide runs. After that slide it blanks the caption and then calls clear.
        sv1.appendWait(2000, new Runnable() {
			
			@Override
			public void run() {
				new Handler(ct.getMainLooper()).postDelayed(new CatchNullRunnable() {
					
					@Override
					public void safeRun() {
						ts.setText("");
					}
				}, 4000);
				new Handler(ct.getMainLooper()).postDelayed(new CatchNullRunnable() {
					
					@Override
					public void safeRun() {
						ts.setText(CommonUtil.getStringName(R.string.new_newbie_cg_text_2));
					}
				}, 5000);
			}
		}).appendSlideToEdge(1, 7000, null).appendWait(100, new CatchNullRunnable() {
			
			@Override
			public void safeRun() {
				ts.setText("");
			}
		}).appendWait(300, new Runnable() {
			
			@Override
			public void run() {
				clear();
			}
		});
		// Skip shares clear with the end of the sequence; the clean flag stops the callback from
		// running twice when both happen.
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clear();
			}
		});
	}
	
	/**
	 * True from play until the first clear; isRunning reports it.
	 */
	private static boolean running = false;
	public static void clear(){
		running = false;
	    if (!clean){
	    	clean = true;
	    	// The callback runs before any window is removed.
	    	callback.run();
	        ts.setVisibility(View.GONE);
	        textBlackBg.setVisibility(View.GONE);
	        // Caption, gradient and skip button go at once; the slide windows stay up 100 ms
	        // longer and are cancelled before removal.
	        wm.removeView(ts);
	        wm.removeView(textBlackBg);
	        wm.removeView(skip);
	        new Handler(GameContext.getActivityInstance().getMainLooper()).postDelayed(new Runnable() {
	        	
	        	@Override
	        	public void run() {
	        		sv1.cancel();
	        		sv0.cancel();
	        		wm.removeView(sv0);
	        		wm.removeView(sv1);
	        		sv0.free();
	        		sv1.free();
	        		// Dropping the static references releases the views and the activity they were
	        		// built with; play rebuilds all of them and resets clean.
	        		sv0 = null;
	        		sv1 = null;
	        		ts = null;
	        		wm = null;
	        		textBlackBg = null;
	        		callback = null;
	        		fadeIn = null;
	        		fadeOut = null;
	        		skip = null;
	        	}
	        }, 100);
	    }
	}
	
	public static boolean isRunning(){
		return running;
	}
}
