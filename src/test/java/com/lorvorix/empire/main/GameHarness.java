package com.lorvorix.empire.main;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.BillingServiceStandIn;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.view.MainCityView;
import com.lorvorix.empire.core.scene.AbstractScene;
import com.lorvorix.empire.data.AppData;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sfs2x.client.core.SFSEvent;

/**
 * Plays the game as a player: a game server stand-in on a free localhost port (or the one
 * -Dempire.server.port names), the launcher started on it, and the UI thread run until what a
 * step waits for shows. As a JUnit rule it stops the game after each test.
 */
public class GameHarness extends ExternalResource {

	private GameServer server;
	public ActivityController<GameActivity> controller;

	/** Starts the server unless one is named, then the launcher. */
	public GameActivity launch() throws Exception {
		if (System.getProperty("empire.server.port") == null) {
			server = new GameServer(0);
			server.start();
			System.setProperty("empire.server.port", String.valueOf(server.getPort()));
			System.setProperty("empire.server.port2", String.valueOf(server.getPort()));
			System.setProperty("empire.server.resetport", String.valueOf(server.getHttpPort()));
			System.setProperty("empire.cpb.url", "http://localhost:" + server.getHttpPort() + "/cpb/api/?method=proMobileV2.");
		}
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		return controller.get();
	}

	/** Starts the game and logs in as a new player (no start option): the main city shows, and the
	 *  tutorial starts there. */
	public MainScene enterAsNewPlayer() throws Exception {
		return enter();
	}

	private MainScene enter() throws Exception {
		launch();
		MainScene scene = waitForScene(MainScene.class, 60);
		idle(2000);
		return scene;
	}

	/** Logs in as a player past the tutorial (the data file's start option past_tutorial): the main city shows. */
	public MainScene enterMainCity() throws Exception {
		return enterMainCity(null);
	}

	/** The same, with the data file's start option of that name too (stubs/gameserver/start_city.json). */
	public MainScene enterMainCity(String start) throws Exception {
		System.setProperty("gameserver.start", "past_tutorial" + (start == null ? "" : "," + start));
		return enter();
	}

	@Override
	protected void after() {
		stop();
		// the timers outlive a game in this JVM, and a new server reuses their ids: end them as a logout does
		TickManager.getInstance().cancelAllTicks();
	}

	public void stop() {
		if (server != null) {
			server.stop();
			System.clearProperty("empire.server.port");
			System.clearProperty("empire.server.port2");
			System.clearProperty("empire.server.resetport");
			System.clearProperty("empire.cpb.url");
			server = null;
		}
		System.clearProperty("gameserver.start");
		// the next test starts unpaid again, owning no purchase
		BillingServiceStandIn.resetForTest();
	}

	/** The BuildingView of MainCityView that carries the label. */
	public View building(int labelResId) throws Exception {
		Class<?> type = Class.forName(MainCityView.class.getName() + "$BuildingView");
		View v = ScreenText.find(controller.get().getWindow().getDecorView(), View.class, b -> type.isInstance(b)
				&& (Integer) ReflectionHelpers.callInstanceMethod(b, "getLabelResId") == labelResId);
		assertTrue("building " + labelResId, v != null);
		return v;
	}

	/** Runs the UI thread (and its clock) for the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the UI thread until the condition holds, or fails once the given seconds have passed
	 *  both on the wall clock and on the game's clock (a busy machine runs fewer steps a second). */
	public static void runUntil(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		for (long step = 0; step < seconds * 10 || System.currentTimeMillis() < end; step++) {
			idle(100);
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not within " + seconds + " s: " + what);
	}

	@SuppressWarnings("unchecked")
	public static <T extends AbstractScene> T waitForScene(final Class<T> sceneClass, long seconds) throws InterruptedException {
		runUntil(sceneClass.getSimpleName() + " (current scene: " + GameScene.getInstance().getCurrentScene() + ")",
				seconds, () -> sceneClass.isInstance(GameScene.getInstance().getCurrentScene()));
		return (T) GameScene.getInstance().getCurrentScene();
	}

	/** Waits until the latest dialog shown is a showing instance of the class. */
	@SuppressWarnings("unchecked")
	public static <T extends Dialog> T waitForDialog(final Class<T> dialogClass, long seconds) throws InterruptedException {
		runUntil(dialogClass.getSimpleName() + " showing (latest dialog: " + ShadowDialog.getLatestDialog() + ")", seconds,
				() -> dialogClass.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return (T) ShadowDialog.getLatestDialog();
	}

	/** A server reply, handed to the game's client on a thread of its own as the connection does. */
	public static void reply(String cmd, ISFSObject params) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("cmd", cmd);
		args.put("params", params);
		Thread reader = new Thread(() -> AppData.sfsClient.dispatchEvent(new SFSEvent(SFSEvent.EXTENSION_RESPONSE, args)));
		reader.start();
		reader.join(5000);
		settle();
	}

	/** Runs the UI thread for about a second of real time, so replies on their way are handled. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			idle(100);
			Thread.sleep(50);
		}
	}

	public static Activity activity() {
		return GameContext.getActivityInstance();
	}

	public static void click(View v) {
		assertTrue("view to click is missing", v != null);
		v.performClick();
		idle(300);
	}

	public static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Clicks the button that shows the text in the dialog. */
	public static void clickText(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(text, !found.isEmpty());
		found.get(0).performClick();
		idle(300);
	}

	/** Pays for the shop's 50-gold tier (billing set paid by the test) and waits for the gold. */
	public static void buyFiftyGold(Dialog shop) throws InterruptedException {
		ViewGroup rows = (ViewGroup) shop.findViewById(R.id.shop_list_view);
		runUntil("gold tiers listed", 10, () -> rows.getChildCount() > 0);
		int gold = AppData.getInstance().getCityInfo().getGold();
		((ViewGroup) rows.getChildAt(2)).getChildAt(0).findViewById(R.id.pay_btn).performClick();
		runUntil("gold credited", 10, () -> AppData.getInstance().getCityInfo().getGold() == gold + 50);
	}

	/** Opens a tab of a tab dialog by its button. */
	public static void tab(Dialog dialog, int index) {
		((ViewGroup) dialog.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
	}

	/** Fails unless some of the view shows on screen: laid out with a size, not clipped away. */
	public static void assertShown(String what, View v) {
		assertTrue(what + " shown", v != null && v.isShown() && v.getGlobalVisibleRect(new Rect()));
	}

	/** Presses the positive button of the confirmation alert that shows last. */
	public static void confirm() throws InterruptedException {
		waitForDialog(CommonAlertDialog.class, 10).findViewById(R.id.ui_btn_positive).performClick();
	}

	/** Closes the dialogs left showing, so their logic stops listening to the (shared) server
	 *  client before the next test's game starts. */
	public static void closeDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		idle(100);
	}
}
