package com.lorvorix.empire.pay.platform;

import android.content.Intent;

/**
 * Takes the activity result of a Google Play purchase (request code 10001). Returns true when the
 * result was handled.
 */
public interface OnResponseListener_GooglePay {

	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
