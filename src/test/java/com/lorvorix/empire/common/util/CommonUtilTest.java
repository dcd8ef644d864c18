/*
 * Checks text building in two parts. Resource strings are filled through CommonUtil.getStringName,
 * which needs the launched game. DateUtil's countdown formats do not need it.
 */
package com.lorvorix.empire.common.util;

import static org.junit.Assert.assertEquals;

import com.lorvorix.empire.R;
import com.lorvorix.empire.main.GameHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Texts the screens build: strings filled with arguments, count-downs. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void stringIsFilledWithItsArguments() throws Exception {
		// getStringName reads the app's string resources, so the game is launched first.
		game.launch();
		assertEquals("Training Archer: 5", CommonUtil.getStringName(R.string.soldier_training_amount, "Archer", 5));
		assertEquals("Ann reinforced you against Bob.", CommonUtil.getStringName(R.string.reinforce_system_msg, "Ann", "Bob"));
	}

	@Test
	public void countdownsShowHoursMinutesSecondsAndDays() {
		// 3723000 ms is 1 h 2 min 3 s, shown as 01:02:03. Hours do not wrap at 24 (25 h gives
		// 25:00:00), and a negative value shows as zero. changeMillisToDayTime splits off whole
		// days (2 days plus 11045000 ms, which is 3 h 4 min 5 s) and drops the day part when it is
		// zero, while changeMillisToDayTime2 keeps "0d".
		assertEquals("01:02:03", DateUtil.changeMillisToTime(3723000L));
		assertEquals("25:00:00", DateUtil.changeMillisToTime(25 * 3600000));
		assertEquals("00:00:00", DateUtil.changeMillisToTime(-5L));
		assertEquals("2d 03:04:05", DateUtil.changeMillisToDayTime(2 * 86400000L + 11045000L));
		assertEquals("03:04:05", DateUtil.changeMillisToDayTime(11045000L));
		assertEquals("0d 03:04:05", DateUtil.changeMillisToDayTime2(11045000L));
	}
}
