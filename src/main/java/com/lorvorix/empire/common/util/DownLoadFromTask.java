/*
 * Asks a server whether the client needs an update and stores the answer in AccountStorage.
 * doInBackground builds a request from login data and the app version, fetches JSON through
 * WebServicesUtil and copies three values into fields. onPostExecute then stores the update type
 * and download URL on the UI thread and notifies the listener given to setListener.
 */
package com.lorvorix.empire.common.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lorvorix.empire.data.AppData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadFromTask extends AsyncTask<Object, Object, Object>
{
	private TaskResponseListener	listener;
	/**
	 * These stay empty until a response is parsed; after an empty response, or a JSON error before
	 * a key is read, onPostExecute stores the empty value.
	 */
	String	updateType	= "";
	String	latestVersion	= "";
	String	downloadurl	= "";
	
	@Override
	public void onPreExecute ()
	{}
	
	@Override
	public void onPostExecute (Object result)
	{
		AccountStorage.getInstance().setUpdateType(updateType);
		AccountStorage.getInstance().setDownloadUrl(downloadurl);
		if (listener != null)
		{
			listener.onResponse();
		}
	}
	
	@Override
	protected Object doInBackground (Object... params)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("channel",
			AppData.getInstance().getLoginData().getChannelMark());
		param.put("lan",
			AppData.getInstance().getLoginData().getLan().toString());
		param.put("clientversion", CommonUtil.getVersionNo());
		param.put("clientinternalversion", AppData.getInstance()
			.getLoginData().getServerCV());
		// The host is taken from the login data's reset-password URL value and put into a plain
		// HTTP address.
		String httpUrl = String.format("http://%1$s/uuidgetter/checkclientversion", AppData.getInstance()
			.getLoginData().getResetPwdUrl());
		String josnStr = WebServicesUtil.getJsonDataFromUrl(httpUrl, param);
		if (!TextUtils.isEmpty(josnStr))
		{
			JSONObject jobj;
			try
			{
				jobj = new JSONObject(josnStr);
				updateType = jobj.get("updateType").toString();
				Log.d("update", updateType);
				latestVersion = jobj.get("latestVersion").toString();
				Log.d("update", latestVersion);
				downloadurl = jobj.get("downloadurl").toString();
				Log.d("update", downloadurl);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public interface TaskResponseListener
	{
		void onResponse ();
	}
	
	public TaskResponseListener getListener ()
	{
		return listener;
	}
	
	public void setListener (TaskResponseListener listener)
	{
		this.listener = listener;
	}
}
