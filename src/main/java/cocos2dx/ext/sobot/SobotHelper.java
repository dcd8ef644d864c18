package cocos2dx.ext.sobot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cocos2dx.ext.Jni;
import cocos2dx.ext.Native;

import com.sobot.web.SobotWebApi;
import com.sobot.web.callback.SobotResultBlock;
import com.sobot.web.callback.SobotResultCode;
import com.sobot.web.model.SobotConfigBuilder;
import com.sobot.web.model.SobotWebConfig;
import com.sobot.web.utils.StringUtils;
import com.lorvorix.empire.Main;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SobotHelper {
    private static final String TAG = "SobotHelper";
    private static String currentLanguage = "";
    public static final String APP_SOBOT_PACKAGE_NAME_TOKEN = "f601ea75d37f4c75850145df82fc3005"; // Android包名
    public static final String APP_SOBOT_DEVICE_MODEL_TOKEN = "2d61d57ee3e54cdc87abf99948479713"; // 设备型号
    public static final String APP_SOBOT_LOCALE_TOKEN = "884b1ccadd9e4a8db8067baf0ca95e34"; // 国家
    public static final String APP_SOBOT_APP_VERSION_NAME_TOKEN = "0730e606f81e419e8bfd075243d0e1a0"; // APP版本号
    public static final String APP_SOBOT_APP_SERVER_ID_TOKEN = "309c8ef2c9df4bedbd146e9aa2cd8de2"; // 服务器ID
    public static final String APP_SOBOT_FIELD_PAID_LEVEL_TOKEN = "fc40069fe9074963a15f238c98d6354f"; // 付费等级
    public static final String APP_SOBOT_PLATFORM_TOKEN = "242e381810454119a87dbc4d262630a7"; // 平台
    /**
     * This is a single static receiver for the SOBOT_ACTION_UNREAD_COUNT action. A "success"
     * status forwards unreadCount to native code, using 0 when the extra is absent. A "failure"
     * status only logs, and any other status is ignored.
     */
    private static final BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            if ("success".equals(status)) {
                int unreadCount = intent.getIntExtra("unreadCount", 0);
                Native.nativeSobotUnreadCount(unreadCount);
            } else if ("failure".equals(status)) {
                String error = intent.getStringExtra("error");
                if (StringUtils.isNoEmpty(error)) {
                    Log.d("SobWebApi", "获取未读数失败：" + error);
                }
            }
        }
    };

    private static Context unreadCountReceiverContext = null;

    private static void unregisterUnreadCountReceiver() {
        if (unreadCountReceiverContext != null) {
            try {
                unreadCountReceiverContext.unregisterReceiver(unreadCountReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "unregisterReceiver failed", e);
            }
            unreadCountReceiverContext = null;
        }
    }

    public static void useDevice() {
    }

    public static void initSobotApi(String apiKey, String appId, String language) {
        Log.d(TAG, "initSobotApi:companyId" + apiKey + "\n domain:" + appId + "\n language:" + language);
        // Main's instance is preferred and the game activity is the fallback. When both are null,
        // the method does nothing further. The other entry points below use the same lookup.
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        // The language is stored even when no activity is found. showConversation later sends it
        // as "locale".
        currentLanguage = language;
        if (activity != null) {
            SobotWebApi.initWithApiKey(activity, apiKey, appId, language, new SobotResultBlock() {
                @Override
                public void resultBolok(SobotResultCode sobotResultCode, String s, Object o) {
                    Native.nativeSobotResultBlock(sobotResultCode == SobotResultCode.CODE_SUCCEEDED ? 1 : 0, s);
                }
            });
            unregisterUnreadCountReceiver();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From API 26 on, the flag-taking overload is used, and RECEIVER_EXPORTED lets
                // broadcasts from other apps reach the receiver. Each call to initSobotApi
                // replaces the earlier registration.
                activity.registerReceiver(unreadCountReceiver, new IntentFilter("SOBOT_ACTION_UNREAD_COUNT"), Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(unreadCountReceiver, new IntentFilter("SOBOT_ACTION_UNREAD_COUNT"));
            }
            unreadCountReceiverContext = activity;
        }
    }

    public static void setEvaluateStar(int starNum) {
    }

    public static void showQACommunity(String kbid, String partnerID) {
    }

    public static void showVIPChat(String afName, String brand) {
    }


    public static void showSobotChatServiceFrom2dx(String channelId, String channelName, String userId, String deviceName, int serverId, String type, int platform) {
        Log.d(TAG, "showSobotChatServiceFrom2dx:npcName" + channelId + "\n userName:" + channelName + "\n uid:" + userId + "\n parseId:" + deviceName + "\n serverId:" + serverId + "\n showConversationFlag:" + type);
        showSobotChatServiceFrom2dx(channelId, channelName, userId, deviceName, serverId, type, platform, null);
    }

    /**
     * The order matters: user id, name and server id go into configBuilder first, then custom data
     * replaces the params map, then showConversation writes serverId back into it. Custom data is
     * only replaced when metadata has entries, so an empty or null map keeps the previous params.
     */
    public static void showSobotChatServiceFrom2dx(String channelId, String channelName, String userId, String deviceName, int serverId, String type, int platform, HashMap<String, Object> metadata) {
        Log.d(TAG, "showSobotChatServiceFrom2dx:npcName" + channelId + "\n userName:" + channelName + "\n uid:" + userId + "\n parseId:" + deviceName + "\n serverId:" + serverId + "\n showConversationFlag:" + type + "\n customData:" + metadata);
        setUserId(userId);
        setUserName(channelName);
        setServerId(serverId);
        if (metadata != null && !metadata.isEmpty()) {
            upDateCustomData(new JSONObject(metadata), getUserTag(metadata));
        }
        showConversation(userId, serverId, platform);
    }

    /**
     * Delegates after setting the user id and name, and the delegate sets them again.
     */
    public static void showSobotChatServiceOPFrom2dx(String channelId, String channelName, String userId, String deviceName, int serverId, String type, HashMap<String, Object> metadata, int defaultTabIndex, int platform) {
        Log.d(TAG, "showSobotChatServiceFrom2dx:npcName" + channelId + "\n userName:" + channelName + "\n uid:" + userId + "\n parseId:" + deviceName + "\n serverId:" + serverId + "\n showConversationFlag:" + type + "\n customData:" + metadata + " \n defaultTabIndex:" + defaultTabIndex + " \n channelId:" + platform);
        setUserId(userId);
        setUserName(channelName);
        showSobotChatServiceFrom2dx(channelId, channelName, userId, deviceName, serverId, type, platform, metadata);
    }

    /**
     * Opens with a default tab index of 0.
     */
    public static void showElvaChatServiceOPFrom2dx(String channelId, String channelName, String userId, String deviceName, int serverId, String type, HashMap<String, Object> metadata, int platform) {
        showElvaChatServiceOPFrom2dx(channelId, channelName, userId, deviceName, serverId, type, metadata, 0, platform);
    }

    public static void showElvaChatServiceOPFrom2dx(String channelId, String channelName, String userId, String deviceName, int serverId, String type, HashMap<String, Object> metadata, int defaultTabIndex, int platform) {
        setUserId(userId);
        setUserName(channelName);
        setServerId(serverId);
        if (metadata != null && !metadata.isEmpty()) {
            upDateCustomData(new JSONObject(metadata), getUserTag(metadata));
        }
        showConversation(userId, serverId, platform);
    }

    /**
     * sdkToken is sent as faqId, companyId as kbId, appId as companyId and chatId as the language.
     * The keys use the platform's "channelid" and a fixed "type" of 3.
     */
    public static void showFAQ(String sdkToken, String companyId, String appId, String chatId, int platform) {
        Log.d(TAG, "showFAQ:faqId" + sdkToken);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            Map<String, Object> map = new HashMap<>();
            // The partner id comes from configBuilder, or the native UID when that is empty. It is
            // then suffixed with "_" and the native server id, for example UID 12345 on server 7
            // gives "12345_7".
            String partnerid = configBuilder == null ? String.valueOf(Native.nativeGetUID()) : configBuilder.getPartnerid();
            if (TextUtils.isEmpty(partnerid)) {
                partnerid = String.valueOf(Native.nativeGetUID());
            }
            map.put("partnerid", partnerid + "_" + Native.nativeGetServerId());
            String uname = configBuilder == null ? "" : configBuilder.getUname();
            if (TextUtils.isEmpty(uname)) {
                uname = Native.nativeGetUserName();
            }
            // If encoding fails, "uname" is left out of the map rather than sent unencoded.
            try {
                map.put("uname", URLEncoder.encode(uname, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            map.put("serverid", Native.nativeGetServerId());
            map.put("type", 3);
            map.put("kbId", companyId);
            map.put("companyId", appId);
            map.put("channelid", platform);
            map.put("faqId", sdkToken);
            if ("zh-Hans".equals(chatId)) {
                chatId = "zh";
            }
            // Locale-style English codes collapse to "en", for example "en-US", "en_GB" or
            // anything containing "english". The language key is only sent for an exact entry of
            // supportLanguages.
            if (chatId.contains("english") || chatId.startsWith("en-") || chatId.startsWith("en_")) {
                chatId = "en";
            }
            if (isSupportLanguage(chatId)) {
                map.put("language", chatId);
            }
            // 设置自定义字段
            JSONObject customerFields = new JSONObject();
            // Fields are written one by one inside a single try. If one put fails, the ones before
            // it stay, and customer_fields is still sent with what was collected.
            try {
                String packageName = activity.getPackageName();
                customerFields.put(APP_SOBOT_PACKAGE_NAME_TOKEN, packageName);
                customerFields.put(APP_SOBOT_DEVICE_MODEL_TOKEN, Build.MODEL);
                customerFields.put(APP_SOBOT_LOCALE_TOKEN, getSystemCountry());
                customerFields.put(APP_SOBOT_APP_SERVER_ID_TOKEN, Native.nativeGetServerId());
                customerFields.put(APP_SOBOT_APP_VERSION_NAME_TOKEN, getVersionName(activity, packageName));
                customerFields.put(APP_SOBOT_PLATFORM_TOKEN, "Android");
                customerFields.put(APP_SOBOT_FIELD_PAID_LEVEL_TOKEN, configBuilder != null && !TextUtils.isEmpty(configBuilder.getVip_level()) ? configBuilder.getVip_level() : "");
            } catch (Exception e) {
                Log.d(TAG, "showConversation :set params Exception:" + e.getMessage());
            }
            // customer_fields is the JSON object URL-encoded, or "" if encoding fails.
            String fieldStr = "";
            try {
                fieldStr = URLEncoder.encode(customerFields.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "showConversation failed", e);
            }
            map.put("customer_fields", fieldStr);
            SobotWebApi.showSingleFAQ(activity, map, config, null);
        }
    }

    /**
     * From API 24 on, a default locale with no country falls back to the first system locale. For
     * example, a default of "en" with a system locale of "en-US" gives "US". The result is "" only
     * when no locale is found.
     */
    private static String getSystemCountry() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Locale.getDefault();
            if (locale == null || TextUtils.isEmpty(locale.getCountry())) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            }
        } else {
            locale = Locale.getDefault();
        }
        return locale == null ? "" : locale.getCountry();
    }

    /**
     * Returns "" for an empty package name or one not found. Otherwise it returns versionName as
     * the package manager reports it.
     */
    private static String getVersionName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Custom data is replaced without the empty check other overloads use, then the FAQ opens with
     * the new params.
     */
    public static void showFAQ(String sdkToken, String companyId, String appId, String chatId, HashMap<String, Object> metadata, int platform) {
        Log.d(TAG, "showFAQ:faqId" + sdkToken + "\n customData:" + metadata);
        upDateCustomData(new JSONObject(metadata), getUserTag(metadata));
        showFAQ(sdkToken, companyId, appId, chatId, platform);
    }


    public static void showFAQList(String kbId, String companyId, int platform) {
        Log.d(TAG, "showFAQList:kbId" + kbId + "\n companyId:" + companyId);
        showFAQList(kbId, companyId, null, platform);
    }

    /**
     * An empty kbId shows a toast and opens nothing. Custom data is replaced only when metadata
     * has entries.
     */
    public static void showFAQList(String kbId, String companyId, HashMap<String, Object> metadata, int platform) {
        Log.d(TAG, "showFAQList:kbId" + kbId + "\n companyId:" + companyId + "\n customData:" + metadata);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            if (metadata != null && !metadata.isEmpty()) {
                upDateCustomData(new JSONObject(metadata), getUserTag(metadata));
            }
            if (activity != null) {
                Map<String, Object> map = new HashMap<>();
                if (StringUtils.isNoEmpty(kbId)) {
                    map.put("kbId", kbId);
                    // 企业ID
                    map.put("companyId", companyId);
                    // 是否显示顶部 Topbar 样式
                    map.put("top_bar_flag", 1);
                    map.put("showContactBtn", 1);
                    String partnerid = configBuilder == null ? String.valueOf(Native.nativeGetUID()) : configBuilder.getPartnerid();
                    if (TextUtils.isEmpty(partnerid)) {
                        partnerid = String.valueOf(Native.nativeGetUID());
                    }
                    map.put("partnerid", partnerid + "_" + Native.nativeGetServerId());
                    map.put("channelid", platform);
                    String uname = configBuilder == null ? "" : configBuilder.getUname();
                    if (TextUtils.isEmpty(uname)) {
                        uname = Native.nativeGetUserName();
                    }
                    try {
                        map.put("uname", URLEncoder.encode(uname, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                    map.put("serverid", Native.nativeGetServerId());
                    map.put("type", 3);

                    // 设置自定义字段
                    JSONObject customerFields = new JSONObject();
                    try {
                        String packageName = activity.getPackageName();
                        customerFields.put(APP_SOBOT_PACKAGE_NAME_TOKEN, packageName);
                        customerFields.put(APP_SOBOT_DEVICE_MODEL_TOKEN, Build.MODEL);
                        customerFields.put(APP_SOBOT_LOCALE_TOKEN, getSystemCountry());
                        customerFields.put(APP_SOBOT_APP_SERVER_ID_TOKEN, Native.nativeGetServerId());
                        customerFields.put(APP_SOBOT_APP_VERSION_NAME_TOKEN, getVersionName(activity, packageName));
                        customerFields.put(APP_SOBOT_PLATFORM_TOKEN, "Android");
                        // Without a vip_level, the paid level is taken from the metadata tags.
                        customerFields.put(APP_SOBOT_FIELD_PAID_LEVEL_TOKEN, configBuilder != null && !TextUtils.isEmpty(configBuilder.getVip_level()) ? configBuilder.getVip_level() : (getPaidLevel(metadata)));
                    } catch (Exception e) {
                        Log.d(TAG, "showConversation :set params Exception:" + e.getMessage());
                    }
                    String fieldStr = "";
                    try {
                        fieldStr = URLEncoder.encode(customerFields.toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "showConversation failed", e);
                    }
                    map.put("customer_fields", fieldStr);
                    SobotWebApi.showAllFAQSections(activity, map, config, null);
                } else {
                    Toast.makeText(activity, "kbId不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * name becomes the user name and brand becomes the partner id before the list opens without
     * metadata.
     */
    public static void showFAQList(String kbId, String companyId, String name, String brand, int platform) {
        Log.d(TAG, "showFAQList:kbId" + kbId + "\n companyId:" + companyId + "\n userName:" + name + "\n uid:" + brand);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            setUserName(name);
            setUserId(brand);
            showFAQList(kbId, companyId, platform);
        }
    }

    /**
     * Replaces the builder's params with a new map holding only userTag and customData, where
     * customData is the metadata as JSON text. Keys set earlier by setServerId or setVIP are not
     * in that map, so callers that need serverId call setServerId after this, as showConversation
     * does.
     */
    private static void upDateCustomData(JSONObject jsonObject, String userTag) {
        if (jsonObject == null) {
            return;
        }
        Map<String, String> customDataMap = new HashMap<>();
        customDataMap.put("userTag", userTag);
        customDataMap.put("customData", jsonObject.toString());
        configBuilder.setParams(customDataMap);
    }

    /**
     * Joins hs-custom-metadata.hs-tags with commas, with no trailing comma. For example,
     * ["vip","paid3"] becomes "vip,paid3". Only a HashMap holding an ArrayList is read, and any
     * other shape returns "". A null element is appended as "null".
     */
    private static String getUserTag(HashMap<String, Object> metadata) {
        if (metadata != null && !metadata.isEmpty() && metadata.containsKey("hs-custom-metadata") && metadata.get("hs-custom-metadata") instanceof HashMap) {
            HashMap<String, Object> hsCustomMetadata = (HashMap<String, Object>) metadata.get("hs-custom-metadata");
            if (hsCustomMetadata.containsKey("hs-tags") && hsCustomMetadata.get("hs-tags") instanceof ArrayList) {
                ArrayList<String> tags = (ArrayList<String>) hsCustomMetadata.get("hs-tags");
                StringBuilder tagsBuilder = new StringBuilder();
                int size = tags == null ? 0 : tags.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        tagsBuilder.append(tags.get(i));
                        if (i == size - 1) {
                            break;
                        }
                        tagsBuilder.append(",");
                    }
                    return tagsBuilder.toString();
                }
            }
        }
        return "";
    }

    /**
     * Shared by every page this class opens: the SDK's nav bar and bottom bar are hidden. Colors
     * are ARGB, and 0xFF means fully opaque.
     */
    private static final SobotWebConfig config = new SobotWebConfig().setShowNav(false).setShowBottomBar(false).setNavBgColor(0xFF2196F3).setNavTextColor(0xFFFFFFFF).setBottomBarBgColor(0xFFE0E0E0).setBottomBarTextColor(0xFF424242);
    private static SobotConfigBuilder configBuilder = new SobotConfigBuilder();

    /**
     * The token is only logged. The flag becomes is_vip as "1" or "0".
     */
    public static void registerDeviceToken(String token, boolean voipService) {
        Log.d(TAG, "registerDeviceToken:deviceToken" + token + "\n isVip:" + voipService);
        configBuilder.setIs_vip(voipService ? "1" : "0");
    }

    /**
     * params are merged into any existing map, or set as the map when there is none. A later
     * upDateCustomData replaces them.
     */
    public static void setVIP(String userName, String userId, HashMap<String, String> params) {
        Log.d(TAG, "setVIP:name" + userName + "\n uid:" + userId + "\n customData:" + params);
        // 用户昵称
        configBuilder.setUname(userName);
        // 用户的唯一标识
        configBuilder.setPartnerid(userId);
        if (configBuilder.getParams() != null) {
            configBuilder.getParams().putAll(params);
        } else {
            configBuilder.setParams(params);
        }
    }

    /**
     * serverId is stored as a decimal string, for example 7 gives "7".
     */
    public static void setServerId(int serverid) {
        if (configBuilder.getParams() != null) {
            configBuilder.getParams().put("serverId", String.valueOf(serverid));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("serverId", String.valueOf(serverid));
            configBuilder.setParams(map);
        }
    }

    public static void setUserId(String uid) {
        configBuilder.setPartnerid(uid);
    }

    public static void setUserName(String name) {
        configBuilder.setUname(name);
    }

    /**
     * uid and serverid are stored on configBuilder before the map is built, so later FAQ calls
     * reuse them. The value is sent as uid + "_" + serverid, for example "abc_12". The SDK result
     * is ignored.
     */
    public static void showConversation(String uid, int serverid, int platform) {
        Log.d(TAG, "showConversation:partnerId" + uid + "\n serverId:" + serverid + "\n channelid:" + platform);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            setUserId(uid);
            setServerId(serverid);
            Map<String, Object> map = new HashMap<>();
            map.put("partnerid", uid + "_" + serverid);
            map.put("uname", configBuilder.getUname());
            map.put("serverid", serverid);
            // is_vip must hold a numeric string, because Integer.parseInt throws on anything else.
            // registerDeviceToken stores only "1" or "0".
            map.put("is_vip", configBuilder == null ? 0 : Integer.parseInt(configBuilder.getIs_vip()));
            map.put("vip_level", configBuilder == null ? "" : configBuilder.getVip_level());
            map.put("channelid", platform);
            map.put("locale", currentLanguage);
            map.put("type", 3);
            // 设置自定义字段
            JSONObject customerFields = new JSONObject();
            try {
                String packageName = activity.getPackageName();
                customerFields.put(APP_SOBOT_PACKAGE_NAME_TOKEN, packageName);
                customerFields.put(APP_SOBOT_DEVICE_MODEL_TOKEN, Build.MODEL);
                customerFields.put(APP_SOBOT_LOCALE_TOKEN, getSystemCountry());
                customerFields.put(APP_SOBOT_APP_SERVER_ID_TOKEN, serverid);
                customerFields.put(APP_SOBOT_APP_VERSION_NAME_TOKEN, getVersionName(activity, packageName));
                customerFields.put(APP_SOBOT_PLATFORM_TOKEN, "Android");
                customerFields.put(APP_SOBOT_FIELD_PAID_LEVEL_TOKEN, configBuilder != null && !TextUtils.isEmpty(configBuilder.getVip_level()) ? configBuilder.getVip_level() : "");
            } catch (Exception e) {
                Log.d(TAG, "showConversation :set params Exception:" + e.getMessage());
            }
            String fieldStr = "";
            try {
                fieldStr = URLEncoder.encode(customerFields.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            map.put("customer_fields", fieldStr);
            SobotWebApi.showConversation(activity, map, config, new SobotResultBlock() {
                @Override
                public void resultBolok(SobotResultCode sobotResultCode, String s2, Object o) {
                }
            });
        }
    }

    /**
     * Besides the usual fields, this sends the joined tags as "remark", the metadata JSON
     * URL-encoded as "elexdata", and the same JSON wrapped under "params".
     */
    public static void showConversation(String uid, int serverid, int platform, HashMap<String, Object> metadata) {
        Log.d(TAG, "showConversation:partnerId" + uid + "\n serverId:" + serverid + "\ncustomData:" + metadata);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            setUserId(uid);
            setServerId(serverid);
            upDateCustomData(new JSONObject(metadata), getUserTag(metadata));
            Map<String, Object> map = new HashMap<>();
            map.put("partnerid", uid + "_" + serverid);
            // 用户昵称
            try {
                map.put("uname", URLEncoder.encode(configBuilder == null ? "" : configBuilder.getUname(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            map.put("channelid", platform);
            map.put("locale", currentLanguage);
            map.put("serverid", serverid);
            // 是否是vip用户 1：是 0：不是
            map.put("is_vip", configBuilder == null ? 0 : Integer.parseInt(configBuilder.getIs_vip()));
            // vip用户等级
            map.put("vip_level", configBuilder == null ? "" : configBuilder.getVip_level());
            map.put("remark", getUserTag(metadata));
            map.put("type", 3);

            JSONObject customerFields = new JSONObject();// 设置自定义字段
            try {
                String packageName = activity.getPackageName();
                customerFields.put(APP_SOBOT_PACKAGE_NAME_TOKEN, packageName);
                customerFields.put(APP_SOBOT_DEVICE_MODEL_TOKEN, Build.MODEL);
                customerFields.put(APP_SOBOT_LOCALE_TOKEN, getSystemCountry());
                customerFields.put(APP_SOBOT_APP_SERVER_ID_TOKEN, serverid);
                customerFields.put(APP_SOBOT_APP_VERSION_NAME_TOKEN, getVersionName(activity, packageName));
                customerFields.put(APP_SOBOT_PLATFORM_TOKEN, "Android");
                // When vip_level is empty, the paid level falls back to the "vipTags" entry or
                // hs-tags.
                customerFields.put(APP_SOBOT_FIELD_PAID_LEVEL_TOKEN, (configBuilder != null && !TextUtils.isEmpty(configBuilder.getVip_level()) ? configBuilder.getVip_level() : getPaidLevel(metadata)));
            } catch (Exception e) {
                Log.d(TAG, "showConversation :set params Exception:" + e.getMessage());
            }
            String customDataJson = new JSONObject(metadata).toString();
            String fieldStr =
                    "";
            String elexData = "";
            try {
                fieldStr = URLEncoder.encode(customerFields.toString(), "UTF-8");
                elexData = URLEncoder.encode(customDataJson, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "showConversation failed", e);
            }
            map.put("customer_fields", fieldStr); // 客户自定义字段
            map.put("elexdata", elexData); // 客户自定义数据

            // The metadata JSON is nested as a string value, so it is serialized twice. For
            // example, {"a":1} becomes {"elexdata":"{\"a\":1}"} before URL encoding.
            JSONObject paramsObject = new JSONObject();
            try {
                paramsObject.put("elexdata", customDataJson);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // Unlike customer_fields, which falls back to "", an encoding failure here is
            // rethrown. UTF-8 is a charset every Java runtime must support, so this branch is not
            // expected to run.
            try {
                map.put("params", URLEncoder.encode(paramsObject.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            SobotWebApi.showConversation(activity, map, config, new SobotResultBlock() {
                @Override
                public void resultBolok(SobotResultCode sobotResultCode, String s2, Object o) {
                }
            });
        }
    }

    /**
     * This only tells the SDK about the new language. currentLanguage keeps the value given to
     * initSobotApi, so conversations still send that as "locale".
     */
    public static void updateSobotSDKLanguage(String language) {
        Log.d(TAG, "updateSobotSDKLanguage:language" + language);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            SobotWebApi.updateSDKLanguage(activity, language, null);
        }
    }

    /**
     * A top-level "vipTags" entry wins, converted with String.valueOf, so a null value yields
     * "null". Otherwise the map is converted to JSON, which turns nested maps into JSONObject and
     * lists into JSONArray. Unlike getUserTag, this accepts any Map or List type under
     * hs-custom-metadata.
     */
    private static String getPaidLevel(HashMap<String, Object> metadata) {
        if (metadata != null && metadata.containsKey("vipTags")) {
            return String.valueOf(metadata.get("vipTags"));
        } else {
            JSONObject jsonObj = new JSONObject(metadata == null ? new HashMap<String, Object>() : metadata);
            if (jsonObj.has("hs-custom-metadata")) {
                JSONObject customMetadata = jsonObj.optJSONObject("hs-custom-metadata");
                if (customMetadata.has("hs-tags")) {
                    return getPaidLevelFromHsTag(customMetadata.optJSONArray("hs-tags"));
                }
            }
            return "";
        }
    }

    /**
     * Polling continues until onDestroy stops it.
     */
    public static void startPollUnreadCount(String uid) {
        Log.d(TAG, "startPollUnreadCount:partnerId" + uid);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            SobotWebApi.startPollUnreadCount(activity, uid);
        }
    }

    /**
     * numStr is sent as typeId. An empty kbId shows a toast and opens nothing.
     */
    public static void showFAQSection(String kbId, String companyId, String numStr, int platform) {
        Log.d(TAG, "showFAQSection:kbId" + kbId + "\n companyId:" + companyId + "\n typeId:" + numStr);
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            Map<String, Object> map = new HashMap<>();
            if (StringUtils.isNoEmpty(kbId)) {
                map.put("kbId", kbId);
                // 企业ID
                map.put("companyId", companyId);
                // 是否显示顶部 Topbar 样式
                map.put("top_bar_flag", 1);
                map.put("showContactBtn", 1);
                map.put("typeId", numStr);
                String partnerid = configBuilder == null ? String.valueOf(Native.nativeGetUID()) : configBuilder.getPartnerid();
                if (TextUtils.isEmpty(partnerid)) {
                    partnerid = String.valueOf(Native.nativeGetUID());
                }
                map.put("channelid", platform);
                map.put("partnerid", partnerid + "_" + Native.nativeGetServerId());
                String uname = configBuilder == null ? "" : configBuilder.getUname();
                if (TextUtils.isEmpty(uname)) {
                    uname = Native.nativeGetUserName();
                }
                try {
                    map.put("uname", URLEncoder.encode(uname, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                map.put("serverid", Native.nativeGetServerId());
                map.put("type", 3);

                // 设置自定义字段
                JSONObject customerFields = new JSONObject();
                try {
                    String packageName = activity.getPackageName();
                    customerFields.put(APP_SOBOT_PACKAGE_NAME_TOKEN, packageName);
                    customerFields.put(APP_SOBOT_DEVICE_MODEL_TOKEN, Build.MODEL);
                    customerFields.put(APP_SOBOT_LOCALE_TOKEN, getSystemCountry());
                    customerFields.put(APP_SOBOT_APP_SERVER_ID_TOKEN, Native.nativeGetServerId());
                    customerFields.put(APP_SOBOT_APP_VERSION_NAME_TOKEN, getVersionName(activity, packageName));
                    customerFields.put(APP_SOBOT_PLATFORM_TOKEN, "Android");
                    customerFields.put(APP_SOBOT_FIELD_PAID_LEVEL_TOKEN, configBuilder != null && !TextUtils.isEmpty(configBuilder.getVip_level()) ? configBuilder.getVip_level() : "");
                } catch (Exception e) {
                    Log.d(TAG, "showConversation :set params Exception:" + e.getMessage());
                }
                String fieldStr = "";
                try {
                    fieldStr = URLEncoder.encode(customerFields.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.d(TAG, "showConversation failed", e);
                }
                map.put("customer_fields", fieldStr);
                SobotWebApi.showFAQSectionId(activity, map, config, null);
            } else {
                Toast.makeText(activity, "kbId不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Custom data is replaced unconditionally before the section opens.
     */
    public static void showFAQSection(String kbId, String companyId, String typeId, HashMap<String, Object> metadata, int platform) {
        Log.d(TAG, "showFAQSection:kbId" + kbId + "\n companyId:" + companyId + "\n typeId:" + typeId + "\n customData:" + metadata);
        upDateCustomData(new JSONObject(metadata), getUserTag(metadata));
        showFAQSection(kbId, companyId, typeId, platform);
    }

    public static void onDestroy() {
        Cocos2dxActivity activity = null;
        if (Main.getInstance() == null) {
            activity = Jni.getGameActivity();
        } else {
            activity = Main.getInstance();
        }
        if (activity != null) {
            SobotWebApi.stopPollUnreadCount(activity);
        }
        unregisterUnreadCountReceiver();
    }

    /**
     * Codes the language key may carry. Matching is exact and case-sensitive, so "zh-Hant" passes
     * and "EN" does not.
     */
    private static final List<String> supportLanguages = new ArrayList<>();

    static {
        supportLanguages.add("zh-Hans");
        supportLanguages.add("zh-Hant");
        supportLanguages.add("en");
        supportLanguages.add("ar");
        supportLanguages.add("ko");
        supportLanguages.add("ja");
        supportLanguages.add("th");
        supportLanguages.add("ru");
        supportLanguages.add("de");
        supportLanguages.add("fr");
        supportLanguages.add("it");
        supportLanguages.add("tr");
        supportLanguages.add("id");
        supportLanguages.add("pt");
        supportLanguages.add("es");
        supportLanguages.add("ms");
        supportLanguages.add("pl");
        supportLanguages.add("vi");
        supportLanguages.add("nl");
    }

    /**
     * A null or empty code always returns false.
     */
    private static boolean isSupportLanguage(String sdkToken) {
        if (TextUtils.isEmpty(sdkToken)) {
            return false;
        }
        return supportLanguages.contains(sdkToken);
    }

    /**
     * Returns the first tag that starts with "paid", which is case-sensitive, or that equals
     * "whale" ignoring case. For example, ["new","paid_5","Whale"] gives "paid_5". With no match
     * or a null array it returns "".
     */
    private static String getPaidLevelFromHsTag(JSONArray tagsArray) {
        if (tagsArray == null) {
            return "";
        }
        for (int i = 0; i < tagsArray.length(); i++) {
            String tag = tagsArray.optString(i, "");
            if (tag != null && (tag.startsWith("paid") || "whale".equalsIgnoreCase(tag))) {
                return tag;
            }
        }
        return "";
    }
}
