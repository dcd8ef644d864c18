/*
 * Full-screen translucent waiting dialog that shows a frame-by-frame loading animation. The
 * AnimationDrawable is cached in a static weak reference, so every instance reuses one drawable
 * while it stays reachable and reloads it after it is collected. show attaches the drawable and
 * starts it 100 ms later.
 */
package com.lorvorix.empire.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;

import java.lang.ref.WeakReference;

/**
 * 等待对话框 使用AnimationDrawable实现逐帧动画
 */
public class AoeProgressDialog extends Dialog {

	private TextView mText;
	private ImageView topImage;
	private static WeakReference<AnimationDrawable> loadingAnimRefference;
	private AnimationDrawable getLoadingAnimDrawable(){
		// Reloads when the drawable was never loaded or has been collected, using the game
		// activity's resources rather than the dialog's context.
		if(loadingAnimRefference==null||loadingAnimRefference.get()==null){
			AnimationDrawable animDrawable=(AnimationDrawable) GameContext.getActivityInstance().getResources().getDrawable(R.drawable.ani_loading);
			loadingAnimRefference=new WeakReference<AnimationDrawable>(animDrawable);
		}
		return loadingAnimRefference.get();
	}
	public AoeProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog_content, null);
		setContentView(contentView);
		topImage = (ImageView) contentView.findViewById(R.id.progress_loading);

	}

	public void setMessage(String msg) {
	}

	public void show() {
		super.show();
		final AnimationDrawable drawable=this.getLoadingAnimDrawable();
		topImage.setImageDrawable(drawable);
		// The start is delayed 100 ms after attaching. The drawable is shared, so dialogs open at
		// the same time share one animation state.
		topImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				drawable.start();
			}
		}, 100);
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		super.getWindow().getDecorView().postInvalidate();
	}

}
