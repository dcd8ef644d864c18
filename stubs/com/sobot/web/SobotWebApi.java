/*
 * Stand-in for the Sobot web customer-service SDK (com.sobot.web), written for this project: the
 * entry points. There is no Sobot service here: each page request (FAQ, sections, conversation) is
 * written to the Android log and its result block, when given, answers CODE_FAILED. The API key
 * and language are kept; the unread-count poll is not run.
 */
package com.sobot.web;

import android.content.Context;
import android.util.Log;

import com.sobot.web.callback.SobotResultBlock;
import com.sobot.web.callback.SobotResultCode;
import com.sobot.web.model.SobotWebConfig;

import java.util.Map;

public class SobotWebApi {
    private static final String TAG = "SobotWebApi";
    private static final String NOT_AVAILABLE = "Sobot web service is not available in this build";

    private static String apiKey;
    private static String appId;
    private static String language;

    public static void initWithApiKey(Context context, String apiKey, String appId, String language, SobotResultBlock block) {
        SobotWebApi.apiKey = apiKey;
        SobotWebApi.appId = appId;
        SobotWebApi.language = language;
        Log.i(TAG, "initWithApiKey " + apiKey + " " + appId + " " + language);
        answer(block);
    }

    public static void updateSDKLanguage(Context context, String language, SobotResultBlock block) {
        SobotWebApi.language = language;
        Log.i(TAG, "updateSDKLanguage " + language);
        if (block != null) {
            block.resultBolok(SobotResultCode.CODE_SUCCEEDED, language, null);
        }
    }

    public static void showSingleFAQ(Context context, Map<String, Object> params, SobotWebConfig config, SobotResultBlock block) {
        show("showSingleFAQ", params, block);
    }

    public static void showAllFAQSections(Context context, Map<String, Object> params, SobotWebConfig config, SobotResultBlock block) {
        show("showAllFAQSections", params, block);
    }

    public static void showFAQSectionId(Context context, Map<String, Object> params, SobotWebConfig config, SobotResultBlock block) {
        show("showFAQSectionId", params, block);
    }

    public static void showConversation(Context context, Map<String, Object> params, SobotWebConfig config, SobotResultBlock block) {
        show("showConversation", params, block);
    }

    public static void startPollUnreadCount(Context context, String partnerId) {
        Log.i(TAG, "startPollUnreadCount " + partnerId + ": not polled, " + NOT_AVAILABLE);
    }

    public static void stopPollUnreadCount(Context context) {
        Log.i(TAG, "stopPollUnreadCount");
    }

    private static void show(String page, Map<String, Object> params, SobotResultBlock block) {
        Log.i(TAG, page + " (key " + apiKey + ", app " + appId + ", language " + language + ") " + params);
        answer(block);
    }

    private static void answer(SobotResultBlock block) {
        if (block != null) {
            block.resultBolok(SobotResultCode.CODE_FAILED, NOT_AVAILABLE, null);
        }
    }
}
