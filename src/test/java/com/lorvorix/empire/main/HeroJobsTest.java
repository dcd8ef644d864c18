package com.lorvorix.empire.main;

import static com.lorvorix.empire.main.GameHarness.confirm;
import static com.lorvorix.empire.main.ScreenText.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.buildings.PVETowerDialog;
import com.lorvorix.empire.common.dialog.tools.GemExplorerDialog;
import com.lorvorix.empire.common.dialog.tools.HeroCompoundDialog;
import com.lorvorix.empire.common.dialog.tools.HeroDialogV3;
import com.lorvorix.empire.common.dialog.tools.HeroEquipDialog;
import com.lorvorix.empire.common.dialog.tools.HeroRecruitDialog;
import com.lorvorix.empire.common.dialog.tools.HeroStrengthenDialog;
import com.lorvorix.empire.common.dialog.tools.HeroTroopsAssign;
import com.lorvorix.empire.common.view.EventEntryView;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GemItemData;
import com.lorvorix.empire.data.HeroData;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The hero jobs, from the menu bar's hero icon, and the bag. The server starts the test account
 * from its "veteran" start option: seven heroes, general level 17, city hall 10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HeroJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();
	private GameActivity activity;

	@Before
	public void enterCity() throws Exception {
		game.enterMainCity("veteran");
		activity = game.controller.get();
	}

	private HeroDialogV3 openHeroes() throws Exception {
		activity.findViewById(MenuBarView.ID_HERO).performClick();
		HeroDialogV3 heroes = GameHarness.waitForDialog(HeroDialogV3.class, 10);
		GameHarness.runUntil("hero list", 10, () -> AppData.getInstance().getHeroList().size() == 7);
		GameHarness.idle(500);
		return heroes;
	}

	/** The hero list shows the account's heroes; laying one off leaves six. */
	@Test
	public void layOffAHero() throws Exception {
		// of the two styles a new player gets at random, the one of hero card and hero slots
		CommonUtil.saveHeroUI_flag(false);
		HeroDialogV3 heroes = openHeroes();
		GameHarness.assertShown("hero slots", heroes.findViewById(R.id.hero_list));
		ViewGroup slots = (ViewGroup) heroes.findViewById(R.id.hero_list);
		GameHarness.runUntil("eleven slots", 10, () -> slots.getChildCount() == 11);
		assertReachable(heroes, slots.getChildAt(10));
		heroes.findViewById(R.id.btn_hero_laid_off).performClick();
		confirm();
		GameHarness.runUntil("six heroes left", 10, () -> AppData.getInstance().getHeroList().size() == 6);
		GameHarness.idle(300);
		// a slot's level and name read apart; so do a row's values in the other style, the list
		ScreenText.assertApart(((ViewGroup) heroes.findViewById(R.id.hero_list)).getChildAt(0), R.id.pve_fighter_lv, R.id.pve_fighter_name);
		heroes.findViewById(R.id.dialog_btn_switch).performClick();
		GameHarness.idle(1000);
		ScreenText.assertApart(((ViewGroup) heroes.findViewById(R.id.hero_select_list)).getChildAt(0), R.id.pve_fighter_lv,
				R.id.pve_fighter_name, R.id.hero_attack, R.id.hero_defense, R.id.hero_troop);
	}

	/** The hero list's locked slot opens one more slot (ten owned: seven heroes, three free, one
	 *  locked) for its price in gold; the hero list the server sends next keeps it. */
	@Test
	public void unlockAHeroSlot() throws Exception {
		HeroDialogV3 heroes = openHeroes();
		final ViewGroup[] slots = new ViewGroup[1];
		GameHarness.runUntil("eleven slots", 10, () -> (slots[0] = heroSlots(heroes)) != null && slots[0].getChildCount() == 11);
		slots[0].getChildAt(10).performClick();
		confirm();
		GameHarness.runUntil("slot opened", 10, () -> heroSlots(heroes).getChildCount() == 12
				&& AppData.getInstance().getCityInfo().getOwnedHeroMax() == 11);
		sync();
		assertEquals(90, AppData.getInstance().getCityInfo().getGold());
	}

	/** The hero dialog's slots, as its card row or its list (the view it shows first is saved) shows them. */
	private static ViewGroup heroSlots(HeroDialogV3 heroes) {
		View cards = heroes.findViewById(R.id.hero_list);
		return (ViewGroup) (cards != null ? cards : heroes.findViewById(R.id.hero_select_list));
	}

	/** Give the first hero of a line-up 5 of its 20 infantry: the other 15 go back to the city,
	 *  and the heroes and troops the server sends next show it. */
	@Test
	public void assignTroopsToAHero() throws Exception {
		CityPlacesJobsTest.tapBuilding(activity, "tower");
		final PVETowerDialog tower = GameHarness.waitForDialog(PVETowerDialog.class, 10);
		GameHarness.runUntil("tower entry open", 10,
				() -> tower.findViewById(R.id.pve_enter_btn) != null && tower.findViewById(R.id.pve_enter_btn).isEnabled());
		tower.findViewById(R.id.pve_enter_btn).performClick();
		GameHarness.runUntil("line-up", 10, () -> tower.findViewById(R.id.pve_challenge_btn) != null);
		tower.findViewById(R.id.pve_fighter_1).performClick();
		GameHarness.runUntil("hero choice", 10, () -> tower.findViewById(R.id.hero_select_list) != null
				&& ((ViewGroup) tower.findViewById(R.id.hero_select_list)).getChildCount() > 0);
		View first = ((ViewGroup) tower.findViewById(R.id.hero_select_list)).getChildAt(0);
		final int hero = ((HeroData) first.findViewById(R.id.hero_info_layout).getTag()).getHeroId();
		first.findViewById(R.id.hero_info_layout).performClick();
		HeroTroopsAssign assign = GameHarness.waitForDialog(HeroTroopsAssign.class, 10);
		assertReachable(assign, assign.findViewById(R.id.troop_type_4));
		// the hero's grade with each troop type (infantry, cavalry, archers, catapults), as stored
		String grades = "";
		for (int id : new int[] { R.id.troop_type_1, R.id.troop_type_2, R.id.troop_type_3, R.id.troop_type_4 }) {
			grades += ((TextView) assign.findViewById(id).findViewById(R.id.troop_attr)).getText();
			ScreenText.assertApart(assign.findViewById(id), R.id.count, R.id.troop_attr);
		}
		assertEquals("SBCD", grades);
		((SeekBar) assign.findViewById(R.id.soldier_count_seek)).setProgress(5);
		assign.findViewById(R.id.done).performClick();
		GameHarness.settle();
		tower.dismiss();

		openHeroes();
		assertEquals(5, AppData.getInstance().getHeroList().stream().filter(h -> h.getHeroId() == hero).findFirst().get().getTroopcount());
		sync();
		assertEquals(25, AppData.getInstance().getCityInfo().getInfantryNum());
	}

	/** A hero's troop grades (infantry, cavalry, archers, catapults), as its card and troop dialog show them. */
	static String grades(HeroData hero) {
		return hero.getAddInfValue() + hero.getAddCavValue() + hero.getAddArcValue() + hero.getAddCatValue();
	}

	/** Scrolls the view into sight as a player's swipe would; fails unless it then lies whole on the screen. */
	private static void assertReachable(Dialog dialog, View v) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		GameHarness.idle(300);
		Rect seen = new Rect();
		assertTrue("reached", v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight());
		ScreenText.assertOnScreen(dialog.getWindow().getDecorView(), v);
	}

	/** The 5-minute sync of the main city (gra) runs. */
	private static void sync() throws InterruptedException {
		GameHarness.idle(5 * 60000);
		GameHarness.settle();
	}

	/** Put six heroes into the merge slots and merge them into a new hero. */
	@Test
	public void compoundSixHeroes() throws Exception {
		HeroDialogV3 heroes = openHeroes();
		List<HeroData> before = new ArrayList<HeroData>(AppData.getInstance().getHeroList());
		heroes.findViewById(R.id.btn_hero_compound).performClick();
		HeroCompoundDialog compound = GameHarness.waitForDialog(HeroCompoundDialog.class, 10);
		final ListView list = (ListView) compound.findViewById(R.id.hero_list_view);
		GameHarness.runUntil("idle heroes listed", 10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		// the first hero, shown and in the top slot, moves to the slot tapped
		compound.findViewById(R.id.hero_left_top).performClick();
		assertNull(((ImageView) compound.findViewById(R.id.hero_top)).getDrawable());
		assertNotNull(((ImageView) compound.findViewById(R.id.hero_left_top)).getDrawable());
		int[] slots = { R.id.hero_top, R.id.hero_left_top, R.id.hero_left_bottom, R.id.hero_bottom, R.id.hero_right_top,
				R.id.hero_right_bottom };
		for (int i = 0; i < slots.length; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			compound.findViewById(slots[i]).performClick();
		}
		assertReachable(compound, compound.findViewById(R.id.hero_bottom));
		compound.findViewById(R.id.hero_merge_btn).performClick();
		GameHarness.runUntil("merged hero", 10, () -> AppData.getInstance().getHeroList().size() == 2
				&& AppData.getInstance().getHeroList().stream().anyMatch(h -> "Lancelot".equals(h.getName())));
		// one star above the best of the six merged (all but the hero left)
		HeroData left = AppData.getInstance().getHeroList().stream().filter(h -> !"Lancelot".equals(h.getName())).findFirst().get();
		HeroData merged = AppData.getInstance().getHeroList().stream().filter(h -> "Lancelot".equals(h.getName())).findFirst().get();
		int best = before.stream().filter(h -> h.getHeroId() != left.getHeroId()).mapToInt(HeroData::getStar).max().getAsInt();
		assertEquals(Math.min(5, best + 1), merged.getStar());
		// its grades with infantry, cavalry, archers and catapults
		assertEquals("BSCC", grades(merged));
	}

	/** Roll a low-tier strengthen for the first hero through Refresh (10 tries left) and keep it:
	 *  its attack rises and one try is used. */
	@Test
	public void strengthenAHero() throws Exception {
		HeroDialogV3 heroes = openHeroes();
		heroes.findViewById(R.id.btn_hero_strenthen).performClick();
		final HeroStrengthenDialog strengthen = GameHarness.waitForDialog(HeroStrengthenDialog.class, 10);
		final TextView attack = (TextView) strengthen.findViewById(R.id.ori_attack);
		GameHarness.runUntil("first hero shown", 10, () -> "60".equals(attack.getText().toString()));
		assertReachable(strengthen, ((ViewGroup) strengthen.findViewById(R.id.hero_config_layout)).getChildAt(6));
		// each tier's gain range and cost read apart, under their labels
		View root = strengthen.getWindow().getDecorView();
		ScreenText.assertApart(root, R.id.range_1, R.id.cost_1, R.id.range_2, R.id.cost_2, R.id.range_3, R.id.cost_3);
		assertTrue(ScreenText.texts(strengthen.findViewById(R.id.frame_low)).startsWith("Gain\n2-2\nCost\n100\n"));
		assertEquals(activity.getString(R.string.hero_strengthen_left_count, 10), ((TextView) strengthen.findViewById(R.id.hero_strengthen_times)).getText().toString());
		strengthen.findViewById(R.id.frame_low).performClick();
		assertTrue("Refresh offered", strengthen.findViewById(R.id.refresh_btn).isEnabled());
		strengthen.findViewById(R.id.refresh_btn).performClick();
		confirm();
		GameHarness.idle(1000);
		strengthen.findViewById(R.id.strength_btn).performClick();
		GameHarness.runUntil("strengthen kept", 10, () -> "62".equals(attack.getText().toString()));
		// the saved roll's next values are cleared: no bare "next" label stays beside them
		assertNull(find(root, activity.getString(R.string.label_next)));
		strengthen.dismiss();
		heroes.findViewById(R.id.btn_hero_strenthen).performClick();
		final HeroStrengthenDialog again = GameHarness.waitForDialog(HeroStrengthenDialog.class, 10);
		GameHarness.runUntil("kept on the server", 10, () -> "62".equals(((TextView) again.findViewById(R.id.ori_attack)).getText().toString()));
		assertEquals(activity.getString(R.string.hero_strengthen_left_count, 9), ((TextView) again.findViewById(R.id.hero_strengthen_times)).getText().toString());
	}

	/** Put the bag's gem on the first hero; closing the dialog saves it to that hero. With
	 *  more gems than a page of the gem bag (2 x 6) holds, its second page shows the rest. */
	@Test
	public void equipAGem() throws Exception {
		HeroDialogV3 heroes = openHeroes();
		heroes.findViewById(R.id.btn_hero_equip).performClick();
		final HeroEquipDialog equip = GameHarness.waitForDialog(HeroEquipDialog.class, 10);
		final GridView[] bag = new GridView[1];
		GameHarness.runUntil("gem in the bag", 10, () -> (bag[0] = find(equip.findViewById(R.id.gem_bag_container),
				GridView.class)) != null && bag[0].getAdapter().getItem(0) != null);
		assertReachable(equip, ((ViewGroup) equip.findViewById(R.id.hero_equip_config_layout)).getChildAt(6));
		assertFalse("gem cells overlap", Rect.intersects(ScreenText.onScreen(bag[0].getChildAt(0)), ScreenText.onScreen(bag[0].getChildAt(1))));
		ScreenText.assertApart(bag[0].getChildAt(0), R.id.bag_item_count, R.id.bag_item_icon);
		bag[0].performItemClick(bag[0].getAdapter().getView(0, null, bag[0]), 0, 0);
		final int first = AppData.getInstance().getHeroList().get(0).getHeroId();
		assertEquals(1, AppData.getInstance().getHeroList().get(0).getGemList().size());
		equip.findViewById(R.id.btn_close).performClick();
		GameHarness.idle(1000);
		heroes.findViewById(R.id.btn_hero_equip).performClick();
		HeroEquipDialog again = GameHarness.waitForDialog(HeroEquipDialog.class, 10);
		GameHarness.runUntil("gem kept on the hero", 10, () -> AppData.getInstance().getHeroList().stream()
				.anyMatch(h -> h.getHeroId() == first && h.getGemList().size() == 1 && h.getGemList().get(0).getId() == 601));

		SFSArray gems = new SFSArray();
		for (int level = 1; level <= 13; level++) {
			SFSObject gem = new SFSObject();
			gem.putInt("id", 700 + level);
			gem.putInt("itemid", 2);
			gem.putInt("ptype", 102);
			gem.putInt("star", 1);
			gem.putInt("level", level);
			gem.putInt("heroid", 0);
			gem.putInt("pvalue", 10);
			gem.putInt("exp", 0);
			gems.addSFSObject(gem);
		}
		SFSObject bagList = new SFSObject();
		bagList.putInt("status", 0);
		bagList.putSFSArray("usergems", gems);
		GameHarness.reply("egoq", bagList);
		ViewPager pager = find(again.findViewById(R.id.gem_bag_container), ViewPager.class);
		ViewGroup dots = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(1);
		pager.setCurrentItem(1);
		GameHarness.idle(500);
		assertNull(((ImageView) dots.getChildAt(0)).getDrawable());
		assertNotNull(((ImageView) dots.getChildAt(1)).getDrawable());
		// levels 13 to 2 fill the first page, highest first; the level 1 gem opens the second
		GridView second = (GridView) pager.getChildAt(1);
		View cell = second.getAdapter().getView(0, null, second);
		assertEquals("Lv1", ((TextView) cell.findViewById(R.id.bag_item_count)).getText().toString());
		assertNull(second.getAdapter().getItem(1));
	}

	/** Explore the first gem scene on a free explore (a gem joins the gem bag), then merge the two gems. */
	@Test
	public void exploreForAGem() throws Exception {
		activity.findViewById(MenuBarView.ID_STRENGTHEN).performClick();
		// coin explore tapped before the explorer's opening reply: nothing happens yet
		ShadowDialog.getLatestDialog().findViewById(R.id.explorer).performClick();
		final GemExplorerDialog explorer = GameHarness.waitForDialog(GemExplorerDialog.class, 10);
		GameHarness.runUntil("first scene open", 10, () -> explorer.findViewById(800) != null && explorer.findViewById(800).isFocusable());
		assertReachable(explorer, explorer.findViewById(804));
		GridView found = find(explorer.findViewById(R.id.bag_container), GridView.class);
		assertFalse("gem cells overlap", Rect.intersects(ScreenText.onScreen(found.getChildAt(0)), ScreenText.onScreen(found.getChildAt(1))));
		explorer.findViewById(800).performClick();
		GameHarness.runUntil("gem found", 10, () -> AppData.getInstance().getGemList().size() == 2);
		// a coin explore takes its cost (the button's 10 gold) and plays its ten finds of 10 money, one by one
		int gold = AppData.getInstance().getCityInfo().getGold();
		double money = AppData.getInstance().getCityInfo().getMoney();
		View coin = explorer.findViewById(R.id.explorer);
		coin.performClick();
		GameHarness.runUntil("coin explore playing", 10, () -> !coin.isEnabled());
		assertEquals(gold - 10, AppData.getInstance().getCityInfo().getGold());
		GameHarness.runUntil("coin explore played", 20, coin::isEnabled);
		assertEquals(money + 100, AppData.getInstance().getCityInfo().getMoney(), 0);
		CityBuildingJobsTest.sync();
		assertEquals(gold - 10, AppData.getInstance().getCityInfo().getGold());
		assertEquals(money + 100, AppData.getInstance().getCityInfo().getMoney(), 0);
		// two coin explores answered before the first one's finds have played: both play, one after the other
		coin.performClick();
		coin.performClick();
		GameHarness.runUntil("both coin explores played", 30, () -> AppData.getInstance().getCityInfo().getMoney() == money + 300
				&& coin.isEnabled());
		assertEquals(gold - 30, AppData.getInstance().getCityInfo().getGold());

		explorer.findViewById(R.id.merge_btn).performClick();
		final GridView[] bag = new GridView[1];
		final ViewGroup pages = (ViewGroup) explorer.findViewById(R.id.container);
		GameHarness.runUntil("merge bag", 10, () -> (bag[0] = find(pages.getChildAt(pages.getChildCount() - 1)
				.findViewById(R.id.bag_container), GridView.class)) != null && bag[0].getAdapter().getItem(1) != null);
		// an unequipped gem is the main gem; a gem still on a hero merges into it after the game's warning
		assertFalse("gem cells overlap", Rect.intersects(ScreenText.onScreen(bag[0].getChildAt(0)), ScreenText.onScreen(bag[0].getChildAt(1))));
		int main = ((GemItemData) bag[0].getAdapter().getItem(0)).getHeroid() == 0 ? 0 : 1;
		boolean onHero = ((GemItemData) bag[0].getAdapter().getItem(1 - main)).getHeroid() > 0;
		bag[0].performItemClick(bag[0].getAdapter().getView(main, null, bag[0]), main, main);
		bag[0].performItemClick(bag[0].getAdapter().getView(0, null, bag[0]), 0, 0);
		if (onHero) {
			confirm();
			GameHarness.idle(300);
		}
		// the second gem waits in the mixture slots; the merge effect shows only once the merge is done
		View page = pages.getChildAt(pages.getChildCount() - 1);
		GridView mixture = find(page.findViewById(R.id.gem_buff_container), GridView.class);
		assertNotNull(mixture.getAdapter().getItem(0));
		View effect = page.findViewById(R.id.merge_ani_img);
		assertFalse(effect.isShown());
		explorer.findViewById(R.id.confirm).performClick();
		GameHarness.runUntil("gems merged", 10, effect::isShown);
		assertNull(mixture.getAdapter().getItem(0));
		// the gem's name shows; the merged gem's exp (4, a one-star gem's) stays with it on the server
		ScreenText.assertApart(page, R.id.gem_name, R.id.gem_desc_1, R.id.gem_desc_2);
		String name = ((TextView) explorer.findViewById(R.id.gem_name)).getText().toString();
		assertTrue(name, name.equals(activity.getString(R.string.gem_attack_1)) || name.equals(activity.getString(R.string.gem_defend_1)));
		explorer.dismiss();
		activity.findViewById(MenuBarView.ID_STRENGTHEN).performClick();
		GameHarness.waitForDialog(GemExplorerDialog.class, 10);
		GameHarness.runUntil("the merged gem's exp kept", 10, () -> AppData.getInstance().getGemList().stream()
				.anyMatch(g -> g.getExp() == 4 && g.getLevel() == 1));
	}

	/** From the event entry, redeem ten totems for a hero: the totems are spent; the hero has its card's troop grades. */
	@Test
	public void recruitAHeroWithTotems() throws Exception {
		activity.findViewById(R.id.event_entrance_btn).performClick();
		final EventEntryView[] entry = new EventEntryView[1];
		GameHarness.runUntil("event entry", 10, () -> (entry[0] = ScreenText.windowView(EventEntryView.class)) != null);
		ScreenText.assertOnScreen(activity.getWindow().getDecorView(), entry[0].findViewById(R.id.event_container).findViewWithTag(6));
		entry[0].findViewById(R.id.event_container).findViewWithTag(6).performClick();
		final HeroRecruitDialog recruit = GameHarness.waitForDialog(HeroRecruitDialog.class, 10);
		final TextView totems = (TextView) recruit.findViewById(R.id.totem1_count);
		GameHarness.runUntil("hero cards", 10, () -> recruit.findViewById(3000) != null && "10".equals(totems.getText().toString()));
		GameHarness.assertShown("hero card", recruit.findViewById(3000));
		ScreenText.assertApart(recruit.getWindow().getDecorView(), R.id.totem1_count, R.id.totem2_count);
		assertEquals("Low Totem\n10\nMiddle Totem\n5\n", ScreenText.texts((View) totems.getParent()).replaceFirst("^[^\n]*\n", ""));
		// the card's troop grades (infantry, cavalry, archers, catapults), which the hero gets
		String grades = "";
		for (int i = 0; i < 4; i++) {
			grades += ((TextView) ((ViewGroup) recruit.findViewById(3000).findViewById(R.id.hero_troop_in_layout)).getChildAt(i).findViewById(R.id.text)).getText();
		}
		assertEquals("ABCD", grades);
		recruit.findViewById(3000).performClick();
		recruit.findViewById(R.id.recruit).performClick();
		GameHarness.runUntil("totems spent", 10, () -> "0".equals(totems.getText().toString()));
		ScreenText.waitFor(activity.getString(R.string.fb_receive_sucess), 10);
		GameHarness.confirm();
		// no totems left for a second one
		recruit.findViewById(R.id.recruit).performClick();
		ScreenText.waitFor(activity.getString(R.string.totem_redeem_error_1), 10);
		GameHarness.confirm();
		activity.findViewById(MenuBarView.ID_HERO).performClick();
		GameHarness.runUntil("recruited hero listed", 10, () -> AppData.getInstance().getHeroList().stream().anyMatch(h -> "Charlemagne".equals(h.getName())));
		assertEquals(grades, String.join("", AppData.getInstance().getHeroList().stream().filter(h -> "Charlemagne".equals(h.getName())).findFirst().get().getTroopLevelString()));
	}

	/** Use the stone pack in the bag; it leaves the bag and the stone arrives. */
	@Test
	public void useABagItem() throws Exception {
		activity.findViewById(MenuBarView.ID_PACK).performClick();
		final BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("stone pack in the bag", 10, () -> CityPlacesJobsTest.bagHolds(bag, 14));
		bag.findViewById(R.id.using_item_btn).performClick();
		GameHarness.runUntil("stone pack used", 10, () -> !CityPlacesJobsTest.bagHolds(bag, 14));
		assertEquals(3000, AppData.getInstance().getCityInfo().getStone().intValue());
		CityBuildingJobsTest.sync();
		assertEquals(3000, AppData.getInstance().getCityInfo().getStone().intValue());
	}

	/** The stone pack sells for 100 money; the chest opens into its prizes (2 wood packs,
	 *  200 money); bag slots cost 30 gold each at 20-24 slots: the fourth is more than the gold left. */
	@Test
	public void sellOpenAndExpandTheBag() throws Exception {
		activity.findViewById(MenuBarView.ID_PACK).performClick();
		final BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("chest in the bag", 10, () -> CityPlacesJobsTest.bagHolds(bag, 30));
		GridView page = find(bag.getWindow().getDecorView(), GridView.class);
		double money = AppData.getInstance().getCityInfo().getMoney();
		bagItem(page, 14);
		bag.findViewById(R.id.sell_item_btn).performClick();
		confirm();
		GameHarness.runUntil("stone pack sold", 10, () -> !CityPlacesJobsTest.bagHolds(bag, 14));

		bagItem(page, 30);
		bag.findViewById(R.id.using_item_btn).performClick();
		confirm();
		ScreenText.waitForId(R.id.reward_layout_list, "chest prizes", 10);
		GameHarness.runUntil("prizes in the bag", 10, () -> CityPlacesJobsTest.bagHolds(bag, 13) && CityPlacesJobsTest.bagHolds(bag, 29)
				&& !CityPlacesJobsTest.bagHolds(bag, 30));

		GridView second = find(bag.getWindow().getDecorView(), GridView.class, g -> g != page);
		for (int slot = 0; slot < 4; slot++) {
			int gold = AppData.getInstance().getCityInfo().getGold();
			second.performItemClick(second.getChildAt(slot), slot, slot);
			confirm();
			if (slot < 3) {
				GameHarness.runUntil("slot bought", 10, () -> AppData.getInstance().getCityInfo().getGold() == gold - 30);
			}
		}
		ScreenText.waitFor(activity.getString(R.string.STATUS_ERROR_LACK_COIN), 10);
		CityBuildingJobsTest.sync();
		assertEquals(10, AppData.getInstance().getCityInfo().getGold());
		assertEquals(money + 100, AppData.getInstance().getCityInfo().getMoney(), 1);
	}

	/** Selects the bag item of the type on the bag's page. */
	private static void bagItem(GridView page, int type) {
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			Object item = page.getAdapter().getItem(i);
			if (item != null && ((com.lorvorix.empire.data.BagItemData) item).getItemType() == type) {
				page.performItemClick(page.getChildAt(i), i, i);
			}
		}
		GameHarness.idle(300);
	}
}
