package com.lorvorix.empire.main;

import static org.junit.Assert.assertFalse;
import static com.lorvorix.empire.main.GameHarness.clickText;
import static com.lorvorix.empire.main.ScreenText.assertApart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.BarracksV3Dialog;
import com.lorvorix.empire.common.dialog.buildings.CityHallDialog;
import com.lorvorix.empire.common.dialog.buildings.ScienceDialog;
import com.lorvorix.empire.common.dialog.buildings.WarehouseDialog;
import com.lorvorix.empire.common.dialog.buildings.WoodFieldDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.logic.RefreshLogic;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main city's buildings: a building is tapped in MainCityView, its dialog opens and the
 * player upgrades, trains or researches against the game server stand-in. What a job costs (the
 * level's row of the design data) stays spent after the next sync with the server; a job the city
 * cannot pay for gets the server's refusal, naming what lacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CityBuildingJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Before
	public void start() throws Exception {
		game.enterMainCity();
	}

	/** A dialog left open keeps listening to the shared notifications into the next test. */
	@After
	public void stop() {
		GameHarness.closeDialogs();
	}

	/** Taps the upgrade button, then shows the queue running for the time the dialog showed and the
	 *  level raised once it ends. */
	static void upgradeAndFinish(Dialog dialog, int type, java.util.function.IntSupplier level) throws Exception {
		int before = level.getAsInt();
		String shown = ((TextView) dialog.findViewById(R.id.upgradeTime)).getText().toString();
		View upgrade = dialog.findViewById(R.id.footer_upgrade_btn);
		assertFalse(dialog.findViewById(R.id.footer_fast_upgrade_btn).isShown());
		upgrade.performClick();
		GameHarness.runUntil("queue " + type, 10, () -> TickManager.getInstance().isExistTick(type));
		assertEquals(View.GONE, upgrade.getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.footer_fast_upgrade_btn).getVisibility());
		assertEquals(before, level.getAsInt());
		// the server too holds the level's capacities until the build ends
		CityInfoData city = AppData.getInstance().getCityInfo();
		int population = city.getMax_population(), store = city.getMaxStore();
		sync();
		assertEquals(population + " " + store, city.getMax_population() + " " + city.getMaxStore());
		ViewGroup queue = (ViewGroup) GameContext.getActivityInstance().findViewById(R.id.tick_list_layout);
		assertEquals(1, queue.getChildCount());
		queueTakes(shown, type);
		GameHarness.runUntil("queue " + type + " finished", 10, () -> !TickManager.getInstance().isExistTick(type));
		assertEquals(before + 1, level.getAsInt());
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		assertEquals(0, queue.getChildCount());
	}

	/** The queue of the type takes the time shown before it started (from the design data); runs it out. */
	static void queueTakes(String shown, int type) {
		int seconds = TickManager.getInstance().getTipData(type).getTime();
		assertEquals(shown, DateUtil.changeMillisToTime(seconds * 1000));
		GameHarness.idle(seconds * 1000 + 1000);
	}

	/** The game's 5-minute sync (gra) now: the city takes the values the server stores. */
	static void sync() throws Exception {
		new RefreshLogic().csSyncData();
		GameHarness.settle();
	}

	/** The refusal of a job the city cannot pay for: what lacks (wood, stone, iron, crop) and its gold price. */
	static void assertLacks(String gold, String... lacking) throws Exception {
		CommonAlertDialog refusal = GameHarness.waitForDialog(CommonAlertDialog.class, 10);
		assertEquals(refusal.getContext().getString(R.string.upgrade_res_not_enough, Integer.parseInt(gold)),
				((TextView) refusal.findViewById(R.id.cost_gold_text)).getText().toString());
		ViewGroup items = (ViewGroup) refusal.findViewById(R.id.upgrade_not_enough_layout);
		assertEquals(lacking.length, items.getChildCount());
		for (int i = 0; i < lacking.length; i++) {
			assertEquals(lacking[i], ((TextView) items.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		refusal.dismiss();
	}

	@Test
	public void upgradeCityHall() throws Exception {
		CityInfoData city = AppData.getInstance().getCityInfo();
		// the dialog fills its cost row from the city hall rows of levels 1 and 2 as it opens
		GameHarness.runUntil("city hall rows", 10, () -> AppData.getInstance().getItemList().getCityhalls().get(1) != null
				&& AppData.getInstance().getItemList().getCityhalls().get(2) != null);
		game.building(R.string.city_hall_text).performClick();
		CityHallDialog dialog = GameHarness.waitForDialog(CityHallDialog.class, 10);
		assertFalse("buff button", dialog.findViewById(R.id.buff_btn).isShown());
		TextView info = (TextView) dialog.findViewById(R.id.city_info_text);
		assertTrue(info.getText().toString().contains("200"));
		// the upgrade's cost row (filled once the dialog's view is bound): each amount stands apart, after its resource's name
		GameHarness.runUntil("cost row", 5, () -> ((TextView) dialog.findViewById(R.id.person_text)).length() > 0);
		assertApart(dialog.getWindow().getDecorView(), R.id.wood_text, R.id.stone_text, R.id.iron_text, R.id.crop_text, R.id.person_text);
		assertTrue(ScreenText.texts(dialog.findViewById(R.id.res_buidling_bar_layout)).startsWith("Wood\n"));
		// the city's population limit and growth are its level's design row's
		ItemData row = AppData.getInstance().getItemList().getCityhalls().get(1);
		assertTrue(info.getText().toString().contains("population: " + row.getCapacity() + "\n"));
		assertTrue(info.getText().toString().contains("growth: " + row.getRate() + " per hour"));
		upgradeAndFinish(dialog, 0, () -> city.getCityHall());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_window_title)).getText().toString().endsWith("Lv2"));
		// level 1 took 400 of each resource and 2 people
		sync();
		assertEquals(600, city.getWood().intValue());
		assertEquals(600, city.getCrop().intValue());
		assertEquals(48, city.getFreePerson());
		assertEquals(AppData.getInstance().getItemList().getCityhalls().get(2).getCapacity(), city.getMax_population());

		// level 2 asks 900 of each: 300 of each lacks, 1200 at 10 a gold
		dialog.findViewById(R.id.footer_upgrade_btn).performClick();
		assertLacks("120", "300", "300", "300", "300");
		sync();
		assertEquals(600, city.getWood().intValue());
		assertEquals(2, city.getCityHall());
	}

	@Test
	public void upgradeLumberMillAndWarehouse() throws Exception {
		game.building(R.string.wood_field_text).performClick();
		WoodFieldDialog wood = GameHarness.waitForDialog(WoodFieldDialog.class, 10);
		GameHarness.runUntil("mill rows", 5, () -> listOf(wood).getChildCount() > 1);
		View row = listOf(wood).getChildAt(1);
		assertApart(row, R.id.wood_text, R.id.stone_text, R.id.iron_text, R.id.crop_text, R.id.person_text, R.id.time_text);
		assertTrue(ScreenText.texts(row.findViewById(R.id.res_layout)).contains("Time\n"));
		// the row's number, level and production now and next stand apart; no amount box or slider
		assertApart(row, R.id.res_number, R.id.number, R.id.from_res_text, R.id.to_res_text, R.id.res_layout, R.id.upgrade);
		assertFalse(row.findViewById(R.id.product_count_text).isShown() || row.findViewById(R.id.seek).isShown());
		String shown = ((TextView) row.findViewById(R.id.time_text)).getText().toString();
		row.findViewById(R.id.upgrade).performClick();
		GameHarness.runUntil("queue 5", 10, () -> TickManager.getInstance().isExistTick(5));
		assertEquals(View.VISIBLE, row.findViewById(R.id.fast_upgrade).getVisibility());
		queueTakes(shown, 5);
		GameHarness.runUntil("mill 1 finished", 10, () -> !TickManager.getInstance().isExistTick(5));
		assertEquals(2, AppData.getInstance().getCityInfo().getLumberMill1Lv());
		assertEquals("Lv.2", ((TextView) listOf(wood).getChildAt(1).findViewById(R.id.number)).getText().toString());
		wood.dismiss();

		game.building(R.string.warehouse_text).performClick();
		WarehouseDialog warehouse = GameHarness.waitForDialog(WarehouseDialog.class, 10);
		assertApart(warehouse.getWindow().getDecorView(), R.id.from_res_text, R.id.to_res_text);
		CityInfoData city = AppData.getInstance().getCityInfo();
		assertEquals(String.valueOf(city.getMaxStore()), ((TextView) warehouse.findViewById(R.id.from_res_text)).getText().toString());
		upgradeAndFinish(warehouse, 18, () -> city.getWarehouse());
		assertEquals("LV.2", ((TextView) warehouse.findViewById(R.id.number)).getText().toString());
		sync();
		assertEquals(AppData.getInstance().getItemList().getWarehouses().get(2).getCapacity(), city.getMaxStore());
	}

	@Test
	public void researchTechnology() throws Exception {
		((ViewGroup) game.building(R.string.science_text)).getChildAt(0).performClick();
		ScienceDialog dialog = GameHarness.waitForDialog(ScienceDialog.class, 10);
		GameHarness.runUntil("tech rows", 5, () -> listOf(dialog).getChildCount() > 0);
		View row = listOf(dialog).getChildAt(0);
		assertApart(row, R.id.industry, R.id.number, R.id.from_res_text, R.id.to_res_text, R.id.time_cost, R.id.money_cost, R.id.gold_cost);
		assertEquals("LV.0", ((TextView) row.findViewById(R.id.number)).getText().toString());
		String shown = ((TextView) row.findViewById(R.id.time_cost)).getText().toString();
		row.findViewById(R.id.upgrade).performClick();
		GameHarness.runUntil("queue 20", 10, () -> TickManager.getInstance().isExistTick(20));
		assertEquals(View.VISIBLE, row.findViewById(R.id.fast_upgrade).getVisibility());
		queueTakes(shown, 20);
		GameHarness.runUntil("research finished", 10, () -> !TickManager.getInstance().isExistTick(20));
		assertEquals(1, AppData.getInstance().getCityInfo().getWoodCuttingLv());
		GameHarness.runUntil("LV.1 shown", 5,
				() -> "LV.1".equals(((TextView) listOf(dialog).getChildAt(0).findViewById(R.id.number)).getText().toString()));
		CityInfoData city = AppData.getInstance().getCityInfo();
		sync();
		assertEquals(900, city.getMoney().intValue());

		// level 2 paid with gold (its row: 2 gold) instead of money
		View again = listOf(dialog).getChildAt(0);
		again.findViewById(R.id.radio_2).performClick();
		// the chosen payment shows: the two radios' images differ
		assertFalse(Arrays.equals(ScreenText.art(((ImageView) again.findViewById(R.id.radio_1)).getDrawable()),
				ScreenText.art(((ImageView) again.findViewById(R.id.radio_2)).getDrawable())));
		again.findViewById(R.id.upgrade).performClick();
		GameHarness.runUntil("queue 20 again", 10, () -> TickManager.getInstance().isExistTick(20));
		assertEquals(98, city.getGold());
		assertEquals(900, city.getMoney().intValue());
		GameHarness.idle(TickManager.getInstance().getTipData(20).getTime() * 1000 + 1000);
		GameHarness.runUntil("research by gold finished", 10, () -> !TickManager.getInstance().isExistTick(20));
		sync();
		assertEquals(98, city.getGold());
		assertEquals(900, city.getMoney().intValue());
	}

	@Test
	public void trainTroopsAndUpgradeBarracks() throws Exception {
		((ViewGroup) game.building(R.string.barracks_text)).getChildAt(0).performClick();
		BarracksV3Dialog dialog = GameHarness.waitForDialog(BarracksV3Dialog.class, 10);
		GameHarness.runUntil("training rows", 5, () -> listOf(dialog).getChildCount() > 1);
		ListView list = listOf(dialog);
		assertFalse("speed-up with nothing under way", list.getChildAt(0).findViewById(R.id.fast_upgrade).isShown());
		View row = list.getChildAt(1);
		// 9 infantry at the 20 s each that the row shows: 180 s, past the barracks level's 120 s
		assertEquals("00:00:20", ((TextView) row.findViewById(R.id.time_text)).getText().toString());
		((TextView) row.findViewById(R.id.product_count_text)).setText("9");
		assertEquals(dialog.getContext().getString(R.string.label_train), ((TextView) row.findViewById(R.id.upgrade)).getText().toString());
		// the player clears the 9 and taps Train: nothing starts; the 9 typed again trains
		((TextView) row.findViewById(R.id.product_count_text)).setText("");
		row.findViewById(R.id.upgrade).performClick();
		GameHarness.settle();
		assertFalse("no training queue for an empty count", TickManager.getInstance().isExistTick(100));
		((TextView) row.findViewById(R.id.product_count_text)).setText("9");
		row.findViewById(R.id.upgrade).performClick();
		GameHarness.runUntil("training queue", 10, () -> TickManager.getInstance().isExistTick(100));
		assertEquals(View.VISIBLE, row.findViewById(R.id.upgrade_status_layout).getVisibility());
		assertEquals(180, TickManager.getInstance().getTipData(100).getTime());

		View header = list.getChildAt(0);
		String shown = ((TextView) header.findViewById(R.id.time_text)).getText().toString();
		header.findViewById(R.id.upgrade).performClick();
		GameHarness.runUntil("barracks queue", 10, () -> TickManager.getInstance().isExistTick(17));
		GameHarness.runUntil("speed-up shown", 5, () -> header.findViewById(R.id.fast_upgrade).isShown());
		assertEquals(View.VISIBLE, header.findViewById(R.id.upgrade_status_layout).getVisibility());

		queueTakes(shown, 17);
		GameHarness.runUntil("barracks finished", 10, () -> !TickManager.getInstance().isExistTick(17));
		assertEquals(2, AppData.getInstance().getCityInfo().getBarracksLv());
		// the barracks read again at the level's end hold the 9 as training, counted once they are done
		assertEquals(10, AppData.getInstance().getCityInfo().getInfantryNum());
		GameHarness.idle(60000);
		GameHarness.runUntil("training finished", 10, () -> !TickManager.getInstance().isExistTick(100));
		assertEquals(19, AppData.getInstance().getCityInfo().getInfantryNum());
		GameHarness.runUntil("19 infantry shown", 5,
				() -> "19".equals(((TextView) listOf(dialog).getChildAt(1).findViewById(R.id.number)).getText().toString()));

		clickText(dialog, dialog.getContext().getString(R.string.hero_strengthen_btn_text));
		View infantry = dialog.findViewById(R.id.kind_of_solider_list).findViewWithTag(32);
		View catapult = dialog.findViewById(R.id.kind_of_solider_list).findViewWithTag(35);
		catapult.requestRectangleOnScreen(new Rect(0, 0, catapult.getWidth(), catapult.getHeight()), true);
		GameHarness.idle(300);
		GameHarness.assertShown("catapult row", catapult);
		ScreenText.assertOnScreen(dialog.getWindow().getDecorView(), catapult);
		// each troop type its own icon
		assertFalse(Arrays.equals(ScreenText.art(((ImageView) infantry.findViewById(R.id.kind_of_troops_icon)).getDrawable()),
				ScreenText.art(((ImageView) catapult.findViewById(R.id.kind_of_troops_icon)).getDrawable())));
		assertEquals("Lv 0", ((TextView) infantry.findViewById(R.id.kind_of_soldier_lv)).getText().toString());
		// the money and cast iron costs each beside its option, the attack now and next apart
		assertApart(infantry, R.id.upgrade_by_money, R.id.cost_money_num, R.id.upgrade_by_cast_iron, R.id.cost_casting_num,
				R.id.current_attack, R.id.next_attack);
		infantry.findViewById(R.id.upgrade_btn).performClick();
		// the rows are found again: a refresh of the tab may build them anew
		GameHarness.runUntil("cast iron level shown", 10, () -> "Lv 1".equals(((TextView) dialog.findViewById(R.id.kind_of_solider_list)
				.findViewWithTag(32).findViewById(R.id.kind_of_soldier_lv)).getText().toString()));
		assertEquals(1, AppData.getInstance().getCityInfo().getTroopCastIron_InfantryLv());

		// 9 infantry (10 wood, 5 stone each) and barracks level 1 (400 of each) are paid; cast iron
		// level 1 took 2 of the 10 cast iron
		CityInfoData city = AppData.getInstance().getCityInfo();
		sync();
		assertEquals(510, city.getWood().intValue());
		assertEquals(555, city.getStone().intValue());
		assertEquals(8, city.getCast_iron_total());

		// 35 cavalry ask 700 wood, 350 stone, 350 iron, 700 crop: 190 wood and 190 crop lack
		clickText(dialog, dialog.getContext().getString(R.string.training));
		ListView again = listOf(dialog);
		GameHarness.runUntil("training rows", 5, () -> again.getChildCount() > 1);
		again.setSelection(2);
		GameHarness.runUntil("cavalry row", 5, () -> again.getFirstVisiblePosition() == 2);
		((TextView) again.getChildAt(0).findViewById(R.id.product_count_text)).setText("35");
		again.getChildAt(0).findViewById(R.id.upgrade).performClick();
		assertLacks("38", "190", "190");
		sync();
		assertEquals(510, city.getWood().intValue());
		assertEquals(19, city.getInfantryNum());
	}

	static ListView listOf(Dialog dialog) {
		return ScreenText.find(dialog.getWindow().getDecorView(), ListView.class);
	}
}
