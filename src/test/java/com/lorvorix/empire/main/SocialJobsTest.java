/*
 * Drives the game's social screens under Robolectric, acting as a player would. Each test enters
 * the main city from a start that @Before picks by the test's name. It then opens a screen or
 * waits for a pop-up, types and clicks, and polls with runUntil until the answer shows on screen
 * or in a toast. Checks read what the client draws (rows rebuilt from adapters, toasts, recorded
 * intents) and what the server holds, through requests sent by a second joined player. The @After
 * closes any dialog still open, and small helpers read shown text and found alliances through a
 * fixed order of clicks.
 */
package com.lorvorix.empire.main;

import static com.lorvorix.empire.main.GameHarness.closeDialogs;
import static com.lorvorix.empire.main.GameHarness.confirm;
import static com.lorvorix.empire.main.GameHarness.tab;
import static com.lorvorix.empire.main.ScreenText.shown;
import static com.lorvorix.empire.main.ScreenText.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.activity.FBLoginActivity;
import com.lorvorix.empire.common.activity.FBLoginSucessActivity;
import com.lorvorix.empire.common.dialog.alliance.AllianceDialog;
import com.lorvorix.empire.common.dialog.tools.ChatDialog2;
import com.lorvorix.empire.common.dialog.tools.ChatUserPopDialog;
import com.lorvorix.empire.common.dialog.tools.FBTaskDialog;
import com.lorvorix.empire.common.dialog.tools.FriendsTabDialogV2;
import com.lorvorix.empire.common.dialog.tools.MailDialog;
import com.lorvorix.empire.common.dialog.tools.RankingDialog;
import com.lorvorix.empire.common.dialog.tools.ReinForceDialog;
import com.lorvorix.empire.common.dialog.tools.SettingsDialog;
import com.lorvorix.empire.common.dialog.tools.WarReportDialog;
import com.lorvorix.empire.common.view.MenuBarView;
import com.lorvorix.empire.common.view.battle.BattleView;
import com.lorvorix.empire.data.AppData;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Social features as a player uses them from the main city: chat, mail, alliance, friends and
 * Facebook tasks, rankings, war reports and reinforcement calls. Jobs between players bring a
 * second player in through the server stand-in (SecondPlayer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SocialJobsTest {

	/**
	 * JUnit applies only public rule fields. It makes a new test instance, and so a new harness,
	 * for every test method. click looks views up in the activity that the harness's controller
	 * gives.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	@Rule
	public final TestName test = new TestName();

	/** Plays as a player of the data file's "veteran" start (general level 17: alliances unlocked);
	 *  the war report job as a player attacked while away (start "attacked"). */
	@Before
	public void start() throws Exception {
		// Order matters. warReportAndReinforcementCall is the only test named with the warReport
		// prefix, so it gets "attacked". Only the exact name allianceFounderWithTooLittleMoney
		// gets "founder", and every other test plays "veteran".
		game.enterMainCity(test.getMethodName().startsWith("warReport") ? "attacked"
				: test.getMethodName().equals("allianceFounderWithTooLittleMoney") ? "founder" : "veteran");
	}

	@After
	public void stop() {
		// Closes any dialog left by a test, including one that failed midway, so a later test
		// cannot pick up a stale dialog.
		closeDialogs();
	}

	/**
	 * Looks the id up in the main-city activity's view tree, not in a dialog, so dialog buttons
	 * are clicked through their own findViewById. An id absent from that tree gives null, and
	 * performClick then throws NullPointerException.
	 */
	private View click(int id) {
		View v = game.controller.get().findViewById(id);
		v.performClick();
		return v;
	}

	/** A world chat line sent from the chat strip shows in the world list. */
	@Test
	public void chatLineSentShowsInTheWorldList() throws Exception {
		click(MenuBarView.ID_CHAT);
		ChatDialog2 chat = GameHarness.waitForDialog(ChatDialog2.class, 10);
		((EditText) chat.findViewById(R.id.send_chat_text)).setText("hello world");
		// The line goes to the server and back, so the list fills later. The poll waits for
		// exactly one row, which also requires the world list to start empty under this start.
		chat.findViewById(R.id.send_chat_btn).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.list);
		GameHarness.runUntil("chat line listed", 10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The list has no children until its first layout pass, and getChildAt(0) below needs one.
		GameHarness.idle(300);
		GameHarness.assertShown("world tab", ((ViewGroup) chat.findViewById(R.id.tab_widget)).getChildAt(0));
		// the channels' tab icons differ
		ViewGroup tabs = (ViewGroup) chat.findViewById(R.id.tab_widget);
		// i takes the values 1 and 2, so tab 0 is compared with tab 1 and tab 1 with tab 2. Each
		// icon must differ from its neighbour, but tabs 0 and 2 are not compared.
		for (int i = 1; i < 3; i++) {
			assertFalse(Arrays.equals(ScreenText.art(((ImageView) tabs.getChildAt(i - 1)).getDrawable()), ScreenText.art(((ImageView) tabs.getChildAt(i)).getDrawable())));
		}
		GameHarness.assertShown("chat line", list.getChildAt(0));
		// Passing a null convertView makes the adapter build a fresh row, so the text comes from
		// the data whether or not the row is on screen.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hello world", ((TextView) row.findViewById(R.id.chat_content)).getText().toString());
		// find returns null when no shown button with the hint's confirm id exists, which is what
		// must hold after a plain world send.
		assertNull("a dead OK", ScreenText.find(chat.getWindow().getDecorView(), Button.class, b -> b.getId() == R.id.btn_ch_hint_confirm && b.isShown()));
		// The second tab is the alliance channel. A player with no alliance gets the ask-to-join
		// hint there instead of lines.
		tab(chat, 1);
		assertNotNull("no-alliance hint", ScreenText.find(chat.getWindow().getDecorView(), chat.getContext().getString(R.string.chat_alliance_ask)));
		// The row was built before the tab switch, so its sender text still belongs to the world
		// line sent above.
		assertTrue(((TextView) row.findViewById(R.id.chat_user)).getText().toString().startsWith("Lord"));
	}

	/** A friend added by nickname shows in the friends list, back from the add page at once. */
	@Test
	public void friendAddedShowsInTheList() throws Exception {
		// The second player joins first, so its nickname exists on the server before it is typed
		// into the add form.
		String friend = SecondPlayer.join().nickname;
		click(MenuBarView.ID_MORE);
		GameHarness.waitForDialog(SettingsDialog.class, 10).findViewById(R.id.setting_friends).performClick();
		FriendsTabDialogV2 dialog = GameHarness.waitForDialog(FriendsTabDialogV2.class, 10);
		// The first press of the operation button opens the add page. The same button, pressed
		// again after the name is typed, sends the request.
		shown(dialog, R.id.operation_btn).performClick();
		GameHarness.idle(1000);
		((EditText) shown(dialog, R.id.name_edit_text)).setText(friend);
		shown(dialog, R.id.operation_btn).performClick();
		GameHarness.runUntil("added toast", 10, () -> dialog.getContext().getString(R.string.add_frd_sucess_tip).equals(ShadowToast.getTextOfLatestToast()));
		// The one-element array lets the lambda store the list it finds, since a lambda may only
		// use effectively final locals.
		final ListView[] list = new ListView[1];
		GameHarness.runUntil("friend listed", 10, () -> {
			list[0] = shown(dialog.getWindow().getDecorView(), ListView.class);
			// A ListView's adapter counts its header rows too, so a count above the header count
			// means at least one friend row exists.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount();
		});
		View row = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
		// getChildAt(0) is the on-screen header row. Its delete view must exist, or this call
		// throws, but it must not be shown.
		assertTrue("no Delete on the header row", !list[0].getChildAt(0).findViewById(R.id.delete).isShown());
		assertEquals(friend, ((TextView) row.findViewById(R.id.name)).getText().toString());

		// removed again: the list is empty
		row.findViewById(R.id.delete).performClick();
		// After the delete, the adapter holds only headers and the list itself must be hidden.
		GameHarness.runUntil("friend removed", 10, () -> list[0].getAdapter().getCount() == list[0].getHeaderViewsCount() && !list[0].isShown());
		// the empty list offers no OK that does nothing
		assertNull(shown(dialog, R.id.btn));
	}

	/** Another player's invitation code is taken (a wrong one gets the client's "not valid"),
	 *  and an exchange code gives its reward once. */
	@Test
	public void invitationAndExchangeCodes() throws Exception {
		SecondPlayer inviter = SecondPlayer.join();
		click(MenuBarView.ID_MORE);
		GameHarness.waitForDialog(SettingsDialog.class, 10).findViewById(R.id.setting_friends).performClick();
		FriendsTabDialogV2 dialog = GameHarness.waitForDialog(FriendsTabDialogV2.class, 10);
		// Tab 2 is the invitation page and tab 3 the exchange page. Each idle lets a page lay out
		// before shown looks for its fields.
		tab(dialog, 2);
		GameHarness.idle(500);
		// The reset clears earlier toasts, so the showedToast checks below can only match toasts
		// raised by the code presses that follow.
		ShadowToast.reset();
		((EditText) shown(dialog, R.id.invite_code_edit_text)).setText("NOSUCH1");
		shown(dialog, R.id.invite_code_btn).performClick();
		GameHarness.runUntil("wrong code", 10, () -> ShadowToast.showedToast(dialog.getContext().getString(R.string.invalid_invite_code)));
		((EditText) shown(dialog, R.id.invite_code_edit_text)).setText(inviter.code);
		shown(dialog, R.id.invite_code_btn).performClick();
		GameHarness.runUntil("code taken", 10, () -> ShadowToast.showedToast(dialog.getContext().getString(R.string.bind_invite_code_sucess)));
		// The inviter's "gnii" request must now report a count of 1, the one player bound by its
		// code.
		assertEquals(1, inviter.request("gnii", new SFSObject()).getInt("count").intValue());

		tab(dialog, 3);
		GameHarness.idle(500);
		((EditText) shown(dialog, R.id.exchange_code_edit_text)).setText("welcome");
		shown(dialog, R.id.btn_exchange).performClick();
		View reward = ScreenText.waitForId(R.id.reward_layout, "reward board", 10);
		// The board's texts, one per line, are the two amounts, 20 then 500.
		assertEquals("20\n500\n", ScreenText.texts(reward));
		// the 20 gold under the gold icon, not prestige's
		assertEquals(R.drawable.res_coin, shadowOf(((ImageView) ((ViewGroup) reward).getChildAt(0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// After a two-second idle, the same code is sent again and must get the error toast of a
		// code already used.
		GameHarness.idle(2000);
		shown(dialog, R.id.btn_exchange).performClick();
		GameHarness.runUntil("used once", 10, () -> ShadowToast.showedToast(dialog.getContext().getString(R.string.fb_exchange_code_resp_err_tips_1)));
	}

	/** The Facebook task shortcut: signing in through FBLoginActivity marks the login task done. */
	@Test
	public void facebookLoginTaskIsMarkedDone() throws Exception {
		click(R.id.task_facebook_btn);
		FBTaskDialog tasks = GameHarness.waitForDialog(FBTaskDialog.class, 10);
		tasks.findViewById(R.id.fb_task_login).performClick();
		// Robolectric does not launch the activity; it records the intent. The test reads the
		// intent back and builds the activity from it with buildActivity and setup.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FBLoginActivity.class.getName(), login.getComponent().getClassName());
		FBLoginActivity activity = Robolectric.buildActivity(FBLoginActivity.class, login).setup().get();
		activity.findViewById(R.id.fb_login_button).performClick();
		Intent done = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FBLoginSucessActivity.class.getName(), done.getComponent().getClassName());
		// The first task dialog is closed and a new one opened, so the check mark must come from
		// task state loaded for the new dialog.
		tasks.dismiss();
		click(R.id.task_facebook_btn);
		FBTaskDialog again = GameHarness.waitForDialog(FBTaskDialog.class, 10);
		// A null background means the state has not arrived yet, so the poll keeps going until the
		// background was made from hero_select_checked.
		GameHarness.runUntil("login task checked", 10, () -> again.findViewById(R.id.task_checked_0).getBackground() != null
				&& shadowOf(again.findViewById(R.id.task_checked_0).getBackground()).getCreatedFromResId() == R.drawable.hero_select_checked);
	}

	/** The fame ranking from the settings lists the player with its place. */
	@Test
	public void fameRankingListsThePlayer() throws Exception {
		String me = AppData.getInstance().getCityInfo().getNickName();
		click(MenuBarView.ID_MORE);
		GameHarness.waitForDialog(SettingsDialog.class, 10).findViewById(R.id.setting_rank).performClick();
		RankingDialog dialog = GameHarness.waitForDialog(RankingDialog.class, 10);
		final ListView[] list = new ListView[1];
		GameHarness.runUntil("ranking listed", 10, () -> {
			list[0] = shown(dialog.getWindow().getDecorView(), ListView.class);
			// Data rows exist only when the count exceeds headers plus footers.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount() + list[0].getFooterViewsCount();
		});
		View row = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
		assertEquals(me, ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.rank)).getText().toString());
		// assertApart gets the on-screen child at the first data position, so the place, name and
		// value columns are checked where they are drawn.
		ScreenText.assertApart(list[0].getChildAt(list[0].getHeaderViewsCount()), R.id.rank, R.id.name, R.id.value);

		// the player goes to the alliance tab, to fame and back, and drags the list at once (the same
		// with the tower tab): nothing fails, and the list shows its rows again
		ISFSObject name = new SFSObject();
		// A second player founds Bears with its "ca" request, so the alliance tab has a row to
		// list.
		name.putUtfString("name", "Bears");
		SecondPlayer.join().request("ca", name);
		// at is 1 for the alliance tab and 2 for the tower tab. Each pass loads the tab, goes to
		// fame (tab 0) and straight back, then drags before the reloaded rows may be in.
		for (int at : new int[] { 1, 2 }) {
			tab(dialog, at);
			GameHarness.runUntil("ranking tab " + at, 10, () -> rankRows(dialog) > 0);
			tab(dialog, 0);
			GameHarness.idle(300);
			tab(dialog, at);
			ListView again = shown(dialog.getWindow().getDecorView(), ListView.class);
			// The drag starts at the current uptime: down at (100,150), then three moves 50 ms
			// apart to y 120, 90 and 60, then up at y 60 after 200 ms. That is a 90-pixel upward
			// drag.
			long t = SystemClock.uptimeMillis();
			again.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
			for (int step = 1; step <= 3; step++) {
				again.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * step, MotionEvent.ACTION_MOVE, 100, 150 - 30 * step, 0));
			}
			again.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 60, 0));
			GameHarness.runUntil("ranking tab " + at + " again", 10, () -> rankRows(dialog) > 0);
		}
		// The tower tab is the one left shown after the loop, and it must hold exactly two data
		// rows.
		assertEquals(2, rankRows(dialog));
		ListView tower = shown(dialog.getWindow().getDecorView(), ListView.class);
		GameHarness.idle(300);
		GameHarness.assertShown("tower row", tower.getChildAt(tower.getHeaderViewsCount()));
	}

	/** The data rows of the ranking list shown. */
	private static int rankRows(RankingDialog dialog) {
		// Reads whichever list is shown now, so it follows tab switches. With no list or adapter
		// it returns 0, which keeps polls waiting. For example, an adapter count of 4 with one
		// header and one footer gives 2.
		ListView list = shown(dialog.getWindow().getDecorView(), ListView.class);
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A war report from while away shows in the login pop-ups, with its attacker and its
	 *  report mail, and an ally's call for reinforcement there is answered (its defence bonus in percent). */
	@Test
	public void warReportAndReinforcementCall() throws Exception {
		// No click opens this dialog. Under the "attacked" start it only has to be waited for.
		WarReportDialog dialog = GameHarness.waitForDialog(WarReportDialog.class, 10);
		// shownText gives null while the view is hidden, and that also fails this equality.
		assertEquals(dialog.getContext().getString(R.string.war_report_attacker, "Raider"), shownText(dialog, R.id.war_attacker));
		// its detail is the report mail it names
		shown(dialog, R.id.war_report_btn_detail).performClick();
		MailDialog report = GameHarness.waitForDialog(MailDialog.class, 10);
		GameHarness.runUntil("report read", 10, () -> "Raider attacked your city from (120,45).".equals(shownText(report, R.id.mail_content_text)));
		// With the mail dismissed, the war report dialog is in front again for its second tab.
		report.dismiss();
		tab(dialog, 1);
		// The reinforce button appears once tab 1 has loaded the ally's call.
		GameHarness.runUntil("reinforcement call", 10, () -> shown(dialog, R.id.war_report_btn_reinforce) != null);
		shown(dialog, R.id.war_report_btn_reinforce).performClick();
		ReinForceDialog reinforce = GameHarness.waitForDialog(ReinForceDialog.class, 10);
		// money past the ceiling (25% at 20 money a percent) stops at 500; 215 money adds 10%
		GameHarness.type(reinforce.getWindow().getDecorView(), R.id.money_count_text, "600");
		assertEquals("500", shownText(reinforce, R.id.money_count_text));
		// a number too long for the field stops there too
		GameHarness.type(reinforce.getWindow().getDecorView(), R.id.money_count_text, "99999999999");
		assertEquals("500", shownText(reinforce, R.id.money_count_text));
		// 215 / 20 = 10.75, so the expected effect of 10 means only whole percents are shown.
		GameHarness.type(reinforce.getWindow().getDecorView(), R.id.money_count_text, "215");
		assertEquals(reinforce.getContext().getString(R.string.map_reinforce_effect, 10), shownText(reinforce, R.id.reinforce_increase_text));
		reinforce.findViewById(R.id.confirm_btn).performClick();
		GameHarness.runUntil("reinforcement sent", 10, () -> dialog.getContext().getString(R.string.map_reinforce_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Another player's world line leads, through its sender's pop-up, to a whisper that
	 *  shows in the private list. */
	@Test
	public void whisperToAChatLineSender() throws Exception {
		// The other player's line reaches the server before the chat opens, so it is the one row
		// in the world list.
		SecondPlayer other = SecondPlayer.join();
		other.say("anyone here?");
		click(MenuBarView.ID_CHAT);
		ChatDialog2 chat = GameHarness.waitForDialog(ChatDialog2.class, 10);
		final ListView world = (ListView) chat.findViewById(R.id.list);
		GameHarness.runUntil("line listed", 10, () -> world.getAdapter() != null && world.getAdapter().getCount() == 1);
		// performItemClick on a freshly built row at position 0 acts as a tap on the first line,
		// which must open its sender's pop-up.
		world.performItemClick(world.getAdapter().getView(0, null, world), 0, 0);
		ChatUserPopDialog pop = GameHarness.waitForDialog(ChatUserPopDialog.class, 10);
		assertEquals(other.nickname, ((TextView) pop.findViewById(R.id.player_name)).getText().toString());
		pop.findViewById(R.id.chat_btn_whisper).performClick();
		// The idle gives the whisper button's channel switch time to finish before typing.
		GameHarness.idle(500);
		EditText input = (EditText) chat.findViewById(R.id.send_chat_text);
		// append keeps any text already in the field, where setText would replace it.
		input.append("yes, me");
		chat.findViewById(R.id.send_chat_btn).performClick();
		final ListView[] whispers = new ListView[1];
		GameHarness.runUntil("whisper listed", 10, () -> {
			whispers[0] = shown(chat.getWindow().getDecorView(), ListView.class);
			// The whisper list is told apart from the world list by object identity, and it must
			// hold exactly the one whisper.
			return whispers[0] != world && whispers[0].getAdapter() != null && whispers[0].getAdapter().getCount() == 1;
		});
		View row = whispers[0].getAdapter().getView(0, null, whispers[0]);
		assertEquals("To: " + other.nickname, ((TextView) row.findViewById(R.id.chat_user)).getText().toString());
		// The expected colour is an opaque ARGB int, compared with what getCurrentTextColor
		// returns.
		assertEquals("whisper colour", 0xff7e6d1d, ((TextView) row.findViewById(R.id.chat_content)).getCurrentTextColor());
	}

	/** Two mails sent to the player's own nickname arrive in the inbox, newest first; one reads (Reply
	 *  offered) and deletes, the other stays. A mail to a nickname nobody has gets the client's failure message. */
	@Test
	public void mailSentArrivesReadsAndDeletes() throws Exception {
		// The player mails its own nickname, so the two good mails arrive in its own inbox.
		String me = AppData.getInstance().getCityInfo().getNickName();
		click(MenuBarView.ID_MAIL);
		MailDialog mail = GameHarness.waitForDialog(MailDialog.class, 10);
		tab(mail, 2);
		String sent = mail.getContext().getString(R.string.send_succed_tip);
		String failed = mail.getContext().getString(R.string.STATUS_ERROR_OP_FAILURE);
		sendMail(mail, me, "Greetings", "Hello me", sent);
		sendMail(mail, me, "Second", "Hello again", sent);
		// The unknown recipient must get the failure message and add nothing to the inbox, so two
		// rows are expected below, not three.
		sendMail(mail, "Nobody Known", "Lost", "Anyone?", failed);
		tab(mail, 1);
		final ListView[] inbox = new ListView[1];
		GameHarness.runUntil("mails listed", 10, () -> {
			inbox[0] = shown(mail.getWindow().getDecorView(), ListView.class);
			// Footers are subtracted but headers are not, and getView(0) must give a mail, so data
			// rows start at position 0.
			return inbox[0] != null && inbox[0].getAdapter() != null && inbox[0].getAdapter().getCount() - inbox[0].getFooterViewsCount() == 2;
		});
		GameHarness.idle(300);
		GameHarness.assertShown("mail row", inbox[0].getChildAt(0));
		// Newest first: "Second", sent last, must be at position 0, with "Greetings" at 1.
		assertEquals("Second", ((TextView) inbox[0].getAdapter().getView(0, null, inbox[0]).findViewById(R.id.subject)).getText().toString());
		View row = inbox[0].getAdapter().getView(1, null, inbox[0]);
		assertEquals("Greetings", ((TextView) row.findViewById(R.id.subject)).getText().toString());
		assertEquals(me, ((TextView) row.findViewById(R.id.sender)).getText().toString());

		inbox[0].performItemClick(row, 1, 0);
		GameHarness.runUntil("mail read", 10, () -> "Hello me".equals(shownText(mail, R.id.mail_content_text)));
		GameHarness.idle(300);
		GameHarness.assertShown("the read mail's text", shown(mail, R.id.mail_content_text));
		GameHarness.assertShown("Reply", mail.findViewById(R.id.mail_replay_btn));
		// back in the inbox and listed again from the server, the read mail's mark is not the unread one's
		mail.findViewById(R.id.ui_btn_back).performClick();
		tab(mail, 0);
		tab(mail, 1);
		GameHarness.settle();
		// art turns each status icon's drawable into an array, so Arrays.equals compares the
		// images, not the objects. The read mail at 1 and the unread one at 0 must differ.
		assertFalse("read mail marked like unread", Arrays.equals(
				ScreenText.art(((ImageView) inbox[0].getAdapter().getView(0, null, inbox[0]).findViewById(R.id.status_icon)).getDrawable()),
				ScreenText.art(((ImageView) inbox[0].getAdapter().getView(1, null, inbox[0]).findViewById(R.id.status_icon)).getDrawable())));
		inbox[0].performItemClick(inbox[0].getAdapter().getView(1, null, inbox[0]), 1, 0);
		GameHarness.runUntil("mail read again", 10, () -> "Hello me".equals(shownText(mail, R.id.mail_content_text)));
		// The reset clears older toasts, so a failure toast found next can only come from the
		// delete.
		ShadowToast.reset();
		mail.findViewById(R.id.mail_del_btn).performClick();
		// The delete asks for confirmation first. confirm answers it, and settle lets the request
		// finish before toasts are checked.
		confirm();
		GameHarness.settle();
		assertFalse("no failure message", ShadowToast.showedToast(mail.getContext().getString(R.string.STATUS_ERROR_OP_FAILURE)));
		tab(mail, 0);
		tab(mail, 1);
		// Only "Second" may remain after the reload, so the delete removed the older mail on the
		// server.
		GameHarness.runUntil("one mail left", 10, () -> inbox[0].getAdapter().getCount() - inbox[0].getFooterViewsCount() == 1
				&& "Second".equals(((TextView) inbox[0].getAdapter().getView(0, null, inbox[0]).findViewById(R.id.subject)).getText().toString()));
		// the customer service tab's page, which carries the player's id and name, goes over TLS
		tab(mail, 3);
		// The web view is read by reflection from the private field mWebView, so renaming that
		// field breaks this line.
		WebView support = ReflectionHelpers.getField(mail, "mWebView");
		// The loaded URL doubles as the failure message, so a failing check prints what was
		// loaded.
		assertTrue(shadowOf(support).getLastLoadedUrl(), shadowOf(support).getLastLoadedUrl().startsWith("https://"));
	}

	/**
	 * Fills recipient, subject and body, clears toasts, sends, and waits for the given text among
	 * the toasts since the reset. If success shows where failure was expected, or the reverse, the
	 * poll times out.
	 */
	private static void sendMail(MailDialog mail, String to, String subject, String text, String message) throws Exception {
		((EditText) mail.findViewById(R.id.sender_text)).setText(to);
		((EditText) mail.findViewById(R.id.subject_text)).setText(subject);
		((EditText) mail.findViewById(R.id.mail_content_text)).setText(text);
		ShadowToast.reset();
		mail.findViewById(R.id.mail_send_btn).performClick();
		GameHarness.runUntil(message, 10, () -> ShadowToast.showedToast(message));
	}

	/** Another player's attack on the player's city files a report mail for each side; the
	 *  player's shows in the report tab with the attacker, and opens the battle's replay. */
	@Test
	public void battleReportMailOpensItsReplay() throws Exception {
		SecondPlayer attacker = SecondPlayer.join();
		// The attack targets the player's own city coordinates, so the player is the defending
		// side.
		attacker.attack(AppData.getInstance().getCityInfo().getX(), AppData.getInstance().getCityInfo().getY());
		click(MenuBarView.ID_MAIL);
		MailDialog mail = GameHarness.waitForDialog(MailDialog.class, 10);
		final ListView[] reports = new ListView[1];
		// No tab is chosen, so the page the mail dialog opens on must list exactly one report
		// besides its footer.
		GameHarness.runUntil("report listed", 10, () -> {
			reports[0] = shown(mail.getWindow().getDecorView(), ListView.class);
			return reports[0] != null && reports[0].getAdapter() != null && reports[0].getAdapter().getCount() - reports[0].getFooterViewsCount() == 1;
		});
		View row = reports[0].getAdapter().getView(0, null, reports[0]);
		assertEquals("Defence report", ((TextView) row.findViewById(R.id.subject)).getText().toString());
		reports[0].performItemClick(row, 0, 0);
		String me = AppData.getInstance().getCityInfo().getNickName();
		// Only the start of the text is checked: the attacker's name, " attacked ", then the
		// player's name.
		GameHarness.runUntil("report read", 10, () -> shownText(mail, R.id.mail_content_text) != null
				&& shownText(mail, R.id.mail_content_text).startsWith(attacker.nickname + " attacked " + me));
		GameHarness.idle(300);
		GameHarness.assertShown("the report's text", shown(mail, R.id.mail_content_text));
		// each side's heroes lie on the screen, or a scroll brings them there
		for (int side : new int[] { R.id.attacker_hero_info, R.id.defender_hero_info }) {
			View heroes = shown(mail, side);
			// With immediate set to true, requestRectangleOnScreen asks each parent to scroll the
			// whole hero block, at its full width and height, into view. assertOnScreen then
			// checks that it lies inside the window.
			heroes.requestRectangleOnScreen(new Rect(0, 0, heroes.getWidth(), heroes.getHeight()), true);
			GameHarness.idle(300);
			ScreenText.assertOnScreen(mail.getWindow().getDecorView(), heroes);
		}
		shown(mail, R.id.mail_action_btn).performClick();
		Intent fight = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FightActivity.class.getName(), fight.getComponent().getClassName());
		// The replay activity is built from the recorded intent, since Robolectric does not start
		// it.
		ActivityController<FightActivity> battle = Robolectric.buildActivity(FightActivity.class, fight).setup();
		assertNotNull(find(battle.get().getWindow().getDecorView(), BattleView.class));
		assertNotNull("attacker named", ScreenText.find(battle.get().getWindow().getDecorView(), attacker.nickname));
		battle.get().finish();
		// finish alone does not run the lifecycle under Robolectric. pause, stop and destroy on
		// the controller end the activity before the test goes on.
		battle.pause().stop().destroy();

		ISFSObject box = new SFSObject();
		box.putInt("page", 1);
		box.putInt("type", 5);
		// The attacker's own "gl" request for page 1, type 5 must have an entry titled "Attack
		// report" first.
		assertEquals("Attack report", attacker.request("gl", box).getSFSArray("list").getSFSObject(0).getUtfString("topic"));
	}

	/** A player without alliance creates one and sees its info, donates to it and sees the
	 *  donation ranked; then talks in its chat. */
	@Test
	public void allianceCreatedShowsItsInfo() throws Exception {
		AllianceDialog dialog = createAlliance("Wolves");
		// createAlliance returns only once the name shows. The info block's texts must begin Name,
		// Wolves, Leader, in that order.
		assertTrue(ScreenText.texts(shown(dialog, R.id.alliance_main_info)).startsWith("Name\nWolves\nLeader\n"));
		// The city info's alliance id must turn positive. The refused founding test reads 0 as no
		// alliance.
		assertTrue(AppData.getInstance().getCityInfo().getAllianceId() > 0);
		assertEquals(AppData.getInstance().getCityInfo().getNickName(), shownText(dialog, R.id.alliance_leader));

		// a donation (from the donation ranking's footer), then the ranking again
		((ViewGroup) shown(dialog, R.id.tab_widget)).getChildAt(2).performClick();
		GameHarness.idle(500);
		shown(dialog, R.id.alliance_go_donate).performClick();
		GameHarness.idle(1000);
		// The block two parents up from the next-level wood label must show Wood at +0% for a new
		// alliance.
		assertTrue(ScreenText.texts((View) shown(dialog, R.id.alliance_next_wood).getParent().getParent()).contains("Next level:\nWood\n+0%\n"));
		// a number too long for the gold field is cut to the player's gold
		EditText coin = (EditText) shown(dialog, R.id.alliance_donate_coin_text);
		// The 11-digit number is past Integer.MAX_VALUE and must be cut to the player's gold, read
		// as a string.
		coin.setText("99999999999");
		assertEquals(String.valueOf(AppData.getInstance().getCityInfo().getGold()), coin.getText().toString());
		coin.setText("10");
		shown(dialog, R.id.alliance_donate).performClick();
		GameHarness.runUntil("donated", 10, () -> dialog.getContext().getString(R.string.alliance_dialog_message_donate_success).equals(ShadowToast.getTextOfLatestToast()));
		// Closing and reopening makes the donation ranking load fresh from the server.
		dialog.dismiss();
		click(MenuBarView.ID_ALLIANCE);
		AllianceDialog again = GameHarness.waitForDialog(AllianceDialog.class, 10);
		GameHarness.runUntil("alliance again", 10, () -> "Wolves".equals(shownText(again, R.id.alliance_name)));
		((ViewGroup) shown(again, R.id.tab_widget)).getChildAt(2).performClick();
		final ListView[] donors = new ListView[1];
		GameHarness.runUntil("donors listed", 10, () -> {
			donors[0] = shown(again.getWindow().getDecorView(), ListView.class);
			return donors[0] != null && donors[0].getAdapter() != null && donors[0].getAdapter().getCount() > donors[0].getHeaderViewsCount();
		});
		View donor = donors[0].getAdapter().getView(donors[0].getHeaderViewsCount(), null, donors[0]);
		// The first child is a header row titled Money. The donor row after it must hold Gold and
		// 10.
		assertTrue(ScreenText.texts(donors[0].getChildAt(0)).startsWith("Money\n"));
		assertTrue(ScreenText.texts(donor).contains("Gold\n10\n"));
		assertEquals("10", ((TextView) donor.findViewById(R.id.alliance_coin)).getText().toString());

		// the new alliance's chat
		again.dismiss();
		click(MenuBarView.ID_CHAT);
		ChatDialog2 chat = GameHarness.waitForDialog(ChatDialog2.class, 10);
		// Tab 1 is the alliance channel, which the player can now use as a member of Wolves.
		tab(chat, 1);
		((EditText) chat.findViewById(R.id.send_chat_text)).setText("for the pack");
		chat.findViewById(R.id.send_chat_btn).performClick();
		final ListView[] list = new ListView[1];
		GameHarness.runUntil("alliance line listed", 10, () -> {
			list[0] = shown(chat.getWindow().getDecorView(), ListView.class);
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 1;
		});
		View row = list[0].getAdapter().getView(0, null, list[0]);
		assertEquals("for the pack", ((TextView) row.findViewById(R.id.chat_content)).getText().toString());
	}

	/** Founding an alliance costs 2000 money: with 1000, the server refuses it. */
	@Test
	public void allianceFounderWithTooLittleMoney() throws Exception {
		// These are the same steps as createAlliance, without waiting for the info, since the
		// founding must fail.
		AllianceDialog dialog = askToCreateAlliance("Foxes");
		ScreenText.waitFor(dialog.getContext().getString(R.string.STATUS_ERROR_LACK_MONEY), 10);
		assertEquals(0, AppData.getInstance().getCityInfo().getAllianceId());
		// After CityBuildingJobsTest.sync, the money must still read 1000, so the refused founding
		// took nothing.
		CityBuildingJobsTest.sync();
		assertEquals(1000, AppData.getInstance().getCityInfo().getMoney().intValue());
	}

	/** A player applies to another player's alliance; once its leader accepts, the
	 *  alliance screen shows the player in it. */
	@Test
	public void allianceJoinedAfterTheLeaderAccepts() throws Exception {
		SecondPlayer leader = SecondPlayer.join();
		ISFSObject name = new SFSObject();
		name.putUtfString("name", "Bears");
		leader.request("ca", name);

		click(MenuBarView.ID_ALLIANCE);
		AllianceDialog dialog = GameHarness.waitForDialog(AllianceDialog.class, 10);
		// A player without an alliance gets the introduction, whose join button leads to the list
		// of alliances.
		GameHarness.runUntil("introduction", 10, () -> shown(dialog, R.id.alliance_join) != null);
		shown(dialog, R.id.alliance_join).performClick();
		GameHarness.idle(1000);
		final ListView[] list = new ListView[1];
		GameHarness.runUntil("alliances listed", 10, () -> {
			list[0] = shown(dialog.getWindow().getDecorView(), ListView.class);
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount();
		});
		View row = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
		assertEquals("Bears", ((TextView) row.findViewById(R.id.alliance_name)).getText().toString());
		// The same row's apply button is pressed twice. The first press must give the success
		// toast, and the second the already-applied status toast.
		row.findViewById(R.id.apply_join).performClick();
		GameHarness.runUntil("applied", 10, () -> dialog.getContext().getString(R.string.alliance_toast_join_success).equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.apply_join).performClick();
		GameHarness.runUntil("applied before", 10, () -> dialog.getContext().getString(R.string.an_status_applyed).equals(ShadowToast.getTextOfLatestToast()));

		ISFSObject applicant = new SFSObject();
		// The leader answers with its "paa" request, giving the player's user id under "aid", and
		// status must be 1.
		applicant.putInt("aid", AppData.getInstance().getCityInfo().getUserId());
		assertEquals(1, leader.request("paa", applicant).getInt("status").intValue());
		// Reopening makes the dialog load the player's new alliance instead of the introduction.
		dialog.dismiss();
		click(MenuBarView.ID_ALLIANCE);
		AllianceDialog again = GameHarness.waitForDialog(AllianceDialog.class, 10);
		GameHarness.runUntil("alliance info", 10, () -> "Bears".equals(shownText(again, R.id.alliance_name)));
		assertEquals(leader.nickname, shownText(again, R.id.alliance_leader));

		// the members: the leader chosen, a call for help goes to the leader
		String me = AppData.getInstance().getCityInfo().getNickName();
		((ViewGroup) shown(again, R.id.tab_widget)).getChildAt(1).performClick();
		ListView members = (ListView) again.findViewById(R.id.alliance_member_list);
		// The member list is found by id and must hold exactly two rows, the leader and the
		// player.
		GameHarness.runUntil("members listed", 10, () -> members.getAdapter().getCount() == 2);
		GameHarness.idle(300);
		ScreenText.assertApart(members.getChildAt(0), R.id.alliance_name, R.id.alliance_post, R.id.alliance_renown);
		// Members may come in either order, so the leader's row is found by name. at is its
		// position, and 1 - at is the player's.
		int at = leader.nickname.equals(rowText(members, 0, R.id.alliance_name)) ? 0 : 1;
		assertEquals(me, rowText(members, 1 - at, R.id.alliance_name));
		// Tapping the leader's row picks it as the target of the call for help.
		members.performItemClick(members.getAdapter().getView(at, null, members), at, 0);
		shown(again, R.id.alliance_request_reinforce).performClick();
		GameHarness.runUntil("help asked", 10, () -> again.getContext().getString(R.string.alliance_reinforce_apply_succ).equals(ShadowToast.getTextOfLatestToast()));
		ISFSObject box = new SFSObject();
		box.putInt("page", 1);
		box.putInt("type", 4);
		// The leader's "gl" request for page 1, type 4 returns its box. The first entry must carry
		// action_type 1 and the player's x, as a string, in action_param1.
		ISFSObject help = leader.request("gl", box).getSFSArray("list").getSFSObject(0);
		assertEquals(1, help.getInt("action_type").intValue());
		assertEquals(String.valueOf(AppData.getInstance().getCityInfo().getX()), help.getUtfString("action_param1"));

		// an alliance mail, in every member's box
		((ViewGroup) shown(again, R.id.tab_widget)).getChildAt(0).performClick();
		// settle lets the main page, tab 0, finish loading before its mail button is pressed.
		GameHarness.settle();
		shown(again, R.id.alliance_mail).performClick();
		GameHarness.runUntil("mail list", 10, () -> shown(again, R.id.alliance_sendmail) != null);
		// The first press of sendmail opens the write form. The second press, after subject and
		// body are set, sends the mail.
		shown(again, R.id.alliance_sendmail).performClick();
		GameHarness.idle(500);
		((EditText) shown(again, R.id.subject_text)).setText("Muster");
		((EditText) shown(again, R.id.mail_content_text)).setText("At dawn");
		shown(again, R.id.alliance_sendmail).performClick();
		GameHarness.runUntil("alliance mail sent", 10, () -> ShadowToast.showedToast(again.getContext().getString(R.string.alliance_send_mail_success)));
		// The same page 1, type 4 query is repeated, and its first entry must now be the alliance
		// mail.
		assertEquals("Muster", leader.request("gl", box).getSFSArray("list").getSFSObject(0).getUtfString("topic"));

		// the leader's battle shows in the alliance's reports and opens its replay
		leader.attack(leader.x, leader.y + 1);
		// The leader has just attacked a tile one step along y from its own city. Back on the info
		// page, the fight report button shows.
		again.findViewById(R.id.ui_btn_back).performClick();
		GameHarness.runUntil("alliance info", 10, () -> shown(again, R.id.alliance_fight_report) != null);
		shown(again, R.id.alliance_fight_report).performClick();
		final ListView[] reports = new ListView[1];
		// The assignment inside the condition keeps the found list for use after the poll, and
		// exactly one report must be listed.
		GameHarness.runUntil("report listed", 10, () -> (reports[0] = (ListView) shown(again, R.id.alliance_battle_list)) != null
				&& reports[0].getAdapter() != null && reports[0].getAdapter().getCount() == 1);
		View report = reports[0].getAdapter().getView(0, null, reports[0]);
		GameHarness.idle(300);
		ScreenText.assertApart(reports[0].getChildAt(0), R.id.alliance_battle_date, R.id.alliance_battle_attacker, R.id.alliance_battle_defenser,
				R.id.alliance_battle_result, R.id.arrow_search);
		assertEquals(leader.nickname, ((TextView) report.findViewById(R.id.alliance_battle_attacker)).getText().toString());
		// The arrow opens the report in a new dialog, reached as the latest dialog. Its action
		// button starts the replay.
		report.findViewById(R.id.arrow_search).performClick();
		GameHarness.idle(500);
		ShadowDialog.getLatestDialog().findViewById(R.id.mail_action_btn).performClick();
		Intent fight = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FightActivity.class.getName(), fight.getComponent().getClassName());
		// The replay intent's battle_result extra must contain the leader's name.
		assertTrue(fight.getStringExtra("battle_result").contains(leader.nickname));
	}

	/** The founder of an alliance accepts another player's application, makes the new member a
	 *  deputy (the member's own alliance data says so), puts it out, and sets the notices, which the
	 *  alliance's info then shows. */
	@Test
	public void allianceFounderManagesItsMembers() throws Exception {
		AllianceDialog dialog = createAlliance("Wolves");
		SecondPlayer member = SecondPlayer.join();
		ISFSObject name = new SFSObject();
		name.putUtfString("name", "Wolves");
		// The second player applies to Wolves by name with its "aa" request, which must return
		// status 1.
		assertEquals(1, member.request("aa", name).getInt("status").intValue());
		shown(dialog, R.id.alliance_manage).performClick();
		GameHarness.idle(1000);
		final ListView[] list = new ListView[1];
		GameHarness.runUntil("applicant listed", 10, () -> (list[0] = (ListView) shown(dialog, R.id.alliance_apply_list)) != null
				&& list[0].getAdapter() != null && list[0].getAdapter().getCount() == 1);
		assertEquals(member.nickname, rowText(list[0], 0, R.id.applicant_name));
		GameHarness.idle(300);
		ScreenText.assertApart(list[0].getChildAt(0), R.id.applicant_name, R.id.applicant_renown, R.id.agree_apply, R.id.refuse_apply);
		// Accept is pressed on a freshly built row. The confirming toast and then an empty
		// applicant list show the server took it.
		list[0].getAdapter().getView(0, null, list[0]).findViewById(R.id.agree_apply).performClick();
		GameHarness.runUntil("accepted", 10, () -> dialog.getContext().getString(R.string.an_status_ok).equals(ShadowToast.getTextOfLatestToast()));
		GameHarness.runUntil("applicants left", 10, () -> list[0].getAdapter().getCount() == 0);

		// member management: the new member made a deputy, then put out
		((ViewGroup) shown(dialog, R.id.tab_widget)).getChildAt(2).performClick();
		// The third tab lists the founder and the new member, in an order the test does not
		// assume.
		GameHarness.runUntil("members listed", 10, () -> (list[0] = (ListView) shown(dialog, R.id.alliance_senior_oper_list)) != null
				&& list[0].getAdapter().getCount() == 2);
		// at is final so the lambdas can use it. It is 0 when the member's name is in row 0, else
		// 1.
		final int at = member.nickname.equals(rowText(list[0], 0, R.id.alliance_name)) ? 0 : 1;
		GameHarness.idle(300);
		ScreenText.assertApart(list[0].getChildAt(at), R.id.alliance_rank, R.id.alliance_name, R.id.alliance_renown, R.id.set_as_deputy);
		assertEquals(member.nickname, rowText(list[0], at, R.id.alliance_name));
		list[0].getAdapter().getView(at, null, list[0]).findViewById(R.id.set_as_deputy).performClick();
		String removeDeputy = dialog.getContext().getString(R.string.alliance_remove_deputy);
		// The wait ends when the member's button text turns into the remove-deputy string, which
		// shows the row was reloaded with the new rank.
		GameHarness.runUntil("deputy", 10, () -> list[0].getAdapter().getCount() == 2 && removeDeputy.equals(rowText(list[0], at, R.id.set_as_deputy)));
		// The member's own "gai" data must give position 2 under info.alliance.
		assertEquals(2, member.request("gai", new SFSObject()).getSFSObject("info").getSFSObject("alliance").getInt("position").intValue());
		View kick = list[0].getAdapter().getView(at, null, list[0]).findViewById(R.id.kick_out);
		assertEquals(View.VISIBLE, kick.getVisibility());
		kick.performClick();
		GameHarness.runUntil("member out", 10, () -> list[0].getAdapter().getCount() == 1);
		// Once one row is left, the member's "gai" data must have hasalliance 0.
		assertEquals(0, member.request("gai", new SFSObject()).getSFSObject("info").getInt("hasalliance").intValue());

		// the notices
		((ViewGroup) shown(dialog, R.id.tab_widget)).getChildAt(1).performClick();
		// The second tab holds two notice fields, and the idle lets them appear before they are
		// filled.
		GameHarness.idle(500);
		((EditText) shown(dialog, R.id.announcement_content_text)).setText("Hold the river");
		((EditText) shown(dialog, R.id.announcement_content_text1)).setText("Wolves welcome all");
		shown(dialog, R.id.alliance_edit_announcement_btn).performClick();
		GameHarness.runUntil("notice saved", 10, () -> dialog.getContext().getString(R.string.alliance_dialog_message_editnotice_success).equals(ShadowToast.getTextOfLatestToast()));
		// The saved first notice must show in the info's announcement view.
		GameHarness.runUntil("notice shown", 10, () -> "Hold the river".equals(shownText(dialog, R.id.alliance_announcement)));
	}

	/** Creates an alliance of the name from the alliance screen's introduction; its info shows. */
	private AllianceDialog createAlliance(String name) throws Exception {
		AllianceDialog dialog = askToCreateAlliance(name);
		// The wait ends only when the typed name shows in the alliance info.
		GameHarness.runUntil("alliance info", 10, () -> name.equals(shownText(dialog, R.id.alliance_name)));
		return dialog;
	}

	/** From the alliance screen's introduction, sends the form to found an alliance of the name. */
	private AllianceDialog askToCreateAlliance(String name) throws Exception {
		click(MenuBarView.ID_ALLIANCE);
		AllianceDialog dialog = GameHarness.waitForDialog(AllianceDialog.class, 10);
		// The alliance_create id serves both the introduction's button and the form's submit
		// button, so shown finds whichever is on screen. Both are pressed, first to open the form
		// and then to send it.
		GameHarness.runUntil("introduction", 10, () -> shown(dialog, R.id.alliance_create) != null);
		shown(dialog, R.id.alliance_create).performClick();
		GameHarness.idle(1000);
		// The idle and the poll on the name field give the form time to replace the introduction.
		GameHarness.runUntil("create form", 10, () -> shown(dialog, R.id.name) != null);
		((EditText) shown(dialog, R.id.name)).setText(name);
		shown(dialog, R.id.alliance_create).performClick();
		// Returns right after the submit, without waiting for an answer, so callers decide what
		// success or failure looks like.
		return dialog;
	}

	/**
	 * Builds a fresh row at the adapter position, with headers counted, and reads one TextView's
	 * text. An id that names no TextView in that row makes the cast or the read throw.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String shownText(android.app.Dialog dialog, int id) {
		View v = shown(dialog, id);
		// Gives null when no view is found, when it is not a TextView or when it is hidden, since
		// instanceof is false for null. Polls can then compare it with equals while the view is
		// still on its way.
		return v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : null;
	}
}
