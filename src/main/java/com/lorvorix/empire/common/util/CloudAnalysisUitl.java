package com.lorvorix.empire.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.data.AppData;

/**
 * Analytics facade of the game ("XingCloud" click and milestone tracking). It stands for an
 * outside analytics service: every event is written to the log under the tag "CloudAnalysis".
 * Events are (category, screen, action[, label[, value]]) strings, joined with "|".
 */
public class CloudAnalysisUitl {

	private static final String TAG = "CloudAnalysis";
	private static final String PREFS = "cloud_analysis";

	public static void init() {
		Log.i(TAG, "init");
	}

	private static String join(String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(key);
		}
		return sb.toString();
	}

	private static void log(String kind, String event) {
		Log.i(TAG, kind + ": " + event);
	}

	public static void trackClickEvent(String category, String screen) {
		log("click", join(category, screen));
	}

	public static void trackClickEvent(String category, String screen, String action) {
		log("click", join(category, screen, action));
	}

	public static void trackClickEvent(String category, String screen, String action, String label) {
		log("click", join(category, screen, action, label));
	}

	public static void trackClickEvent(String category, String screen, String action, String label,
			String value) {
		log("click", join(category, screen, action, label, value));
	}

	/** The same event as trackClickEvent(category, screen, action). */
	public static void track_ClickEvent(String category, String screen, String action) {
		trackClickEvent(category, screen, action);
	}

	/** Logs the event only the first time it happens on this device. */
	private static void trackFirst(String event) {
		Context context = GameContext.getActivityInstance();
		if (context == null) {
			log("click", event);
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.getBoolean(event, false)) {
			sp.edit().putBoolean(event, true).commit();
			log("first_click", event);
		}
	}

	public static void trackClickEventCheckFirst(String category, String screen) {
		trackFirst(join(category, screen));
	}

	public static void trackClickEventCheckFirst(String category, String screen, String action) {
		trackFirst(join(category, screen, action));
	}

	public static void trackClickEventCheckFirst(String category, String screen, String action,
			String label) {
		trackFirst(join(category, screen, action, label));
	}

	public static void trackClickEventCheckFirst(String category, String screen, String action,
			String label, String value) {
		trackFirst(join(category, screen, action, label, value));
	}

	public static void milestoneTrackEvent(String milestone) {
		log("milestone", milestone);
	}

	/** A login visit for the analytics app id. */
	public static void xingVist(String appId) {
		log("visit", join(appId, AppData.getInstance().getLoginData().getUuid()));
	}

	/** The main scene was entered; logged once per device. */
	public static void checkIsFirstEnterMainScene() {
		trackFirst(join("UI_Login", "FirstEnterMainScene"));
	}

	/** Before the forced tutorial starts: the task it starts at, once per task. */
	public static void tryLogBeforeForceNewbieStart() {
		if (CommonUtil.isForceNewBie() && Newbie.getInstance().isNewbie()) {
			trackFirst(join("UI_Newbie", "BeforeForceNewbieStart",
					String.valueOf(AppData.getInstance().getCityInfo().getCurrentTask())));
		}
	}
}
