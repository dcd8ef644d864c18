package com.lorvorix.empire.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.core.scene.AbstractScene;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game as a player: a game server stand-in on a free localhost port (or the one
 * -Dempire.server.port names), the launcher started on it, and the UI thread run until what a
 * step waits for shows.
 */
public class GameHarness {

	private GameServer server;
	public ActivityController<GameActivity> controller;

	/** Starts the server unless one is named, then the launcher. */
	public GameActivity launch() throws Exception {
		if (System.getProperty("empire.server.port") == null) {
			server = new GameServer(0);
			server.start();
			System.setProperty("empire.server.port", String.valueOf(server.getPort()));
			System.setProperty("empire.server.port2", String.valueOf(server.getPort()));
		}
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		return controller.get();
	}

	/** Starts the game and logs in as a new player: the main city shows. */
	public MainScene enterMainCity() throws Exception {
		launch();
		MainScene scene = waitForScene(MainScene.class, 60);
		idle(2000);
		return scene;
	}

	public void stop() {
		if (server != null) {
			server.stop();
			System.clearProperty("empire.server.port");
			System.clearProperty("empire.server.port2");
		}
	}

	/** Runs the UI thread (and its clock) for the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the UI thread until the condition holds, or fails after the given seconds. */
	public static void runUntil(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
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
}
