/*
 * Runs view animations on the UI thread of the activity held by GameContext: slide animations
 * loaded from a resource, an endless spin, and a timer-driven blinking highlight for ImageViews
 * and Drawables. In Highligher, a Timer fires every 200 ms after a 300 ms delay and sends a tick
 * message to a Handler. The handler copies the registered targets under a shared lock, asks
 * moveAndGetRate for each target's next brightness and applies it through CommonUtil.
 * startHighlight registers a target with a step budget, stopHighlight and cleanAll unregister
 * targets and reset their effects, and a finished target's listener is posted to the main looper.
 */
package com.lorvorix.empire.common.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.core.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AnimationUtil
{
	
	/**
	 * Loads the animation resource aniId, overrides its duration and starts that one instance on
	 * every non-null view; when isClose is true the end callback sets each view to GONE, so a
	 * closing slide leaves the views hidden rather than just moved off-screen.
	 */
	public static void startSlideAnimation (final int aniId, final long durationMillis, final boolean isClose, final View ...views)
	{
		GameContext.getActivityInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Animation ani = AnimationUtils.loadAnimation(GameContext
						.getActivityInstance(), aniId);
				ani.setDuration(durationMillis);
				ani.setAnimationListener(new Animation.AnimationListener()
				{
					
					public void onAnimationStart (Animation animation)
					{// Nothing

					}
					
					public void onAnimationRepeat (Animation animation)
					{// Nothing

					}
					
					public void onAnimationEnd (Animation animation)
					{
						if (isClose)
						{
							for (View view : views)
							{
								if (view!=null)
								{
									view.clearAnimation();
									view.setVisibility(View.GONE);
								}
							}
						}
						
						// Clears the listener once the end has been handled, dropping its
						// reference to the captured views.
						ani.setAnimationListener(null);
					}
					
				});
				for (View view : views)
				{
					if (view!=null)
					{
						// Views are made visible before starting, so a slide-in on a view that was
						// GONE is actually drawn.
						view.setVisibility(View.VISIBLE);
						view.startAnimation(ani);
					}
				}
			}
		});
	}
	
	/**
	 * Spins each non-null view a full turn every 600 ms at constant speed, repeating without end;
	 * this method offers no stop, so the spin runs until the view's animation is cleared or
	 * replaced.
	 */
	public static void startRoateAnimation (final View ...views)
	{
		GameContext.getActivityInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Pivot values of .5f relative to the view put the rotation centre at its middle.
				RotateAnimation rAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
				rAnimation.setDuration(600);
				rAnimation.setRepeatCount(Animation.INFINITE);
				rAnimation.setRepeatMode(Animation.RESTART);
				rAnimation.setStartOffset(0);
				rAnimation.setInterpolator(new LinearInterpolator());
				for (View view : views)
				{
					if (view!=null)
					{
						view.setVisibility(View.VISIBLE);
						view.startAnimation(rAnimation);
					}
				}
			}
		});
	}
	
	/**
	 * 控制ImageView和Drawable的闪烁高亮动画
	 */
	public static class Highligher
	{
		
		/**
		 * 闪烁定时器
		 */
		private static Timer		highlightTimer	= new Timer();
		/**
		 * 定时器间隔ms
		 */
		private static final int	TIMER_TICK_TIME	= 200;
		/**
		 * 最高亮度级别
		 */
		private static final int	MAX_HIGHLIGHT_LEVEL	= 3;
		/**
		 * 每级亮度增量
		 */
		private static final float	HIGHLIGHT_STEP_RATE	= 0.2f;
		/**
		 * Message code sent by the tick task and matched by the handler; other codes are ignored.
		 */
		private static final int	HIGH_ANI_TICK		= 278391830;
		
		/**
		 * 定时发送闪烁刷新消息
		 */
		private static TimerTask	tickTask		= new TimerTask()
													{
														@Override
														public void run ()
														{
															highlightHandler
																    .sendEmptyMessage(HIGH_ANI_TICK);
														}
													};
		/**
		 * Scheduling happens when the class is first loaded, so ticks keep arriving even when no
		 * target is registered.
		 */
		static
		{

			/**
			 * 前一个参数为延迟时间，后一个参数为执行间隔ms
			 */
			highlightTimer.schedule(tickTask, 300, TIMER_TICK_TIME);
		}
		
		/**
		 * 注意：如果要加入回调方法，传入的V必须是完全不同的，否则会被无意识取消
		 */
		public interface OnAnimationFinishListener
		{
			/**
			 * Receives the same object that was passed to startHighlight.
			 */
			public void onFinish (Object target);
		}
		
		/**
		 * 同步控制
		 */
		private final static Integer	HIGH_ANI_SYNC_KEY	= 8301037;
		/*
		 * 接受到定时消息后刷新所有闪烁对象的亮度
		 */
		private static Handler		highlightHandler	= new Handler()
														{
															@Override
															public void handleMessage (
																    Message msg)
															{
																switch (msg.what)
																{
																	case HIGH_ANI_TICK:
																		Object[] objs = null;
																		// Copying the keys under the lock lets
																		// moveAndGetRate remove finished targets while this
																		// loop runs without disturbing the iteration.
																		synchronized (HIGH_ANI_SYNC_KEY)
																		{
																			objs = highlightStep
																				    .keySet()
																				    .toArray();
																		}
																		for (Object v : objs)
																		{
																			// A finished or unregistered target gets rate 0,
																			// which returns it to normal brightness on this
																			// tick.
																			float rate = moveAndGetRate(v);
																			if (v instanceof ImageView)
																			{
																				CommonUtil
																					    .lightingView(
																					        (ImageView) v,
																					        rate);
																			}
																			else if (v instanceof Drawable)
																			{
																				CommonUtil
																					    .lightingView(
																					        (Drawable) v,
																					        rate);
																			}
																		}
																		break;
																	default:
																		break;
																}
															}
														};
		/* 闪烁步数 */
		private static Map<Object, Integer>	highlightStep	= new HashMap<Object, Integer>();
		private static Map<Object, Integer>	highlightCurStep	= new HashMap<Object, Integer>();
		private static Map<Object, OnAnimationFinishListener>	callbacks	= new HashMap<Object, OnAnimationFinishListener>();
		
		/**
		 * Advances v's step counter by one and turns it into a rate from 0 to 0.6. Example: step 4
		 * gives 4 % 6 = 4, above 3, so 4 - 3 = 1 and 3 - 1 = 2, rate 0.4; step 6 gives 0, rate 0.
		 */
		private static float moveAndGetRate (Object v)
		{
			int clearPre = 0;
			synchronized (HIGH_ANI_SYNC_KEY)
			{
				if (highlightStep.containsKey(v))
				{
					int old = highlightCurStep.get(v);
					old = old + 1;
					final int st = highlightStep.get(v);
					// A budget of 0 or less never runs out, so such a target blinks until it is
					// stopped.
					if (st > 0 && old > st)
					{
						highlightCurStep.remove(v);
						/**
						 * 步数用完，移除闪烁对象，亮度归0
						 */
						highlightStep.remove(v);
						clearPre = 0;
						
						if (callbacks.get(v) != null)
						{// 顺便处理回调
							// The listener runs later on the main looper, after the lock is
							// released, and only if its entry is still in callbacks at that time.
							new Handler(
							    GameContext.getActivityInstance().getMainLooper())
							    .post(new Runnable()
								{
									@Override
									public void run ()
									{
										OnAnimationFinishListener l = callbacks.remove(v);
										if (l != null)
										{
											l.onFinish(v);
										}
									}
								});
						}
					}
					else
					{
						highlightCurStep.put(v, old);
						clearPre = old;
					}
				}
				else
				{
					clearPre = 0;
				}
			}
			/*
			 * 每6步一个周期，亮度级别 0 1 2 3 2 1
			 */
			clearPre = clearPre % 6;
			if (clearPre > MAX_HIGHLIGHT_LEVEL)
			{
				clearPre = clearPre - MAX_HIGHLIGHT_LEVEL;
				clearPre = MAX_HIGHLIGHT_LEVEL - clearPre;
			}
			return HIGHLIGHT_STEP_RATE * clearPre;
		}
		
		public static void startHighlight (final Object v, final int durationMillis,
			OnAnimationFinishListener callback)
		{
			DebugLog.i("cctest4", "to add "+v.hashCode());
			
			// Converts the duration to ticks, rounding up, then rounds up to a multiple of 6 so
			// the blink ends on a full cycle. Example: 1000 ms gives 1199 / 200 = 5 ticks, then (5
			// + 5) / 6 * 6 = 6 steps; 1300 ms gives 7 ticks, rounded to 12; 0 ms gives 0, an
			// endless blink.
			int step = ((durationMillis + TIMER_TICK_TIME - 1) / TIMER_TICK_TIME + 6 - 1) / 6 * 6;
			synchronized (HIGH_ANI_SYNC_KEY)
			{
				// A target that is already blinking keeps its current budget and listener, so a
				// second start call is ignored.
				if (!highlightStep.containsKey(v))
				{
					highlightStep.put(v, step);
					highlightCurStep.put(v, 0);
					if (callback != null)
					{
						callbacks.put(v, callback);
					}
				}
			}
		}
		
		/**
		 * Removing v from callbacks here means a finish listener that is already posted finds no
		 * entry and is not called.
		 */
		public static void stopHighlight (Object v)
		{
			synchronized (HIGH_ANI_SYNC_KEY)
			{
				highlightStep.remove(v);
				highlightCurStep.remove(v);
				callbacks.remove(v);
			}
			if (v instanceof ImageView)
			{
				CommonUtil.cleanEffects((ImageView) v);
			}
			else if (v instanceof Drawable)
			{
				DebugLog.i("cctest5", "before:"+v.hashCode());
				CommonUtil.cleanEffects((Drawable) v);
				DebugLog.i("cctest5", "after:"+v.hashCode());
			}
		}
		
		/**
		 * Listeners are dropped without being called, because posted runnables read the new, empty
		 * callbacks map.
		 */
		public static void cleanAll ()
		{
			synchronized (HIGH_ANI_SYNC_KEY)
			{
				Object[] objs = highlightStep.keySet().toArray();
				for (Object v : objs)
				{
					if (v instanceof ImageView)
					{
						CommonUtil.cleanEffects((ImageView) v);
					}
					else if (v instanceof Drawable)
					{
						CommonUtil.cleanEffects((Drawable) v);
					}
				}
				
				highlightCurStep = new HashMap<Object, Integer>();
				highlightStep = new HashMap<Object, Integer>();
				callbacks = new HashMap<Object, OnAnimationFinishListener>();
				
			}
		}
		
	}
	
}
