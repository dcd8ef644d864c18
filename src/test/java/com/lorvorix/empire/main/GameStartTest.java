package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.view.GirlAndText2;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's start, as a player sees it: the launcher connects to the game server, logs in as a
 * new player and shows the main city with the starting city's resources, where the tutorial starts.
 * Also the README's start command, which names the server with -Dempire.server.port: it prints what
 * the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameStartTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void newPlayerReachesTheMainCity() throws Exception {
		game.enterAsNewPlayer();
		GameHarness.runUntil("the tutorial's first step", 10, () -> NewbieAutomata.getInstance().isShowing());
		GameHarness.idle(8000);

		CityInfoData city = AppData.getInstance().getCityInfo();
		System.out.println("scene: " + GameScene.getInstance().getCurrentScene().getClass().getSimpleName());
		System.out.println("player: " + city.getNickName());
		System.out.println("wood " + city.getWood().intValue() + ", stone " + city.getStone().intValue()
				+ ", iron " + city.getIron().intValue() + ", crop " + city.getCrop().intValue()
				+ ", money " + city.getMoney().intValue() + ", gold " + city.getGold());

		View root = game.controller.get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// the activity and the windows over it (the tutorial's layers), each where it stands
		Canvas canvas = new Canvas(picture);
		for (View window : ScreenText.windows()) {
			if (window instanceof GirlAndText2) {
				System.out.println("tutorial: " + ScreenText.find(window, TextView.class).getText());
			}
			WindowManager.LayoutParams lp = window.getLayoutParams() instanceof WindowManager.LayoutParams
					? (WindowManager.LayoutParams) window.getLayoutParams() : new WindowManager.LayoutParams();
			canvas.save();
			canvas.translate(lp.x, lp.y);
			window.draw(canvas);
			canvas.restore();
		}
		File file = new File("target/screen.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved as " + file.getPath());

		assertTrue(city.getNickName().startsWith("Lord"));
		assertTrue("a new player's tutorial", Newbie.getInstance().isNewbie());
		assertEquals(1000, city.getWood().intValue());
		assertEquals(100, city.getGold());
	}
}
