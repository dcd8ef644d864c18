/*
 * Base scene holding a root FrameLayout for its views and a main-looper Handler that calls back
 * into this scene's handleMessage.
 */
package com.lorvorix.empire.core.scene;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 场景基类：持有场景的根FrameLayout，并把任意线程发来的消息交给UI线程上的handleMessage
 */
public abstract class AbstractScene implements Handler.Callback {

	private FrameLayout root;
	private Handler mHandler;

	public AbstractScene(FrameLayout root) {
		this.root = root;
		// Bound to the main looper rather than the constructing thread, so handleMessage always
		// runs on the UI thread.
		this.mHandler = new Handler(Looper.getMainLooper(), this);
	}

	public void addView(View view) {
		root.addView(view);
	}

	public void removeView(View view) {
		root.removeView(view);
	}

	/**
	 * 可在任意线程调用，消息在UI线程交给handleMessage
	 */
	public boolean sendMessage(Message msg) {
		// Returns false when the message could not be queued, for example while the looper is
		// quitting.
		return mHandler.sendMessage(msg);
	}

	@Override
	public abstract boolean handleMessage(Message msg);

	/**
	 * 返回键
	 * @return 是否已处理
	 */
	public abstract boolean onBackKey();

	/** 场景被替换时调用 */
	public void onStop() {
	}

	/** activity恢复时调用 */
	public void onResume() {
	}

	public boolean isSingleton() {
		return false;
	}
}
