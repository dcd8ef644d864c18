/*
 * Produces a device identifier string for the game, chosen by the app's target SDK. getUid either
 * derives an id from the secure Android ID or build properties, or looks up a stored id in system
 * settings. That lookup is keyed by publisher region in getDeviceUDID. When nothing is stored,
 * generateUUID builds an id from the telephony device id, Wi-Fi MAC and OpenUDID, caches it in
 * secured preferences, and saveUid writes it back to system settings. The static
 * isNewInstallDevice flag records that this generation path ran. getUidForCpb separately hashes
 * the device id or MAC with SHA-1 into lowercase hex.
 */
package cocos2dx.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorvorix.empire.Main;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.SecuritySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;

public class Udid{
	/**
	 * Set to true by getUid only when no stored id was found and one had to be generated, or by
	 * setNewDeviceForTest; nothing here resets it to false.
	 */
	public static boolean isNewInstallDevice = false;
	
	public static void setNewDeviceForTest(){
		isNewInstallDevice = true;
	}

	private static final String KEY_UUID = "uuid";
	public static final String KEY_UUID_UC = "AccountId_UC";
	public static final String KEY_UUID_TENCENT = "uuid_anysdk";
	/**
	 * Same string as KEY_UUID_TENCENT, so both names read and write one setting.
	 */
	public static final String KEY_UUID_ANYSDK = "uuid_anysdk";
	public static final String KEY_UUID_AMAZON = "uuid_amazon";

	private static String getUuid() {
		String uid = Settings.System.getString(Jni.getGameActivity().getContentResolver(), KEY_UUID);
		return uid;
	}

	public static void saveUid(String uid) {
		// Null or empty ids are skipped so an existing setting is never overwritten with nothing;
		// any exception from the write is logged and swallowed.
		if (uid != null && !TextUtils.isEmpty(uid)) {
			try {
				Settings.System.putString(Jni.getGameActivity().getContentResolver(), KEY_UUID, uid);
			} catch (Exception e) {
				Log.e("Udid.java", "no Settings grant!!");
			}
		}
	}

	public static String getUid() {
		ApplicationInfo appInfo = Main.getInstance().getApplicationContext().getApplicationInfo();
		int targetSdkVersion;
		targetSdkVersion = appInfo.targetSdkVersion;

		//target_api >=29
		if (targetSdkVersion > 28){
			// For targets above 28 the lookup and generation path is skipped, so
			// isNewInstallDevice is not set, nothing is saved, and the id is recomputed on each
			// call.
			return getUniqueID(Main.getInstance().getApplicationContext());
		}

		// Publisher-specific lookup comes first, then the shared "uuid" setting, then generation;
		// saving the generated value lets the next call find it through getUuid.
		String uid = getDeviceUDID();
		if (TextUtils.isEmpty(uid)) {
			uid = getUuid();
		}
		if (TextUtils.isEmpty(uid)) {
			isNewInstallDevice = true;
			uid = generateUUID(Jni.getGameActivity());
			saveUid(uid);
		}
		return uid;
	}

	private static String getUniqueID(Context context) {
		String m_szAndroidID = null;
		String m_szUniqueID;
		m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Empty IDs and the one literal value compared against are discarded so the fallbacks run.
		if (TextUtils.isEmpty(m_szAndroidID)){
			m_szAndroidID = null;
		}else if ("9774d56d682e549c".equals(m_szAndroidID)) {
			m_szAndroidID = null;
		}else {
			if (m_szAndroidID != null) {
				try {
					// A usable ID becomes a name-based (MD5, version 3) UUID of its UTF-8 bytes,
					// so the same Android ID always yields the same result.
					m_szAndroidID = UUID.nameUUIDFromBytes(m_szAndroidID.getBytes("utf8")).toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					m_szAndroidID = null;
				}
			}
		}
		if (TextUtils.isEmpty(m_szAndroidID)) {
			// fall back to an id derived from build properties
			m_szAndroidID =  getUUID();
		}
		if (TextUtils.isEmpty(m_szAndroidID)) {
			m_szAndroidID = UUID.randomUUID().toString();

		}
		m_szUniqueID =  m_szAndroidID;
		return m_szUniqueID;
	}

	private static String getUUID() {
		// Each of the 13 build fields contributes the last digit of its length (a null CPU_ABI
		// counts 0); a BOARD of length 12, for example, adds "2". Devices whose field lengths
		// match therefore get the same id, since the string's hashCode fills the high bits and the
		// low bits are fixed.
		String m_szLongID = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI != null ? Build.CPU_ABI.length() % 10 : 0)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10); // 13 digits
		String m_szAndroidID = new UUID(m_szLongID.hashCode(), -284840886)
				.toString();
		return m_szAndroidID;
	}

	public static String getDeviceUDID() {
		String uid = "";
		// Each matched region reads its own key. The amazon region returns its own key only when
		// the shared "uuid" setting is empty; it and all other regions otherwise fall through to
		// that shared setting.
		if (TextUtils.equals(GameContext.getGamePublisher().getPublish_Region(), "uc_ad")) {
			uid = Jni.getGameActivity().getSharedPreferences("UC_UUID", 0).getString(KEY_UUID_UC, "");
			return uid;
		} else if (TextUtils.equals(GameContext.getGamePublisher().getPublish_Region(), "360")) {
			uid = Settings.System.getString(Jni.getGameActivity().getContentResolver(), "uuid_qihoo360");
			return uid;
		} else if (TextUtils.equals(GameContext.getGamePublisher().getPublish_Region(), "anysdk_android")) {
			uid = Settings.System.getString(Jni.getGameActivity().getContentResolver(), KEY_UUID_ANYSDK);
			return uid;
		} else if (TextUtils.equals(GameContext.getGamePublisher().getPublish_Region(), "amazon_global")) {
			uid = getUuid();
			if (TextUtils.isEmpty(uid)) {
				uid = Settings.System.getString(Jni.getGameActivity().getContentResolver(), KEY_UUID_AMAZON);
				return uid;
			}
		}
		
		uid = getUuid();
		return uid;

	}

	public static String generateUUID(Context context) {
		if (context == null) {
			Log.e("XingCloud", "context is null");
			return "";
		}

		SharedPreferences preferences = SecuritySharedPreferences.getSharedPreferences(context, "xcuuid",
				Context.MODE_PRIVATE);
		// A cached value counts only if non-blank after trimming, and is then returned without
		// querying telephony or Wi-Fi.
		if (preferences != null && preferences.getString("uuid", "") != null
				&& preferences.getString("uuid", "").trim().length() > 0) {
			return preferences.getString("uuid", "");
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String deviceId = "";
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}

			String uuid = "";
			// Without an initialized OpenUDID nothing is cached and "" is returned, so saveUid
			// skips it and later calls try again.
			if (OpenUDID_manager.isInitialized()) {
				uuid = OpenUDID_manager.getOpenUDID();
				Log.e("Udid.java", "OpenUDID===" + uuid);
				String macAddr = getMacAddr(context);
				// Dots and colons are stripped, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff";
				// one fixed value is then treated as no MAC.
				if (macAddr != null)
					macAddr = macAddr.replaceAll("\\.|:", "");

				if ("020000000000".equals(macAddr))
					macAddr = "";

				// A device id with a MAC gives "id-mac", and with no MAC gives "id-openudid"; a
				// MAC alone gives "-mac", and neither leaves the bare OpenUDID.
				if (deviceId != null && deviceId != "" && !TextUtils.isEmpty(deviceId.trim())) {
					if (macAddr != null && !TextUtils.isEmpty(macAddr)) {
						uuid = deviceId + "-" + macAddr;
					} else {
						uuid = deviceId + "-" + uuid;
					}
				} else if (macAddr != null && !TextUtils.isEmpty(macAddr)) {
					uuid = "-" + macAddr;
				}

				SecuritySharedPreferences.SecurityEditor editor = (SecuritySharedPreferences.SecurityEditor) SecuritySharedPreferences
						.getSharedPreferences(context, "xcuuid", Context.MODE_PRIVATE).edit();
				// Written to the same "xcuuid" preferences read above, so later calls return this
				// value.
				editor.putString("uuid", uuid, true);
				editor.commit();
				return uuid;
			} else {
				Log.e("Udid.java", "OpenUDID is not initialized");
				return "";
			}
		}
	}

	public static String getMacAddr(Context context) {
		// Expects the Wi-Fi service and its connection info to be non-null.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public static String getUidForCpb(){
		String id = ((TelephonyManager) GameContext.getActivityInstance().getSystemService("phone")).getDeviceId();

		// The MAC is used only when Wi-Fi is enabled; if both sources are missing a null id
		// concatenates to "nulluuid" before hashing.
		if(TextUtils.isEmpty(id)) {
			WifiManager wmgr = (WifiManager) GameContext.getActivityInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if(null != wmgr && wmgr.isWifiEnabled()) {
				id = wmgr.getConnectionInfo().getMacAddress();
			}
		}
		
		return SHA1(id + "uuid");
		
	}
	
	public static String SHA1(String decript) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// Encodes with the platform default charset; "" is returned only when SHA-1 is
			// unavailable.
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			return toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String toHexString(byte[] b) {
		if(b == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking maps signed bytes to 0–255, e.g. -1 becomes "ff", and 0x0a's "a" is padded
			// to "0a", giving two characters per byte (40 for SHA-1).
			String d = Integer.toString(b[i]& 0xff, 16);
			if (d.length() == 1) {
				d = "0" + d;
			}
			sb.append(d);
		}
		return sb.toString();

	}

}
