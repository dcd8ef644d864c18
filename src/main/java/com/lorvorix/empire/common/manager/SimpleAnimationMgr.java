/*
 * Plays one-shot view animations inside a shared container. Each view is added on the UI thread,
 * animated, and removed when its animation ends. setContainer must be called before runAnimation.
 * clearContainer cancels running animations and drops the container reference.
 */
package com.lorvorix.empire.common.manager;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class SimpleAnimationMgr {
	private static SimpleAnimationMgr sInstance = null;

	public static synchronized SimpleAnimationMgr getInstance() {
		if (sInstance == null) {
			sInstance = new SimpleAnimationMgr();
		}
		return sInstance;
	}

	private ViewGroup mAnimationContainer;

	public void setContainer(ViewGroup view) {
		mAnimationContainer = view;
	}

	/**
	 * Cancels only children that still have an animation; the children stay attached, and
	 * runAnimation does nothing until a new container is set.
	 */
	public void clearContainer() {
		if (mAnimationContainer != null) {
			int count = mAnimationContainer.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View view = mAnimationContainer.getChildAt(i);
					if (view.getAnimation() != null) {
						view.getAnimation().cancel();
						view.clearAnimation();
					}
				}
			}
			mAnimationContainer = null;
		}
	}

	/**
	 * The container is captured now, so a later clearContainer does not stop this call from adding
	 * the view to it.
	 */
	public void runAnimation(final View view, final Animation animation) {
		final ViewGroup container = mAnimationContainer;
		if (container == null) {
			Log.d("SimpleAnimationMgr", "container view cannot be null");
			return;
		}

		GameContext.getActivityInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				container.addView(view);
				view.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					// Removal is posted to the container's queue, so it runs after this end
					// callback has returned.
					@Override
					public void onAnimationEnd(Animation animation) {
						// remove the view once its animation is over
						container.post(new Runnable() {
							
							@Override
							public void run() {
								container.removeView(view);
							}
						});
					}
				});
			}
		});
	}
}
