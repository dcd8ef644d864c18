package com.lorvorix.empire.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvorix.empire.common.manager.GameContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting: count-downs from milliseconds, dates from server timestamps (seconds since the
 * epoch) and the new-day login check.
 */
public class DateUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** A server timestamp in seconds, e.g. (1700000000, "MM-dd HH:mm"). */
	public static String TimeStampDate(long timestampSeconds, String pattern) {
		return formatDate(pattern, new Date(timestampSeconds * SECOND));
	}

	public static String TimeStampDate(String timestampSeconds, String pattern) {
		return TimeStampDate(Long.parseLong(timestampSeconds.trim()), pattern);
	}

	public static String formatDate(Date date) {
		return formatDate(DEFAULT_PATTERN, date);
	}

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** A count-down as HH:MM:SS; hours go past 24. Negative values count as 0. */
	public static String changeMillisToTime(long millis) {
		if (millis < 0) {
			millis = 0;
		}
		long seconds = millis / SECOND;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static String changeMillisToTime(int millis) {
		return changeMillisToTime((long) millis);
	}

	/** A count-down with days when there are any: "2d 03:04:05", else "03:04:05". */
	public static String changeMillisToDayTime(long millis) {
		if (millis < 0) {
			millis = 0;
		}
		long days = millis / DAY;
		String time = changeMillisToTime(millis % DAY);
		return days > 0 ? days + "d " + time : time;
	}

	/** The long count-down of events: always with days, "0d 03:04:05". */
	public static String changeMillisToDayTime2(long millis) {
		if (millis < 0) {
			millis = 0;
		}
		return (millis / DAY) + "d " + changeMillisToTime(millis % DAY);
	}

	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * True when this login is on a later calendar day than the previous login on this device;
	 * remembers today.
	 */
	public static boolean isSecondDayLogin() {
		SharedPreferences sp = GameContext.getActivityInstance().getSharedPreferences("date_util",
				Context.MODE_PRIVATE);
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		int last = sp.getInt("last_login_day", -1);
		sp.edit().putInt("last_login_day", today).commit();
		return last != -1 && last != today;
	}
}
