/*
 * Keeps the game's account credentials, server address and many small per-player settings in
 * Android preferences, all behind one shared instance. load() must run first: it stores the
 * Context that nearly every instance method reads, and fills the in-memory account and server
 * fields from the secured store. Along the way it moves older password entries to the current key.
 * Setters only change memory until saveAOE2() or saveServerInfo() writes them out. Per-player
 * values append the current user and server ids to their keys, so each player on each server keeps
 * separate values. The device id is kept in system settings, and MD5 hashes passwords.
 */
package com.lorvorix.empire.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.lorvorix.empire.common.constant.CommonConst;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AccountStorage {
    private static final String CHANGE_UI_TYPE = "change_ui_type";
    private static final String PREFERENCE_NAME = "account_store";
    private static final String NEWS_CACHE_NAME = "news_cache_name"; //新闻缓存文件名
    private static final String ACCOUNT_USERNAME = "account_username";
    /**
     * Older entry kept the raw password; load() replaces it with its MD5 under
     * ACCOUNT_PASSWORD_SEC and then removes it.
     */
    private static final String ACCOUNT_PASSWORD = "account_password"; /* aoe1的密码 */
    /**
     * Current key for the password hash; readPassword() checks it first and saveAOE2() writes it.
     */
    private static final String ACCOUNT_PASSWORD_SEC = "account_password_sec";
    /**
     * Older key for the password hash; readPassword() moves its value to ACCOUNT_PASSWORD_SEC and
     * deletes it.
     */
    private static final String ACCOUNT_PASSWORD_MD5 = "account_passwordMD5"; /* aoe2的密码 */
    private static final String ACCOUNT_IP = "account_ip";
    private static final String ACCOUNT_PORT = "account_port";
    private static final String ACCOUNT_PORT2 = "account_port2";
    private static final String ACCOUNT_ZONE = "account_zone";
    private static final String XINGCOULD_APPID = "xing_could_appid";
    private static final String XINGCOULD_PAYAPPID = "xing_could_payappid";
    private static final String AB_TEST = "abtest";
    private static final String UPDATE_TYPE = "update_type";
    private static final String VERSION_NAME = "version_name";
    private static final String DOWNLOAD_URL = "download_url";

    /**
     * Which of these two Settings.System keys is used depends on CommonUtil.isUsingSecurityData().
     * A value written under one key is not found under the other.
     */
    private static final String UUID = "uuid";
    private static final String UUID_SECURITY = "uuid_security";

    private int port;
    private int port2;
    private String username = "";
    private String password_aoe2_md5 = ""; /* aoe2的密码(MD5) */
    private String ip = "";
    private String zone = "";
    private String xcAppId = "";
    private String xcPayAppId = "";
    /**
     * Set only by load(); instance methods that open preferences through it throw
     * NullPointerException if load() has not run yet.
     */
    private Context context;

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance()
     * always returns this single object.
     */
    private static AccountStorage instance = new AccountStorage();

    private AccountStorage() {
    }

    public static AccountStorage getInstance() {
        return instance;
    }

    /**
     * Reads everything from the SecuritySharedPreferences store under PREFERENCE_NAME, using
     * defaults when keys are missing: port 80, port2 8080, and app ids taken from the login data.
     */
    public void load(Context context) {
        this.context = context;
        SharedPreferences sp = SecuritySharedPreferences.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        setUsername(sp.getString(ACCOUNT_USERNAME, ""));
        // Migration step: when the raw password key is present and non-empty, its MD5 is saved
        // with the current username under the current key, and then the raw entry is removed. An
        // empty value is left where it is.
        if(sp.contains(ACCOUNT_PASSWORD)){ // only for update the old aoe1 version
            // 以下两步是对于更新过度期间之前保存的原始密码，把原始密码保存为MD5并且删除原始密码
            String password_aoe1 = sp.getString(ACCOUNT_PASSWORD, ""); // aoe1的密码
            if(!CommonUtil.isEmpty(password_aoe1)){
                password_aoe2_md5 = MD5.getMD5Str(password_aoe1);
                saveAOE2();
                delAOE1();
            }
        }
        // Runs after the migration, so the field ends up holding whatever readPassword finds,
        // replacing the hash set just above.
        password_aoe2_md5 = readPassword(sp);
        ip = sp.getString(ACCOUNT_IP, "");
        port = sp.getInt(ACCOUNT_PORT, 80);
        port2 = sp.getInt(ACCOUNT_PORT2, 8080);
        zone = sp.getString(ACCOUNT_ZONE, "");
        xcAppId = sp.getString(XINGCOULD_APPID, AppData.getInstance().getLoginData().getXingCouldAppId());
        xcPayAppId = sp.getString(XINGCOULD_PAYAPPID, AppData.getInstance().getLoginData().getXingCouldPayAppId());

        Log.d("XING", "load data");
    }

    /**
     * Writes to system-wide settings through the current activity's ContentResolver rather than to
     * app preferences. In security mode the id goes through SecurityUtil.encrypt first.
     */
    public void saveUid(String id) {
        if (CommonUtil.isUsingSecurityData()) {
            Settings.System.putString(GameContext.getActivityInstance().getContentResolver(), UUID_SECURITY,
                    SecurityUtil.encrypt(id));
        } else {
            Settings.System.putString(GameContext.getActivityInstance().getContentResolver(), UUID, id);
        }
    }

    /**
     * Returns null when the selected key was never written. Decryption is skipped on null so it
     * never sees a missing value.
     */
    public String getUuid() {
        String id;
        if (CommonUtil.isUsingSecurityData()) {
            id = Settings.System.getString(GameContext.getActivityInstance().getContentResolver(), UUID_SECURITY);
            if (id != null) {
                id = SecurityUtil.decrypt(id);
            }
        } else {
            id = Settings.System.getString(GameContext.getActivityInstance().getContentResolver(), UUID);
        }
        return id;
    }

    public String getAbtest() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(AB_TEST, "");
    }

    public String getUpdateType() {
        // Defaults to "0" when no update type has been stored.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(UPDATE_TYPE, "0");
    }

    public void setUpdateType(String update) {
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(UPDATE_TYPE, update);
        sp.commit();
    }

    public void setGameVersion(String version) {
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(VERSION_NAME, version);
        sp.commit();
    }

    public String getLastGameVersion() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(VERSION_NAME, "");
    }

    public String getDownloadUrl() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(DOWNLOAD_URL, "");
    }

    public void setDownloadUrl(String url) {
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(DOWNLOAD_URL, url);
        sp.commit();
    }

    /**
     * Removes only the raw-password key and leaves every other account entry in place.
     */
    public void delAOE1() {
        SharedPreferences.Editor sp = SecuritySharedPreferences.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.remove(ACCOUNT_PASSWORD);
        sp.commit();
    }

    /**
     * Writes the current username and password-hash fields. Call it after the setters, because the
     * setters alone change only memory.
     */
    public void saveAOE2() {
        SharedPreferences.Editor sp = SecuritySharedPreferences.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(ACCOUNT_USERNAME, username);
        sp.putString(ACCOUNT_PASSWORD_SEC, password_aoe2_md5);
        sp.commit();
    }

    /**
     * Clears every entry in the secured PREFERENCE_NAME store, but the in-memory fields keep their
     * values until load() runs again.
     */
    public void deleteAllAccountInfo()
    {
        SharedPreferences.Editor sp = SecuritySharedPreferences.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.clear();
        sp.commit();
    }

    /**
     * Takes the temporary name and hash held in the login data after binding, makes the hash the
     * login data's active password, mirrors both values into this singleton, and writes them out.
     */
    public void updateUserNameAndPwd_AfterBind() {
        String newUsrName = AppData.getInstance().getLoginData().getTempUserName();
        String newPwdMd5 = AppData.getInstance().getLoginData().getTempPasswordMD5();
        AppData.getInstance().getLoginData().setPasswordMd5(newPwdMd5);

        AccountStorage.getInstance().setUsername(newUsrName);
        AccountStorage.getInstance().setPassword_aoe2_md5(newPwdMd5);
        AccountStorage.getInstance().saveAOE2();
    }

    /**
     * Same as the bind path but keeps the username, so only the password hash changes in login
     * data, in memory and in storage.
     */
    public void updatePwd_AfterModifyPwd() {
        String newPwdMd5 = AppData.getInstance().getLoginData().getTempPasswordMD5();
        AppData.getInstance().getLoginData().setPasswordMd5(newPwdMd5);

        AccountStorage.getInstance().setPassword_aoe2_md5(newPwdMd5);
        AccountStorage.getInstance().saveAOE2();
    }

    /**
     * Writes the server fields through the plain Context preferences named PREFERENCE_NAME, not
     * through SecuritySharedPreferences.
     */
    public void saveServerInfo() {
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(ACCOUNT_IP, ip);
        sp.putInt(ACCOUNT_PORT, port);
        sp.putInt(ACCOUNT_PORT2, port2);
        sp.putString(ACCOUNT_ZONE, zone);
        sp.putString(XINGCOULD_APPID, xcAppId);
        sp.putString(XINGCOULD_PAYAPPID, xcPayAppId);
        sp.commit();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Looks up "ip,zone" in CommonConst.IP_DOMAIN_MAP and returns the mapped value if the key
     * exists; otherwise returns the raw ip. For example, ip A with zone Z looks up the key "A,Z".
     */
    public String getIp() {
        if (CommonConst.IP_DOMAIN_MAP.containsKey(ip + "," + zone)) {
            return CommonConst.IP_DOMAIN_MAP.get(ip + "," + zone);
        }

        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The only public read of the hash; it forwards to the private accessor.
     */
    public String getPasswordMD5() {
        return getPassword_aoe2_md5();
    }

    private String getPassword_aoe2_md5() {
        return password_aoe2_md5;
    }

    public void setPassword_aoe2_md5(String pwd_md5) {
        this.password_aoe2_md5 = pwd_md5;
    }

    public String getXcAppId() {
        return xcAppId;
    }

    public void setXcAppId(String xcAppId) {
        this.xcAppId = xcAppId;
    }

    public String getXcPayAppId() {
        return xcPayAppId;
    }

    public void setXcPayAppId(String xcPayAppId) {
        this.xcPayAppId = xcPayAppId;
    }

    public void saveNewsCacheName(String strCacheName) {
        // Uses its own preferences file with the same name as the key, so clearing the account
        // store leaves it untouched.
        SharedPreferences.Editor sp = context.getSharedPreferences(NEWS_CACHE_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(NEWS_CACHE_NAME, strCacheName);
        sp.commit();
    }

    /**
     * Checks every device account and keeps the name of the last one whose type contains "google".
     * Returns null if none match.
     */
    public static String getGoogleAccount() {
        String GMail = null;
        AccountManager am = AccountManager.get(GameContext.getActivityInstance());
        Account[] accounts = am.getAccounts();
        for (Account a : accounts) {
            if (a.type.contains("google")) {
                GMail = a.name;
            }
        }
        return GMail;
    }

    public String getNewsCacheName() {
        // Returns null, not an empty string, when no cache name has been saved.
        return context.getSharedPreferences(NEWS_CACHE_NAME, Context.MODE_PRIVATE).getString(NEWS_CACHE_NAME, null);
    }

    public void setChangeUi(boolean isChange) {
        SharedPreferences.Editor sp = context.getSharedPreferences(CHANGE_UI_TYPE, Context.MODE_PRIVATE).edit();
        sp.putBoolean(CHANGE_UI_TYPE, isChange);
        sp.commit();
    }

    public boolean isChangeUi() {
        // Defaults to true, so the changed UI is reported until false is stored.
        return context.getSharedPreferences(CHANGE_UI_TYPE, Context.MODE_PRIVATE).getBoolean(CHANGE_UI_TYPE, true);
    }

    public void putFlag(String k, Boolean v) {
        // Makes the key per player, in the form k_userId_serverId. For example, "guide" for user
        // 1001 on server 3 becomes "guide_1001_3". getFlag builds the same key, so the two calls
        // match.
        k = k + "_" + AppData.getInstance().getCityInfo().getUserId() + "_" + AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putBoolean(k, v);
        sp.commit();
    }

    public Boolean getFlag(String k) {
        k = k + "_" + AppData.getInstance().getCityInfo().getUserId() + "_" + AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Unset flags read as false.
        return sp.getBoolean(k, false);
    }


    /**
     * Records the time only once per player: the write happens only while getTimestamp(k) is 0 or
     * below. The value is Unix time in seconds, not milliseconds.
     */
    public void tryPutTimestamp(String k) {
        if (getTimestamp(k) <= 0) {
            String key = k + "_" + AppData.getInstance().getCityInfo().getUserId() + "_" + AppData.getInstance().getCityInfo().getServerId();
            long value = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
            sp.putLong(key, value);
            DebugLog.i("cctest6", "put key: " + key + ", "  + value);

            sp.commit();
        }
    }

    public long getTimestamp(String k) {
        String key = k + "_" + AppData.getInstance().getCityInfo().getUserId() + "_" + AppData.getInstance().getCityInfo().getServerId();
        DebugLog.i("cctest6", "get ts key: " + key);

        // Returns 0 when no timestamp exists yet, which is what lets tryPutTimestamp make its
        // first write.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public void putInt(String k, int value) {
        // Builds the same per-player key as putFlag, so getInt(k, …) reads back what putInt(k, …)
        // stored for that player and server.
        k = k + "_" + AppData.getInstance().getCityInfo().getUserId() + "_" + AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putInt(k, value);
        sp.commit();
    }

    public int getInt(String k, int defaultValue) {
        k = k + "_" + AppData.getInstance().getCityInfo().getUserId() + "_" + AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(k, defaultValue);
    }

    public boolean getMusicStatus() {
        // Music and sound each use their own preferences file named after the key. Both default to
        // on.
        return context.getSharedPreferences("music_status", Context.MODE_PRIVATE).getBoolean("music_status", true);
    }

    public boolean getSoundStatus() {
        return context.getSharedPreferences("sound_status", Context.MODE_PRIVATE).getBoolean("sound_status", true);
    }

    public void setMusicStatus(boolean value) {
        SharedPreferences.Editor sp = context.getSharedPreferences("music_status", Context.MODE_PRIVATE).edit();
        sp.putBoolean("music_status", value);
        sp.commit();
    }

    public boolean getLanguageStatus() {
        // Stored in the account store under a fixed key, with false as the default.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("chat_local_language", false);
    }

    public void setLanguageStatus(boolean flg) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        e.putBoolean("chat_local_language", flg);
        e.commit();
    }

    public void setSoundStatus(boolean value) {
        SharedPreferences.Editor sp = context.getSharedPreferences("sound_status", Context.MODE_PRIVATE).edit();
        sp.putBoolean("sound_status", value);
        sp.commit();
    }

    public void setBuildingLabelShow(boolean value) {
        // The label flag and the animation flag share the "building_label" file under different
        // keys. Labels default to shown and animation to hidden.
        SharedPreferences.Editor sp = context.getSharedPreferences("building_label", Context.MODE_PRIVATE).edit();
        sp.putBoolean("building_label", value);
        sp.commit();
    }

    public boolean getBuildingLabelShow() {
        return context.getSharedPreferences("building_label", Context.MODE_PRIVATE).getBoolean("building_label", true);
    }

    public void setBuildingAniShow(boolean value) {
        SharedPreferences.Editor sp = context.getSharedPreferences("building_label", Context.MODE_PRIVATE).edit();
        sp.putBoolean("building_animation", value);
        sp.commit();
    }

    public boolean getBuildingAniShow() {
        return context.getSharedPreferences("building_label", Context.MODE_PRIVATE).getBoolean("building_animation", false);
    }

    public void setTodayLoginCount(int times) {
        // The key uses the fixed prefix "login_count_" plus the user and server ids. It is
        // separate from the process-wide start counter kept in the "login_count" file.
        String key = "login_count_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putInt(key, times);
        sp.commit();
    }

    public int getTodayLoginCount() {
        String key = "login_count_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        // Defaults to 1, not 0, when nothing is stored for this player.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, 1);
    }


    public long getTodayTime() {
        String key = "today_time_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        // Defaults to 0 when nothing is stored for this player.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, 0l);
    }

    public void setTodayTime(long time) {
        String key = "today_time_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putLong(key, time);
        sp.commit();
    }

    public long getNewBieRewardTime() {
        String key = "newbie_time_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        // When no value is stored for this player, returns 30000 as the newbie reward time.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, 30000L);
    }

    public void setNewBieRewardTime(long time) {
        String key = "newbie_time_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putLong(key, time);
        sp.commit();
    }

    public int getNewBieRewardId() {
        String key = "newbie_reward_id_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        // When nothing is stored, the reward id starts at 1.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, 1);
    }

    public void setNewBieRewardId(int id) {
        String key = "newbie_reward_id_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putInt(key, id);
        sp.commit();
    }

    public boolean isNewbieRewardFinished() {
        String key = "newbie_reward_finished_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns false until setNewbieRewardFinished(true) has been called for this player and
        // server.
        return sp.getBoolean(key, false);
    }

    public void setNewbieRewardFinished(boolean flg) {
        String key = "newbie_reward_finished_" + AppData.getInstance().getCityInfo().getUserId() + "_" +
                AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        sp.putBoolean(key, flg);
        sp.commit();
    }

    /**
     * Takes the raw key with no player suffix. It reads the count (default 1), adds one, and saves
     * only if the result is below 5, so the stored value stops at 4. For example, an unset key
     * becomes 2; at 4 the increment gives 5 and nothing is written.
     */
    public void setChatTabCount(String key) {
        SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        int nowCount = getChatTabCount(key);
        nowCount++;

        if (5 > nowCount) {
            sp.putInt(key, nowCount);
            sp.commit();
        }
    }

    public int getChatTabCount(String key) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, 1);
    }

    /**
     * Static flag, so the start counter below rises at most once each time the class is loaded in
     * a process, however often the method is called.
     */
    private static boolean isFirst = true;

    /**
     * Reads "count" from the "login_count" file, treating missing as 0, and writes it back plus
     * one.
     */
    public static final void increaseCount_startGame() {
        if (isFirst) {
            isFirst = false;

            SharedPreferences perference = GameContext.getActivityInstance().getSharedPreferences("login_count", Context.MODE_PRIVATE);
            int count = perference.getInt("count", 0);
            SharedPreferences.Editor editor = perference.edit();

            count++;

            editor.putInt("count", count);
            editor.commit();
        }
    }

    /**
     * Reads the same counter that increaseCount_startGame updates. Returns 0 if it has never been
     * written.
     */
    public static final int getCount_startGame() {
        SharedPreferences perference = GameContext.getActivityInstance().getSharedPreferences("login_count", Context.MODE_PRIVATE);
        return perference.getInt("count", 0);
    }

    public int getPort2() {
        return port2;
    }

    public void setPort2(int port2) {
        this.port2 = port2;
    }

    /**
     * Prefers the current key, even when its stored value is empty. Otherwise it reads the older
     * MD5 key; if that is non-empty, it copies the value to the current key and removes the old
     * one, so later loads take the first branch. Returns "" when neither key holds a value.
     */
    private String readPassword(SharedPreferences sp)
    {
        String password;
        if(sp.contains(ACCOUNT_PASSWORD_SEC)) password = sp.getString(ACCOUNT_PASSWORD_SEC, "");
        else
        {
            password = sp.getString(ACCOUNT_PASSWORD_MD5, "");

            if(!password.equals(""))
            {
                // migrate the old MD5 entry to the secured key
                SharedPreferences.Editor editor = SecuritySharedPreferences.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
                editor.putString(ACCOUNT_PASSWORD_SEC, password);
                editor.remove(ACCOUNT_PASSWORD_MD5);
                editor.commit();
            }
        }

        return password;
    }

    /**
     * Hashes UTF-8 text with MD5 and returns the digest as lowercase hex.
     */
    public static class MD5 {

        public static String getMD5Str(String str) {
            MessageDigest messageDigest;

            try {
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                // Both checked exceptions are wrapped in RuntimeException, so callers never handle
                // them.
                messageDigest.update(str.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Masking with 0xFF keeps a negative byte from sign-extending, so 0xFF gives "ff"
                // and not "ffffffff". One-digit results get a leading zero, so 0x0A becomes "0a".
                // Each of the 16 digest bytes adds exactly two characters, for 32 in total.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            return md5StrBuff.toString();
        }
    }
}
