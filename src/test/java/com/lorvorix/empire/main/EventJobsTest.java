package com.lorvorix.empire.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import android.graphics.Rect;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.ActivityDialog;
import com.lorvorix.empire.common.dialog.tools.FestivalActivityDialog;
import com.lorvorix.empire.common.dialog.tools.FeteDialog;
import com.lorvorix.empire.common.dialog.tools.GemRankDialog;
import com.lorvorix.empire.common.dialog.tools.KingOfWorldDialog;
import com.lorvorix.empire.common.dialog.tools.TreasuerMapInfoDialog;
import com.lorvorix.empire.common.dialog.tools.TreasureMapNearbyRankDialog;
import com.lorvorix.empire.common.view.EventEntryView;
import com.lorvorix.empire.data.ActivityData;
import com.lorvorix.empire.data.AppData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Events reached from the main city's event entry button (jobs 31-35): the entry pop-up lists the
 * events the server's game config names, and a tap on a row opens that event's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EventJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();
	private GameActivity activity;

	@Before
	public void start() throws Exception {
		game.enterMainCity();
		activity = game.controller.get();
	}

	/** Taps the event entry button, then the pop-up's row of the event type; returns its dialog. */
	private <T extends Dialog> T openEvent(int type, Class<T> dialogClass) throws Exception {
		eventRow(type).performClick();
		return GameHarness.waitForDialog(dialogClass, 10);
	}

	/** The event entry pop-up's row of the event type. */
	private View eventRow(int type) throws Exception {
		activity.findViewById(R.id.event_entrance_btn).performClick();
		EventEntryView[] entry = new EventEntryView[1];
		GameHarness.runUntil("event entry pop-up", 10, () -> (entry[0] = ScreenText.windowView(EventEntryView.class)) != null);
		ViewGroup rows = (ViewGroup) entry[0].findViewById(R.id.event_container);
		View row = rows.findViewWithTag(type);
		assertNotNull("no row for event " + type, row);
		return row;
	}

	private String nickname() {
		return AppData.getInstance().getCityInfo().getNickName();
	}

	@Test
	public void kingOfTheWorldRanksThePlayerAndPaysTheRankReward() throws Exception {
		View row = eventRow(1);
		assertEquals("King of the World", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		row.performClick();
		KingOfWorldDialog dlg = GameHarness.waitForDialog(KingOfWorldDialog.class, 10);
		ScreenText.waitFor(nickname(), 10);

		dlg.findViewById(R.id.get_reward).performClick();

		ScreenText.waitFor(activity.getString(R.string.fb_receive_sucess), 10);
	}

	@Test
	public void gemRankPaysTheDailyReward() throws Exception {
		GemRankDialog dlg = openEvent(2, GemRankDialog.class);
		ScreenText.waitFor("Day 1", 10);

		dlg.getWindow().getDecorView().findViewWithTag(301).performClick();

		ScreenText.waitForId(R.id.reward_layout, "reward board", 10);
		ScreenText.waitFor("1000", 5);

		// the ranking tab: the first place's medal stands beside the name and count, not over them
		GameHarness.tab(dlg, 2);
		final ListView ranking = ScreenText.find(dlg.getWindow().getDecorView(), ListView.class, ListView::isShown);
		GameHarness.runUntil("ranking row", 10, () -> ranking.getChildCount() > 1);
		ScreenText.assertApart(ranking.getChildAt(0), R.id.rank_top3, R.id.nickname, R.id.sum);
		assertEquals(nickname(), ((TextView) ranking.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
	}

	@Test
	public void treasureMapListsTheHuntersAndOpensTheNearbyRanking() throws Exception {
		TreasuerMapInfoDialog dlg = openEvent(3, TreasuerMapInfoDialog.class);
		ScreenText.waitFor(nickname(), 10);

		dlg.findViewById(R.id.btn_look_nearby_treasure_map).performClick();

		GameHarness.waitForDialog(TreasureMapNearbyRankDialog.class, 10);
	}

	@Test
	public void rankingActivityPaysItsRewardAndShowsItsRanking() throws Exception {
		ActivityDialog dlg = openEvent(4, ActivityDialog.class);
		ScreenText.waitFor("Oasis lords", 10);

		dlg.findViewById(R.id.activity_reward_btn).performClick();
		ScreenText.waitForId(R.id.reward_layout, "reward board", 10);

		dlg.findViewById(R.id.activity_info_btn).performClick();
		ViewGroup pages = (ViewGroup) dlg.findViewById(R.id.container);
		GameHarness.runUntil("ranking shown", 10, () -> pages.getChildAt(pages.getChildCount() - 1) instanceof ListView);
		ListView ranking = (ListView) pages.getChildAt(pages.getChildCount() - 1);
		GameHarness.idle(300);
		GameHarness.assertShown("player's ranking row", ranking.getChildAt(1));
		// row 0 is the column header
		assertEquals(nickname(), ((ActivityData.RankData) ranking.getAdapter().getItem(1)).getName());
	}

	@Test
	public void feteFundIsBought() throws Exception {
		FeteDialog dlg = openEvent(5, FeteDialog.class);
		ScreenText.waitFor("2000", 10);

		dlg.findViewById(R.id.fete_buy_btn).performClick();

		GameHarness.runUntil("bought", 10,
				() -> activity.getString(R.string.alert_buy_suc).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void festivalShopSellsItsItem() throws Exception {
		FestivalActivityDialog dlg = openEvent(20149, FestivalActivityDialog.class);
		View buy = dlg.findViewById(R.id.btn2);
		GameHarness.runUntil("item on sale", 10, buy::isEnabled);
		Rect buyAt = new Rect();
		Rect poster = new Rect();
		buy.getGlobalVisibleRect(buyAt);
		dlg.findViewById(R.id.content_image).getGlobalVisibleRect(poster);
		assertFalse("Buy under the poster", Rect.intersects(buyAt, poster));
		int gold = AppData.getInstance().getCityInfo().getGold();

		buy.performClick();
		// the alert: its message above a footer bar that shows only the buttons it uses
		CommonAlertDialog alert = GameHarness.waitForDialog(CommonAlertDialog.class, 10);
		assertTrue(alert.findViewById(R.id.container).getHeight() > alert.findViewById(R.id.footer_layout).getHeight());
		assertFalse(alert.findViewById(R.id.ui_btn_neutral).isShown());
		ScreenText.waitFor(activity.getString(R.string.confirm), 10).performClick();

		// the sale price: 100 at half price
		GameHarness.runUntil("item bought", 10, () -> AppData.getInstance().getCityInfo().getGold() == gold - 50);
	}
}
