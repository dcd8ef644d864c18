/*
 * Holds the running Activity and a few global services in static fields, and drives game startup
 * from init. init must run first, because most methods here read the stored context. It measures
 * the screen and stores scale factors in AppData, then registers the context with the resource,
 * music and scene managers. It then loads saved account data, shows the logo scene and creates a
 * home-screen shortcut on first run. The lifecycle hooks forward to MusicManager and
 * MobclickAgent. Remote-config getters read MobclickAgent parameters, and getGamePublisher builds
 * its publisher lazily and caches it.
 */
package com.lorvorix.empire.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;

import cocos2dx.ext.Jni;

import com.google.android.apps.analytics.AdInstallRefMointor;
import com.lorvorix.empire.Main;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.CommonActivity;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.core.manager.ResourceManager;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.pay.GamePayImpl;
import com.lorvorix.empire.publish.IPublishChannel;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import sfs2x.client.SmartFox;

public class GameContext {
    /**
     * Set only by init; getActivityInstance falls back to Jni.getGameActivity while this is still
     * null.
     */
    private static Activity context;
    /**
     * Public and never assigned in this class; other code sets and reads it directly.
     */
    public static SmartFox sfsClient;

    private static IPublishChannel gamePublisher;
    /**
     * Null until setGameFactory is called; getGameFactory does not create a default.
     */
    private static GameFactory gameFactory;

    /**
     * Used both as the intent extra key and as its expected value, so a launch counts as from the
     * shortcut only when the extra equals this string.
     */
    private static final String AOE_SHORT_CUT = "aoe_shortcut";


    /**
     * Must be given the launching Activity before any other method that reads context is used.
     */
    public static void init(Activity context) {
        GameContext.context = context;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Copies the current login app id into the old-app-id slot before checkAndLoadLocalData
        // calls setLoginData further down.
        AppData.getInstance().getLoginData().setOldXingAppId(AppData.getInstance()
                .getLoginData().getXingCouldAppId());
        // 检查用户是否从安卓市场下载过来的
        AdInstallRefMointor.checkAdInstalledRef(context);

        AppData.getInstance().getSystemData().setScreenHeigh(displayMetrics.heightPixels);
        AppData.getInstance().getSystemData().setScreenWidth(displayMetrics.widthPixels);
        AppData.getInstance().getSystemData().setDpi(displayMetrics.densityDpi);

        // Screens up to 1000 px wide scale against an 800x480 base, and wider screens use 1. For
        // example, 960x540 gives width scale 1.2 and height scale 1.125, while 1280x720 gives 1
        // and 1. Only width is tested, so a tall narrow screen still gets scaled.
        if (displayMetrics.widthPixels<=1000) {
            AppData.getInstance().getSystemData().setScaleWidth(
                    displayMetrics.widthPixels/800.0f);
            AppData.getInstance().getSystemData().setScaleHeight(
                    displayMetrics.heightPixels/480.0f);
        } else {
            AppData.getInstance().getSystemData().setScaleWidth(1f);
            AppData.getInstance().getSystemData().setScaleHeight(1);
        }
        // The smaller of the two scales is kept as the uniform scale, so 960x540 gives 1.125 and
        // content fits both axes.
        AppData.getInstance().getSystemData().setScaleXY(Math.min(
                AppData.getInstance().getSystemData().getScaleWidth(),
                AppData.getInstance().getSystemData().getScaleHeight()));

        initUmengLog();

        // Registration comes before checkAndLoadLocalData and goLogoScene, so those steps run
        // after the managers hold the context.
        ResourceManager.getInstance().registerContext(context);
        MusicManager.getInstance().registerContext(context);
        GameScene.getInstance().registerContext(context);

        checkAndLoadLocalData();
        GameScene.getInstance().goLogoScene();

        // 创建桌面快捷方式
        createShortcut();

        // 从快捷方式启动，记录日志
        String shortcut = context.getIntent().getStringExtra(AOE_SHORT_CUT);
        // createDeskShortCut puts this extra into the shortcut's intent, so only launches through
        // that shortcut are logged here.
        if (shortcut != null && shortcut.equals(AOE_SHORT_CUT)) {
            CommonUtil.umengLogLogin("login_from_short_cut", "从快捷方式启动游戏");
        }
    }

    /**
     * The flag is cleared before the device check, so the shortcut is attempted at most once for
     * each preferences store, even when the device cannot create shortcuts.
     */
    private static void createShortcut() {
        SharedPreferences prefs = context.getSharedPreferences("AoeShortCut", Context.MODE_PRIVATE);
        boolean isFirstRun = prefs.getBoolean("isfirst", true);
        if (isFirstRun) {
            // 记录已经启动过
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isfirst", false);
            // commit writes synchronously, so the flag is stored before the broadcast is sent.
            editor.commit();

            // 桌面创建快捷方式
            boolean canCreateShortcut = DeviceUtil.isAvailableShortCutSystem();
            if (canCreateShortcut)
                createDeskShortCut();
        }
    }

    /**
     * Sends the launcher install-shortcut broadcast with the app name and icon; the target intent
     * reopens this same Activity class as a MAIN/LAUNCHER entry carrying the shortcut marker.
     */
    private static void createDeskShortCut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String title = (String) context.getText(R.string.app_name);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
                R.drawable.icon);
        Intent intent = new Intent(context, context.getClass());

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(AOE_SHORT_CUT, AOE_SHORT_CUT);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }

    /**
     * Loads account storage first, then copies the login data, the alliance flag and the alliance
     * id into AppData in that order.
     */
    private static void checkAndLoadLocalData() {
        // 加载用数据
        AccountStorage.getInstance().load(context);
        AppData.getInstance().getLoginData().setLoginData();

        Log.d("AOE", "HAS:" + String.valueOf(CommonUtil.getAllianceId()));
        boolean hasAlliance = CommonUtil.getHasAlliance();
        AppData.getInstance().setHasalliance(hasAlliance);

        AppData.getInstance().getCityInfo().setAllianceId(CommonUtil.getAllianceId());
    }

    /**
     * Public and also called from init, right after the screen scale is stored.
     */
    public static void initUmengLog() {
        // 开启友盟错误日志
        MobclickAgent.onError(context);
        // 检測友盟远程Config是否有更新
        MobclickAgent.updateOnlineConfig(context);
    }

    /**
     * True only when the remote value is exactly "1"; null or any other text gives false.
     */
    public static boolean isOpenedLogin_invite_code() {
        String enable = MobclickAgent.getConfigParams(context,
                "login_invite_code_flag");

        if ("1".equals(enable)) // 打开了
            return true;
        else
            return false;
    }

    /**
     * Returns the parsed remote percentage, for example "70" gives 70, while empty or non-numeric
     * text falls back to 100.
     */
    public static int getPayByGoogleWallet_inGlobal() {

        String percentStr = MobclickAgent.getConfigParams(context,
                "pay_checkout_bfb_global_temp_new").trim();

        int percent = 100;
        try {
            percent = Integer.parseInt(percentStr);
        } catch (Exception e) {
            percent = 100;
        }
        return percent;
    }

    public static boolean isLogUnsupportCheckoutDevice() {

        String LogDevice = MobclickAgent.getConfigParams(context,
                "log_unsupport_checkout_device");

        if ("1".equals(LogDevice)) // 如果是1,记录日志，便于调试
            return true;
        else
            return false;
    }

    /**
     * Same parsing and 100 fallback as getPayByGoogleWallet_inGlobal, read from a different config
     * key.
     */
    public static int getPayByGoogleWallet_inPL() {

        String percentStr = MobclickAgent.getConfigParams(context,
                "pay_checkout_bfb_global_pl").trim();

        int percent = 100;
        try {
            percent = Integer.parseInt(percentStr);
        } catch (Exception e) {
            percent = 100;
        }
        return percent;
    }

    /**
     * The value is trimmed before the comparison, so " 1 " counts as enabled here, unlike
     * isOpenedLogin_invite_code.
     */
    public static boolean canSwitchToStacPay_inGlobal() {

        String flag = MobclickAgent.getConfigParams(context,
                "can_switch_to_stacpay").trim();

        if ("1".equals(flag))
            return true;
        else
            return false;
    }

    public static GameFactory getGameFactory() {
        return gameFactory;
    }

    public static void setGameFactory(GameFactory gameFactory) {
        GameContext.gameFactory = gameFactory;
    }

    /**
     * Saves the newbie reward, releases the music manager, then saves the alliance flag.
     */
    public static void release() {
        CommonUtil.doSaveNewBieReward();
        MusicManager.getInstance().release();
        CommonUtil.saveHasAlliance();
    }

    /**
     * Logs the home-exit login event on every pause, whatever screen is showing.
     */
    public static void onPause() {
        MusicManager.getInstance().pauseThemeSong();
        MobclickAgent.onPause(context);
        CommonUtil.umengLogLogin("login_home_exit", "用户登陆过程中按home键");
    }

    public static void onStop() {
        MusicManager.getInstance().stopThemeSong();
    }

    public static void onResume() {

        MusicManager.getInstance().playThemeSong(true);
        MobclickAgent.onResume(context);
    }

    public static void onStart() {

        if (null != context) {
            // nextInt(1000) == 1 holds for about one start in a thousand, which keeps the
            // memory-limit events rare.
            if (new Random().nextInt(1000) == 1) { // 千分之一日志量,数据量较小
                int nAppMaxMemory = DeviceUtil.getDevicePerAppHeapMemory(context);
                UMLogger.logEvent_UM("AppMaxMemory",
                        "Per-application limit memory is " + nAppMaxMemory);
            }
        }

        // The theme song is started here and also again in onResume.
        MusicManager.getInstance().playThemeSong(true);
        CloudAnalysisUitl.trackClickEvent("UI_Login", "ActivityOnStart");
    }

    /**
     * Prefers the Activity stored by init and asks Jni only when init has not run.
     */
    public static Activity getActivityInstance() {
        return context != null ? context : Jni.getGameActivity();
    }

    /**
     * Throws ClassCastException if the current Activity is not a CommonActivity.
     */
    public static CommonActivity getGameInstance() {
        return (CommonActivity) getActivityInstance();
    }

    /**
     * Returns "1.0" when the package has no version name, and "" when the package lookup throws.
     */
    public static String getAppVersionName() {

        String versionName = "";

        try {

            PackageManager pm = getActivityInstance().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivityInstance().getPackageName(), 0);
            versionName = pi.versionName;

            if ((versionName == null) || (versionName.length() <= 0)) {

                versionName = "1.0";
            }

        } catch (Exception e) {
            Log.e("Version", "AOE-VersionErr", e);
        }
        return versionName;
    }

    /**
     * Built once: a Main activity supplies its own publish implementation, and any other activity
     * is cast to CommonActivity. GamePayImpl.checkMakeInstance runs on each call while the cache
     * is still empty.
     */
    public static IPublishChannel getGamePublisher(){
        if (gamePublisher==null) {
            gamePublisher = getActivityInstance() instanceof Main ? ((Main) getActivityInstance()).getPublishImpl() : getGameInstance().getPublishImpl();
            GamePayImpl.checkMakeInstance();
            // A null publisher stops the caller with a RuntimeException and stays uncached, so the
            // next call tries again.
            if (gamePublisher == null) {
            	// 强制抛出异常
            	throw new RuntimeException("init-Publisher-failed..");
            }
        }
        return gamePublisher;
    }
}
