package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.core.scene.AbstractScene;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's start, as a player sees it: the launcher connects to the game server, logs in as a
 * new player and shows the main city. Also the README's start command: given
 * -Dempire.server.port it uses that server, else it starts the stand-in in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameStartTest {

	private GameServer server;
	private ActivityController<GameActivity> controller;

	@Before
	public void startServer() throws Exception {
		if (System.getProperty("empire.server.port") == null) {
			server = new GameServer(0);
			server.start();
			System.setProperty("empire.server.port", String.valueOf(server.getPort()));
			System.setProperty("empire.server.port2", String.valueOf(server.getPort()));
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
			System.clearProperty("empire.server.port");
			System.clearProperty("empire.server.port2");
		}
	}

	/** Runs the UI thread until the current scene is of the given class, or fails. */
	static AbstractScene waitForScene(Class<? extends AbstractScene> sceneClass, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AbstractScene scene = GameScene.getInstance().getCurrentScene();
			if (sceneClass.isInstance(scene)) {
				return scene;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + sceneClass.getSimpleName() + " within " + seconds + " s; current scene: "
				+ GameScene.getInstance().getCurrentScene());
	}

	@Test
	public void newPlayerReachesTheMainCity() throws Exception {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		waitForScene(MainScene.class, 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		CityInfoData city = AppData.getInstance().getCityInfo();
		System.out.println("scene: " + GameScene.getInstance().getCurrentScene().getClass().getSimpleName());
		System.out.println("player: " + city.getNickName());
		System.out.println("wood " + city.getWood().intValue() + ", stone " + city.getStone().intValue()
				+ ", iron " + city.getIron().intValue() + ", crop " + city.getCrop().intValue()
				+ ", money " + city.getMoney().intValue() + ", gold " + city.getGold());

		View root = controller.get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved as " + file.getPath());

		assertTrue(city.getNickName().length() > 0);
		assertEquals(1000, city.getWood().intValue());
	}
}
