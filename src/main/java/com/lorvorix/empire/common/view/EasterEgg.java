/*
 * Plays a frame animation centered on screen in its own window for two seconds, then removes the
 * window and calls the optional listener. Type 139 selects one animation resource and any other
 * value selects the other. The window is sized to the drawable's minimum size and does not take
 * focus.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.AppData;

public class EasterEgg {

	public interface AnimationListener{
		public void onAnimationEnd();
	}
	public static void playAnimation(int type, AnimationListener listener){
		Context context = GameContext.getActivityInstance();

		final ImageView myImageView = new ImageView(context);
		myImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		int resId;
		if(type == 139){
			resId = R.anim.break_egg;
		}else{
			resId = R.anim.gold_break_egg;
		}
		// The cast requires the chosen resource to inflate to an AnimationDrawable.
		final AnimationDrawable myImageViewAni = (AnimationDrawable) context.getResources().getDrawable(resId);
		int sw = AppData.getInstance().getSystemData().getScreenWidth();
		int sh = AppData.getInstance().getSystemData().getScreenHeight();

		myImageView.setImageDrawable(myImageViewAni);

		int h = myImageView.getDrawable().getMinimumHeight();
        int w = myImageView.getDrawable().getMinimumWidth();


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();  
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;  
        // Not focusable and not touch modal, so key events and touches outside the image go to the
        // windows behind it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
         | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.LEFT|Gravity.TOP;  
        lp.format = PixelFormat.TRANSLUCENT;
        // Centers the window; for example, sw=1280 and w=400 give x=440.
        lp.x = (sw-w)/2;
        lp.y = (sh-h)/2;
        lp.width = w;
        lp.height = h;       
        
        final WindowManager wm = (WindowManager)GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.addView(myImageView, lp);
		
        android.os.Handler handler = new Handler(context.getMainLooper());
        // Posted to the main looper, so start runs on the main thread after the window has been
        // added.
        handler.post(new Runnable() {
			
			@Override
			public void run() {
				myImageViewAni.start();
			}
		});
        
        // Removal comes after a fixed 2000 ms, whatever the animation's length. The listener runs
        // afterwards on the main thread and may be null.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				wm.removeView(myImageView);
				if(null != listener){
					listener.onAnimationEnd();
				}
			}
		}, 2000);
        
	}
}
