/*
 * Turns an alarm broadcast into a status-bar notification that opens the app's launch activity.
 * The away branch also sets the next away alarm, so each delivered reminder schedules the
 * following one.
 */
package com.lorvorix.empire.common.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.FormulaUtil;

/**
 * Target of the game's alarms. A finished timer (extras "type" and "serverid") is told to a
 * player who is not in the game; the away reminder ("afk", "afk_day") is told and then set again
 * for the next step of FormulaUtil.getNextAFKDay.
 */
public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Away reminders share this code as notification id and alarm request code, so a new one
	 * replaces both the earlier notification and any pending away alarm.
	 */
	private static final int AFK_REQUEST_CODE = 9999;

	@Override
	public void onReceive(Context context, Intent intent) {
		String text;
		int id;
		if (intent.getBooleanExtra("afk", false)) {
			int day = intent.getIntExtra("afk_day", 1);
			text = FormulaUtil.getAFKText(context, day);
			id = AFK_REQUEST_CODE;
			// This is scheduled before the empty-text check, so the chain goes on even when a day
			// has no text.
			scheduleAfk(context, day, FormulaUtil.getNextAFKDay(day));
		} else {
			// Timer alarms are skipped while the game is in the foreground. Away reminders show
			// either way.
			if (FormulaUtil.isAppOnForeground(context)) {
				return;
			}
			// The type is also the notification id, so a newer alarm of the same type replaces the
			// shown one.
			id = intent.getIntExtra("type", 0);
			text = FormulaUtil.getNotificationText(context, id);
			String server = intent.getStringExtra("serverid");
			if (server != null && server.length() > 0 && text.length() > 0) {
				// For example, server "S3" and the text "Build done" give "S3: Build done".
				text = server + ": " + text;
			}
		}
		if (text == null || text.length() == 0) {
			return;
		}
		// When the package has no launcher activity this is null, and the notification gets no tap
		// action.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(launch == null ? null : PendingIntent.getActivity(context, id, launch, 0))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	private void scheduleAfk(Context context, int day, int nextDay) {
		// A next day that is not later than the current day ends the chain.
		if (nextDay <= day) {
			return;
		}
		Intent next = new Intent(context, NotificationReceiver.class);
		next.putExtra("afk", true);
		next.putExtra("afk_day", nextDay);
		PendingIntent sender = PendingIntent.getBroadcast(context, AFK_REQUEST_CODE, next, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The delay counts whole days. For example, day 3 with next day 7 gives 4 × INTERVAL_DAY
		// from now.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (nextDay - day) * AlarmManager.INTERVAL_DAY, sender);
	}
}
