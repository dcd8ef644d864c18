package com.lorvorix.empire.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingServiceStandIn;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.tools.DailyPromotionsDialog;
import com.lorvorix.empire.common.dialog.tools.DailyTargetDialog;
import com.lorvorix.empire.common.dialog.tools.GemExplorerDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.dialog.tools.TaskDialog;
import com.lorvorix.empire.common.view.MainCityView;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Offers, tasks and rewards from the main city's buttons: the first-charge reward
 * after a purchase, the daily promotion, tasks and daily targets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OffersAndTasksJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();
	private GameActivity activity;

	@Before
	public void start() throws Exception {
		game.enterMainCity();
		activity = game.controller.get();
	}

	private static CityInfoData city() {
		return AppData.getInstance().getCityInfo();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real width
	public void firstChargeRewardIsClaimedAfterBuyingGold() throws Exception {
		BillingServiceStandIn.setPaidForTest(true);
		activity.findViewById(R.id.paytask_btn).performClick();
		ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 10);
		GameHarness.buyFiftyGold(shop);
		shop.findViewById(R.id.btn_close).performClick();

		View firstCharge = activity.findViewById(R.id.first_charge_activity_btn);
		GameHarness.runUntil("first-charge button shown", 10, () -> firstCharge.getVisibility() == View.VISIBLE);
		firstCharge.performClick();
		// the reward button (id 89003 of FirstChargeActivityView) turns on for a paid player
		View reward = ScreenText.waitForId(89003, "first-charge offer", 10);
		GameHarness.runUntil("reward claimable", 10, reward::isEnabled);
		TextView count = ScreenText.find(reward.getRootView(), TextView.class, t -> t.getText().toString().startsWith("\u00d7"));
		assertTrue("the reward's count laid out", count.isShown() && count.getWidth() > 0);
		assertTrue(count.getText() + " fits its box", count.getPaint().measureText(count.getText().toString()) <= count.getWidth());
		reward.performClick();

		ScreenText.waitForId(R.id.reward_layout, "reward board", 10);
		GameHarness.closeDialogs();
		activity.findViewById(MenuBarView.ID_PACK).performClick();
		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("the reward's 100 items in the bag", 10, () -> CityPlacesJobsTest.bagCount(bag, 1) == 100);
	}

	@Test
	public void dailyPromotionIsBought() throws Exception {
		activity.findViewById(R.id.promotion_btn).performClick();
		DailyPromotionsDialog dlg = GameHarness.waitForDialog(DailyPromotionsDialog.class, 10);
		ScreenText.waitFor("0/3", 10);
		int gold = city().getGold();
		View buy = dlg.findViewById(R.id.buy);
		int on = ((ColorDrawable) buy.getBackground().getCurrent()).getColor();
		// up to three purchases a day: the board counts each, and Buy stays on until the third
		for (int i = 1; i <= 3; i++) {
			buy.performClick();
			ScreenText.waitForId(R.id.reward_layout, "reward board", 10);
			ScreenText.waitFor(i + "/3", 10);
			assertEquals(i < 3, buy.isEnabled());
		}
		// used up, Buy looks off
		assertNotEquals(on, ((ColorDrawable) buy.getBackground().getCurrent()).getColor());
		CityBuildingJobsTest.sync();
		assertEquals(gold - 60, city().getGold());
		// the first tier's items (2 wood packs, a wood buff) and the third's (iron) are in the bag
		GameHarness.closeDialogs();
		activity.findViewById(MenuBarView.ID_PACK).performClick();
		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("tier items in the bag", 10, () -> CityPlacesJobsTest.bagHolds(bag, 13) && CityPlacesJobsTest.bagHolds(bag, 10)
				&& CityPlacesJobsTest.bagHolds(bag, 15) && CityPlacesJobsTest.bagHolds(bag, 12));
	}

	@Test
	public void finishedTaskPaysItsReward() throws Exception {
		activity.findViewById(R.id.game_task_btn).performClick();
		TaskDialog dlg = GameHarness.waitForDialog(TaskDialog.class, 10);
		// the city's ten infantry finish the first task
		ScreenText.waitFor("Raise an army", 10);
		double wood = city().getWood();
		ListView tasks = ScreenText.shown(dlg.getWindow().getDecorView(), ListView.class);
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		GameHarness.idle(1000);
		// the task's page takes its reward with the footer's button only
		ViewGroup pages = (ViewGroup) dlg.findViewById(R.id.container);
		assertFalse(pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.get_reward).isShown());

		ScreenText.shown(dlg, R.id.get_reward).performClick();

		// the reward board: each amount after its resource's name
		View board = ScreenText.waitForId(R.id.reward_board_res, "reward board", 10);
		ScreenText.assertApart(board, R.id.wood, R.id.stone, R.id.iron, R.id.crop);
		assertTrue(ScreenText.texts(board).startsWith("Wood\n100\n"));
		GameHarness.runUntil("reward paid", 10, () -> city().getWood() == wood + 100);
		// claimed, it is gone from the list; the next task waits for a city hall upgrade
		GameHarness.idle(2000);
		GameHarness.settle();
		GameHarness.closeDialogs();
		activity.findViewById(R.id.game_task_btn).performClick();
		GameHarness.waitForDialog(TaskDialog.class, 10);
		View row = ScreenText.waitFor("Build up the city", 10);
		assertNull(ScreenText.find("Raise an army"));
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		ScreenText.waitFor(activity.getString(R.string.task_undo), 10);
	}

	/** Daily tasks (the task dialog's second tab while the daily targets are switched off): gem explores
	 *  (the fourth, past the three free ones, costs the scene's 100 money) finish "Gem seeker", which pays its 5 gold once; "Arena fighter" waits for a fight. */
	@Test
	public void dailyTaskPaysWhenItsDeedsAreDone() throws Exception {
		AppData.getInstance().getSwitchData().setDailyBehaviorFlag(false);
		activity.findViewById(MenuBarView.ID_STRENGTHEN).performClick();
		GemExplorerDialog explorer = GameHarness.waitForDialog(GemExplorerDialog.class, 10);
		for (int i = 1; i <= 4; i++) {
			final int found = i;
			GameHarness.runUntil("first scene open", 10, () -> explorer.findViewById(800) != null && explorer.findViewById(800).isFocusable());
			explorer.findViewById(800).performClick();
			GameHarness.runUntil("gem found", 10, () -> AppData.getInstance().getGemList().size() == found);
			GameHarness.idle(1000);
		}
		explorer.dismiss();
		assertEquals(900, city().getMoney().intValue());
		CityBuildingJobsTest.sync();
		assertEquals(900, city().getMoney().intValue());

		activity.findViewById(R.id.game_task_btn).performClick();
		TaskDialog dlg = GameHarness.waitForDialog(TaskDialog.class, 10);
		GameHarness.tab(dlg, 1);
		ScreenText.waitFor("Gem seeker", 10);
		assertEquals(View.GONE, dailyRow("Arena fighter").findViewById(R.id.get_reward).getVisibility());
		int gold = city().getGold();
		dailyRow("Gem seeker").findViewById(R.id.get_reward).performClick();
		ScreenText.waitForId(R.id.reward_layout, "reward board", 10);
		GameHarness.closeDialogs();
		GameHarness.idle(5 * 60000);
		GameHarness.settle();
		assertEquals(gold + 5, city().getGold());
	}

	/** The row of the daily task list that shows the title. */
	private static View dailyRow(String title) {
		View row = ScreenText.find(title);
		while (row.findViewById(R.id.get_reward) == null) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Also a return to the game (home key, then back) while the city shows: the daily targets
	 *  button's frame animation starts again, and the city's clouds come back without piling up. */
	@Test
	public void dailyTargetRewardIsClaimed() throws Exception {
		game.controller.pause().stop().restart().start().resume();
		ViewGroup cityView = ScreenText.shown(activity.getWindow().getDecorView(), MainCityView.class);
		int views = cityView.getChildCount();
		game.controller.pause().stop().restart().start().resume();
		GameHarness.idle(1000);
		assertEquals("a second return brings the clouds back, adds none", views, cityView.getChildCount());
		View button = activity.findViewById(R.id.daily_target_btn);
		assertTrue(((AnimationDrawable) button.getBackground()).isRunning());
		button.performClick();
		DailyTargetDialog dlg = GameHarness.waitForDialog(DailyTargetDialog.class, 10);
		GameHarness.runUntil("reward claimable", 10, () -> dlg.findViewById(R.id.get_reward).isEnabled());
		View target = dlg.findViewById(R.id.daily_target_1);
		GameHarness.runUntil("targets listed", 10, () -> ((TextView) target.findViewById(R.id.count)).length() > 0);
		ScreenText.assertApart(target, R.id.name, R.id.count);
		ScreenText.assertApart(dlg.findViewById(R.id.daily_reward_1), R.id.text, R.id.count);

		dlg.findViewById(R.id.get_reward).performClick();

		ScreenText.waitFor(activity.getString(R.string.fb_receive_sucess), 10);
		// the login's one point reached only the first reward: none is left to claim, also after reopening
		GameHarness.runUntil("nothing left to claim", 10, () -> !dlg.findViewById(R.id.get_reward).isEnabled());
		GameHarness.closeDialogs();
		activity.findViewById(R.id.daily_target_btn).performClick();
		DailyTargetDialog again = GameHarness.waitForDialog(DailyTargetDialog.class, 10);
		GameHarness.settle();
		assertFalse(again.findViewById(R.id.get_reward).isEnabled());
		GameHarness.assertShown("the claimed reward's mark", again.findViewById(R.id.daily_reward_1).findViewById(R.id.status_ok));
		// the buy-resources target's Go opens the shop's resources tab
		again.findViewById(R.id.daily_target_4).performClick();
		ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 10);
		GameHarness.runUntil("the resources tab", 10, () -> ScreenText.shown(shop, R.id.cost_gold) != null);
	}
}
