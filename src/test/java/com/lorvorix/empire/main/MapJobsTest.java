package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvorix.empire.R;
import android.widget.TextView;

import com.lorvorix.empire.common.dialog.buildings.LordDialog;
import com.lorvorix.empire.common.dialog.tools.MapResourceDialog;
import com.lorvorix.empire.common.dialog.tools.MilitaryDialog;
import com.lorvorix.empire.common.dialog.tools.ScoutResultDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.scene.MapScene;
import com.lorvorix.empire.common.view.MapScrollView;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.common.view.PrestigeProgressView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.GoeMapData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 42-44 as a player does them: the world map, a map tile's actions, the military overview;
 * and job 11's call-back of a march from the queue panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MapJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();

	/** Plays as a player of the data file's "veteran" start (general level 17: all map tiles open). */
	@Before
	public void start() throws Exception {
		game.enterMainCity("veteran");
	}

	@After
	public void stop() {
		GameHarness.closeDialogs();
		// the queue outlives a game in this JVM (a new server reuses march ids): end it as a logout does
		TickManager.getInstance().cancelAllTicks();
	}

	private View find(int id) {
		return game.controller.get().findViewById(id);
	}

	/** The tile at the centre of the loaded map window. */
	private static GoeMapData centre() {
		Object[][] maps = AppData.getInstance().getCityInfo().getMaps();
		return maps == null ? null : (GoeMapData) maps[6][13];
	}

	/** Opens the map from the main city and goes to a place by the coordinate boxes (the map
	 *  keeps its middle at least 2 tiles from the left edge and 6 from the top). */
	private void goTo(int x, int y) throws Exception {
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MapScene.class, 10);
		GameHarness.idle(500);
		((EditText) find(R.id.locate_x)).setText(String.valueOf(x));
		((EditText) find(R.id.locate_y)).setText(String.valueOf(y));
		find(R.id.menu_locate).performClick();
		GameHarness.runUntil("map around " + x + "," + y, 10, () -> centre() != null && centre().getX() == Math.max(2, x) && centre().getY() == Math.max(6, y));
	}

	/** Taps a tile of the loaded map. (A touch after the map has moved first reloads the tiles
	 *  there; the next one is a tap.) */
	private void tapTile(int x, int y) throws Exception {
		touchTile(x, y);
		GameHarness.runUntil("tiles reloaded or tile opened", 10, () -> tileOpen()
				|| !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		if (!tileOpen()) {
			touchTile(x, y);
		}
	}

	/** Touches a tile where MapScrollView places it: its centre column, half a tile-half above
	 *  its row line, less the scroll. */
	private static boolean tileOpen() {
		return ShadowDialog.getLatestDialog() instanceof MapResourceDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	private void touchTile(int tx, int ty) {
		MapScrollView view = (MapScrollView) find(R.id.mapview);
		int halfTile = (MapScrollView.getAbsolutePosition(0, 2)[1] - MapScrollView.getAbsolutePosition(0, 0)[1]) / 2;
		float x = MapScrollView.getAbsolutePosition(tx, ty)[0] - view.getScrollX();
		float y = ty * halfTile + AppData.getInstance().getSystemData().getScreenHeight() / 2f - halfTile / 2f - view.getScrollY();
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		GameHarness.idle(500);
	}

	/** Job 42: the map opens on the player's city, and going to coordinates loads the tiles there. */
	@Test
	public void mapShowsTheCityAndMovesToCoordinates() throws Exception {
		CityInfoData city = AppData.getInstance().getCityInfo();
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MapScene.class, 10);
		GameHarness.runUntil("own city in the middle", 10, () -> centre() != null && centre().getX() == city.getX() && centre().getY() == city.getY());
		assertEquals(1, centre().getMapType());

		((EditText) find(R.id.locate_x)).setText("150");
		((EditText) find(R.id.locate_y)).setText("11");
		find(R.id.menu_locate).performClick();
		GameHarness.runUntil("map around 150,11", 10, () -> centre().getX() == 150 && centre().getY() == 11);
		assertEquals(5, centre().getMapType());
	}

	/** Job 43: tapping another player's city and scouting it shows its troops. */
	@Test
	public void scoutingACityShowsItsTroops() throws Exception {
		SecondPlayer other = SecondPlayer.join();
		goTo(other.x, other.y);
		tapTile(other.x, other.y);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		assertEquals(1, dialog.getMapData().getMapType());
		GameHarness.runUntil("scout button", 10, () -> dialog.findViewById(R.id.investigate).isShown());
		dialog.findViewById(R.id.investigate).performClick();
		GameHarness.confirm();
		ScoutResultDialog report = GameHarness.waitForDialog(ScoutResultDialog.class, 10);
		assertEquals(CommonUtil.getProbablyNumsByIndex(10), ((TextView) report.findViewById(R.id.troop1)).getText().toString());
	}

	/** Sends an occupying march from the wild tile at x,y with the first hero of the list (each
	 *  test its own tile: the client keeps the last map it loaded across games in a JVM). */
	private void occupy(int x, int y) throws Exception {
		goTo(x, y);
		tapTile(x, y);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		GameHarness.runUntil("occupy button", 10, () -> dialog.findViewById(R.id.occupation).isShown());
		dialog.findViewById(R.id.occupation).performClick();
		GameHarness.runUntil("heroes to send", 10, () -> dialog.findViewById(R.id.hero_select_list) != null
				&& ((ViewGroup) dialog.findViewById(R.id.hero_select_list)).getChildCount() > 0);
		((ViewGroup) dialog.findViewById(R.id.hero_select_list)).getChildAt(0).performClick();
		dialog.findViewById(R.id.go_attack).performClick();
		GameHarness.runUntil("march under way", 10, () -> TickManager.getInstance().isExistTick(151));
		GameHarness.closeDialogs();
	}

	/** Job 43: occupying a wild from its tile sends a march there; once it arrives the wild is
	 *  the player's (the lord's wild list). */
	@Test
	public void occupyingAWildMarchesThereAndHoldsIt() throws Exception {
		occupy(20, 20);
		GameHarness.idle(601_000);
		GameHarness.runUntil("march arrived", 10, () -> !TickManager.getInstance().isExistTick(151));
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MainScene.class, 10);
		ScreenText.find(game.controller.get().getWindow().getDecorView(), PrestigeProgressView.class).performClick();
		LordDialog lord = GameHarness.waitForDialog(LordDialog.class, 10);
		GameHarness.tab(lord, 1);
		GameHarness.runUntil("occupied wild listed", 10, () -> lord.findViewById(R.id.giveup) != null
				&& lord.findViewById(R.id.giveup).isShown());
		assertEquals("Lv1", ((TextView) lord.findViewById(R.id.level)).getText().toString());
	}

	/** Job 44: the military overview from the menu bar lists the march under way, with its troops. */
	@Test
	public void militaryOverviewListsMarches() throws Exception {
		occupy(21, 20);
		find(MenuBarView.ID_MILITARY).performClick();
		MilitaryDialog dialog = GameHarness.waitForDialog(MilitaryDialog.class, 10);
		GameHarness.runUntil("march listed", 10, () -> dialog.findViewById(R.id.callback) != null && dialog.findViewById(R.id.callback).isShown());
		assertEquals(dialog.getContext().getString(R.string.march_occupying), ((TextView) dialog.findViewById(R.id.type)).getText().toString());
		int troops = 0;
		for (int id : new int[] { R.id.troop1_count, R.id.troop2_count, R.id.troop3_count, R.id.troop4_count }) {
			troops += Integer.parseInt(((TextView) dialog.findViewById(id)).getText().toString());
		}
		assertEquals(20, troops);
		// each count and the time read apart, after their labels (type 101 is cavalry)
		ScreenText.assertApart(dialog.getWindow().getDecorView(), R.id.troop1_count, R.id.troop2_count, R.id.troop3_count,
				R.id.troop4_count, R.id.time);
		assertTrue(ScreenText.texts(dialog.findViewById(R.id.scout_troops_layout)).startsWith("Infantry\n20\nCavalry\n0\nArchers\n0\n"));
	}

	/** Job 11 (call-back): the marching tab of the queue panel calls the march back; it turns home. */
	@Test
	public void callingBackAMarchFromTheQueueTurnsItHome() throws Exception {
		occupy(24, 20);
		find(R.id.mTabBtnMarching).performClick();
		ViewGroup rows = (ViewGroup) find(R.id.tick_list_layout);
		GameHarness.runUntil("march row", 5, () -> rows.getChildCount() > 0);
		rows.getChildAt(0).findViewById(R.id.queue_item_btn_op).performClick();
		GameHarness.runUntil("march coming home", 10, () -> TickManager.getInstance().isExistTick(155)
				&& !TickManager.getInstance().isExistTick(151));
		assertEquals(View.GONE, rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.queue_item_btn_op).getVisibility());
	}
}
