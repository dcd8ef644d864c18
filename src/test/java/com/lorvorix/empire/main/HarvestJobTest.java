package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.view.MainCityView;
import com.lorvorix.empire.common.view.StatusbarView2;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main city shows the resources waiting in the fields as bubbles (grhi); tapping one
 * harvests it by hand (hrbh): the amount goes to the city's stock and the bubble goes away. Into a
 * storehouse it would overflow, the server asks first (status 59); harvested anyway, it fills the storehouse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HarvestJobTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void tapWoodBubbleHarvestsWood() throws Exception {
		game.enterMainCity();
		MainCityView cityView = ScreenText.shown(game.controller.get().getWindow().getDecorView(), MainCityView.class);
		View wood = cityView.findViewById(1);
		TextView count = (TextView) wood.findViewById(R.id.text);
		GameHarness.runUntil("wood bubble", 10, () -> "x 4".equals(count.getText().toString()));
		assertEquals(View.VISIBLE, wood.getVisibility());
		// at 800x480 the buildings, their labels and the bubbles all lie on the screen
		View root = game.controller.get().getWindow().getDecorView();
		Class<?> building = Class.forName(MainCityView.class.getName() + "$BuildingView");
		int seen = 0;
		for (int i = 0; i < cityView.getChildCount(); i++) {
			View child = cityView.getChildAt(i);
			if (child.isShown() && (building.isInstance(child) || child.getTag() instanceof Point || child.getId() >= 1 && child.getId() <= 4)) {
				ScreenText.assertOnScreen(root, child);
				seen++;
			}
		}
		assertTrue(seen > 26);
		// the world time below the status bar, clear of the crop held
		assertTrue(ScreenText.onScreen(root.findViewById(R.id.world_time)).top >= ScreenText.onScreen(ScreenText.find(root, StatusbarView2.class)).bottom);

		CityInfoData city = AppData.getInstance().getCityInfo();
		int before = city.getWood().intValue();
		wood.performClick();
		GameHarness.runUntil("wood harvested", 10, () -> city.getWood().intValue() == before + 200);
		GameHarness.runUntil("wood bubble gone", 10, () -> wood.getVisibility() == View.GONE);
	}

	@Test
	public void harvestIntoAFullStorehouseAsksFirst() throws Exception {
		game.enterMainCity("full_store");
		MainCityView cityView = ScreenText.shown(game.controller.get().getWindow().getDecorView(), MainCityView.class);
		View wood = cityView.findViewById(1);
		TextView count = (TextView) wood.findViewById(R.id.text);
		GameHarness.runUntil("wood bubble", 10, () -> "x 4".equals(count.getText().toString()));
		CityInfoData city = AppData.getInstance().getCityInfo();
		wood.performClick();
		// 4900 of 5000 wood: the 200 waiting overflow the storehouse
		CommonAlertDialog ask = GameHarness.waitForDialog(CommonAlertDialog.class, 10);
		assertEquals(4900, city.getWood().intValue());
		GameHarness.clickText(ask, ask.getContext().getString(R.string.confirm));
		GameHarness.runUntil("storehouse filled", 10, () -> city.getWood().intValue() == 5000);
		CityBuildingJobsTest.sync();
		assertEquals(5000, city.getWood().intValue());
	}
}
