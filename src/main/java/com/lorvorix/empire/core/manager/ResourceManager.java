/*
 * Lazily created singleton that decodes drawable resources through the registered Activity and
 * caches each result by resource id until removeBitmap drops it.
 */
package com.lorvorix.empire.core.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.SparseArray;

/**
 * 图片资源管理：按资源id解码并缓存位图，直到removeBitmap
 */
public final class ResourceManager {

	private static ResourceManager instance = null;

	/**
	 * Must be registered before the first getBitmap call that misses the cache, since decoding
	 * reads resources through it.
	 */
	private Activity context = null;
	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	private ResourceManager() {
	}

	public static ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public void registerContext(Activity context) {
		this.context = context;
	}

	public Bitmap getBitmap(int resId, boolean flag) {
		return getBitmap(resId, flag, null);
	}

	/**
	 * 解码drawable资源，给出matrix时按其变换；结果按资源id缓存。
	 * flag: every caller passes false; nothing here depends on it.
	 */
	public synchronized Bitmap getBitmap(int resId, boolean flag, Matrix matrix) {
		// The cache key is the id alone, so a cached bitmap is returned even when a different
		// matrix is passed.
		Bitmap bmp = bitmaps.get(resId);
		if (bmp != null) {
			return bmp;
		}
		bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bmp != null && matrix != null) {
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		// A failed decode is not cached, so the same id is decoded again on the next call.
		if (bmp != null) {
			bitmaps.put(resId, bmp);
		}
		return bmp;
	}

	public synchronized void removeBitmap(int resId) {
		bitmaps.remove(resId);
	}
}
