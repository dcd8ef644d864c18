package com.lorvorix.empire.common.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.lorvorix.empire.Main;
import com.lorvorix.empire.data.AppData;

/**
 * Registers the device for GCM push off the main thread. The registration id, once GCM has given
 * one, is kept in AppData and sent with the login (gcm_regid).
 */
public class GCMAsyncTask extends AsyncTask<Void, Void, String> {
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	protected String doInBackground(Void... params) {
		Context context = Main.getInstance();
		String regId = GCMRegistrar.getRegistrationId(context);
		if (TextUtils.isEmpty(regId)) {
			GCMRegistrar.register(context, SENDER_ID);
		}
		return regId;
	}

	@Override
	protected void onPostExecute(String regId) {
		if (!TextUtils.isEmpty(regId)) {
			AppData.getInstance().setGcmRegisterId(regId);
		}
	}
}
