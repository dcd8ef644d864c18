package com.lorvorix.empire.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from urls into ImageViews in the background and keeps each loaded bitmap for the
 * next request of the same url. A view shows the image of the url it was last asked for.
 */
public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final ImageView view) {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached;
		synchronized (mCache) {
			cached = mCache.get(url);
		}
		view.setTag(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = fetch(url);
				if (bmp == null) {
					return;
				}
				synchronized (mCache) {
					mCache.put(url, bmp);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bmp);
						}
					}
				});
			}
		}, TAG).start();
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			Log.e(TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
