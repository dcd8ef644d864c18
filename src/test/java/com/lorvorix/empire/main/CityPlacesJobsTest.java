package com.lorvorix.empire.main;

import static com.lorvorix.empire.main.GameHarness.tab;
import static com.lorvorix.empire.main.ScreenText.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.arena.ArenaDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.buildings.MarketDialog;
import com.lorvorix.empire.common.dialog.buildings.PVETowerDialog;
import com.lorvorix.empire.common.dialog.tools.BattleResultDialog;
import com.lorvorix.empire.common.view.LotteryView;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.common.view.MainCityView;
import com.lorvorix.empire.common.view.battle.BattleView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagItemData;
import com.lorvorix.empire.data.BattleData;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.data.PveRankItemData;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The places of the main city a player goes to once the city hall is high enough: market, PvE
 * tower, arena (and its battle replays), lucky draw. The server starts the test account from its
 * "veteran" start option (city hall 10, general level 17, seven heroes), where these places are
 * open; a new player's city stays as the data file's start_city.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real height, so a squeezed button shows
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CityPlacesJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();
	private GameActivity activity;

	@Before
	public void enterCity() throws Exception {
		game.enterMainCity("veteran");
		activity = game.controller.get();
	}

	/** Taps a building of the main city (MainCityView's field of that name). */
	static void tapBuilding(GameActivity activity, String name) throws Exception {
		MainCityView city = find(activity.getWindow().getDecorView(), MainCityView.class);
		Field f = MainCityView.class.getDeclaredField(name);
		f.setAccessible(true);
		((View) f.get(city)).performClick();
	}

	/** Put 300 wood up for sale: the sale shows among the player's trades and the wood is held.
	 *  Another lord's wood on sale shows in the buy list, its amount and prices each read apart. */
	@Test
	public void sellWoodAtTheMarket() throws Exception {
		SecondPlayer other = SecondPlayer.join();
		SFSObject sale = new SFSObject();
		sale.putInt("itemtype", 1);
		sale.putFloat("unitprice", 2f);
		sale.putInt("amount", 150);
		other.request("si", sale);
		tapBuilding(activity, "market");
		final MarketDialog market = GameHarness.waitForDialog(MarketDialog.class, 10);
		tab(market, MarketDialog.TAB_INDEX_SELL);
		GameHarness.runUntil("sell list", 10, () -> {
			ListView l = visibleList(market);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 4 && l.getChildCount() > 0;
		});
		View wood = visibleList(market).getChildAt(0);
		// stock, amount, price each and total beside their labels; all four resources' rows fit
		ScreenText.assertApart(wood, R.id.current_count, R.id.total_count_text, R.id.unit_price_text, R.id.total_count_label, R.id.btn_sell);
		assertTrue(ScreenText.texts(wood).startsWith("Stock\n1000\nAmount\n"));
		assertTrue(visibleList(market).getChildCount() > 2);
		((EditText) wood.findViewById(R.id.total_count_text)).setText("300");
		// the list hands the wood row's view to the last resource and back, as a scroll on a short
		// screen does: the wood's amount stays
		ListView sell = visibleList(market);
		sell.getAdapter().getView(3, wood, sell);
		sell.getAdapter().getView(0, wood, sell);
		assertEquals("300", ((EditText) wood.findViewById(R.id.total_count_text)).getText().toString());
		wood.findViewById(R.id.btn_sell).performClick();

		GameHarness.runUntil("own trade listed", 10, () -> {
			ListView l = visibleList(market);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 1 && l.getChildCount() == 1
					&& l.getChildAt(0).findViewById(R.id.cancel) != null;
		});
		assertEquals(700, AppData.getInstance().getCityInfo().getWood().intValue());
		View trade = visibleList(market).getChildAt(0);
		ScreenText.assertApart(trade, R.id.count, R.id.unit_price, R.id.total_price, R.id.cancel);
		assertTrue(ScreenText.texts(trade).startsWith("Amount\n300\nPrice each\n"));

		tab(market, MarketDialog.TAB_INDEX_BUY);
		GameHarness.runUntil("the other lord's sale", 10, () -> {
			ListView l = visibleList(market);
			return l != null && l.getChildCount() == 1;
		});
		View offer = visibleList(market).getChildAt(0);
		assertEquals(other.nickname, ((TextView) offer.findViewById(R.id.buy_seller)).getText().toString());
		ScreenText.assertApart(offer, R.id.buy_seller, R.id.buy_count, R.id.unit_price, R.id.buy_total_price);
		assertTrue(ScreenText.texts(offer).endsWith("Amount\n150\nPrice each\n2.0\nTotal\n300.00\n"));
	}

	/** Lines up the first hero offered in the arena and saves the line-up. */
	private void saveArenaLineUp(final ArenaDialog arena) throws Exception {
		GameHarness.runUntil("rival shown", 10, () -> arena.findViewById(10000) != null);
		((ViewGroup) arena.findViewById(R.id.hero_config_layout)).getChildAt(0).performClick();
		GameHarness.runUntil("hero choice", 10, () -> arena.findViewById(R.id.hero_select_list) != null
				&& ((ViewGroup) arena.findViewById(R.id.hero_select_list)).getChildCount() > 0);
		GameHarness.idle(1000);
		GameHarness.click(((ViewGroup) arena.findViewById(R.id.hero_select_list)).getChildAt(0));
		GameHarness.click(arena.findViewById(R.id.pve_confirm_btn));
		GameHarness.idle(600);
		arena.findViewById(R.id.save_hero_config).performClick();
		GameHarness.runUntil("line-up saved", 10, () -> activity.getString(R.string.an_status_ok).equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(600); // ArenaDialog ignores a second tap within 500 ms of wall-clock time
	}

	/** Challenges the arena's rival: the fight's replay is started for the player. */
	private Intent fightTheRival(final ArenaDialog arena) throws Exception {
		GameHarness.runUntil("rival shown", 10, () -> arena.findViewById(10000) != null
				&& "Arena Rival".equals(((TextView) arena.findViewById(10000).findViewById(R.id.name)).getText().toString()));
		GameHarness.idle(600);
		arena.findViewById(10000).performClick();
		final Intent[] started = new Intent[1];
		GameHarness.runUntil("fight started", 10, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Save a line-up and challenge the arena's rival: the fight's reward arrives and its battle,
	 *  the player's hero against the rival's, plays; the arena keeps the line-up. */
	@Test
	public void fightInTheArena() throws Exception {
		tapBuilding(activity, "arena");
		ArenaDialog first = GameHarness.waitForDialog(ArenaDialog.class, 10);
		saveArenaLineUp(first);
		String hero = ((HerosConfigView) first.findViewById(R.id.hero_config_layout)).getHerosConfig().get(0).getName();
		Intent fight = fightTheRival(first);
		assertEquals(FightActivity.class.getName(), fight.getComponent().getClassName());
		assertEquals(1100, AppData.getInstance().getCityInfo().getWood().intValue());
		BattleData.BattleBasicData sides = BattleData.parseJson(fight.getStringExtra("battle_result")).getBeginData();
		assertEquals(AppData.getInstance().getCityInfo().getNickName() + "/" + hero + " vs Arena Rival",
				sides.getAttackName() + "/" + sides.getAtkTroopsLeaders().get(0).name + " vs " + sides.getDefenseName());
		ActivityController<FightActivity> battle = Robolectric.buildActivity(FightActivity.class, fight).setup();
		assertNotNull(find(battle.get().getWindow().getDecorView(), BattleView.class));
		// left before its end, as a player leaves it: its replay thread then shows no result over a later screen
		battle.get().finish();
		battle.pause().stop().destroy();

		// the won fight gave the player the rival's rank (99) and took one of the day's five fights
		GameHarness.closeDialogs();
		tapBuilding(activity, "arena");
		final ArenaDialog arena = GameHarness.waitForDialog(ArenaDialog.class, 10);
		GameHarness.runUntil("rank after the fight", 10, () -> activity.getString(R.string.arena_my_rank, 99)
				.equals(((TextView) arena.findViewById(R.id.my_rank_text)).getText().toString()));
		assertEquals(activity.getString(R.string.arena_today_challenge_count, 4),
				((TextView) arena.findViewById(R.id.today_challenge_count)).getText().toString());
		// the saved line-up is kept: its hero shows, and the button clears it
		assertEquals(hero, ((HerosConfigView) arena.findViewById(R.id.hero_config_layout)).getHerosConfig().get(0).getName());
		assertEquals(activity.getString(R.string.arena_clear_hero_config), ((TextView) arena.findViewById(R.id.save_hero_config)).getText().toString());
		// a rival's name, level and rank apart
		ScreenText.assertApart(arena.findViewById(10000), R.id.name, R.id.level, R.id.rank);
		assertEquals("100", ((TextView) arena.findViewById(10000).findViewById(R.id.rank)).getText().toString());
		// the line-up, its Save (as tall as Rank) and the day's count lie whole on the screen
		ScreenText.assertApart(arena.getWindow().getDecorView(), R.id.hero_config_layout, R.id.today_challenge_count);
		assertEquals(arena.findViewById(R.id.rank_btn).getHeight(), arena.findViewById(R.id.save_hero_config).getHeight());
		// four more fights use them up; a sixth is refused
		for (int i = 0; i < 4; i++) {
			Thread.sleep(600);
			fightTheRival(arena);
		}
		Thread.sleep(600);
		arena.findViewById(10000).performClick();
		ScreenText.waitFor(activity.getString(R.string.arena_no_more_challenge_alarm), 10);
		GameHarness.confirm();
		// the ranking: the two rivals above the player, then the player
		Thread.sleep(600);
		arena.findViewById(R.id.rank_btn).performClick();
		GameHarness.runUntil("ranking", 10, () -> arena.findViewById(R.id.rank_3_name) != null && AppData.getInstance().getCityInfo()
				.getNickName().equals(((TextView) arena.findViewById(R.id.rank_3_name)).getText().toString()));
		ScreenText.assertApart(arena.getWindow().getDecorView(), R.id.rank_1_name, R.id.rank_2_name, R.id.rank_3_name);
	}

	/** The arena's fight report replays the battle to its result; closing it ends the replay. */
	@Test
	public void watchAnArenaBattleReplay() throws Exception {
		tapBuilding(activity, "arena");
		final ArenaDialog arena = GameHarness.waitForDialog(ArenaDialog.class, 10);
		saveArenaLineUp(arena);
		fightTheRival(arena);
		Thread.sleep(600); // ArenaDialog ignores a second tap within 500 ms of wall-clock time
		arena.findViewById(R.id.fight_report_btn).performClick();
		final ListView[] reports = new ListView[1];
		GameHarness.runUntil("fight report listed", 10, () -> (reports[0] = find(arena.getWindow().getDecorView(), ListView.class)) != null
				&& reports[0].getAdapter() != null && reports[0].getAdapter().getCount() == 1);
		GameHarness.idle(300);
		GameHarness.assertShown("report row", reports[0].getChildAt(0));
		ScreenText.assertApart(reports[0].getChildAt(0), R.id.user1, R.id.user2, R.id.result);
		reports[0].performItemClick(reports[0].getAdapter().getView(0, null, reports[0]), 0, 0);
		Intent replay = shadowOf(activity).getNextStartedActivity();
		assertEquals(FightActivity.class.getName(), replay.getComponent().getClassName());

		final ActivityController<FightActivity> fight = Robolectric.buildActivity(FightActivity.class, replay).setup();
		GameHarness.runUntil("battle result", 60, () -> ShadowDialog.getLatestDialog() instanceof BattleResultDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == fight.get());
		// each side's losses and recovered troops apart, the two sides side by side
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.result_content);
		GameHarness.runUntil("result rows", 5, () -> rows.getChildCount() > 1);
		View row = rows.getChildAt(1);
		ScreenText.assertApart(row, R.id.attack_icon, R.id.attack_dead, R.id.attack_recovery, R.id.defense_icon,
				R.id.defense_dead, R.id.defense_recovery);
		assertEquals(ScreenText.onScreen(row.findViewById(R.id.attack_dead)).top, ScreenText.onScreen(row.findViewById(R.id.defense_dead)).top);
		// the attacker's one troop type: no bare Lost beside its empty second row
		assertEquals(null, ScreenText.find(rows.getChildAt(2), "Lost"));
		ShadowDialog.getLatestDialog().dismiss();
		GameHarness.idle(1000);
		assertTrue(fight.get().isFinishing());
	}

	/** Enter the PvE tower on the day's free entry, line up a hero and fight the first floor: its battle, the hero against the floor's guard, plays. */
	@Test
	public void climbThePveTower() throws Exception {
		tapBuilding(activity, "tower");
		final PVETowerDialog tower = GameHarness.waitForDialog(PVETowerDialog.class, 10);
		GameHarness.runUntil("tower entry open", 10,
				() -> tower.findViewById(R.id.pve_enter_btn) != null && tower.findViewById(R.id.pve_enter_btn).isEnabled());
		tower.findViewById(R.id.pve_enter_btn).performClick();
		GameHarness.runUntil("first floor's line-up", 10, () -> tower.findViewById(R.id.pve_challenge_btn) != null);

		tower.findViewById(R.id.pve_fighter_1).performClick();
		GameHarness.runUntil("hero choice", 10, () -> tower.findViewById(R.id.hero_select_list) != null
				&& ((ViewGroup) tower.findViewById(R.id.hero_select_list)).getChildCount() > 0);
		GameHarness.idle(1000); // a player taps after the page's slide: the page left hides 500 ms after the flip
		GameHarness.click(((ViewGroup) tower.findViewById(R.id.hero_select_list)).getChildAt(0));
		GameHarness.click(tower.findViewById(R.id.pve_confirm_btn));
		GameHarness.runUntil("line-up ready", 10, () -> tower.findViewById(R.id.pve_challenge_btn).isEnabled());
		GameHarness.assertShown("Challenge", tower.findViewById(R.id.pve_challenge_btn));
		ScreenText.assertApart(tower.findViewById(R.id.pve_fighter_1), R.id.pve_fighter_lv, R.id.pve_fighter_name, R.id.pve_fighter_troopslv,
				R.id.pve_fighter_strength);
		final Object lineUp = AppData.getInstance().getSelectedPVEHerosIdList();
		tower.findViewById(R.id.pve_challenge_btn).performClick();
		final Intent[] started = new Intent[1];
		GameHarness.runUntil("floor fought", 10, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(FightActivity.class.getName(), started[0].getComponent().getClassName());
		// the replay: the player's hero against the first floor's guard
		BattleData.BattleBasicData sides = BattleData.parseJson(started[0].getStringExtra("battle_result")).getBeginData();
		assertEquals(AppData.getInstance().getCityInfo().getNickName() + "/" + AppData.getInstance().getSelectedHeroListInPVE().get(0).getName() + " vs Floor 1 Guard",
				sides.getAttackName() + "/" + sides.getAtkTroopsLeaders().get(0).name + " vs " + sides.getDefenseName());
		// the tower's refresh after the fight keeps the line-up: Challenge stays on
		GameHarness.runUntil("tower refreshed", 10, () -> AppData.getInstance().getSelectedPVEHerosIdList() != lineUp);
		assertEquals(lineUp, AppData.getInstance().getSelectedPVEHerosIdList());
		GameHarness.assertShown("Challenge after the fight", tower.findViewById(R.id.pve_challenge_btn));
		assertTrue(tower.findViewById(R.id.pve_challenge_btn).isEnabled());

		// back at the tower's door: the free entry is used and the first floor is the best won
		GameHarness.closeDialogs();
		tapBuilding(activity, "tower");
		final PVETowerDialog again = GameHarness.waitForDialog(PVETowerDialog.class, 10);
		GameHarness.runUntil("best floor", 10, () -> again.findViewById(R.id.pve_tower_player_info_3) != null && activity
				.getString(R.string.pve_tower_player_info_3, 1).equals(((TextView) again.findViewById(R.id.pve_tower_player_info_3)).getText().toString()));
		assertEquals(activity.getString(R.string.pve_tower_player_info_1, 1, 1),
				((TextView) again.findViewById(R.id.pve_tower_player_info_1)).getText().toString());
		ListView ranking = (ListView) again.findViewById(R.id.pve_rank_list_view);
		assertEquals(AppData.getInstance().getCityInfo().getNickName(), ((PveRankItemData) ranking.getAdapter().getItem(0)).getUserName());
		ScreenText.assertApart(ranking.getChildAt(0), R.id.pve_rank_ranking, R.id.pve_rank_username, R.id.pve_rank_layer);
	}

	/** The free lucky draw lands a prize, and the prize is in the bag the draw links to. */
	@Test
	public void freeLuckyDrawFillsTheBag() throws Exception {
		tapBuilding(activity, "lottery");
		final LotteryView[] shown = new LotteryView[1];
		GameHarness.runUntil("lucky draw board", 10, () -> (shown[0] = ScreenText.windowView(LotteryView.class)) != null);
		final LotteryView lottery = shown[0];
		final TextView drawBtn = (TextView) lottery.findViewWithTag(400);
		GameHarness.runUntil("free draw offered", 10,
				() -> activity.getString(R.string.lottery_free_btn_label).equals(drawBtn.getText().toString()));
		// the draw button and the tabs lie clear of the wheel's balls, slots and close button
		for (int tag = 200; tag < 216; tag++) {
			ScreenText.assertClear((View) lottery.findViewWithTag(500), lottery.findViewWithTag(tag));
			ScreenText.assertClear((View) lottery.findViewWithTag(502), lottery.findViewWithTag(tag));
		}
		ScreenText.assertClear((View) lottery.findViewWithTag(502), lottery.findViewWithTag(404));
		for (int tag : new int[] { 300, 310, 800, 801, 802 }) {
			ScreenText.assertClear(drawBtn, lottery.findViewWithTag(tag));
		}
		drawBtn.performClick();
		GameHarness.runUntil("draw done", 30,
				() -> drawBtn.isEnabled() && activity.getString(R.string.lottery_title).equals(drawBtn.getText().toString()));

		// the next draw costs 10 gold; its wood pack joins the first one's stack
		drawBtn.performClick();
		GameHarness.idle(1000);
		GameHarness.runUntil("paid draw done", 30, drawBtn::isEnabled);
		lottery.findViewWithTag(600).performClick();
		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("prizes in one stack", 10, () -> bagCount(bag, 13) == 2);
	}

	/** Whether the bag's first page shows an item of the type. */
	static boolean bagHolds(Dialog bag, int itemType) {
		return bagCount(bag, itemType) > 0;
	}

	/** The count of the first stack of the type on the bag's first page, 0 when there is none. */
	static int bagCount(Dialog bag, int itemType) {
		GridView grid = find(bag.getWindow().getDecorView(), GridView.class);
		for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item != null && ((BagItemData) item).getItemType() == itemType) {
				return ((BagItemData) item).getCount();
			}
		}
		return 0;
	}

	static ListView visibleList(Dialog dialog) {
		View content = dialog.findViewById(R.id.tab_content);
		for (int i = 0; i < ((ViewGroup) content).getChildCount(); i++) {
			View child = ((ViewGroup) content).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				return child instanceof ListView ? (ListView) child : (ListView) child.findViewById(R.id.list);
			}
		}
		return null;
	}
}
