/*
 * Runnable base whose run calls safeRun and prints, rather than throws, any NullPointerException.
 */
package com.lorvorix.empire.common.view;

abstract class CatchNullRunnable implements Runnable {
	public abstract void safeRun();
	
	public void run() {
		try {
			safeRun();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
