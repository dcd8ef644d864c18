/*
 * Drives the running game through its main-city screens and checks both what the views show and
 * what AppData holds afterwards. Each test starts from a city entered by the GameHarness rule. It
 * taps real views and waits on conditions with runUntil or waitForDialog. Gold is read before and
 * after a server sync, so a spend is checked on the client and on the server. speedUpFirstRow
 * serves both queues in the first test, and buffList with buffRow find the bag's buff rows by the
 * data bound to each row rather than by position.
 */
package com.lorvorix.empire.main;

import static com.lorvorix.empire.main.GameHarness.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.buildings.BarracksV3Dialog;
import com.lorvorix.empire.common.dialog.buildings.CityHallDialog;
import com.lorvorix.empire.common.dialog.buildings.LordDialog;
import com.lorvorix.empire.common.dialog.tools.GrowUpDialog;
import com.lorvorix.empire.common.dialog.tools.PrestigeDialog;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.view.PrestigeProgressView;
import com.lorvorix.empire.common.view.StatusbarView2;
import com.lorvorix.empire.data.AppData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Around the main city: the queue panel (speed up), growth and buffs from the status
 * bar, and the lord's profile from the prestige ring. The player starts holding one wild (start
 * option wild_owner).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real width, so a cut button shows
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CityStatusJobsTest {

	/**
	 * The rule holds the game controller for each test, and every helper below reaches the
	 * activity through it.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	@Before
	public void start() throws Exception {
		// The "wild_owner" start option gives the player the one occupied wild that the lord test
		// later lists and gives up.
		game.enterMainCity("wild_owner");
	}

	private View root() {
		// The decor view spans the whole window, so id lookups reach the status bar, the queue
		// panel and the tabs alike.
		return game.controller.get().getWindow().getDecorView();
	}

	/** Taps the queue row's button and confirms the price. */
	private void speedUpFirstRow() throws Exception {
		ViewGroup rows = (ViewGroup) root().findViewById(R.id.tick_list_layout);
		// The queue panel fills its rows asynchronously, so this wait has to come before
		// getChildAt(0), which returns null on an empty panel.
		GameHarness.runUntil("queue row", 5, () -> rows.getChildCount() > 0);
		TextView op = (TextView) rows.getChildAt(0).findViewById(R.id.queue_item_btn_op);
		GameHarness.assertShown("speed-up button", op);
		// Compares the button's laid-out width with the measured width of its own label; with
		// native text widths, a label wider than its button fails here.
		assertTrue("speed-up button cut", op.getWidth() >= op.getPaint().measureText(op.getText().toString()));
		op.performClick();
		// The price is asked in a CommonAlertDialog; until confirm is tapped the queue keeps
		// running and the later waits would time out.
		Dialog confirm = GameHarness.waitForDialog(CommonAlertDialog.class, 5);
		clickText(confirm, confirm.getContext().getString(R.string.confirm));
	}

	@Test
	public void speedUpBuildAndTrainingQueues() throws Exception {
		game.building(R.string.city_hall_text).performClick();
		CityHallDialog hall = GameHarness.waitForDialog(CityHallDialog.class, 10);
		hall.findViewById(R.id.footer_upgrade_btn).performClick();
		// Tick 0 is the build queue that the upgrade starts; waiting for it before dismissing
		// makes sure the upgrade was accepted.
		GameHarness.runUntil("build queue", 10, () -> TickManager.getInstance().isExistTick(0));
		hall.dismiss();
		// Gold is read after the build has started and before the speed-up, so the drop measured
		// below is the speed-up price alone.
		int gold = AppData.getInstance().getCityInfo().getGold();
		speedUpFirstRow();
		GameHarness.runUntil("build sped up", 10, () -> !TickManager.getInstance().isExistTick(0));
		// The speed-up ends the upgrade at once, so the city hall reads 2.
		assertEquals(2, AppData.getInstance().getCityInfo().getCityHall());
		int left = AppData.getInstance().getCityInfo().getGold();
		assertTrue(left < gold);
		// the server took the same gold: the next sync keeps it
		CityBuildingJobsTest.sync();
		// The sync replaces local city data with the server's, so equal gold shows that client and
		// server charged the same amount.
		assertEquals(left, AppData.getInstance().getCityInfo().getGold());
		// The city's maximum population must equal the capacity of the entry at index 2 of the
		// item list's city-hall table.
		assertEquals(AppData.getInstance().getItemList().getCityhalls().get(2).getCapacity(), AppData.getInstance().getCityInfo().getMax_population());

		((ViewGroup) game.building(R.string.barracks_text)).getChildAt(0).performClick();
		BarracksV3Dialog barracks = GameHarness.waitForDialog(BarracksV3Dialog.class, 10);
		ListView list = CityBuildingJobsTest.listOf(barracks);
		// Training is set on row 1, so the list needs at least two rows before getChildAt(1) is
		// used.
		GameHarness.runUntil("training rows", 5, () -> list.getChildCount() > 1);
		((TextView) list.getChildAt(1).findViewById(R.id.product_count_text)).setText("5");
		list.getChildAt(1).findViewById(R.id.upgrade).performClick();
		// Tick 100 is the training queue, and its presence shows the request went through.
		GameHarness.runUntil("training queue", 10, () -> TickManager.getInstance().isExistTick(100));
		barracks.dismiss();
		// Switches the queue panel to its training tab, so that speedUpFirstRow taps the training
		// row.
		root().findViewById(R.id.mTabBtnTrain).performClick();
		speedUpFirstRow();
		GameHarness.runUntil("training sped up", 10, () -> !TickManager.getInstance().isExistTick(100));
		// 15 infantry: the 5 just trained on top of 10 the starting city already held.
		assertEquals(15, AppData.getInstance().getCityInfo().getInfantryNum());
		left = AppData.getInstance().getCityInfo().getGold();
		CityBuildingJobsTest.sync();
		assertEquals(left, AppData.getInstance().getCityInfo().getGold());
	}

	/** The row of the buff list that shows the buff type (the wood buff is 6). */
	private static View buffRow(ListView list, int type) {
		// Walks only the rows that are laid out; a buff row scrolled out of view is not found, and
		// the method throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// getPositionForView maps the row to its adapter position, so the match uses the bound
			// BufferData and not the row's place on screen.
			Object item = list.getItemAtPosition(list.getPositionForView(row));
			if (((com.lorvorix.empire.data.xml.BufferData) item).getType() == type) {
				return row;
			}
		}
		throw new AssertionError("no row for buff " + type);
	}

	/** The buff list of the bag, once it shows. */
	private static ListView buffList(BagDialog bag) throws Exception {
		// Waiting for any buy button shows that the buff rows have been inflated.
		GameHarness.runUntil("buff rows", 5, () -> bag.getWindow().getDecorView().findViewById(R.id.buy_buff_btn) != null);
		View button = bag.getWindow().getDecorView().findViewById(R.id.buy_buff_btn);
		// Climbs the parents of the first buy button until it reaches the ListView that holds its
		// row.
		while (!(button instanceof ListView)) {
			button = (View) button.getParent();
		}
		return (ListView) button;
	}

	@Test
	public void growthAndBuff() throws Exception {
		ScreenText.find(root(), StatusbarView2.class).performClick();
		GrowUpDialog grow = GameHarness.waitForDialog(GrowUpDialog.class, 10);
		ListView list = CityBuildingJobsTest.listOf(grow);
		GameHarness.runUntil("growth rows", 5, () -> list.getChildCount() > 1);
		// Row 1 is the wood row.
		View wood = list.getChildAt(1);
		// Stock 1000 out of a capacity of 5000 and growth of 100 per hour are the start city's
		// wood values.
		assertEquals("1000 / 5000", ((TextView) wood.findViewById(R.id.growup_total)).getText().toString());
		assertEquals("100", ((TextView) wood.findViewById(R.id.growup_capacity)).getText().toString());
		// stock and growth each beside its label
		ScreenText.assertApart(wood, R.id.growup_type, R.id.growup_total, R.id.growup_capacity, R.id.growup_op);
		// texts joins the row's visible strings, each ending in a newline, so this also checks
		// that labels and values alternate in that order.
		assertEquals("Stock\n1000 / 5000\nPer hour\n100\nBuy\n", ScreenText.texts(wood));
		wood.findViewById(R.id.growup_op).performClick();

		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		ListView buffs = buffList(bag);
		assertEquals(grow.getContext().getString(R.string.pack_type_buff_ENHANCEMENT_FOUR_DESC),
				((TextView) buffRow(buffs, 6).findViewById(R.id.buf_growup_desc)).getText().toString());
		int gold = AppData.getInstance().getCityInfo().getGold();
		buffRow(buffs, 6).findViewById(R.id.buy_buff_btn).performClick();
		// Waits for both the data flag and the countdown view, because the list redraws only after
		// the data has changed.
		GameHarness.runUntil("buff active", 10, () -> AppData.getInstance().getItemList().getBufferData(6).isActive()
				&& buffRow(buffs, 6).findViewById(R.id.buff_countdown_text).getVisibility() == View.VISIBLE);
		// One purchase costs 10 gold, and the sync below confirms the server charged the same.
		assertEquals(gold - 10, AppData.getInstance().getCityInfo().getGold());
		CityBuildingJobsTest.sync();
		assertEquals(gold - 10, AppData.getInstance().getCityInfo().getGold());

		// more of it while the gold lasts; then the lack of gold
		while (AppData.getInstance().getCityInfo().getGold() >= 10) {
			int left = AppData.getInstance().getCityInfo().getGold();
			buffRow(buffs, 6).findViewById(R.id.buy_buff_btn).performClick();
			GameHarness.runUntil("buff bought again", 10, () -> AppData.getInstance().getCityInfo().getGold() == left - 10);
		}
		// A tap with under 10 gold must be refused with the lack-of-coin message.
		buffRow(buffs, 6).findViewById(R.id.buy_buff_btn).performClick();
		ScreenText.waitFor(bag.getContext().getString(R.string.STATUS_ERROR_LACK_COIN), 10);
		CityBuildingJobsTest.sync();
		// Gold ends at exactly 0, so the gold the loop started from was a multiple of 10.
		assertEquals(0, AppData.getInstance().getCityInfo().getGold());
		// the population row (type 5) shows the people icon, the money row (type 6) the money icon
		list.setSelection(list.getCount() - 1);
		GameHarness.idle(300);
		assertEquals(R.drawable.res_person, shadowOf(((ImageView) list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.growup_type)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.res_money, shadowOf(((ImageView) list.getChildAt(6 - list.getFirstVisiblePosition()).findViewById(R.id.growup_type)).getDrawable()).getCreatedFromResId());

		// seconds on, the list opened again (gb) shows what is left of the day the buff lasts
		Thread.sleep(2000);
		// Closing all dialogs makes the status bar tap open a fresh growth dialog rather than
		// stacking one on the old.
		GameHarness.closeDialogs();
		ScreenText.find(root(), StatusbarView2.class).performClick();
		ListView rows = CityBuildingJobsTest.listOf(GameHarness.waitForDialog(GrowUpDialog.class, 10));
		GameHarness.runUntil("growth rows", 5, () -> rows.getChildCount() > 1);
		rows.getChildAt(1).findViewById(R.id.growup_op).performClick();
		String left = ((TextView) buffRow(buffList(GameHarness.waitForDialog(BagDialog.class, 10)), 6)
				.findViewById(R.id.buff_countdown_text)).getText().toString();
		// The countdown is compared as a string, which orders correctly only because both sides
		// are fixed-width hours:minutes:seconds.
		assertTrue(left, left.compareTo("23:59:58") <= 0);
	}

	@Test
	public void lordProfileWildsAndPrestigeReward() throws Exception {
		PrestigeProgressView ring = ScreenText.find(root(), PrestigeProgressView.class);
		// Reads the ring's private icon bitmaps by reflection, since the VIP and non-VIP icons are
		// not exposed.
		Bitmap vip = ReflectionHelpers.getField(ring, "vipIcon_enable");
		assertFalse("VIP and no VIP look alike", vip.sameAs(ReflectionHelpers.getField(ring, "vipIcon_unenable")));
		// The icon starts 4 below the ring's diameter of 2 × radius: a radius of 40 with an icon
		// 12 high needs a view at least 88 high.
		assertTrue("VIP icon hangs below the ring's view", ring.getRadius() * 2 - 4 + vip.getHeight() <= ring.getHeight());
		ring.performClick();
		LordDialog lord = GameHarness.waitForDialog(LordDialog.class, 10);
		// the ring picks the first tab 300 ms after it opens the dialog: a player taps after that
		GameHarness.idle(500);
		TextView title = (TextView) lord.findViewById(R.id.title);
		GameHarness.runUntil("lord info", 10, () -> title.getText().length() > 0);
		// A fresh lord shows the title "Knight" with level 1 in brackets.
		assertEquals("Knight (1)", title.getText().toString());
		assertEquals(AppData.getInstance().getCityInfo().getNickName(),
				((TextView) lord.findViewById(R.id.nickname)).getText().toString());
		// each value beside its label
		ScreenText.assertApart(lord.getWindow().getDecorView(), R.id.nickname, R.id.title, R.id.prestige, R.id.hero_number, R.id.oasis_number, R.id.fort_number);
		assertEquals("Lord level:\nKnight (1)\n", ScreenText.texts((View) title.getParent()));
		assertTrue(ScreenText.texts((View) lord.findViewById(R.id.fort_number).getParent()).startsWith("Strongholds:\n"));
		// The count before the slash is 1, the single wild the start option gives.
		assertEquals("1/3", ((TextView) lord.findViewById(R.id.oasis_number)).getText().toString());

		clickText(lord, lord.getContext().getString(R.string.map_wild));
		// The give-up button exists only once the wild's row is listed; findViewById returns null
		// before then, hence the null check.
		GameHarness.runUntil("occupied wild listed", 10, () -> lord.findViewById(R.id.giveup) != null
				&& lord.findViewById(R.id.giveup).isShown());
		assertEquals("Lv1", ((TextView) lord.findViewById(R.id.level)).getText().toString());
		ScreenText.assertApart((View) lord.findViewById(R.id.location).getParent(), R.id.location, R.id.rate);
		// The wild is held by 20 troops of the first kind.
		assertEquals("20", ((TextView) lord.findViewById(R.id.troop1_count)).getText().toString());
		lord.findViewById(R.id.giveup).performClick();
		Dialog confirm = GameHarness.waitForDialog(CommonAlertDialog.class, 5);
		clickText(confirm, confirm.getContext().getString(R.string.confirm));
		// The button hides once the server has released the wild.
		GameHarness.runUntil("wild given up", 10, () -> !lord.findViewById(R.id.giveup).isShown());

		clickText(lord, lord.getContext().getString(R.string.cityhall_tab_king_title));
		lord.findViewById(R.id.reward).performClick();
		PrestigeDialog prestige = GameHarness.waitForDialog(PrestigeDialog.class, 10);
		GameHarness.runUntil("prestige rows", 10, () -> prestige.findViewById(R.id.prestige_getreward) != null);
		View claim = prestige.findViewById(R.id.prestige_getreward);
		// the first reward's target (10) is reached by the player's 20 prestige
		assertEquals("10/10", ((TextView) prestige.findViewById(R.id.prestige_difference_text)).getText().toString());
		// The claim is open because the player's 20 prestige is at least the target of 10.
		assertTrue(claim.isEnabled());
		claim.performClick();
		// The finished marker turns visible only after the claim is accepted.
		GameHarness.runUntil("reward taken", 10,
				() -> prestige.findViewById(R.id.prestige_finished).getVisibility() == View.VISIBLE);
	}
}
