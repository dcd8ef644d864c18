package com.lorvorix.empire.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lorvorix.empire.common.activity.CommonActivity;
import com.lorvorix.empire.common.dialog.tools.RateAppDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameFactory;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.MusicManager;
import com.lorvorix.empire.publish.GlobalPublishChannel;
import com.lorvorix.empire.publish.IPublishChannel;

/**
 * The launcher of the plain global build: it starts the game and hands it the activity's
 * lifecycle and keys.
 */
public class GameActivity extends CommonActivity {

	private IPublishChannel publishChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		publishChannel = new GlobalPublishChannel(this);
		GameContext.setGameFactory(new GameFactory());
		GameContext.init(this);
		GameMusic.loadSoundInBackGround();
	}

	@Override
	public IPublishChannel getPublishImpl() {
		return publishChannel;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameContext.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameContext.onResume();
		GameScene.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameContext.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameContext.onStop();
	}

	@Override
	protected void onDestroy() {
		GameContext.release();
		super.onDestroy();
	}

	/** The market's answer to RateAppDialog's rating request (36865): the app counts as rated. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 36865) {
			RateAppDialog.handleRateResult();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (GameScene.getInstance().getCurrentScene() != null
					&& GameScene.getInstance().getCurrentScene().onBackKey()) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			MusicManager.getInstance().adjustMusicVloume(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
