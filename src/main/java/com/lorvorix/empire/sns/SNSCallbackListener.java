/*
 * Callback contract with three outcomes: completion, error with message, or cancellation.
 */
package com.lorvorix.empire.sns;

public interface SNSCallbackListener {
	public void onComplete();
	public void onError(String errorMessage);
	public void onCancel();
}
