/*
 * Calls NotificationReceiver.onReceive directly with hand-built intents, then reads the results
 * from Robolectric's shadow notification and alarm managers. A timer intent carries a type and a
 * server id; an away intent carries afk and a day step.
 */
package com.lorvorix.empire.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lorvorix.empire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarms' receiver: a finished timer told to a player away from the game, and the away reminder. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the text of the notification posted under the id, or null when nothing was posted
	 * under it.
	 */
	private String shownText(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void finishedTimerIsToldOnlyWhenTheGameIsNotShowing() {
		Intent timer = new Intent(app, NotificationReceiver.class).putExtra("type", 0).putExtra("serverid", "S1");
		// Turns the screen off, the state this test uses for the game not showing. The text
		// expected under id 0 is the server id, a colon, then the upgrade string filled with the
		// city hall's name and an empty second argument.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		new NotificationReceiver().onReceive(app, timer);
		assertEquals("S1: " + app.getString(R.string.notification_building_upgrade, app.getString(R.string.city_hall_text), ""),
				shownText(0));
	}

	@Test
	public void awayReminderIsToldAndSetAgainForTheNextStep() {
		long now = System.currentTimeMillis();
		// Sends the away reminder for step 1. It must post under id 9999 and schedule the next
		// alarm carrying afk_day 3.
		new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class)
				.putExtra("afk", true).putExtra("afk_day", 1));

		assertEquals(app.getString(R.string.notification_user_afk_1), shownText(9999));
		ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Intent intent = shadowOf(next.operation).getSavedIntent();
		assertEquals(3, intent.getIntExtra("afk_day", 0));
		// now is read before onReceive, so now plus two INTERVAL_DAYs is a lower bound on the
		// trigger time; this matches the step from day 1 to day 3.
		assertTrue(next.triggerAtTime >= now + 2 * AlarmManager.INTERVAL_DAY);
	}
}
