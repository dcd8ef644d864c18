package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.CpbPlayballDialog;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.buildings.MarketDialog;
import com.lorvorix.empire.common.dialog.tools.HeroDialogV3;
import com.lorvorix.empire.common.dialog.tools.HeroStrengthenDialogV2;
import com.lorvorix.empire.common.dialog.tools.LotteryBlackBoxDialog;
import com.lorvorix.empire.common.dialog.tools.NewBieRewardPopDialog;
import com.lorvorix.empire.common.dialog.tools.RateAppDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.dialog.tools.TaskDialog;
import com.lorvorix.empire.common.dialog.tools.UpgradeRewardDialog;
import com.lorvorix.empire.common.dialog.tools.Vip2Dialog;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.view.MainCityView;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.common.view.PrestigeProgressView;
import com.lorvorix.empire.common.view.ScrollFrameLayout;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Screens the server switches on for an A/B group or by a function switch, each from
 * the start with the data file's start option of that variant, and the rating request of the
 * login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class VariantJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();

	private static CityInfoData city() {
		return AppData.getInstance().getCityInfo();
	}

	private View root() {
		return game.controller.get().getWindow().getDecorView();
	}

	/** A showing dialog of the class among all shown, or null. */
	@SuppressWarnings("unchecked")
	static <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return (T) d;
			}
		}
		return null;
	}

	/** Asks the main city for its sync with the server now (as after a daily reward). */
	private static void syncNow() throws InterruptedException {
		Message m = new Message();
		m.what = 105;
		GameScene.getInstance().getCurrentScene().sendMessage(m);
		GameHarness.settle();
	}

	/** With the group use_vip_grade_A, the prestige ring opens VIP2 with its levels, and its
	 *  recharge button the shop, where a paid recharge counts for VIP2; back from the shop it
	 *  lists each level once, and 100 recharged make VIP 1. */
	@Test
	public void vip2ListsTheLevelsAndRechargesInTheShop() throws Exception {
		game.enterMainCity("use_vip_grade_A");
		ScreenText.find(root(), PrestigeProgressView.class).performClick();
		Vip2Dialog vip = GameHarness.waitForDialog(Vip2Dialog.class, 10);
		ViewGroup levels = (ViewGroup) vip.findViewById(R.id.vip_list_view);
		GameHarness.runUntil("vip levels", 5, () -> levels.getChildCount() == 2);
		assertEquals("0/100", ((TextView) vip.findViewById(R.id.vip_prg_text)).getText().toString());
		assertEquals("VIP 2", ((TextView) levels.getChildAt(1).findViewById(R.id.vip_level_label)).getText().toString());

		vip.findViewById(R.id.vip_action_recharge_btn).performClick();
		ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 10);
		com.android.vending.billing.BillingServiceStandIn.setPaidForTest(true);
		GameHarness.buyFiftyGold(shop);
		shop.findViewById(R.id.btn_close).performClick();
		GameHarness.runUntil("50 gold recharged toward VIP 1", 10,
				() -> "50/100".equals(((TextView) vip.findViewById(R.id.vip_prg_text)).getText().toString()));
		// back from the shop the list is filled again: each level once
		assertEquals(2, levels.getChildCount());
		assertEquals("VIP 2", ((TextView) levels.getChildAt(1).findViewById(R.id.vip_level_label)).getText().toString());

		// 50 more reach VIP 1's 100: VIP 2's 500 is next, also after the next sync
		vip.findViewById(R.id.vip_action_recharge_btn).performClick();
		GameHarness.buyFiftyGold(GameHarness.waitForDialog(ShopDialog.class, 10));
		syncNow();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
		GameHarness.runUntil("VIP 1 reached", 10, () -> "100/500".equals(((TextView) vip.findViewById(R.id.vip_prg_text)).getText().toString()));
		assertEquals("You are VIP 1. Buy 400 more gold to reach VIP 2.", ((TextView) vip.findViewById(R.id.vip_prg_desc)).getText().toString());
		assertEquals(1, city().getVip2_level());
	}

	/** With the group lottery_rule_new_A, the lottery building opens the black-box draw; the
	 *  free draw opens a box and puts its prize in the bag, the next one costs gold, and so do the
	 *  middle and high boxes with their two and three prizes, refused when short of gold. */
	@Test
	public void blackBoxDrawOpensABox() throws Exception {
		game.enterMainCity("veteran,lottery_rule_new_A");
		CityPlacesJobsTest.tapBuilding(game.controller.get(), "lottery");
		LotteryBlackBoxDialog draw = GameHarness.waitForDialog(LotteryBlackBoxDialog.class, 10);
		TextView drawBtn = (TextView) draw.findViewById(R.id.lottery_btn);
		GameHarness.runUntil("free draw offered", 10,
				() -> game.controller.get().getString(R.string.lottery_free).equals(drawBtn.getText().toString()));
		int gold = city().getGold();

		drawBtn.performClick();
		GridView boxes = (GridView) draw.findViewById(R.id.lottery_grid_view);
		GameHarness.idle(300);
		assertTrue("boxes open to a tap", boxes.getAdapter().isEnabled(4));
		boxes.performItemClick(boxes.getChildAt(4), 4, 4);

		View reward = draw.findViewById(R.id.lottery_reward_layout);
		GameHarness.runUntil("box opened", 10, () -> reward.getVisibility() == View.VISIBLE);
		assertEquals("× 1", ((TextView) reward.findViewById(R.id.lotter_reward_text1)).getText().toString());
		assertEquals(gold, city().getGold());
		draw.findViewById(R.id.lottery_reward_btn).performClick();
		assertEquals(game.controller.get().getString(R.string.item_be_add_to_bag_tip), ShadowToast.getTextOfLatestToast());

		// the next draw costs the low price, 10 gold, on the server too (the sync shows it)
		GameHarness.runUntil("paid draw offered", 10, () -> reward.getVisibility() == View.GONE
				&& game.controller.get().getString(R.string.lottery_title).equals(drawBtn.getText().toString()));
		drawBtn.performClick();
		GameHarness.idle(300);
		// the player taps two boxes before the first opens: one draw, charged once
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		boxes.performItemClick(boxes.getChildAt(1), 1, 1);
		GameHarness.runUntil("second box opened", 10, () -> reward.getVisibility() == View.VISIBLE);
		syncNow();
		assertEquals(gold - 10, city().getGold());

		// the middle box (50 gold) opens two prizes, the high one (100) three; the next middle box is short of gold
		draw.findViewById(R.id.lottery_reward_btn).performClick();
		GameHarness.settle();
		View middle = openBox(draw, 1);
		GameHarness.runUntil("middle box opened", 10, () -> middle.getVisibility() == View.VISIBLE);
		assertEquals("× 1", ((TextView) middle.findViewById(R.id.lotter_reward_text2)).getText().toString());
		draw.findViewById(R.id.lottery_reward_btn).performClick();
		GameHarness.settle();
		View high = openBox(draw, 2);
		GameHarness.runUntil("high box opened", 10, () -> high.getVisibility() == View.VISIBLE);
		assertEquals("× 1", ((TextView) high.findViewById(R.id.lotter_reward_text3)).getText().toString());
		draw.findViewById(R.id.lottery_reward_btn).performClick();
		GameHarness.settle();
		openBox(draw, 1);
		Dialog refused = GameHarness.waitForDialog(CommonAlertDialog.class, 10);
		assertTrue(ScreenText.texts(refused.getWindow().getDecorView()).contains(game.controller.get().getString(R.string.STATUS_ERROR_LACK_COIN)));
		refused.dismiss();
		syncNow();
		assertEquals(gold - 160, city().getGold());
		// back on the low tab after the refusal, a box still opens (the last 10 gold)
		View low = openBox(draw, 0);
		GameHarness.runUntil("low box opened after the refusal", 10, () -> low.getVisibility() == View.VISIBLE);
		syncNow();
		assertEquals(gold - 170, city().getGold());
		draw.dismiss();

		game.controller.get().findViewById(MenuBarView.ID_PACK).performClick();
		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("prize in the bag", 10, () -> CityPlacesJobsTest.bagHolds(bag, 13));
	}

	/** Opens a box of the black-box draw's tab (0 low, 1 middle, 2 high) as a player does; answers its reward layout. */
	private static View openBox(LotteryBlackBoxDialog draw, int tab) {
		GameHarness.tab(draw, tab);
		GameHarness.idle(300);
		draw.findViewById(R.id.lottery_btn).performClick();
		GridView boxes = (GridView) draw.findViewById(R.id.lottery_grid_view);
		GameHarness.idle(300);
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		return draw.findViewById(R.id.lottery_reward_layout);
	}

	/** With use_new_hero_strengthen, the strengthen button opens the V2 strengthen; a money
	 *  refresh offers a bonus for 100 money, and saving it adds it to the hero's attack. */
	@Test
	public void newHeroStrengthenRefreshesAndSaves() throws Exception {
		game.enterMainCity("veteran,use_new_hero_strengthen");
		game.controller.get().findViewById(MenuBarView.ID_HERO).performClick();
		HeroDialogV3 heroes = GameHarness.waitForDialog(HeroDialogV3.class, 10);
		GameHarness.runUntil("hero list", 10, () -> AppData.getInstance().getHeroList().size() == 7);
		GameHarness.idle(500);
		heroes.findViewById(R.id.btn_hero_strenthen).performClick();
		HeroStrengthenDialogV2 strengthen = GameHarness.waitForDialog(HeroStrengthenDialogV2.class, 10);
		TextView bonus = (TextView) strengthen.findViewById(R.id.ori_attack_s);
		GameHarness.runUntil("first hero shown", 10, () -> "+0".equals(bonus.getText().toString()));
		// the seventh hero is a scroll away
		View last = ((ViewGroup) strengthen.findViewById(R.id.hero_config_layout)).getChildAt(6);
		last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
		GameHarness.idle(300);
		ScreenText.assertOnScreen(strengthen.getWindow().getDecorView(), last);
		assertEquals("60", ((TextView) strengthen.findViewById(R.id.ori_attack)).getText().toString());
		double money = city().getMoney();

		strengthen.findViewById(R.id.refresh_btn).performClick();
		TextView offered = (TextView) strengthen.findViewById(R.id.now_attack_s);
		GameHarness.runUntil("bonus offered", 10, () -> "+2".equals(offered.getText().toString()));
		strengthen.findViewById(R.id.strength_btn).performClick();

		GameHarness.runUntil("bonus saved", 10, () -> "+2".equals(bonus.getText().toString()));
		assertEquals("60", ((TextView) strengthen.findViewById(R.id.ori_attack)).getText().toString());
		assertEquals(View.GONE, strengthen.findViewById(R.id.strength_btn).getVisibility());
		// the server took the money: the next sync (gra) shows it
		syncNow();
		GameHarness.runUntil("money synced", 10, () -> city().getMoney() == money - 100);
	}
	/** The online reward of the group newbie_countdown_reward_A: the count-down opens the reward, its
	 *  button turns on when the time is up, and taking it brings the first reward's resources and
	 *  starts the count-down to the second. */
	@Test
	public void countdownRewardIsTakenWhenTheTimeIsUp() throws Exception {
		game.enterMainCity("newbie_countdown_reward_A");
		View countdown = root().findViewById(R.id.countdown_reward_layout);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		countdown.performClick();
		NewBieRewardPopDialog reward = GameHarness.waitForDialog(NewBieRewardPopDialog.class, 10);
		assertEquals("200", ((TextView) reward.findViewById(R.id.wood_text)).getText().toString());
		View take = reward.findViewById(R.id.newbie_reward_go);
		assertFalse(take.isEnabled());
		int off = ((ColorDrawable) take.getBackground().getCurrent()).getColor();

		GameHarness.idle(31000);
		assertTrue(take.isEnabled());
		assertTrue("turned on, it looks other than off", off != ((ColorDrawable) take.getBackground().getCurrent()).getColor());
		take.performClick();

		String received = game.controller.get().getString(R.string.fb_receive_sucess);
		GameHarness.runUntil("reward taken", 10, () -> city().getWood().intValue() == 1200
				&& received.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("next reward counted down", 2, AccountStorage.getInstance().getNewBieRewardId());
		// the second and the last: once the last is taken, the count-down goes
		for (int id = 2; id <= 3; id++) {
			GameHarness.idle(AppData.getInstance().getmTimeRewardList().get(id - 1).getTime() * 1000 + 1000);
			countdown.performClick();
			GameHarness.waitForDialog(NewBieRewardPopDialog.class, 10).findViewById(R.id.newbie_reward_go).performClick();
			GameHarness.settle();
		}
		GameHarness.runUntil("count-down gone, the screen laid out without it", 10, () -> countdown.getVisibility() == View.GONE
				&& !countdown.getRootView().isLayoutRequested());
	}

	/** Unlocks by general level (use_new_level_unlock): the login reports the level reached with its
	 *  reward, which the city has; the market unlocked at that level opens from the board. */
	@Test
	public void levelUpRewardShowsAtLoginAndOpensTheUnlocked() throws Exception {
		game.enterMainCity("use_new_level_unlock");
		GameHarness.runUntil("level-up board", 10, () -> shown(UpgradeRewardDialog.class) != null);
		UpgradeRewardDialog board = shown(UpgradeRewardDialog.class);
		assertEquals("500", ((TextView) board.findViewById(R.id.upgrade_wood)).getText().toString());
		assertEquals(1500, city().getWood().intValue());

		board.findViewById(UnlockManager.UNLOCK_MARKET).performClick();
		GameHarness.waitForDialog(MarketDialog.class, 10);
		board.findViewById(R.id.upgrade_getreward).performClick();
		assertFalse(board.isShowing());
	}

	/** With daily_behavior_flag off, the task list has its daily-task tab, which lists the day's tasks. */
	@Test
	public void dailyTaskTabListsTheDailyTasks() throws Exception {
		game.enterMainCity("daily_tasks");
		game.controller.get().findViewById(R.id.game_task_btn).performClick();
		TaskDialog tasks = GameHarness.waitForDialog(TaskDialog.class, 10);
		ViewGroup tabs = (ViewGroup) tasks.findViewById(R.id.tab_widget);
		assertEquals(2, tabs.getChildCount());
		GameHarness.tab(tasks, 1);
		GameHarness.runUntil("daily tasks listed", 10, () -> dailyList(tasks) != null && dailyList(tasks).getAdapter() != null);
		assertTrue(ScreenText.find(tasks.getWindow().getDecorView(), game.controller.get().getString(R.string.daily_task_label)) != null);
	}

	private static ListView dailyList(Dialog dialog) {
		return CityPlacesJobsTest.visibleList(dialog);
	}

	/** The group shop_relpace_oldvip_to_subscription_A (of a game other than 1) sells a subscription
	 *  in the shop's fourth tab; the store answers unpaid, so the player stays without one. */
	@Test
	public void subscriptionTabOffersTheSubscriptionUnpaid() throws Exception {
		System.setProperty("empire.game.id", "2");
		try {
			game.enterMainCity("shop_relpace_oldvip_to_subscription_A");
			game.controller.get().findViewById(R.id.paytask_btn).performClick();
			ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 10);
			GameHarness.tab(shop, 3);
			GameHarness.idle(500);
			assertTrue(((TextView) shop.findViewById(R.id.subs_cost_price)).getText().toString().contains("4.99"));
			View buy = shop.findViewById(R.id.subscription_purchase_btn);
			assertEquals(View.VISIBLE, buy.getVisibility());

			buy.performClick();
			GameHarness.idle(1000);
			assertEquals(game.controller.get().getString(R.string.subs_purchase_failed), ShadowToast.getTextOfLatestToast());
			assertEquals(0, city().getSubs_validUntilTimestampMsec());
			assertEquals(View.VISIBLE, buy.getVisibility());
		} finally {
			System.clearProperty("empire.game.id");
		}
	}

	/** The group main_ui_zoom_A: two fingers spreading zoom the city in, and one finger then drags it. */
	@Test
	public void cityZoomsAndDrags() throws Exception {
		game.enterMainCity("main_ui_zoom_A");
		ScrollFrameLayout frame = ScreenText.find(root(), ScrollFrameLayout.class);
		View lottery = game.building(R.string.lottery_title);
		int left = lottery.getLeft();

		// a gesture starts on a building, the city's touchable part
		float x = left + lottery.getWidth() / 2f;
		float y = lottery.getTop() + lottery.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 100, y));
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, x, y, x + 100, y));
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, x - 30, y, x + 130, y));
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, y, x + 130, y));
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, x - 30, y));
		GameHarness.idle(300);
		assertTrue("zoomed in", lottery.getLeft() > left);

		x = lottery.getLeft() + lottery.getWidth() / 2f;
		y = lottery.getTop() + lottery.getHeight() / 2f;
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, x - 50, y - 40));
		frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, x - 50, y - 40));
		assertEquals(50, frame.getScrollX());
		assertEquals(40, frame.getScrollY());
	}

	/** A touch event with one or two pointers at the given points. */
	private static MotionEvent touch(long time, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A returning player (a device that has started the game before) past city hall 2: after the cross-promotion
	 *  step the login asks to rate the app; "yes" opens the market, and its answer marks the app rated. */
	@Test
	public void loginAsksToRateTheApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("login_count", Context.MODE_PRIVATE).edit().putInt("count", 2).commit();
		app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString("news_flg", "1").commit();
		game.enterMainCity("rate_app");
		GameHarness.runUntil("rate request", 30, () -> {
			CpbPlayballDialog cpb = shown(CpbPlayballDialog.class);
			if (cpb != null) {
				cpb.findViewById(R.id.btn_close).performClick();
			}
			return shown(RateAppDialog.class) != null;
		});
		RateAppDialog rate = shown(RateAppDialog.class);
		assertFalse(RateAppDialog.hasRatedApp());

		rate.findViewById(R.id.rate_yes_btn).performClick();
		GameHarness.idle(300);
		assertFalse(rate.isShowing());
		Activity activity = game.controller.get();
		Intent market = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(market.getData().toString().endsWith(activity.getPackageName()));
		shadowOf(activity).receiveResult(market, Activity.RESULT_OK, null);
		assertTrue(RateAppDialog.hasRatedApp());
	}
}
