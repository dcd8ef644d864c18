/*
 * Full-screen Android activity that replays one battle. onCreate parses the "battle_result" intent
 * extra into BattleData, or the built-in TEST_JSON when that extra is empty, and makes a
 * BattleView of it the whole content. onStart starts battle music and the battle, and onStop halts
 * the battle and empties the view. finish switches music back for the scene underneath, posts
 * FIGHT_SCENE_END with the COMMON_EXTRA_KEY value and, 500 ms later, advances NewbieAutomata with
 * "FINISH_FIGHT".
 */
package com.lorvorix.empire.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.view.battle.BattleView;
import com.lorvorix.empire.core.manager.SceneManager;
import com.lorvorix.empire.data.BattleData;

/**
 * Fight Scene
 */
public class FightActivity extends Activity {
	/**
	 * Notification name posted from finish(), carrying mValue as its payload.
	 */
	public static final String FIGHT_SCENE_END = "fight_scene_end";
	public static final String FIGHT_STEPS = "fight_steps";
	/**
	 * Intent extra key for an int this activity never interprets: onCreate reads it (0 when
	 * absent) and finish() hands it back unchanged with FIGHT_SCENE_END.
	 */
	public static final String COMMON_EXTRA_KEY = "common_extra_key";

	private static final String TAG = "FightActivity";
	private BattleView battleView;
	private BattleData mBattleData;
	private int mValue;
	/**
	 * Set in finish() before the superclass call, so isFinish() reports true from then on, even
	 * while the delayed newbie step is still pending.
	 */
	private boolean isFinished = false;

	private static final String TEST_JSON = "[[0,[\"tester_a\",\"温婉契约\",[3,24,2,24,1,24,2,24]],[\"tester_b\",\"tester_c\",[4,10,2,30,3,30,1,30]]],[[0,0,0,2,624,90,0],[0,1,1,2,672,72,12],[1,1,1,2,168,94,22],[0,2,2,2,552,53,11],[1,2,2,2,121,93,23],[0,3,3,2,672,37,14],[1,3,3,2,140,92,23],[0,0,1,3,861,25,0],[0,1,2,2,523,14,0],[0,2,3,2,460,2,2],[0,3,3,2,644,0,0]],[0,\"tester_a\",\"NPC\",[3,24,0,0,2,24,2,0,1,24,1,0,2,24,1,0],[4,10,10,0,2,30,30,0,3,30,30,0,1,30,30,0]]]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView or Android throws, which is why it
		// comes before the BattleView is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String jsonData = getIntent().getStringExtra("battle_result");
		mValue = getIntent().getIntExtra(COMMON_EXTRA_KEY, 0);

		if (TextUtils.isEmpty(jsonData)) {
			// just for test
			Log.e(TAG,
					"the json string is null, we use a test json string instead.");
			mBattleData = BattleData.parseJson(TEST_JSON);
		} else {
			mBattleData = BattleData.parseJson(jsonData);
		}

		battleView = new BattleView(this, mBattleData);
		battleView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(battleView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		GameMusic.getInstance().playBattleBgMusic1();
		// onStart also runs when the activity comes back from the stopped state, so music and
		// startBattle are called again, after onStop has already emptied battleView.
		battleView.startBattle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameContext.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameContext.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		battleView.stopBattle();

		// clear the sprite of the battleView.
		int childNum = battleView.getChildCount();
		// Backgrounds are dropped child by child before removeAllViews, because once the children
		// are removed getChildAt no longer reaches them.
		for (int i = 0; i < childNum; i++) {
			View view = battleView.getChildAt(i);
			if (view != null) {
				view.setBackgroundDrawable(null);
			}
		}
		battleView.clearFocus();
		battleView.removeAllViews();
		battleView.setBackgroundDrawable(null);
	}

	@Override
	public void onBackPressed() {
		// The battle is stopped before the default back handling, which finishes the activity and
		// so reaches the finish() override; an exception from that handling is logged rather than
		// rethrown.
		battleView.stopBattle();
		try {
			super.onBackPressed();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void finish() {
		isFinished = true;
		// super.finish() only schedules closing, so the code below still runs; a MainScene on top
		// of SceneManager gets the main-city track, any other scene the map track.
		super.finish();

		// restore the music of the scene below this activity
		if (SceneManager.getInstance().getCurrentScene() instanceof MainScene) {
			// change music to mainciti music
			GameMusic.getInstance().playMainCtiyMusic();
		} else {
			// change music to worldmap music
			GameMusic.getInstance().playMapMusic();
		}
		NotificationCenter.sharedNotifCenter()
				.postNotification(FIGHT_SCENE_END, mValue);

		// Bound to the main looper of GameContext's activity, so the newbie step runs on the UI
		// thread 500 ms after the notification rather than inside finish().
		Handler mHandler = new Handler(
				GameContext.getActivityInstance().getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NewbieAutomata.getInstance().consumeActionAndTriggerNext(
						"FINISH_FIGHT");
			}
		}, 500);
	}

	public boolean isFinish() {
		return isFinished;
	}
}
