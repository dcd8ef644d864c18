package com.lorvorix.empire.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.scene.LogoScene;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.view.LoadingView;
import com.lorvorix.empire.common.view.StatusbarView2;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.main.GameActivity;
import com.lorvorix.empire.main.GameHarness;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The scene change the game makes at its start: the logo scene, then the main city in its place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameSceneTest {

	@Rule
	public final GameHarness game = new GameHarness();

	private static <T extends View> T child(FrameLayout frame, Class<T> type) {
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (type.isInstance(frame.getChildAt(i))) {
				return type.cast(frame.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void mainSceneReplacesLogoAndGetsMessagesOnTheUiThread() throws Exception {
		GameActivity activity = game.launch();
		assertTrue(GameScene.getInstance().getCurrentScene() instanceof LogoScene);
		FrameLayout logoFrame = activity.findViewById(R.id.goe_main_framelayout);
		LoadingView loading = child(logoFrame, LoadingView.class);
		assertNotNull(loading);

		final MainScene main = GameHarness.waitForScene(MainScene.class, 60);
		// the logo scene was stopped: its loading view is gone; the frame on screen is the main city's
		assertNull(loading.getParent());
		FrameLayout frame = activity.findViewById(R.id.goe_main_framelayout);
		assertNotSame(logoFrame, frame);
		assertNotNull(child(frame, StatusbarView2.class));

		// a new-mail push sent from another thread is handled later, on the UI thread
		final SFSObject push = new SFSObject();
		push.putInt("letter", 4);
		push.putUtfString("t", "New mail");
		int before = AppData.getInstance().getCityInfo().getNewLetterCount();
		Thread sender = new Thread(() -> {
			Message msg = new Message();
			msg.what = 100000;
			msg.obj = push;
			main.sendMessage(msg);
		});
		sender.start();
		sender.join(5000);
		assertEquals(before, AppData.getInstance().getCityInfo().getNewLetterCount());
		GameHarness.idle(100);
		assertEquals(4, AppData.getInstance().getCityInfo().getNewLetterCount());
	}

	@Test
	public void aConnectionLostInTheCityShowsTheNetworkError() throws Exception {
		game.enterMainCity();
		game.stop();
		// the next sync finds the connection gone; reconnecting fails and the player is told
		GameHarness.idle(5 * 60000);
		CommonAlertDialog alert = GameHarness.waitForDialog(CommonAlertDialog.class, 30);
		ArrayList<View> shown = new ArrayList<View>();
		alert.getWindow().getDecorView().findViewsWithText(shown, alert.getContext().getString(R.string.network_err), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}
}
