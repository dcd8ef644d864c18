package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.data.AppData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying gold in the shop (job 26, issue 13): the shop opened from the main city lists the gold
 * tiers, last tier first, two per row; a purchase goes to the billing stand-in, which answers
 * unpaid unless a test sets it paid.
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

	private static View tier(ViewGroup rows, int row, int column) {
		return ((ViewGroup) rows.getChildAt(row)).getChildAt(column);
	}

	@Test
	public void unpaidPurchaseAddsNoGold() throws Exception {
		ViewGroup rows = openGoldTiers();
		assertEquals(3, rows.getChildCount());
		assertEquals("$29.99", ((TextView) tier(rows, 0, 0).findViewById(R.id.pay_item_value)).getText().toString());
		assertEquals("$0.99", ((TextView) tier(rows, 2, 0).findViewById(R.id.pay_item_value)).getText().toString());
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
}
