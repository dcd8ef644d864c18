/*
 * Singleton that records the current scene: changeScene swaps it in and stops the scene it
 * replaces, and getFramelayout looks up views in the registered Activity.
 */
package com.lorvorix.empire.core.manager;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lorvorix.empire.core.scene.AbstractScene;

/**
 * 场景切换管理：保存当前场景，切换时停止被替换的场景
 */
public final class SceneManager {

	private static SceneManager instance = null;

	/** 当前activity上下文 */
	private Activity context = null;
	/** 当前场景，第一个场景之前为null */
	private AbstractScene currentScene = null;

	private SceneManager() {
	}

	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	public void registerContext(Activity context) {
		this.context = context;
	}

	/**
	 * 取得刚设置的content view中的FrameLayout
	 */
	public FrameLayout getFramelayout(int viewId) {
		// Requires registerContext first; the view with this id must be a FrameLayout or the cast
		// throws.
		return (FrameLayout) context.findViewById(viewId);
	}

	/**
	 * 新场景已在构造时填好自己的FrameLayout（其所在布局已是content view），
	 * 这里停止被替换的场景并记下新场景。
	 */
	public void changeScene(AbstractScene scene) {
		AbstractScene old = currentScene;
		currentScene = scene;
		// Passing the current scene again does not stop it; onStop runs only after the new scene
		// is recorded.
		if (old != null && old != scene) {
			old.onStop();
		}
	}

	public AbstractScene getCurrentScene() {
		return currentScene;
	}
}
