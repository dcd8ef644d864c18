/*
 * Starts MainHostExample under Robolectric and calls it the way the engine and the native library
 * would, while shadow classes record the native calls in static fields that the tests then read.
 * One long test walks through the web view, the system bars, a Google Play purchase answer, the
 * device id, the support chat count, rich text, the WeChat share, the Facebook login and the away
 * reminder. The other tests check the reminder hour and the back key. Static state outlives a
 * test, so the shadows are reset before each test and billing after each.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cocos2dx.ext.Native;
import cocos2dx.ext.Udid;
import cocos2dx.ext.sobot.SobotHelper;
import cocos2dx.ext.ui.RichTextField;

import com.android.vending.billing.BillingServiceStandIn;
import com.lorvorix.empire.common.manager.NotificationReceiver;
import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.main.wxapi.WXEntryActivity;
import com.lorvorix.empire.pay.main.StacPay;
import com.lorvorix.empire.pay.platform.PlatformPayImplMarket;
import com.lorvorix.empire.sns.FBUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The cocos2d-x build hosted: MainHostExample started under Robolectric, then called as the engine
 * and the native library call it. The shadows below play the native library's side.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { CocosHostTest.NativeSide.class, CocosHostTest.FacebookNativeSide.class })
public class CocosHostTest {

	// Each field is reset to a value no native call sets (an empty list, -1, null), so a test can
	// tell whether the call happened.
	@Before
	public void clearNativeSide() {
		NativeSide.posted.clear();
		NativeSide.unreadCount = -1;
		FacebookNativeSide.isLogin = null;
	}

	@After
	public void unpaid() {
		// Resets the billing service's test state, so a purchase set as paid does not carry over
		// into the next test.
		BillingServiceStandIn.resetForTest();
	}

	@Test
	public void nativeSideCallsRunOnTheHost() throws Exception {
		Main main = startHost();
		assertEquals("1.0", Main.getServerCV());
		assertEquals("global", main.getChannel_meta("PUBLISH_CHANNEL"));

		// the web page: a mailto link goes to the native layer, the back key closes the page
		main.displayWebView(0, 0, 400, 300);
		WebView web = webView(main);
		String mail = "mailto:help@example.com";
		// True means the host handled the link itself instead of loading it, posting GoSendMail
		// with the url as JSON.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mail));
		assertEquals("GoSendMail {\"mail_url\":\"" + mail + "\"}", NativeSide.posted.get(0));
		pressBack(main);
		assertNull(webView(main));

		// The host starts immersive with all three flags set; masking with bars ignores any other
		// visibility flags.
		int bars = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(bars, main.getWindow().getDecorView().getSystemUiVisibility() & bars);
		main.setSystemUIVisible(true);
		assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & bars);

		// Google Play: a purchase's answer with request code 10001 reaches the pay listener's helper
		BillingServiceStandIn.setPaidForTest(true);
		StacPay.getInstance().setPlatformPayImpl(new PlatformPayImplMarket(null));
		StacPay.getInstance().getPlatformPayImpl().initPlatformInfo(PlatformPayImplMarket.getGooglePublishKey());
		PayItemData item = new PayItemData("gold_100", 100, 0.99f, "$", "100 gold");
		item.setPayload("42");
		StacPay.getInstance().pay(item);
		// The three extras are what the helper reads from a purchase answer, and response code 0
		// counts as success.
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold_100\"}").putExtra("INAPP_DATA_SIGNATURE", "");
		// Cleared first so the check below only sees the log lines written by this result.
		ShadowLog.clear();
		main.onActivityResult(10001, Activity.RESULT_OK, answer);
		// The helper logging the purchase data shows that the activity result reached it through
		// the pay listener.
		assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(log -> log.msg.equals("Purchase data: {\"productId\":\"gold_100\"}")));

		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		String uid = Udid.getUid();
		// The check is only that getUid gives a non-empty id and that getDeviceUDID gives the same
		// one.
		assertFalse(uid.isEmpty());
		assertEquals(uid, Udid.getDeviceUDID());

		SobotHelper.initSobotApi("api-key", "app-id", "en");
		main.sendBroadcast(new Intent("SOBOT_ACTION_UNREAD_COUNT").putExtra("status", "success").putExtra("unreadCount", 3));
		// The broadcast is delivered on the main looper, so idle must run it before the count is
		// read.
		idle();
		assertEquals(3, NativeSide.unreadCount);

		RichTextField.createTextBitmap("<b>Gold</b>", "sans-serif", 20, 0, 0, 255, 200, 0, 255);
		// EngineSide reads back the text bitmap that Cocos2dxBitmap kept for the engine.
		Bitmap text = EngineSide.lastBitmap();
		assertTrue(text.getWidth() > 0 && text.getHeight() > 0);
		int[] pixels = new int[text.getWidth() * text.getHeight()];
		text.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
		boolean drawn = false;
		for (int pixel : pixels) {
			// A single pixel that is not zero (not fully transparent black) shows text was drawn,
			// not just sized.
			drawn |= pixel != 0;
		}
		assertTrue(drawn);

		WXEntryActivity.init(main);
		WXEntryActivity.shareToWeixin("invite_share.jpg", "https://example.com/", "title", "description", 0, 0, 1, 1);
		idle();
		// The toast text comes from nativeGetMultiLangText, which the shadow answers as "text of "
		// plus the key asked for.
		assertEquals("text of wx_share_unInstalled", ShadowToast.getTextOfLatestToast());

		FBUtil.Login();
		// Login reports through nativeSetIsLogin, which FacebookNativeSide records.
		assertEquals(Boolean.TRUE, FacebookNativeSide.isLogin);
		assertFalse(FBUtil.getActiveToken().isEmpty());

		// leaving the game: the away reminder for 22:00 the next day, then the process ends
		SystemClock.setCurrentTimeMillis(time(10, 10, 0));
		// finishGame both schedules the reminder and ends the process; ShadowProcess records the
		// kill, so the test keeps running.
		main.finishGame();
		assertReminderAt(time(11, 22, 0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void reminderFromTenPmOnIsSetForTheNextDay() {
		// Each call starts a new host, and the next scheduled alarm is read straight after, so
		// each check sees the reminder just set.
		leaveAt(time(10, 22, 0));
		assertReminderAt(time(11, 22, 0));

		leaveAt(time(10, 23, 0));
		assertReminderAt(time(11, 22, 0));
	}

	@Test
	public void backKeyClosesTheWebViewBeforeTheGame() {
		Main main = startHost();
		main.displayWebView(0, 0, 400, 300);
		assertNotNull(webView(main));

		pressBack(main);
		assertNull(webView(main));
		assertFalse(main.isFinishing());

		pressBack(main);
		assertTrue(main.isFinishing());
	}

	private static Main startHost() {
		// setup takes the activity through create, start and resume; idle then runs whatever those
		// steps posted to the main looper.
		Main main = Robolectric.buildActivity(MainHostExample.class).setup().get();
		idle();
		return main;
	}

	/** A fresh host whose game the native side finishes at the given time. */
	private static void leaveAt(long when) {
		Main main = startHost();
		SystemClock.setCurrentTimeMillis(when);
		main.finishGame();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pressBack(Activity activity) {
		// A full press, down then up, followed by idle so that anything the key posted has run
		// before the test checks.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static WebView webView(Activity activity) {
		// The search starts at the content view, so only views added to the activity's content are
		// found.
		return findWebView(activity.findViewById(android.R.id.content));
	}

	// Depth-first search that returns the first WebView it meets, or null when there is none.
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Local time on 2026-06-{day} at hour:minute. */
	private static long time(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, so the result can equal the alarm's trigger
		// time to the millisecond.
		c.clear();
		c.set(2026, Calendar.JUNE, day, hour, minute);
		return c.getTimeInMillis();
	}

	private static void assertReminderAt(long when) {
		AlarmManager am = (AlarmManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// No scheduled alarm gives null, and the next line then fails the test with
		// NullPointerException.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(when, alarm.getTriggerAtMs());
		// The alarm's PendingIntent must target NotificationReceiver and carry afk set to true.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("afk", false));
	}

	/** The game's native library, as far as these calls reach it. */
	@Implements(Native.class)
	public static class NativeSide {
		/**
		 * Each entry is the notification name, a space, then its JSON.
		 */
		static final List<String> posted = new ArrayList<String>();
		static int unreadCount;

		@Implementation
		protected static void postNotification(String name, String jsonMsg) {
			posted.add(name + " " + jsonMsg);
		}

		@Implementation
		protected static void nativeSobotUnreadCount(int count) {
			unreadCount = count;
		}

		@Implementation
		protected static String nativeGetMultiLangText(String key) {
			// Answering with the key inside the text lets a test assert which text key the host
			// asked for.
			return "text of " + key;
		}
	}

	@Implements(FBUtil.class)
	public static class FacebookNativeSide {
		static Boolean isLogin;

		@Implementation
		protected static void nativeSetIsLogin(boolean login) {
			isLogin = login;
		}
	}

	/** The engine's end of Cocos2dxBitmap: the text bitmap handed over last. */
	private static class EngineSide extends Cocos2dxBitmap {
		/**
		 * EngineSide extends Cocos2dxBitmap only to reach sLastBitmap, which the host sets when it
		 * hands over a text bitmap.
		 */
		static Bitmap lastBitmap() {
			return sLastBitmap;
		}
	}
}
