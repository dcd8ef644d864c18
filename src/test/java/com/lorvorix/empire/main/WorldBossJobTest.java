package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.CheckableLinearLayout;
import com.lorvorix.empire.common.dialog.tools.BossInfoDialog;
import com.lorvorix.empire.common.scene.MapScene;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BattleData;
import com.lorvorix.empire.data.CityInfoData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	 *  fight button on; fighting it with a hero replays the battle of that hero's troops against the boss,
	 *  and the boss's ranking then holds the player. */
	@Test
	public void worldBossDialogShowsWhenTheBossIsUp() throws Exception {
		game.enterMainCity("world_boss");
		game.controller.get().findViewById(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MapScene.class, 10);
		BossInfoDialog dialog = GameHarness.waitForDialog(BossInfoDialog.class, 15);
		GameHarness.runUntil("boss ranking", 10, () -> "0".equals(((TextView) dialog.findViewById(R.id.my_rank)).getText().toString()));
		assertTrue(dialog.findViewById(R.id.btn_boss_fight).isEnabled());
		GameHarness.assertShown("boss bar", game.controller.get().findViewById(R.id.layout_boss_info));

		dialog.findViewById(R.id.btn_boss_fight).performClick();
		GameHarness.runUntil("heroes to send", 10, () -> dialog.findViewById(R.id.hero_select_list) != null
				&& ScreenText.find(dialog.findViewById(R.id.hero_select_list), CheckableLinearLayout.class) != null);
		ScreenText.find(dialog.findViewById(R.id.hero_select_list), CheckableLinearLayout.class).performClick();
		dialog.findViewById(R.id.pve_confirm_btn).performClick();
		GameHarness.idle(500);
		View formationConfirm = dialog.findViewById(R.id.confirm);
		if (formationConfirm != null && formationConfirm.isShown()) {
			formationConfirm.performClick();
		}
		Intent[] fight = new Intent[1];
		GameHarness.runUntil("the fight replayed", 10, () -> (fight[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(FightActivity.class.getName(), fight[0].getComponent().getClassName());
		BattleData battle = BattleData.parseJson(fight[0].getStringExtra("battle_result"));
		assertTrue(battle.getBattleResult().isBoss());
		assertEquals(AppData.getInstance().getCityInfo().getNickName(), battle.getBeginData().getAttackName());
		BattleData.Troops sent = battle.getBeginData().getAttackTroops().get(0);
		assertEquals(1, sent.type);
		assertEquals(40, sent.count);
		Robolectric.buildActivity(FightActivity.class, fight[0]).setup().get().finish();
		GameHarness.idle(2000);

		// the boss's ranking holds the player with the troops' damage, at rank 1
		game.controller.get().findViewById(R.id.boss_head).performClick();
		BossInfoDialog again = GameHarness.waitForDialog(BossInfoDialog.class, 10);
		GameHarness.runUntil("player ranked", 10, () -> "1".equals(((TextView) again.findViewById(R.id.my_rank)).getText().toString()));
		assertEquals(AppData.getInstance().getCityInfo().getNickName(), AppData.getInstance().getBossData().getRankList().get(0).getName());
		assertEquals(40, AppData.getInstance().getBossData().getMyHurt());
	}

	/** After a boss the player hit was killed, the map's reward button collects the reward once:
	 *  money and prestige, shown and added to the city. */
	@Test
	public void worldBossRewardIsCollectedOnce() throws Exception {
		game.enterMainCity("world_boss_over");
		CityInfoData city = AppData.getInstance().getCityInfo();
		double money = city.getMoney();
		int prestige = city.getPrestige();
		game.controller.get().findViewById(MenuBarView.ID_MAP).performClick();
		GameHarness.waitForScene(MapScene.class, 10);
		View reward = game.controller.get().findViewById(R.id.boss_reward);
		GameHarness.runUntil("boss status: killed", 15, () -> AppData.getInstance().getBossData().getStatus() == 2);
		GameHarness.idle(500);
		assertEquals(View.VISIBLE, reward.getVisibility());
		reward.performClick();
		GameHarness.runUntil("reward booked", 10, () -> city.getMoney() == money + 500 && city.getPrestige() == prestige + 30);
		ScreenText.waitFor("500", 5);
		assertEquals(View.GONE, reward.getVisibility());
	}
}
