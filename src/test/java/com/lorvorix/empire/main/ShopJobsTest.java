package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.CityInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying in the shop: the shop opened from the main city lists the gold tiers, last tier
 * first, two per row; a purchase goes to the billing stand-in, which answers unpaid unless a test
 * sets it paid. Resources, props and VIP time are bought with gold: the server takes it (the next
 * sync keeps it) or, with too little, answers the lack of gold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();
	private GameActivity activity;

	@Before
	public void start() throws Exception {
		game.enterMainCity();
		activity = game.controller.get();
	}

	/** Opens the shop from the main city's shop button: the gold tab with its tiers. */
	private ViewGroup openGoldTiers() throws Exception {
		activity.findViewById(R.id.paytask_btn).performClick();
		ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 10);
		ViewGroup rows = (ViewGroup) shop.findViewById(R.id.shop_list_view);
		GameHarness.runUntil("gold tiers listed", 10, () -> rows.getChildCount() > 0);
		return rows;
	}

	/** Closes the shop, so its logic stops listening before the next test's game starts. */
	@After
	public void stop() {
		GameHarness.closeDialogs();
	}

	private static View tier(ViewGroup rows, int row, int column) {
		return ((ViewGroup) rows.getChildAt(row)).getChildAt(column);
	}

	@Test
	public void unpaidPurchaseAddsNoGold() throws Exception {
		ViewGroup rows = openGoldTiers();
		assertEquals(3, rows.getChildCount());
		assertEquals("$29.99", ((TextView) tier(rows, 0, 0).findViewById(R.id.pay_item_value)).getText().toString());
		assertEquals("$0.99", ((TextView) tier(rows, 2, 0).findViewById(R.id.pay_item_value)).getText().toString());
		// each tier's Pay within reach, its bonus apart from its price
		for (int i = 0; i < 5; i++) {
			ScreenText.assertOnScreen(activity.getWindow().getDecorView(), tier(rows, i / 2, i % 2).findViewById(R.id.pay_btn));
		}
		ScreenText.assertApart(tier(rows, 0, 0), R.id.pay_item_more_free, R.id.pay_item_value);
		int gold = AppData.getInstance().getCityInfo().getGold();

		tier(rows, 2, 0).findViewById(R.id.pay_btn).performClick();
		GameHarness.idle(1000);

		assertEquals(activity.getString(R.string.purchase_fail_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(gold, AppData.getInstance().getCityInfo().getGold());

		// the items tab: its list has the room above the footer bar
		ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 1);
		GameHarness.tab(shop, 2);
		GameHarness.idle(1000);
		GameHarness.assertShown("items list", ScreenText.shown(shop.getWindow().getDecorView(), ListView.class));
	}

	@Test
	public void paidPurchaseCreditsTheTiersGold() throws Exception {
		BillingServiceStandIn.setPaidForTest(true);
		ViewGroup rows = openGoldTiers();
		int gold = AppData.getInstance().getCityInfo().getGold();

		// the second tier ($4.99, 270 gold): second row, right
		tier(rows, 1, 1).findViewById(R.id.pay_btn).performClick();
		GameHarness.runUntil("gold credited", 10,
				() -> AppData.getInstance().getCityInfo().getGold() == gold + 270);

		GameHarness.idle(500);
		assertEquals(activity.getString(R.string.purchase_success_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getSharedPreferences("pay_order_bak", 0).getAll().isEmpty());
	}

	/** The Resources tab: its first offer is wood, 100 a gold; 5 gold buy 500. */
	@Test
	public void resourcesBoughtWithGold() throws Exception {
		CityInfoData city = AppData.getInstance().getCityInfo();
		activity.findViewById(R.id.paytask_btn).performClick();
		ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 10);
		GameHarness.tab(shop, ShopDialog.TAB_INDEX_RES);
		ViewGroup offers = (ViewGroup) shop.findViewById(R.id.shop_res_list);
		GameHarness.runUntil("resource offers", 10, () -> offers.getChildAt(3).getId() == 4);
		assertEquals("1000", ((TextView) offers.getChildAt(0).findViewById(R.id.shop_res_num)).getText().toString());

		((EditText) shop.findViewById(R.id.cost_gold)).setText("5");
		assertEquals("500", ((TextView) shop.findViewById(R.id.res_num)).getText().toString());
		shop.findViewById(R.id.shop_res_buy_btn).performClick();
		GameHarness.runUntil("wood bought", 10, () -> city.getWood().intValue() == 1500);
		assertEquals(95, city.getGold());
		CityBuildingJobsTest.sync();
		assertEquals(1500, city.getWood().intValue());
		assertEquals(95, city.getGold());
	}

	/** A prop (the resource boost buff, 10 gold) goes to the bag, where the buff list offers it for use (for a day);
	 *  VIP time costs 59 gold, and the gold left after both is too little for more VIP time. */
	@Test
	public void propToTheBagAndVipTime() throws Exception {
		CityInfoData city = AppData.getInstance().getCityInfo();
		activity.findViewById(R.id.paytask_btn).performClick();
		ShopDialog shop = GameHarness.waitForDialog(ShopDialog.class, 10);
		GameHarness.tab(shop, ShopDialog.TAB_INDEX_PROPS);
		ListView[] list = new ListView[1];
		GameHarness.runUntil("props listed", 10, () -> (list[0] = ScreenText.find(shop.getWindow().getDecorView(), ListView.class,
				l -> l.getAdapter() != null && l.getAdapter().getCount() > 0)) != null);
		ListView props = list[0];
		GameHarness.runUntil("props rows", 5, () -> props.getChildCount() > 0);
		View row = props.getChildAt(0);
		View prop = row.findViewById(R.id.props_item_2);
		if (!BagDataHelper.getPrizeItemName(6).equals(((TextView) prop.findViewById(R.id.props_name)).getText().toString())) {
			prop = row.findViewById(R.id.props_item_1);
		}
		assertEquals(BagDataHelper.getPrizeItemName(6), ((TextView) prop.findViewById(R.id.props_name)).getText().toString());
		assertEquals("10", ((TextView) prop.findViewById(R.id.price)).getText().toString());
		// the prop's name, amount, cost and button apart, amount and cost beside their labels
		ScreenText.assertApart(prop, R.id.icon, R.id.props_name, R.id.count, R.id.price, R.id.pay_btn);
		assertTrue(ScreenText.texts(prop).contains("\nAmount\n1\nCost\n10\n"));
		prop.findViewById(R.id.pay_btn).performClick();
		GameHarness.waitForDialog(CommonAlertDialog.class, 5).findViewById(R.id.buy).performClick();
		ScreenText.waitFor(activity.getString(R.string.alert_buy_suc), 10);
		assertEquals(90, city.getGold());
		GameHarness.closeDialogs();

		activity.findViewById(MenuBarView.ID_PACK).performClick();
		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("buff item in the bag", 10, () -> CityPlacesJobsTest.bagHolds(bag, 6));
		GameHarness.tab(bag, 1);
		View[] use = new View[1];
		GameHarness.runUntil("buff offered from the bag", 10, () -> (use[0] = ScreenText.find(bag.getWindow().getDecorView(), View.class,
				v -> v.getId() == R.id.active_buff_btn && v.isShown())) != null);
		use[0].performClick();
		GameHarness.runUntil("buff active", 10, () -> activity.getString(R.string.an_status_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(90, city.getGold());
		// it runs the 24 hours its description names
		GameHarness.runUntil("a day's countdown", 10, () -> ScreenText.find(bag.getWindow().getDecorView(), TextView.class,
				t -> t.getId() == R.id.buff_countdown_text && t.isShown() && t.getText().toString().matches("24:00:00|23:59:..")) != null);
		bag.dismiss();

		activity.findViewById(R.id.paytask_btn).performClick();
		ShopDialog vip = GameHarness.waitForDialog(ShopDialog.class, 10);
		GameHarness.tab(vip, ShopDialog.TAB_INDEX_VIP);
		vip.findViewById(R.id.vip_action_btn).performClick();
		GameHarness.runUntil("VIP time", 10, () -> vip.findViewById(R.id.vip_time).isShown() && city.getGold() == 31);
		assertEquals(31, city.getGold());
		assertTrue(city.getVipt() > 6 * 24 * 3600);
		vip.findViewById(R.id.vip_action_btn).performClick();
		ScreenText.waitFor(activity.getString(R.string.STATUS_ERROR_LACK_COIN), 10);
		CityBuildingJobsTest.sync();
		assertEquals(31, city.getGold());
	}
}
