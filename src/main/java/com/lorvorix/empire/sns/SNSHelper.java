/*
 * Builds share intents and starts them through one start method, which reports onComplete once an
 * activity started and onError when no activity takes the intent. A share to a network is sent to
 * one app by its package name, while the general share goes through a chooser. A picture is
 * written to the cache as a JPEG and passed on by a FileProvider uri. The listener may be unset or
 * cleared by release, and each report checks it first, so a share without a listener simply
 * reports nothing.
 */
package com.lorvorix.empire.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lorvorix.empire.common.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the invitation through the apps on the device: the share sheet of each network's app,
 * the store page, mail or any app that takes text. The listener hears whether the share was
 * handed on.
 */
public class SNSHelper {

	private static final String TAG = "SNSHelper";
	private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	private static final String PACKAGE_TWITTER = "com.twitter.android";
	private static final String PACKAGE_SINA = "com.sina.weibo";

	private Context mContext;
	private SNSCallbackListener mListener;

	public SNSHelper(Context context) {
		mContext = context;
	}

	public void setCallbackListener(SNSCallbackListener listener) {
		mListener = listener;
	}

	public void release() {
		mListener = null;
	}

	public void postFeed_facebook(String message, Bitmap picture) {
		share(PACKAGE_FACEBOOK, message, picture, null);
	}

	public void postFeed_twitter(String message) {
		share(PACKAGE_TWITTER, message, null, null);
	}

	public void postFeed_sina(String message, Bitmap picture) {
		share(PACKAGE_SINA, message, picture, null);
	}

	public void postFeed_playStore(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));
		start(intent);
	}

	/**
	 * CommonUtil sends the mail, and onComplete follows right away with no activity lookup, so
	 * this path reports no onError.
	 */
	public void postFeed_email(String subject, String message, String picture) {
		CommonUtil.postFeed_email(subject, message, picture);
		if (mListener != null) {
			mListener.onComplete();
		}
	}

	public void postFeed_other(String message, String picture, String title) {
		share(null, message, CommonUtil.getAssetBitmap(picture), title);
	}

	private void share(String packageName, String message, Bitmap picture, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setType("text/plain");
		if (picture != null) {
			try {
				// Every picture share writes the same file name, so each share overwrites the
				// picture left by the one before.
				File file = new File(mContext.getCacheDir(), "share.jpg");
				FileOutputStream out = new FileOutputStream(file);
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// The uri authority is the package name followed by ".fileprovider", and the read
				// flag lets the receiving app open the cached file.
				intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("image/jpeg");
			} catch (IOException e) {
				Log.e(TAG, "picture not shared", e);
			}
		}
		// With a package, only that app can take the intent, and a missing app ends in
		// ActivityNotFoundException and onError. Without one, a chooser titled by title offers
		// every app that takes the type.
		if (packageName != null) {
			intent.setPackage(packageName);
			start(intent);
		} else {
			start(Intent.createChooser(intent, title));
		}
	}

	private void start(Intent intent) {
		try {
			mContext.startActivity(intent);
			// onComplete means the intent was handed on, not that the player finished sharing.
			if (mListener != null) {
				mListener.onComplete();
			}
		} catch (ActivityNotFoundException e) {
			if (mListener != null) {
				mListener.onError(e.getMessage());
			}
		}
	}
}
