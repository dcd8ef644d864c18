package com.lorvorix.empire.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.tools.LoginRewardDialog2;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.data.AppData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The daily login reward: on a login with a reward day due (login streak day 1), the
 * login chain opens LoginRewardDialog2 and the player takes day 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LoginRewardJobTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Before
	public void start() throws Exception {
		// a player whose first login-streak day is due
		game.enterMainCity("login_day_1");
	}

	@Test
	public void loginChainOffersTheDayAndItIsTaken() throws Exception {
		GameHarness.waitForDialog(LoginRewardDialog2.class, 10);
		View claim = ScreenText.waitForId(R.id.loginreward_reward_btn, "day 1 reward", 10);
		// the second day, not open yet, looks other than the open first
		View day2 = ((ViewGroup) claim.getParent().getParent()).getChildAt(1).findViewById(R.id.loginreward_reward_btn);
		assertNotEquals(((ColorDrawable) claim.getBackground().getCurrent()).getColor(), ((ColorDrawable) day2.getBackground().getCurrent()).getColor());

		claim.performClick();

		GameHarness.runUntil("reward taken", 10, () -> game.controller.get().getString(R.string.item_be_add_to_bag_tip)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AppData.getInstance().getCityInfo().getLoginRewardList().get(0).getStatus());
		// day 1's item (type 1) is in the bag
		GameHarness.closeDialogs();
		game.controller.get().findViewById(MenuBarView.ID_PACK).performClick();
		BagDialog bag = GameHarness.waitForDialog(BagDialog.class, 10);
		GameHarness.runUntil("reward in the bag", 10, () -> CityPlacesJobsTest.bagHolds(bag, 1));
		// it is a hero item: the bag names its hero and shows its head (2), not the unknown one
		assertEquals("Kay", ((TextView) bag.findViewById(R.id.bag_current_item_name)).getText().toString());
		assertNotEquals(R.drawable.bha_unknow, shadowOf(((ImageView) bag.findViewById(R.id.bag_current_item_icon)).getDrawable()).getCreatedFromResId());
	}
}
