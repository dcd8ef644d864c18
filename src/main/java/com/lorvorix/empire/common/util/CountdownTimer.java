package com.lorvorix.empire.common.util;

/**
 * Countdown timer.
 */
public class CountdownTimer
{
	/**
	 * Whether pause now.
	 */
	private boolean	paused;
	/**
	 * Whether pause app.
	 */
	private boolean	appPaused;
	/**
	 * Start time ,unit millisecond.
	 */
	private long	startTime;
	/**
	 * Pause time ,unit millisecond.
	 */
	private long	pauseTime;
	/**
	 * Countdown millisecond.
	 */
	private long	millisecond;
	
	/**
	 * Constructor.
	 * 
	 * @param millis
	 *            - Countdown millisecond.
	 */
	public CountdownTimer (long millis)
	{
		setMillis(millis);
		reset();
	}
	
	/**
	 * Reset timer.
	 */
	public void reset ()
	{
		paused = true;
		pauseTime = System.currentTimeMillis();
		startTime = pauseTime;
	}
	
	/**
	 * Forces time to the end.
	 */
	public void timeout ()
	{
		startTime = 0;
	}
	
	/**
	 * Set countdown millisecond.
	 * 
	 * @param millis
	 *            - Countdown millisecond.
	 */
	public void setMillis (long millis)
	{
		millisecond = millis;
	}
	
	/**
	 * Return countdown millisecond.
	 * 
	 * @return Countdown millisecond.
	 */
	public long getMillis ()
	{
		return millisecond;
	}
	
	/**
	 * Set surplus time.
	 * 
	 * @param millis
	 *            - Surplus time millisecond.
	 */
	public void setSurplusMillis (long millis)
	{
		pauseTime = System.currentTimeMillis();
		startTime = pauseTime + millis - millisecond;
	}
	
	/**
	 * Return surplus time.
	 * 
	 * @return Surplus time millisecond.
	 */
	public long getSurplusMillis ()
	{
		long currentTime = System.currentTimeMillis();
		long surplusTime = startTime + millisecond - currentTime
			+ ((!paused && !appPaused) ? 0 : (currentTime - pauseTime));
		if (surplusTime <= 0)
		{
			surplusTime = 0;
		}
		
		return surplusTime;
	}
	
	/**
	 * Start timer.
	 */
	public void start ()
	{
		if (paused)
		{
			paused = false;
			if (!appPaused)
			{
				startTime += (System.currentTimeMillis() - pauseTime);
			}
		}
	}
	
	/**
	 * Pause timer.
	 */
	public void pause ()
	{
		if (!paused)
		{
			paused = true;
			if (!appPaused)
			{
				pauseTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Whether timer pause.
	 * 
	 * @return true if paused, false if not paused.
	 */
	public boolean paused ()
	{
		return paused;
	}
	
	/**
	 * Notify app resumed from background.
	 */
	public void notifyStarted ()
	{
		if (appPaused)
		{
			appPaused = false;
			if (!paused)
			{
				startTime += (System.currentTimeMillis() - pauseTime);
			}
		}
	}
	
	/**
	 * Notify app paused to background.
	 */
	public void notifyPaused ()
	{
		if (!appPaused)
		{
			appPaused = true;
			if (!paused)
			{
				pauseTime = System.currentTimeMillis();
			}
		}
	}
}
