/*
 * Hosts only the registration view, ignores every scene message and sends the back key to the
 * shared exit prompt.
 */
package com.lorvorix.empire.common.scene;

import android.os.Message;
import android.widget.FrameLayout;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.view.RegisterView;
import com.lorvorix.empire.core.scene.AbstractScene;

public class RegisterScene extends AbstractScene {

	
	public RegisterScene(FrameLayout root) {
		super(root);
		
		RegisterView registerView = new RegisterView(GameContext.getActivityInstance());
		addView(registerView.getView());
	}

	/**
	 * No codes are handled here; false is returned for all of them, the same result the other
	 * scenes return.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		return false;
	}

	@Override
	public boolean onBackKey() {
		
		return GameScene.onBackKeyAskExit();
	}

}
