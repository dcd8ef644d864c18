package com.lorvorix.empire.main;

import static org.junit.Assert.assertTrue;

import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.util.AccountStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tutorial path of a new player (data file start "newbie": first tutorial task): the opening
 *  story (NewbieCG) plays and the main city is reached with the tutorial on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TutorialStartTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void newbieReachesTheMainCityWithTheTutorial() throws Exception {
		game.enterMainCity("newbie");
		assertTrue(Newbie.getInstance().isNewbie());
		assertTrue("opening story played", AccountStorage.getInstance().getFlag("is_user_first_login"));
	}
}
