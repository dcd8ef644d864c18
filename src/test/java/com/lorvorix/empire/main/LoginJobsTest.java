/*
 * These Robolectric tests drive the game's login screens with the same taps and typing a player
 * would use. Each test starts in the main city. The bindAndLogOut helper reaches the login scene
 * by opening the account dialog from settings, binding the guest account, waiting until the city
 * info reports it registered, and then confirming a change of account. Each test then checks one
 * path (login, ban, register or password reset) through alert text, the scene shown and the
 * AppData city info. The tests share the AppData, AccountStorage and TickManager singletons and
 * the empire.server.resetport system property.
 */
package com.lorvorix.empire.main;

import static com.lorvorix.empire.main.GameHarness.activity;
import static com.lorvorix.empire.main.GameHarness.click;
import static com.lorvorix.empire.main.GameHarness.confirm;
import static com.lorvorix.empire.main.GameHarness.type;
import static com.lorvorix.empire.main.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.buildings.CityHallDialog;
import com.lorvorix.empire.common.dialog.tools.AccountDialog;
import com.lorvorix.empire.common.dialog.tools.ResetPwdDialog;
import com.lorvorix.empire.common.dialog.tools.SettingsDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.scene.BanneScene;
import com.lorvorix.empire.common.scene.LoginScene;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.scene.RegisterScene;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log in by hand (a wrong password first), register, reset the password. The login scene is
 * reached as a player reaches it: bind the guest account, then log out from the account dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LoginJobsTest {

	/**
	 * The harness gives each test its own activity controller; the first test replaces that
	 * controller when it rebuilds the activity.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	@Before
	public void start() throws Exception {
		// Every test begins in the main city, so the only way to reach the login scene is through
		// bindAndLogOut.
		game.enterMainCity();
	}

	@After
	public void stop() {
		// Two tests aim the reset service at a chosen port through this property, and clearing it
		// here stops a later test from using a port that is closed or slow.
		System.clearProperty("empire.server.resetport");
	}

	@Test
	public void wrongPasswordShowsLoginErrorThenRightOneEntersCity() throws Exception {
		// a city hall build (120 s) under way when the player leaves
		game.building(R.string.city_hall_text).performClick();
		// Tapping upgrade in the city hall dialog starts the 120 s build, which the later checks
		// look for under tick id 0.
		GameHarness.waitForDialog(CityHallDialog.class, 10).findViewById(R.id.footer_upgrade_btn).performClick();
		// The test logs out only once tick 0 exists, so the timer checked after the next login is
		// one that was already running before logout.
		GameHarness.runUntil("build queue", 10, () -> TickManager.getInstance().isExistTick(0));
		GameHarness.closeDialogs();
		bindAndLogOut("knight7", "secret77");
		type(activity(), R.id.login_username, "knight7");
		type(activity(), R.id.login_password, "wrong99");
		click(activity().findViewById(R.id.login_btn));
		// A wrong password leaves the player on the login scene and shows an alert, and the alert
		// must contain the bad-password string.
		CommonAlertDialog error = GameHarness.waitForDialog(CommonAlertDialog.class, 20);
		String text = texts(error.getWindow().getDecorView());
		assertTrue(text, text.contains(GameContext.getActivityInstance().getString(R.string.login_error_bad_password)));
		click(error.findViewById(R.id.ui_btn_positive));
		// Once the alert is dismissed, login_btn can still be found, so the login scene is still
		// on screen for the second try.
		assertTrue(GameContext.getActivityInstance().findViewById(R.id.login_btn) != null);

		type(activity(), R.id.login_password, "secret77");
		click(activity().findViewById(R.id.login_btn));
		GameHarness.waitForScene(MainScene.class, 30);
		assertEquals("knight7", AppData.getInstance().getCityInfo().getUserName());
		// the build goes on: its timer with the time left and its row; the level comes at its end
		int left = TickManager.getInstance().getTipData(0).getTime();
		// The time left must be above 0 and at most 120, because some of the 120 s build passed
		// across logout and login: 95 passes, while 0 would mean the build was already over.
		assertTrue(left + " s left", left > 0 && left <= 120);
		// The build is the only queued job, so the tick list shows exactly one row.
		assertEquals(1, ((ViewGroup) activity().findViewById(R.id.tick_list_layout)).getChildCount());
		// The city hall is still at level 1, because the level goes up only when the timer ends.
		assertEquals(1, AppData.getInstance().getCityInfo().getCityHall());

		// the stored server answers on its second port only, which the game took: started again, it comes in by it
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Binding to port 0 picks a free loopback port, and closing it at once leaves a port
		// number where nothing listens.
		closed.close();
		// The working port is copied into the second slot before the first slot is overwritten;
		// swapping these two lines would lose it.
		AccountStorage.getInstance().setPort2(AccountStorage.getInstance().getPort());
		AccountStorage.getInstance().setPort(closed.getLocalPort());
		// The swapped ports are saved so that the newly built activity reads them.
		AccountStorage.getInstance().saveServerInfo();
		CommonUtil.setUsingSecondPort_Network(true);
		// The old activity is torn down and the client disconnected, so the rebuilt activity has
		// to connect again from the saved server info.
		game.controller.pause().stop().destroy();
		AppData.sfsClient.disconnect();
		game.controller = Robolectric.buildActivity(GameActivity.class).setup();
		// Reaching MainScene as knight7 shows that the saved account logged in by itself through
		// the second port.
		GameHarness.waitForScene(MainScene.class, 60);
		assertEquals("knight7", AppData.getInstance().getCityInfo().getUserName());
	}

	@Test
	public void bannedAccountSeesTheBan() throws Exception {
		// The nickname is read before logout because the ban text must contain it.
		String nickname = AppData.getInstance().getCityInfo().getNickName();
		bindAndLogOut("outlaw1", "secret11");
		type(activity(), R.id.login_username, "outlaw1");
		type(activity(), R.id.login_password, "secret11");
		click(activity().findViewById(R.id.login_btn));
		// Logging in as outlaw1 leads to the ban scene, not to the city.
		GameHarness.waitForScene(BanneScene.class, 20);
		String text = ((TextView) activity().findViewById(R.id.banned_desc)).getText().toString();
		assertTrue(text, text.contains(nickname) && text.contains(activity().getString(R.string.login_banned_reason_cheat_bug)));
		// The remaining ban time is shown.
		assertEquals(View.VISIBLE, activity().findViewById(R.id.banned_surplus_time).getVisibility());
	}

	@Test
	public void registerEntersTheCityAsRegisteredPlayer() throws Exception {
		bindAndLogOut("knight8", "secret88");
		click(activity().findViewById(R.id.register_btn));
		GameHarness.waitForScene(RegisterScene.class, 10);
		// refusals first: a name past 12 letters, then passwords that differ, each with its own message
		type(activity(), R.id.login_username, "squire8squire");
		// The name squire8squire has 13 letters, one past the limit; the passwords also differ,
		// but the length message is the one expected first.
		type(activity(), R.id.login_password, "pass888");
		type(activity(), R.id.login_password2, "pass889");
		click(activity().findViewById(R.id.ok_btn));
		assertTrue(texts(GameHarness.waitForDialog(CommonAlertDialog.class, 10).getWindow().getDecorView()).contains("4 to 12"));
		GameHarness.closeDialogs();
		// Only the name changes here, so the password fields still hold pass888 and pass889 and
		// the next refusal is the mismatch.
		type(activity(), R.id.login_username, "squire8");
		click(activity().findViewById(R.id.ok_btn));
		assertTrue(texts(GameHarness.waitForDialog(CommonAlertDialog.class, 10).getWindow().getDecorView()).contains("do not match"));
		GameHarness.closeDialogs();
		type(activity(), R.id.login_password2, "pass888");
		click(activity().findViewById(R.id.ok_btn));
		GameHarness.waitForScene(MainScene.class, 30);
		CityInfoData city = AppData.getInstance().getCityInfo();
		assertEquals("squire8", city.getUserName());
		// isRegister tells a registered account apart from a guest one.
		assertTrue(city.isRegister());
	}

	@Test
	public void resetPasswordWithNoServiceShowsFailure() throws Exception {
		// The same trick with a free port: its number goes into the property, then the socket
		// closes, so the reset request finds no listener.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("empire.server.resetport", String.valueOf(free.getLocalPort()));
		free.close();
		bindAndLogOut("knight9", "secret99");
		click(activity().findViewById(R.id.forgot_pwd_link));
		ResetPwdDialog dialog = GameHarness.waitForDialog(ResetPwdDialog.class, 10);
		type(dialog.getWindow().getDecorView(), R.id.login_username, "knight9");
		type(dialog.getWindow().getDecorView(), R.id.bind_email_addr, "knight9@example.com");
		click(dialog.findViewById(R.id.ok_btn));
		CommonAlertDialog error = GameHarness.waitForDialog(CommonAlertDialog.class, 20);
		String text = texts(error.getWindow().getDecorView());
		assertTrue(text, text.contains(GameContext.getActivityInstance().getString(R.string.STATUS_ERROR_OP_FAILURE)));
		// a service that takes its time (it drops the request after 5 s): the tap returns at once, the failure comes later
		click(error.findViewById(R.id.ui_btn_positive));
		// This socket never calls accept, so the request gets no answer until the thread below
		// closes the socket after 5000 ms.
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("empire.server.resetport", String.valueOf(slow.getLocalPort()));
		new Thread(() -> { try { Thread.sleep(5000); slow.close(); } catch (Exception e) { } }).start();
		long tapped = System.currentTimeMillis();
		click(dialog.findViewById(R.id.ok_btn));
		// The tap must return within 3000 ms, well before the 5000 ms close, which means the
		// request cannot block the tap.
		assertTrue("the tap waited for the service", System.currentTimeMillis() - tapped < 3000);
		// The failure alert comes only after the slow socket closes.
		CommonAlertDialog late = GameHarness.waitForDialog(CommonAlertDialog.class, 20);
		assertTrue(texts(late.getWindow().getDecorView()).contains(activity().getString(R.string.STATUS_ERROR_OP_FAILURE)));
	}

	/** The stand-in's reset service answers by the mail bound with the account: another mail gets
	 *  the client's mismatch message, the bound one the reset; an unknown account the failure. */
	@Test
	public void resetPasswordAnswersByTheBoundMail() throws Exception {
		// The three-argument form binds this mail to the account; the reset answer depends on it.
		bindAndLogOut("knight6", "secret66", "knight6@example.com");
		click(activity().findViewById(R.id.forgot_pwd_link));
		ResetPwdDialog dialog = GameHarness.waitForDialog(ResetPwdDialog.class, 10);
		// An account name that does not exist gets the general failure, even with the right mail.
		type(dialog.getWindow().getDecorView(), R.id.login_username, "nobody6");
		type(dialog.getWindow().getDecorView(), R.id.bind_email_addr, "knight6@example.com");
		click(dialog.findViewById(R.id.ok_btn));
		CommonAlertDialog unknown = GameHarness.waitForDialog(CommonAlertDialog.class, 20);
		assertTrue(texts(unknown.getWindow().getDecorView()).contains(activity().getString(R.string.STATUS_ERROR_OP_FAILURE)));
		click(unknown.findViewById(R.id.ui_btn_positive));
		type(dialog.getWindow().getDecorView(), R.id.login_username, "knight6");
		// The right account with a mail other than the bound one gets the mismatch message.
		type(dialog.getWindow().getDecorView(), R.id.bind_email_addr, "someone@example.com");
		click(dialog.findViewById(R.id.ok_btn));
		CommonAlertDialog answer = GameHarness.waitForDialog(CommonAlertDialog.class, 20);
		assertTrue(texts(answer.getWindow().getDecorView()).contains(activity().getString(R.string.reset_pwd_failed_diff)));
		click(answer.findViewById(R.id.ui_btn_positive));

		type(dialog.getWindow().getDecorView(), R.id.bind_email_addr, "knight6@example.com");
		click(dialog.findViewById(R.id.ok_btn));
		// Right after the tap, an old alert object can still be the latest dialog, so the wait
		// needs a new alert that is showing.
		GameHarness.runUntil("reset done", 20, () -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog
				&& ShadowDialog.getLatestDialog() != answer && ShadowDialog.getLatestDialog() != unknown && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity().getString(R.string.reset_pwd_sucess)));
		// A successful reset also closes the reset dialog.
		assertTrue(!dialog.isShowing());
	}

	// ---- shared steps ----

	/** Settings -> Account -> bind the guest account; then Account -> change account -> confirm: the login scene. */
	static void bindAndLogOut(String user, String password) throws Exception {
		// An empty mail binds the account with no mail.
		bindAndLogOut(user, password, "");
	}

	static void bindAndLogOut(String user, String password, String mail) throws Exception {
		click(bindAccount(user, password, mail).findViewById(R.id.change_account_btn));
		// The harness's confirm answers the confirmation that change account raises before the
		// login scene opens.
		confirm();
		GameHarness.waitForScene(LoginScene.class, 20);
	}

	/** Settings -> Account -> bind the guest account (with a mail, or none); gives the account dialog opened again. */
	static AccountDialog bindAccount(String user, String password) throws Exception {
		return bindAccount(user, password, "");
	}

	static AccountDialog bindAccount(String user, String password, String mail) throws Exception {
		AccountDialog account = openAccount();
		// bind_account_btn shows the bind form inside the same dialog window, so the fields are
		// looked up from its decor view.
		click(account.findViewById(R.id.bind_account_btn));
		View root = account.getWindow().getDecorView();
		type(root, R.id.login_username, user);
		type(root, R.id.login_password, password);
		// The second password field gets the same value, so the bind form sees matching passwords.
		type(root, R.id.login_password2, password);
		type(root, R.id.bind_email_addr, mail);
		click(root.findViewById(R.id.ok_btn));
		// Binding counts as done once the city info reports the account registered; the fixed 3000
		// idle follows before the dialog is reopened.
		GameHarness.runUntil("bound", 20, () -> AppData.getInstance().getCityInfo().isRegister());
		GameHarness.idle(3000);
		// The account dialog is opened again so the caller gets it in the bound state, with its
		// change account button.
		return openAccount();
	}

	static AccountDialog openAccount() throws Exception {
		// The menu bar's ID_MORE button opens the settings dialog, and its account entry opens the
		// account dialog.
		click(activity().findViewById(MenuBarView.ID_MORE));
		SettingsDialog settings = GameHarness.waitForDialog(SettingsDialog.class, 10);
		click(settings.findViewById(R.id.setting_account));
		return GameHarness.waitForDialog(AccountDialog.class, 10);
	}
}
