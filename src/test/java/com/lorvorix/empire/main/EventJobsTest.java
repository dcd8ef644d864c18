/*
 * Opens each event from the main city's event entry pop-up and checks its dialog, rewards and
 * layout against the server and AppData. openEvent taps the entry button, takes the pop-up's row
 * tagged with the event type and waits for the expected dialog class; eventRow does the finding
 * and checks that the row lies on screen. sync idles past the main city's periodic sync, so local
 * city data is replaced by the server's before money or gold is compared. Every test enters a
 * fresh city through the rule with the "veteran" start option, and the money checks take 3000 as
 * its starting money.
 */
package com.lorvorix.empire.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import android.graphics.Rect;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.ActivityDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.buildings.WoodFieldDialog;
import com.lorvorix.empire.common.dialog.tools.FestivalActivityDialog;
import com.lorvorix.empire.common.dialog.tools.FeteDialog;
import com.lorvorix.empire.common.dialog.tools.GemRankDialog;
import com.lorvorix.empire.common.dialog.tools.KingOfWorldDialog;
import com.lorvorix.empire.common.dialog.tools.TreasuerMapInfoDialog;
import com.lorvorix.empire.common.dialog.tools.TreasureMapNearbyRankDialog;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.view.EventEntryView;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.data.ActivityData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Events reached from the main city's event entry button: the entry pop-up lists the
 * events the server's game config names, and a tap on a row opens that event's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real width, so a cut word shows
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EventJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();
	private GameActivity activity;

	@Before
	public void start() throws Exception {
		game.enterMainCity("veteran");
		// The activity is kept so that later taps and string lookups need not go through the
		// controller again.
		activity = game.controller.get();
	}

	/** Taps the event entry button, then the pop-up's row of the event type; returns its dialog. */
	private <T extends Dialog> T openEvent(int type, Class<T> dialogClass) throws Exception {
		eventRow(type).performClick();
		return GameHarness.waitForDialog(dialogClass, 10);
	}

	/** The event entry pop-up's row of the event type. */
	private View eventRow(int type) throws Exception {
		GameHarness.assertShown("event button", activity.findViewById(R.id.event_entrance_btn));
		activity.findViewById(R.id.event_entrance_btn).performClick();
		// A one-element array lets the lambda store the pop-up it finds, because a lambda can only
		// capture effectively final locals.
		EventEntryView[] entry = new EventEntryView[1];
		GameHarness.runUntil("event entry pop-up", 10, () -> (entry[0] = ScreenText.windowView(EventEntryView.class)) != null);
		ViewGroup rows = (ViewGroup) entry[0].findViewById(R.id.event_container);
		// Rows are tagged with the event type as an Integer, so the int argument is boxed and
		// matched by equals.
		View row = rows.findViewWithTag(type);
		assertNotNull("no row for event " + type, row);
		// A row that exists but lies off screen fails here, before any tap.
		ScreenText.assertOnScreen(activity.getWindow().getDecorView(), row);
		return row;
	}

	private static CityInfoData city() {
		return AppData.getInstance().getCityInfo();
	}

	/** The 5-minute sync of the main city (gra) runs. */
	private static void sync() throws InterruptedException {
		// 5 × 60000 ms is five minutes, long enough for the sync to fire; settle then lets its
		// reply be applied.
		GameHarness.idle(5 * 60000);
		GameHarness.settle();
	}

	private String nickname() {
		return AppData.getInstance().getCityInfo().getNickName();
	}

	@Test
	public void kingOfTheWorldRanksThePlayerAndPaysTheRankReward() throws Exception {
		// a building upgrade asked for counts for the daily target "Upgrade a building", 10 points
		game.building(R.string.wood_field_text).performClick();
		ListView mills = CityBuildingJobsTest.listOf(GameHarness.waitForDialog(WoodFieldDialog.class, 10));
		GameHarness.runUntil("mill rows", 5, () -> mills.getChildCount() > 1);
		mills.getChildAt(1).findViewById(R.id.upgrade).performClick();
		// Tick 5 shows the mill upgrade was queued; that upgrade is what earns the daily target's
		// 10 points.
		GameHarness.runUntil("build queue", 10, () -> TickManager.getInstance().isExistTick(5));
		GameHarness.closeDialogs();
		View row = eventRow(1);
		assertEquals("King of the World", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		row.performClick();
		KingOfWorldDialog dlg = GameHarness.waitForDialog(KingOfWorldDialog.class, 10);
		// The player's nickname showing means the ranking has loaded with the player in it.
		ScreenText.waitFor(nickname(), 10);

		// The first tap pays the rank reward, and the second must be refused with status 2, so the
		// reward pays only once.
		dlg.findViewById(R.id.get_reward).performClick();

		ScreenText.waitFor(activity.getString(R.string.fb_receive_sucess), 10);
		GameHarness.confirm();
		dlg.findViewById(R.id.get_reward).performClick();
		ScreenText.waitFor(activity.getString(R.string.king_of_world_get_reward_status_2), 10);
		GameHarness.confirm();

		// redeeming takes points the player hasn't earned yet (10 of the 40 the first reward costs)
		GameHarness.tab(dlg, 1);
		GameHarness.runUntil("redeem table", 10, () -> dlg.findViewById(R.id.reward_item) != null);
		// The points label beside the table shows the 10 points earned so far.
		assertEquals("10", ((TextView) ((View) dlg.findViewById(R.id.reward_table).getParent()).findViewById(R.id.points)).getText().toString());
		ScreenText.assertApart((View) dlg.findViewById(R.id.reward_item).getParent(), R.id.count, R.id.points);
		dlg.findViewById(R.id.reward_item).performClick();
		// Redeeming with 10 of the 40 points needed is refused with status 1.
		ScreenText.waitFor(activity.getString(R.string.king_of_world_get_reward_status_1), 10);
		GameHarness.confirm();
		// the iron ore on offer is named as such, not as the sword
		dlg.getWindow().getDecorView().findViewWithTag(79).performClick();
		ScreenText.waitFor("Iron Ore", 10);
		ScreenText.waitFor("Iron Ore, " + activity.getString(R.string.collected_item_desc), 10);
		sync();
		// 3000 starting money plus 5000 from the rank reward, the only payout this test gets
		// accepted.
		assertEquals(3000 + 5000, city().getMoney(), 0.01);
		// the daily targets: each row's target, its count and its points apart
		GameHarness.tab(dlg, 2);
		View info = ScreenText.waitForId(R.id.daily_info, "daily rows", 10);
		ScreenText.assertApart((View) info.getParent(), R.id.daily_info, R.id.counts, R.id.points);
		// "1/5" is the one upgrade done against the target's maximum of 5; rows carry their target
		// name as tag.
		assertEquals("1/5", ((TextView) dlg.getWindow().getDecorView().findViewWithTag("village_upgrade").findViewById(R.id.counts)).getText().toString());
		// a target this client has no text for shows its row without one
		SFSObject target = new SFSObject();
		target.putUtfString("name", "alliance_donate");
		target.putInt("point", 5);
		target.putInt("count_max", 3);
		SFSArray targets = new SFSArray();
		targets.addSFSObject(target);
		SFSObject done = new SFSObject();
		done.putInt("alliance_donate", 1);
		SFSObject daily = new SFSObject();
		daily.putSFSArray("activity_config", targets);
		daily.putSFSObject("user_activity_detail", done);
		// Feeds the client a server reply to "egpai" with one target it has no string for and one
		// completion, so the daily list rebuilds with that row.
		GameHarness.reply("egpai", daily);
		assertEquals("", ((TextView) dlg.getWindow().getDecorView().findViewWithTag("alliance_donate").findViewById(R.id.daily_info)).getText().toString());
	}

	@Test
	public void gemRankPaysTheDailyReward() throws Exception {
		// Event type 2 is the gem rank.
		GemRankDialog dlg = openEvent(2, GemRankDialog.class);
		ScreenText.waitFor("Day 1", 10);

		// The view tagged 301 is the daily reward button.
		dlg.getWindow().getDecorView().findViewWithTag(301).performClick();

		ScreenText.waitForId(R.id.reward_layout, "reward board", 10);
		// The board shows 1000, the day's reward, which the sync below finds added to money.
		ScreenText.waitFor("1000", 5);
		// the next day's reward opens tomorrow
		ScreenText.waitFor("Day 2", 10);
		GameHarness.closeDialogs();
		GemRankDialog again = openEvent(2, GemRankDialog.class);
		ScreenText.waitFor("Day 2", 10);
		// The dialog opened again on day 2 must refuse the claim with error 4.
		again.getWindow().getDecorView().findViewWithTag(301).performClick();
		ScreenText.waitFor(activity.getString(R.string.gem_rank_prize_err_4), 10);
		sync();
		// 3000 + 1000: only day 1's reward was paid.
		assertEquals(3000 + 1000, city().getMoney(), 0.01);
		// the count reward waits for 100 explores (none yet): refused, nothing shown or paid
		GameHarness.tab(again, 1);
		GameHarness.settle();
		// The totem's container must list the explores label with a count of 0.
		assertTrue(ScreenText.texts((View) ScreenText.shown(again, R.id.totem1).getParent().getParent()).contains("Gem explores\n0\n"));
		ScreenText.assertWordWhole((TextView) ScreenText.shown(again, R.id.explore));
		// The view tagged 303 is the count reward button.
		again.getWindow().getDecorView().findViewWithTag(303).performClick();
		GameHarness.settle();
		// A refused claim opens no reward board.
		assertNull(ScreenText.findById(R.id.reward_layout));

		// the ranking tab: the first place's medal stands beside the name and count, not over them
		GameHarness.tab(again, 2);
		// The isShown filter picks the ranking tab's list and skips lists left hidden on other
		// tabs.
		final ListView ranking = ScreenText.find(again.getWindow().getDecorView(), ListView.class, ListView::isShown);
		GameHarness.runUntil("ranking row", 10, () -> ranking.getChildCount() > 1);
		ScreenText.assertApart(ranking.getChildAt(0), R.id.rank_top3, R.id.nickname, R.id.sum);
		// art compares drawn pixels, so the first-place background must differ from the
		// second-place drawable.
		assertFalse("first place's medal like the second's", Arrays.equals(ScreenText.art(ranking.getChildAt(0).findViewById(R.id.rank_top3).getBackground()),
				ScreenText.art(activity.getDrawable(R.drawable.rank_2))));
		assertEquals(nickname(), ((TextView) ranking.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
		// day 1's gems (an attack and a defence gem) joined the one gem held
		GameHarness.closeDialogs();
		activity.findViewById(MenuBarView.ID_STRENGTHEN).performClick();
		// Opening the strengthen screen loads the gem list: 1 gem held plus 2 from day 1 makes 3.
		GameHarness.runUntil("the day's gems held", 10, () -> AppData.getInstance().getGemList().size() == 3);
	}

	@Test
	public void treasureMapListsTheHuntersAndOpensTheNearbyRanking() throws Exception {
		// The second player joins before the event opens, so the hunter list includes them.
		SecondPlayer other = SecondPlayer.join();
		TreasuerMapInfoDialog dlg = openEvent(3, TreasuerMapInfoDialog.class);
		ScreenText.waitFor(nickname(), 10);
		ScreenText.waitFor(other.nickname, 10);
		ScreenText.assertApart((View) ScreenText.find(nickname()).getParent(), R.id.rank, R.id.name, R.id.treasuer_map_counts);
		// the reward pays 1000 money for each of the player's three maps, once
		double money = city().getMoney();
		View reward = dlg.findViewById(R.id.btn_get_reward);
		GameHarness.runUntil("reward open", 10, reward::isEnabled);
		reward.performClick();
		// money + 3000: three maps at 1000 each, and the button disables after paying.
		GameHarness.runUntil("reward paid", 10, () -> city().getMoney() == money + 3000 && !reward.isEnabled());

		dlg.findViewById(R.id.btn_look_nearby_treasure_map).performClick();
		TreasureMapNearbyRankDialog nearby = GameHarness.waitForDialog(TreasureMapNearbyRankDialog.class, 10);
		// the other hunter, with the maps to rob: take one with the first hero
		GameHarness.runUntil("the other hunter", 10, () -> ScreenText.find(nearby.getWindow().getDecorView(), other.nickname) != null);
		View row = ScreenText.find(nearby.getWindow().getDecorView(), other.nickname);
		// Climbs from the nickname view to the row that holds the attack button.
		while (row.findViewById(R.id.btn_atk_treasure_map) == null) {
			row = (View) row.getParent();
		}
		ScreenText.assertApart(row, R.id.name, R.id.rank, R.id.treasuer_map_counts, R.id.btn_atk_treasure_map);
		final View attack = row.findViewById(R.id.btn_atk_treasure_map);
		// The first attack pass only chooses the hero and formation; the attack is then sent a
		// second time with the hero set.
		attack.performClick();
		ScreenText.waitForId(R.id.go_attack, "attack footer", 10).performClick();
		GameHarness.runUntil("hero choice", 10, () -> nearby.findViewById(R.id.hero_select_list) != null
				&& ((ViewGroup) nearby.findViewById(R.id.hero_select_list)).getChildCount() > 0);
		((ViewGroup) nearby.findViewById(R.id.hero_select_list)).getChildAt(0).performClick();
		nearby.findViewById(R.id.pve_confirm_btn).performClick();
		ScreenText.waitForId(R.id.confirm, "formation", 10).performClick();
		GameHarness.idle(500);
		attack.performClick();
		ScreenText.waitForId(R.id.go_attack, "attack footer", 10).performClick();
		GameHarness.settle();
		if (ShadowDialog.getLatestDialog() instanceof CommonAlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			GameHarness.confirm(); // leaving the city's protection
		}
		GameHarness.settle();
		GameHarness.closeDialogs();
		TreasuerMapInfoDialog after = openEvent(3, TreasuerMapInfoDialog.class);
		// Four maps: the player's three plus the one robbed.
		GameHarness.runUntil("four maps", 10, () -> "4".equals(((TextView) after.findViewById(R.id.my_treasure_map_label)).getText().toString()));
		// A direct "gtm" request from the other client shows their count fell by one to 2.
		assertEquals(2, other.request("gtm", new SFSObject()).getInt("counts").intValue());
	}

	@Test
	public void rankingActivityPaysItsRewardAndShowsItsRanking() throws Exception {
		ActivityDialog dlg = openEvent(4, ActivityDialog.class);
		ScreenText.waitFor("Oasis lords", 10);

		dlg.findViewById(R.id.activity_reward_btn).performClick();
		ScreenText.waitForId(R.id.reward_layout, "reward board", 10);

		dlg.findViewById(R.id.activity_info_btn).performClick();
		ViewGroup pages = (ViewGroup) dlg.findViewById(R.id.container);
		// The ranking page is added last to the container, so the wait checks the type of the last
		// child.
		GameHarness.runUntil("ranking shown", 10, () -> pages.getChildAt(pages.getChildCount() - 1) instanceof ListView);
		ListView ranking = (ListView) pages.getChildAt(pages.getChildCount() - 1);
		GameHarness.idle(300);
		GameHarness.assertShown("player's ranking row", ranking.getChildAt(1));
		ScreenText.assertApart(ranking.getChildAt(1), R.id.name, R.id.time);
		// row 0 is the column header
		assertEquals(nickname(), ((ActivityData.RankData) ranking.getAdapter().getItem(1)).getName());
		GameHarness.closeDialogs();
		activity.findViewById(MenuBarView.ID_PACK).performClick();
		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		// Waits until CityPlacesJobsTest.bagCount reports 5 for 2 in the bag, the reward's items.
		GameHarness.runUntil("the reward's 5 items in the bag", 10, () -> CityPlacesJobsTest.bagCount(bag, 2) == 5);
		// paid once: opened again, the activity offers no reward
		GameHarness.closeDialogs();
		ActivityDialog again = openEvent(4, ActivityDialog.class);
		ScreenText.waitFor("Oasis lords", 10);
		// Opened again, the reward button stays disabled.
		assertFalse(again.findViewById(R.id.activity_reward_btn).isEnabled());
	}

	@Test
	public void feteFundIsBought() throws Exception {
		FeteDialog dlg = openEvent(5, FeteDialog.class);
		ScreenText.waitFor("2000", 10);
		// the weekly reward, shut until the fund is bought, looks off beside the buy button open to use
		assertFalse("shut reward button looks open", Arrays.equals(ScreenText.art(dlg.findViewById(R.id.weekly_reward_btn).getBackground()),
				ScreenText.art(dlg.findViewById(R.id.fete_buy_btn).getBackground())));

		dlg.findViewById(R.id.fete_buy_btn).performClick();

		// A successful purchase is reported by toast rather than by dialog.
		GameHarness.runUntil("bought", 10,
				() -> activity.getString(R.string.alert_buy_suc).equals(ShadowToast.getTextOfLatestToast()));
		// bought once only; the daily reward once a day
		GameHarness.idle(1000);
		// A second purchase must be refused with status 1.
		dlg.findViewById(R.id.fete_buy_btn).performClick();
		ScreenText.waitFor(activity.getString(R.string.fete_buy_status_1), 10);
		GameHarness.confirm();
		dlg.findViewById(R.id.daily_reward_btn).performClick();
		GameHarness.runUntil("daily reward", 10,
				() -> activity.getString(R.string.fb_receive_sucess).equals(ShadowToast.getTextOfLatestToast()));
		dlg.findViewById(R.id.daily_reward_btn).performClick();
		ScreenText.waitFor(activity.getString(R.string.fete_daily_reward_status_1), 10);
		sync();
		// 100 − 50: the fund cost 50 of the starting 100 gold; money is 3000 plus the daily reward
		// of 2000 shown when the dialog opened.
		assertEquals(100 - 50, city().getGold());
		assertEquals(3000 + 2000, city().getMoney(), 0.01);
	}

	@Test
	public void festivalShopSellsItsItem() throws Exception {
		// 20149 is the festival shop's event-type tag in the entry pop-up.
		FestivalActivityDialog dlg = openEvent(20149, FestivalActivityDialog.class);
		View buy = dlg.findViewById(R.id.btn2);
		GameHarness.runUntil("item on sale", 10, buy::isEnabled);
		Rect buyAt = new Rect();
		Rect poster = new Rect();
		buy.getGlobalVisibleRect(buyAt);
		dlg.findViewById(R.id.content_image).getGlobalVisibleRect(poster);
		// The Buy button's and the poster's rectangles are in window coordinates and must not
		// overlap.
		assertFalse("Buy under the poster", Rect.intersects(buyAt, poster));
		int gold = AppData.getInstance().getCityInfo().getGold();

		buy.performClick();
		// the alert: its message above a footer bar that shows only the buttons it uses
		CommonAlertDialog alert = GameHarness.waitForDialog(CommonAlertDialog.class, 10);
		// The message area must be taller than the footer bar.
		assertTrue(alert.findViewById(R.id.container).getHeight() > alert.findViewById(R.id.footer_layout).getHeight());
		// This alert uses no neutral button, so it must stay hidden.
		assertFalse(alert.findViewById(R.id.ui_btn_neutral).isShown());
		ScreenText.waitFor(activity.getString(R.string.confirm), 10).performClick();

		// the sale price: 100 at half price
		GameHarness.runUntil("item bought", 10, () -> AppData.getInstance().getCityInfo().getGold() == gold - 50);
	}
}
