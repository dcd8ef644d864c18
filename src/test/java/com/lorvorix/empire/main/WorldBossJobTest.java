package com.lorvorix.empire.main;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.BossInfoDialog;
import com.lorvorix.empire.common.scene.MapScene;
import com.lorvorix.empire.common.view.MenuBarView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The world boss job, on a server with the boss switched on (data file start "world_boss"; a
 * class of its own, as the switch stays on in the client's data for the rest of a run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WorldBossJobTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@After
	public void stop() {
		GameHarness.closeDialogs();
	}

	/** On the map, a challengeable boss brings up its dialog with the player's standing and the
	 *  fight button on. */
	@Test
	public void worldBossDialogShowsWhenTheBossIsUp() throws Exception {
		game.enterMainCity("world_boss");
		game.controller.get().findViewById(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MapScene.class, 10);
		BossInfoDialog dialog = GameHarness.waitForDialog(BossInfoDialog.class, 15);
		GameHarness.runUntil("boss ranking", 10, () -> "0".equals(((TextView) dialog.findViewById(R.id.my_rank)).getText().toString()));
		assertTrue(dialog.findViewById(R.id.btn_boss_fight).isEnabled());
		GameHarness.assertShown("boss bar", game.controller.get().findViewById(R.id.layout_boss_info));
	}
}
