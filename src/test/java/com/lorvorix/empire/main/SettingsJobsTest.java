/*
 * Robolectric tests that drive the account, options, server list, help, news, contact and
 * cross-promotion screens reached from the More menu, checking what the screen, toasts and the
 * city data in AppData show afterwards. Each test starts in the main city entered by the harness
 * rule, clicks views, and waits for each dialog by its class before reading it. One test joins a
 * second player on a connection of its own, so a user name and a nickname are already taken when
 * the first player tries them. assertPage checks that a dialog's web view loaded a bundled asset
 * that exists.
 */
package com.lorvorix.empire.main;

import static com.lorvorix.empire.main.GameHarness.activity;
import static com.lorvorix.empire.main.GameHarness.click;
import static com.lorvorix.empire.main.GameHarness.type;
import static com.lorvorix.empire.main.LoginJobsTest.openAccount;
import static com.lorvorix.empire.main.ScreenText.shown;
import static com.lorvorix.empire.main.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.CpbPlayballDialog;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.WarehouseDialog;
import com.lorvorix.empire.common.dialog.tools.AccountDialog;
import com.lorvorix.empire.common.dialog.tools.ContactUsDialog;
import com.lorvorix.empire.common.dialog.tools.DetailedHelpDialog;
import com.lorvorix.empire.common.dialog.tools.HelpDialog;
import com.lorvorix.empire.common.dialog.tools.NewsDialog;
import com.lorvorix.empire.common.dialog.tools.ServerDialog;
import com.lorvorix.empire.common.dialog.tools.SettingFunctionDialog;
import com.lorvorix.empire.common.dialog.tools.SettingsDialog;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account and options from the More menu, and help, detailed help, news and contact support.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsJobsTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Before
	public void start() throws Exception {
		// Every test assumes the main city is showing, so menu bar and building clicks can find
		// their views.
		game.enterMainCity();
	}

	@Test
	public void bindAccountThenChangeNickname() throws Exception {
		// a user name another player holds is refused
		SecondPlayer other = SecondPlayer.join();
		// Binding warden4 for the other player before the form opens is what makes the first
		// player's bind of the same name below end in the duplicate message.
		SFSObject bind = new SFSObject();
		bind.putUtfString("u", "warden4");
		bind.putUtfString("p", "");
		other.request("re2", bind);
		View form = openAccount().getWindow().getDecorView();
		// a guest can't log out to another account: no Change account on the guest's screen
		assertEquals(null, form.findViewById(R.id.change_account_btn));
		// Bind shows the user name and two password fields; both password entries match, so the
		// name is what gets refused.
		click(form.findViewById(R.id.bind_account_btn));
		type(form, R.id.login_username, "warden4");
		type(form, R.id.login_password, "keep555");
		type(form, R.id.login_password2, "keep555");
		click(form.findViewById(R.id.ok_btn));
		ScreenText.waitFor(activity().getString(R.string.dialog_message_loginname_duplicate), 10);
		// Closing the error and the account dialog lets bindAccount start again from a fresh
		// dialog.
		GameHarness.closeDialogs();

		View root = LoginJobsTest.bindAccount("warden5", "keep555").getWindow().getDecorView();
		assertEquals("warden5", ((TextView) root.findViewById(R.id.account_username)).getText().toString());
		assertEquals(null, root.findViewById(R.id.bind_account_btn));
		click(root.findViewById(R.id.modify_nickname_btn));
		// The rename field is the first shown EditText in the account dialog, and OK is looked up
		// in that field's parent so the click hits the rename form's own button.
		EditText name = shown(root, EditText.class);
		name.setText("Sir Warden");
		click(((View) name.getParent()).findViewById(R.id.ok_btn));
		CityInfoData city = AppData.getInstance().getCityInfo();
		TextView shown = (TextView) root.findViewById(R.id.account_nickname);
		// Waits for both the stored nickname and the label, so the test fails if either one is not
		// updated.
		GameHarness.runUntil("nickname changed and shown", 20,
				() -> "Sir Warden".equals(city.getNickName()) && "Sir Warden".equals(shown.getText().toString()));

		// the bind paid its 50 gold; the next rename costs 9 (the sync keeps both); the other player's name is refused
		click(root.findViewById(R.id.modify_nickname_btn));
		// A confirmation is answered before the second rename's field can be used.
		GameHarness.confirm();
		EditText again = shown(root, EditText.class);
		// other.nickname is the name read from the second player's login reply, so this attempt
		// must bring the nickname-duplicate message; the same field is then retyped without
		// reopening the form.
		again.setText(other.nickname);
		click(((View) again.getParent()).findViewById(R.id.ok_btn));
		ScreenText.waitFor(activity().getString(R.string.dialog_message_nickname_duplicate), 10);
		GameHarness.confirm();
		again.setText("Sir Keeper");
		click(((View) again.getParent()).findViewById(R.id.ok_btn));
		GameHarness.runUntil("renamed for gold", 20, () -> "Sir Keeper".equals(city.getNickName()));
		// Syncing before the gold check means the total must survive the server's copy too: 100 to
		// start, plus 50 for the bind, minus 9 for the paid rename, gives 141.
		CityBuildingJobsTest.sync();
		assertEquals(100 + 50 - 9, city.getGold());

		// the password changes with the right old one only
		click(root.findViewById(R.id.modify_password_btn));
		// OK is taken from the old-password field's parent, and the same view is clicked again
		// after retyping.
		View ok = ((View) root.findViewById(R.id.login_oldpassword).getParent()).findViewById(R.id.ok_btn);
		type(root, R.id.login_oldpassword, "wrong55");
		type(root, R.id.login_newpassword, "keep666");
		type(root, R.id.login_newpassword2, "keep666");
		click(ok);
		ScreenText.waitFor(activity().getString(R.string.dialog_message_modify_password_failed), 10);
		GameHarness.confirm();
		// Only the old password is retyped; the new entries stay as typed, so the two attempts
		// differ in the old password alone.
		type(root, R.id.login_oldpassword, "keep555");
		click(ok);
		ScreenText.waitFor(activity().getString(R.string.dialog_message_modify_password_success), 10);
	}

	@Test
	public void optionsSwitchAndServerList() throws Exception {
		click(activity().findViewById(MenuBarView.ID_MORE));
		SettingsDialog settings = GameHarness.waitForDialog(SettingsDialog.class, 10);
		// More games must be shown exactly when the switch data's show flag is set.
		assertEquals(AppData.getInstance().getSwitchData().isShowCpb(), settings.findViewById(R.id.setting_more_game).isShown());
		click(settings.findViewById(R.id.setting_options));
		SettingFunctionDialog options = GameHarness.waitForDialog(SettingFunctionDialog.class, 10);
		// Each of these six options must be shown with a non-empty label.
		for (int id : new int[] { R.id.arena_msg_check, R.id.building_animation_show, R.id.building_label_show,
				R.id.military_msg_check, R.id.music_pause_switch, R.id.sound_pause_switch }) {
			TextView option = (TextView) options.findViewById(id);
			GameHarness.assertShown(option.getText().toString(), option);
			assertTrue(option.getText().length() > 0);
		}
		CityInfoData city = AppData.getInstance().getCityInfo();
		int military = city.getMilitarySwitch();
		click(options.findViewById(R.id.military_msg_check));
		// 1 - military turns 0 into 1 and 1 into 0, so the wait holds whichever value the switch
		// started from.
		GameHarness.runUntil("military switch stored", 20, () -> city.getMilitarySwitch() == 1 - military);
		options.dismiss();

		AccountDialog account = openAccount();
		click(account.findViewById(R.id.modify_server_btn));
		ServerDialog servers = GameHarness.waitForDialog(ServerDialog.class, 10);
		ListView list = shown(servers.getWindow().getDecorView(), ListView.class);
		// Waits for exactly one row; that row must carry the current city's server name.
		GameHarness.runUntil("server list", 20, () -> list.getChildCount() == 1);
		assertTrue(texts(list).contains(city.getServerName()));
		// Picking the server already in use brings the alert_server_haved toast; idling gives the
		// toast time to post.
		list.performItemClick(list.getChildAt(0), 0, 0);
		GameHarness.idle(300);
		assertEquals(activity().getString(R.string.alert_server_haved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpPagesAndContactUs() throws Exception {
		click(activity().findViewById(MenuBarView.ID_MORE));
		SettingsDialog settings = GameHarness.waitForDialog(SettingsDialog.class, 10);
		click(settings.findViewById(R.id.setting_help));
		HelpDialog help = GameHarness.waitForDialog(HelpDialog.class, 10);
		assertPage(help, "help-en/faq.html");
		help.dismiss();

		click(activity().findViewById(MenuBarView.ID_MORE));
		click(GameHarness.waitForDialog(SettingsDialog.class, 10).findViewById(R.id.setting_news));
		NewsDialog news = GameHarness.waitForDialog(NewsDialog.class, 10);
		// News loads a remote URL rather than an asset, so the page is fetched directly and must
		// contain a News heading.
		String newsUrl = shadowOf(shown(news.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertEquals(NewsDialog.getNewUrl(), newsUrl);
		try (InputStream in = new URL(newsUrl).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<h1>News</h1>"));
		}
		news.dismiss();

		// The warehouse's help button opens detailed help on its own page, and its more-questions
		// link leads on to the general FAQ.
		click(game.building(R.string.warehouse_text));
		WarehouseDialog dialog = GameHarness.waitForDialog(WarehouseDialog.class, 10);
		click(dialog.findViewById(R.id.dialog_btn_help));
		DetailedHelpDialog detailed = GameHarness.waitForDialog(DetailedHelpDialog.class, 10);
		assertPage(detailed, "help-en/warehouse.html");
		click(detailed.findViewById(R.id.more_question));
		assertPage(GameHarness.waitForDialog(HelpDialog.class, 10), "help-en/faq.html");

		AccountDialog account = openAccount();
		click(account.findViewById(R.id.email_us_btn));
		ContactUsDialog contact = GameHarness.waitForDialog(ContactUsDialog.class, 10);
		String url = shadowOf(shown(contact.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// The contact page's URL carries the player's nickname as a name parameter and must use
		// https.
		assertTrue(url, url.contains("&name=" + AppData.getInstance().getCityInfo().getNickName()));
		assertTrue("the player's id and name go over TLS: " + url, url.startsWith("https://"));
	}

	/** Cross-promotion from Settings' "More games": the ad service's gift list opens the dialog with
	 *  its gift (gold:7 for installing); taking it books the gold on the game server (eer) and the
	 *  service then lists that gift as taken, so the dialog opens on the next step, here from the exit
	 *  dialog, which shows tomorrow's login reward. */
	@Test
	public void crossPromotionGiftFromSettings() throws Exception {
		click(activity().findViewById(MenuBarView.ID_MORE));
		SettingsDialog settings = GameHarness.waitForDialog(SettingsDialog.class, 10);
		click(settings.findViewById(R.id.setting_more_game));
		CpbPlayballDialog cpb = GameHarness.waitForDialog(CpbPlayballDialog.class, 20);
		TextView button = (TextView) cpb.findViewById(R.id.btn_op_ad);
		// The gift text must equal the string formatted with "7" and "5", and the button must
		// offer to take the reward.
		assertEquals(activity().getString(R.string.aoe_playbill_ad_desc, "7", "5"), ((TextView) cpb.findViewById(R.id.playbill_ad_desc)).getText().toString());
		assertEquals(activity().getString(R.string.get_reward_lable), button.getText().toString());
		click(button);
		// Taking the gift shows a success alert; it is confirmed before the gift dialog is
		// dismissed.
		CommonAlertDialog done = GameHarness.waitForDialog(CommonAlertDialog.class, 20);
		assertTrue(texts(done.getWindow().getDecorView()).contains(activity().getString(R.string.task_get_reward_success)));
		click(done.findViewById(R.id.ui_btn_positive));
		cpb.dismiss();

		// the exit dialog shows tomorrow's login reward and offers the service again
		settings.dismiss();
		// Settings is dismissed first so that the back key reaches the activity, which opens the
		// exit dialog.
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CommonAlertDialog exit = GameHarness.waitForDialog(CommonAlertDialog.class, 10);
		assertTrue(texts(exit.getWindow().getDecorView()).contains(activity().getString(R.string.loginreward_tomorrow_reward)));
		// The exit dialog's neutral button offers the ad service again.
		click(exit.findViewById(R.id.ui_btn_neutral));
		// The wait needs a showing CpbPlayballDialog that is not cpb, because the dismissed first
		// dialog could otherwise still satisfy an instanceof check.
		GameHarness.runUntil("the dialog again, on the next gift", 20, () -> ShadowDialog.getLatestDialog() instanceof CpbPlayballDialog
				&& ShadowDialog.getLatestDialog() != cpb && ShadowDialog.getLatestDialog().isShowing());
		// On the next step the dialog's button reads the download label instead of the reward
		// label.
		assertEquals(activity().getString(R.string.cpb_download), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_op_ad)).getText().toString());
	}

	/** The dialog's page is the asset named, and that asset is there. */
	static void assertPage(Dialog dialog, String asset) throws Exception {
		WebView web = shown(dialog.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		// Opening the asset fails if it is missing, and reading one byte that is not -1 shows the
		// file is not empty.
		try (InputStream in = activity().getAssets().open(asset)) {
			assertTrue(in.read() >= 0);
		}
	}
}
