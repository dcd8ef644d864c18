/*
 * Logs in through GameHarness with the "veteran" profile, then reads back what the login filled.
 * The checks cover the city's hall level, player level and hall maximum, the stored username, and
 * the item list's oases and fort values.
 */
package com.lorvorix.empire.data;

import static org.junit.Assert.assertEquals;

import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.main.GameHarness;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The city the login fills from the server's "es" object (a player past the start: town hall 10, level 17). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CityInfoDataTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void loginFillsTheCityAndItsLists() throws Exception {
		game.enterMainCity("veteran");

		CityInfoData city = AppData.getInstance().getCityInfo();
		assertEquals(10, city.getCityHall());
		assertEquals(17, city.getLevel());
		assertEquals(10, city.getCityHall_MaxLv());
		// The stored username must be "player" followed by the city's user id.
		assertEquals("player" + city.getUserId(), AccountStorage.getInstance().getUsername());
		// The oases and fort lists are compared in order, so a reordering also fails.
		assertEquals(Arrays.asList(25, 50, 75, 100, 125, 150), AppData.getInstance().getItemList().getOases());
		assertEquals(Arrays.asList(10, 20, 30, 40, 50, 60), AppData.getInstance().getItemList().getFort());
	}
}
