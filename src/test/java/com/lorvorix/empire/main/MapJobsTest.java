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

import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.LordDialog;
import com.lorvorix.empire.common.dialog.tools.MapResourceDialog;
import com.lorvorix.empire.common.dialog.tools.MilitaryDialog;
import com.lorvorix.empire.common.dialog.tools.ScoutResultDialog;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.scene.MapScene;
import com.lorvorix.empire.common.view.MapScrollView;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.common.view.PrestigeProgressView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.GoeMapData;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The map as a player uses it: the world map, a map tile's actions, the military overview;
 * and the call-back of a march from the queue panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real width, so a footer word cut shows
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MapJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Rule
	public final TestName test = new TestName();

	/** Plays as a player of the data file's "veteran" start (general level 17: all map tiles open);
	 *  the tests named ally... as one of the "allies" start, whose players are of one alliance. */
	@Before
	public void start() throws Exception {
		game.enterMainCity(test.getMethodName().startsWith("ally") ? "allies" : "veteran");
	}

	@After
	public void stop() {
		GameHarness.closeDialogs();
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
		// the map the server sends for the place, not one left from before (a JVM keeps the last)
		Object[][] before = AppData.getInstance().getCityInfo().getMaps();
		find(R.id.menu_locate).performClick();
		GameHarness.runUntil("map around " + x + "," + y, 10, () -> AppData.getInstance().getCityInfo().getMaps() != before
				&& centre().getX() == Math.max(2, x) && centre().getY() == Math.max(6, y));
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

	/** The map opens on the player's city, and going to coordinates loads the tiles there. */
	@Test
	public void mapShowsTheCityAndMovesToCoordinates() throws Exception {
		CityInfoData city = AppData.getInstance().getCityInfo();
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MapScene.class, 10);
		GameHarness.runUntil("own city in the middle", 10, () -> centre() != null && centre().getX() == city.getX() && centre().getY() == city.getY());
		assertEquals(1, centre().getMapType());

		// a number too long for a coordinate typed in: going there does nothing, the map stays
		((EditText) find(R.id.locate_x)).setText("99999999999");
		((EditText) find(R.id.locate_y)).setText("11");
		Object[][] shown = city.getMaps();
		find(R.id.menu_locate).performClick();
		GameHarness.idle(500);
		assertTrue(GameScene.getInstance().getCurrentScene() instanceof MapScene);
		assertTrue("map unchanged", city.getMaps() == shown);

		((EditText) find(R.id.locate_x)).setText("150");
		((EditText) find(R.id.locate_y)).setText("11");
		find(R.id.menu_locate).performClick();
		GameHarness.runUntil("map around 150,11", 10, () -> centre().getX() == 150 && centre().getY() == 11);
		assertEquals(5, centre().getMapType());
	}

	/** Tapping another player's city and scouting it shows its troops, for money: too little
	 *  left for another scouting gets the client's lack of money; attacking it sends a march. */
	@Test
	public void scoutingACityShowsItsTroops() throws Exception {
		SecondPlayer other = SecondPlayer.join();
		goTo(other.x, other.y);
		tapTile(other.x, other.y);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		assertEquals(1, dialog.getMapData().getMapType());
		GameHarness.runUntil("scout button", 10, () -> dialog.findViewById(R.id.investigate).isShown());
		// the tile's place on the screen, the footer's word whole
		ScreenText.assertOnScreen(dialog.getWindow().getDecorView(), dialog.findViewById(R.id.resource_locate));
		ScreenText.assertWordWhole((TextView) dialog.findViewById(R.id.add_fav));
		dialog.findViewById(R.id.investigate).performClick();
		GameHarness.confirm();
		ScoutResultDialog report = GameHarness.waitForDialog(ScoutResultDialog.class, 10);
		ScreenText.assertApart(report.getWindow().getDecorView(), R.id.facility1, R.id.facility2, R.id.facility3, R.id.facility4,
				R.id.resource1, R.id.resource2, R.id.resource3, R.id.resource4);
		// its 10 infantry, in the band the client shows for a city's troops
		assertEquals("1~10", ((TextView) report.findViewById(R.id.troop1)).getText().toString());
		// each troop type has an icon of its own
		Set<String> icons = new HashSet<String>();
		for (int id : new int[] { R.id.troop1_img, R.id.troop2_img, R.id.troop3_img, R.id.troop4_img }) {
			icons.add(Arrays.toString(ScreenText.art(report.findViewById(id).getBackground())));
		}
		assertEquals(4, icons.size());
		report.dismiss();

		// two more scoutings of the city hall 10 (910 money each) leave 270 of the 3000: a fourth is refused
		for (int i = 0; i < 2; i++) {
			dialog.findViewById(R.id.investigate).performClick();
			GameHarness.confirm();
			GameHarness.waitForDialog(ScoutResultDialog.class, 10).dismiss();
		}
		dialog.findViewById(R.id.investigate).performClick();
		GameHarness.confirm();
		GameHarness.runUntil("scouting refused", 10, () -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog
				&& ScreenText.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(dialog.getContext().getString(R.string.STATUS_ERROR_LACK_MONEY)));
		ShadowDialog.getLatestDialog().dismiss();

		// the attack sends the chosen hero's troops there
		dialog.findViewById(R.id.attack).performClick();
		GameHarness.runUntil("heroes to send", 10, () -> dialog.findViewById(R.id.hero_select_list) != null
				&& ((ViewGroup) dialog.findViewById(R.id.hero_select_list)).getChildCount() > 0);
		((ViewGroup) dialog.findViewById(R.id.hero_select_list)).getChildAt(0).performClick();
		dialog.findViewById(R.id.go_attack).performClick();
		GameHarness.runUntil("attack under way", 10, () -> TickManager.getInstance().isExistTick(150));
	}

	/** The tile at x,y of the loaded map window, or null. */
	private static GoeMapData tile(int x, int y) {
		Object[][] maps = AppData.getInstance().getCityInfo().getMaps();
		for (int i = 0; maps != null && i < maps.length; i++) {
			for (Object t : maps[i]) {
				if (((GoeMapData) t).getX() == x && ((GoeMapData) t).getY() == y) {
					return (GoeMapData) t;
				}
			}
		}
		return null;
	}

	/** A wild another player holds shows its holder, and scouting it shows the troops that
	 *  player left there (cavalry, third slot) for the money the confirmation names. */
	@Test
	public void scoutingAWildAnotherPlayerHoldsShowsItsTroops() throws Exception {
		SecondPlayer other = SecondPlayer.join();
		ISFSObject march = new SFSObject();
		SFSArray heroes = new SFSArray();
		heroes.addInt(102);
		march.putSFSArray("a", heroes);
		march.putInt("d2", CommonUtil.mapPointToId(31, 20));
		march.putInt("type", 151);
		ISFSObject arrived = new SFSObject();
		arrived.putInt("i", other.request("st", march).getInt("i"));
		other.request("fp", arrived);

		goTo(31, 20);
		tapTile(31, 20);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		GameHarness.runUntil("holder and scout button", 10, () -> dialog.findViewById(R.id.investigate).isShown()
				&& other.nickname.equals(((TextView) dialog.findViewById(R.id.city_king_name)).getText().toString().replaceAll("\\(Lv.*", "")));
		double money = AppData.getInstance().getCityInfo().getMoney();
		dialog.findViewById(R.id.investigate).performClick();
		GameHarness.confirm();
		ScoutResultDialog report = GameHarness.waitForDialog(ScoutResultDialog.class, 10);
		assertEquals("20", ((TextView) report.findViewById(R.id.troop3)).getText().toString());
		assertTrue("no city rows for a wild", !report.findViewById(R.id.resource_row).isShown());
		assertEquals(money - 30, AppData.getInstance().getCityInfo().getMoney(), 0.01);
	}

	/** Moving the city to an empty tile puts it there (the map shows the player's city);
	 *  with a march out, the move is refused with the client's message. */
	@Test
	public void movingTheCityPutsItOnTheTileButNotWhileMarching() throws Exception {
		CityInfoData city = AppData.getInstance().getCityInfo();
		int gold = city.getGold();
		goTo(25, 20);
		tapTile(25, 20);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		dialog.findViewById(R.id.move_city).performClick();
		GameHarness.confirm();
		GameHarness.runUntil("city moved and shown there", 10, () -> city.getX() == 25 && city.getY() == 20
				&& tile(25, 20) != null && tile(25, 20).getMapType() == 1);
		assertEquals(gold - 50, city.getGold());
		GameHarness.closeDialogs();
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MainScene.class, 10);

		occupy(17, 20);
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MainScene.class, 10);
		goTo(26, 20);
		tapTile(26, 20);
		MapResourceDialog again = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		again.findViewById(R.id.move_city).performClick();
		GameHarness.confirm();
		GameHarness.runUntil("refused", 10, () -> ShadowToast.showedToast(again.getContext().getString(R.string.move_city_failed_2)));
		assertEquals(25, city.getX());
	}

	/** On a wild the player holds with troops, the dig tab starts a dig; once its time
	 *  is up, collecting pays the dig's income (120 an hour for an hour, plus 30). */
	@Test
	public void diggingAHeldWildPaysItsIncome() throws Exception {
		CityBuildingJobsTest.queueTakes(occupy(32, 20), 151);
		GameHarness.runUntil("march arrived", 10, () -> !TickManager.getInstance().isExistTick(151));
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MainScene.class, 10);
		goTo(32, 20);
		tapTile(32, 20);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		GameHarness.tab(dialog, 1);
		View dig = dialog.findViewById(R.id.go_dig_btn);
		// the tile's dig answer shown (its speed), not the button's state before it
		GameHarness.runUntil("dig button on", 10, () -> dig.isShown() && dig.isEnabled()
				&& "120/h".equals(((TextView) dialog.findViewById(R.id.map_dig_speed)).getText().toString()));
		dig.performClick();
		View collect = dialog.findViewById(R.id.collect_dig_btn);
		GameHarness.runUntil("digging", 10, () -> collect.isShown() && !collect.isEnabled());
		GameHarness.idle(3_601_000);
		GameHarness.runUntil("dig done", 10, () -> collect.isEnabled());
		collect.performClick();
		ScreenText.waitFor("150", 10);
		GameHarness.runUntil("ready to dig again", 10, () -> dig.isShown());
	}

	/** An ally's city offers reinforcing; the money sent is spent and the
	 *  reinforcement stands on the ally's wall (its wall info lists the player, 200 money at 20 a
	 *  percent: 10%). With the ally's one slot taken, another is refused with the client's message. */
	@Test
	public void allyCityIsReinforcedUntilItsWallIsFull() throws Exception {
		SecondPlayer ally = SecondPlayer.join();
		CityInfoData city = AppData.getInstance().getCityInfo();
		goTo(ally.x, ally.y);
		tapTile(ally.x, ally.y);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		GameHarness.runUntil("reinforcing offered", 10, () -> dialog.findViewById(R.id.reinforce).isShown());
		// the place apart from the alliance, the footer's word whole
		ScreenText.assertApart(dialog.getWindow().getDecorView(), R.id.resource_locate, R.id.city_union_name);
		ScreenText.assertWordWhole((TextView) dialog.findViewById(R.id.reinforce));
		double money = city.getMoney();
		dialog.findViewById(R.id.reinforce).performClick();
		GameHarness.idle(300);
		((EditText) dialog.findViewById(R.id.money_count_text)).setText("200");
		dialog.findViewById(R.id.confirm_btn).performClick();
		GameHarness.runUntil("sent", 10, () -> dialog.getContext().getString(R.string.map_reinforce_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(money - 200, city.getMoney(), 0.01);
		ISFSArray wall = ally.request("cwi", new SFSObject()).getSFSArray("reinforce");
		assertEquals(1, wall.size());
		assertEquals(city.getNickName(), wall.getSFSObject(0).getUtfString("nickname"));
		assertEquals(10, (int) wall.getSFSObject(0).getInt("addition"));

		GameHarness.closeDialogs();
		tapTile(ally.x, ally.y);
		MapResourceDialog again = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		GameHarness.runUntil("reinforcing offered again", 10, () -> again.findViewById(R.id.reinforce).isShown());
		again.findViewById(R.id.reinforce).performClick();
		GameHarness.idle(300);
		again.findViewById(R.id.confirm_btn).performClick();
		CommonAlertDialog full = GameHarness.waitForDialog(CommonAlertDialog.class, 10);
		assertTrue(ScreenText.texts(full.getWindow().getDecorView()).contains(again.getContext().getString(R.string.map_reinforce_is_full)));
	}

	/** Sends an occupying march from the wild tile at x,y with the first hero of the list (each
	 *  test its own tile: the client keeps the last map it loaded across games in a JVM); gives the
	 *  travel time the tile showed (its distance from the city at the city's time a tile). */
	private String occupy(int x, int y) throws Exception {
		goTo(x, y);
		tapTile(x, y);
		MapResourceDialog dialog = GameHarness.waitForDialog(MapResourceDialog.class, 10);
		GameHarness.runUntil("occupy button", 10, () -> dialog.findViewById(R.id.occupation).isShown());
		String time = ((TextView) dialog.findViewById(R.id.resource_distance)).getText().toString();
		dialog.findViewById(R.id.occupation).performClick();
		GameHarness.runUntil("heroes to send", 10, () -> dialog.findViewById(R.id.hero_select_list) != null
				&& ((ViewGroup) dialog.findViewById(R.id.hero_select_list)).getChildCount() > 0);
		((ViewGroup) dialog.findViewById(R.id.hero_select_list)).getChildAt(0).performClick();
		dialog.findViewById(R.id.go_attack).performClick();
		GameHarness.runUntil("march under way", 10, () -> TickManager.getInstance().isExistTick(151));
		GameHarness.closeDialogs();
		return time;
	}

	/** Occupying a wild from its tile sends a march there, taking the time the tile showed;
	 *  once it arrives the wild is the player's (the lord's wild list). */
	@Test
	public void occupyingAWildMarchesThereAndHoldsIt() throws Exception {
		CityBuildingJobsTest.queueTakes(occupy(20, 20), 151);
		GameHarness.runUntil("march arrived", 10, () -> !TickManager.getInstance().isExistTick(151));
		find(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MainScene.class, 10);
		ScreenText.find(game.controller.get().getWindow().getDecorView(), PrestigeProgressView.class).performClick();
		LordDialog lord = GameHarness.waitForDialog(LordDialog.class, 10);
		// the ring picks the first tab 300 ms after it opens the dialog: a player taps after that
		GameHarness.idle(500);
		GameHarness.tab(lord, 1);
		GameHarness.runUntil("occupied wild listed", 10, () -> lord.findViewById(R.id.giveup) != null
				&& lord.findViewById(R.id.giveup).isShown());
		assertEquals("Lv1", ((TextView) lord.findViewById(R.id.level)).getText().toString());
	}

	/** The military overview from the menu bar lists the march under way, with its troops. */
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

	/** The marching tab of the queue panel calls the march back; it turns home. */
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
