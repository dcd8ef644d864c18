/*
 * Plays through the wall dialog in one long test: wall upgrades, fort training, the guarding hero,
 * reinforcement slots and an ally's reinforcement. Results are checked in the layout, in AppData,
 * and in gold after a server sync. Steps build on each other: the second slot can be bought only
 * once the first is held, and the ally's reinforcement needs a bought slot. shows counts only
 * visible text, and reinforceSlots reopens the reinforcement tab and waits for its slots to fill.
 */
package com.lorvorix.empire.main;

import static com.lorvorix.empire.main.GameHarness.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CheckableLinearLayout;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.WallsDialog;
import com.lorvorix.empire.common.dialog.tools.AbsHeroSelectView;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.data.AppData;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The city wall: the player starts with the hero Kay guarding the wall (start option
 * wall_guard, 6000 of each resource), raises the wall to level 5, builds forts, calls Kay back and
 * sets him to guard again, buys reinforcement slots (10 gold a slot held), where an ally's
 * reinforcement shows, and sends it home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real width, so a wrapped tab title shows
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CityWallJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Before
	public void start() throws Exception {
		// The "wall_guard" start option puts the player's first hero on the wall and gives 6000 of
		// each resource.
		game.enterMainCity("wall_guard");
	}

	private static boolean shows(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the string, ignoring case, and
		// returns hidden views too, so each match is checked with isShown.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				return true;
			}
		}
		return false;
	}

	/** Opens the reinforcement tab and waits for the slots the server's wall info (cwi) fills. */
	private static View reinforceSlots(WallsDialog dialog) throws Exception {
		clickText(dialog, dialog.getContext().getString(R.string.map_reinforce));
		// Takes the slot tagged 0 inside the tab content and goes up two parents to the container
		// of all slots; the reinforcement tab must keep that nesting.
		View slots = (View) dialog.findViewById(R.id.tab_content).findViewWithTag(0).getParent().getParent();
		// The container turns visible only once the wall info has filled the slots.
		GameHarness.runUntil("reinforcement slots", 5, () -> slots.getVisibility() == View.VISIBLE);
		return slots;
	}

	@Test
	public void wallFortsDefendersAndReinforcementSlots() throws Exception {
		game.building(R.string.walls_text).performClick();
		WallsDialog dialog = GameHarness.waitForDialog(WallsDialog.class, 10);
		ViewGroup tabs = (ViewGroup) dialog.findViewById(R.id.tab_widget);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// With native text widths, a tab title that wraps reports two lines.
			assertEquals("tab title on one line", 1, ((TextView) tabs.getChildAt(i)).getLineCount());
		}
		assertTrue("no Back on the first page", !dialog.findViewById(R.id.ui_btn_back).isShown());
		for (int level = 1; level < 5; level++) {
			// Four calls upgrade the wall on tick 31, taking it from level 1 to level 5, each
			// waiting for the city-info wall level to rise.
			CityBuildingJobsTest.upgradeAndFinish(dialog, 31, () -> AppData.getInstance().getCityInfo().getCitywall());
		}
		// levels 1-4 cost 400 + 900 + 1600 + 2500 stone
		CityBuildingJobsTest.sync();
		// Worked number: 400 + 900 + 1600 + 2500 = 5400 stone, and 6000 − 5400 leaves 600.
		assertEquals(600, AppData.getInstance().getCityInfo().getStone().intValue());
		// defense and revival now and next, each beside its label
		ScreenText.assertApart(dialog.getWindow().getDecorView(), R.id.from_res_text1, R.id.to_res_text1, R.id.from_res_text2,
				R.id.to_res_text2, R.id.cost_person, R.id.res_buidling_bar_layout);
		assertTrue(ScreenText.texts((View) dialog.findViewById(R.id.to_res_text2).getParent()).startsWith("Revival\n"));
		ScreenText.assertWordWhole((TextView) dialog.findViewById(R.id.footer_upgrade_btn));

		clickText(dialog, dialog.getContext().getString(R.string.wall_fort_title));
		ListView forts = ScreenText.find(dialog.findViewById(R.id.tab_content), ListView.class);
		GameHarness.runUntil("fort rows", 5, () -> forts.getChildCount() > 1);
		View row = forts.getChildAt(1);
		assertTrue("no Workers label in a fort row", !ScreenText.texts(row).contains(dialog.getContext().getString(R.string.label_workers)));
		// the player types 3, clears the count and taps Train: nothing starts; the 3 typed again trains
		((TextView) row.findViewById(R.id.product_count_text)).setText("3");
		((TextView) row.findViewById(R.id.product_count_text)).setText("");
		row.findViewById(R.id.upgrade).performClick();
		// settle gives any request the tap might send time to run, so the absence of tick 104 is
		// meaningful.
		GameHarness.settle();
		assertTrue("no fort queue for an empty count", !TickManager.getInstance().isExistTick(104));
		((TextView) row.findViewById(R.id.product_count_text)).setText("3");
		row.findViewById(R.id.upgrade).performClick();
		GameHarness.runUntil("fort queue", 10, () -> TickManager.getInstance().isExistTick(104));
		// Idles through the queue's own duration, given in seconds and turned into milliseconds,
		// plus one second more.
		GameHarness.idle(TickManager.getInstance().getTipData(104).getTime() * 1000 + 1000);
		GameHarness.runUntil("forts built", 10, () -> !TickManager.getInstance().isExistTick(104));
		assertEquals(3, AppData.getInstance().getCityInfo().getFacilityCount(104));

		clickText(dialog, dialog.getContext().getString(R.string.walls_tab_soldier_title));
		GameHarness.runUntil("Kay on the wall", 5, () -> shows(dialog, "Kay"));
		dialog.findViewById(R.id.retreat_hero_btn).performClick();
		GameHarness.runUntil("Kay called back", 10, () -> !shows(dialog, "Kay"));
		// After the recall, the first hero in AppData is idle and free to be set again.
		assertTrue(AppData.getInstance().getHeroList().get(0).isIdle());

		// Tapping the fighter slot opens the hero choice page.
		dialog.findViewById(R.id.fighter_item).performClick();
		GameHarness.idle(1000); // a player taps after the page's slide: the page left hides 500 ms after the flip
		GameHarness.assertShown("Back on the hero choice", dialog.findViewById(R.id.ui_btn_back));
		CheckableLinearLayout kay = ScreenText.find(dialog.findViewById(R.id.hero_select_list), CheckableLinearLayout.class);
		kay.performClick();
		dialog.findViewById(R.id.pve_confirm_btn).performClick();
		GameHarness.idle(500);
		// The formation step is confirmed only if it is showing, so the path works with or without
		// it.
		View formationConfirm = dialog.findViewById(R.id.confirm);
		if (formationConfirm != null && formationConfirm.isShown()) {
			formationConfirm.performClick();
			GameHarness.idle(500);
		}
		dialog.findViewById(R.id.confirm_btn).performClick();
		GameHarness.idle(1000);
		// back on the wall's page: its tabs show, no hero choice left over them
		GameHarness.assertShown("the wall's tabs", dialog.findViewById(R.id.tab_widget));
		assertTrue(ScreenText.shown(dialog.getWindow().getDecorView(), AbsHeroSelectView.class) == null);
		// Switching to forts and back reloads the soldier tab, so it redraws from the server's
		// hero list.
		clickText(dialog, dialog.getContext().getString(R.string.wall_fort_title));
		clickText(dialog, dialog.getContext().getString(R.string.walls_tab_soldier_title));
		GameHarness.runUntil("Kay guards again (the server's hero list)", 5,
				() -> AppData.getInstance().getHeroList().get(0).isCityWall() && shows(dialog, "Kay"));

		View slot = reinforceSlots(dialog).findViewWithTag(0);
		// An unbought slot carries a click listener that buys it, and a bought empty slot loses
		// it; the waits below tell bought from unbought this way.
		assertTrue(slot.hasOnClickListeners());
		slot.performClick();
		Dialog confirm = GameHarness.waitForDialog(CommonAlertDialog.class, 5);
		clickText(confirm, confirm.getContext().getString(R.string.confirm));
		GameHarness.runUntil("slot bought", 10, () -> !slot.hasOnClickListeners());
		clickText(dialog, dialog.getContext().getString(R.string.wall_fort_title));
		View slots = reinforceSlots(dialog);
		assertTrue(!slots.findViewWithTag(0).hasOnClickListeners());
		// Only the next slot, tag 1, is offered for sale once slot 0 is held.
		assertTrue(slots.findViewWithTag(1).hasOnClickListeners());

		// the second slot costs 10 gold
		int gold = AppData.getInstance().getCityInfo().getGold();
		slots.findViewWithTag(1).performClick();
		confirm = GameHarness.waitForDialog(CommonAlertDialog.class, 5);
		clickText(confirm, confirm.getContext().getString(R.string.confirm));
		GameHarness.runUntil("second slot bought", 10, () -> !slots.findViewWithTag(1).hasOnClickListeners());
		CityBuildingJobsTest.sync();
		assertEquals(gold - 10, AppData.getInstance().getCityInfo().getGold());
		// an ally's reinforcement takes the slot; the player sends it home
		SecondPlayer ally = SecondPlayer.join();
		ISFSObject rei = new SFSObject();
		rei.putInt("target", AppData.getInstance().getCityInfo().getUserId());
		rei.putInt("money", 0);
		rei.putInt("gold", 0);
		rei.putInt("rein_effect", 5);
		// Status 0 is the server's accepted reply.
		assertEquals(0, (int) ally.request("rei", rei).getInt("status"));
		clickText(dialog, dialog.getContext().getString(R.string.wall_fort_title));
		View filled = reinforceSlots(dialog).findViewWithTag(0);
		// A filled slot gets a listener again, this one to send the reinforcement home, and shows
		// the ally's nickname.
		GameHarness.runUntil("the ally's reinforcement listed", 5, () -> filled.hasOnClickListeners()
				&& ally.nickname.equals(((TextView) filled.findViewById(R.id.name)).getText().toString()));
		assertEquals("5%", ((TextView) filled.findViewById(R.id.increase)).getText().toString());
		GameHarness.assertShown("the filled slot", filled);
		ScreenText.assertOnScreen(dialog.getWindow().getDecorView(), filled);
		ScreenText.assertApart(filled, R.id.hero_icon, R.id.increase, R.id.name);
		// The ally's name must fit on one line in the slot.
		assertEquals(1, ((TextView) filled.findViewById(R.id.name)).getLineCount());
		filled.performClick();
		GameHarness.confirm();
		// Once the reinforcement is sent home, the slot is held but empty and loses its listener.
		GameHarness.runUntil("sent home", 10, () -> !filled.hasOnClickListeners());
	}
}
