/*
 * Builds device, app and network descriptors for the SDK as strings or a JSONObject. getMacAddress
 * works through a chain of sources. First it reads the interface address files, then WifiManager,
 * then getDeviceId, then the "gpid" preference. That preference is written only by the background
 * task that getGpid starts, which also sets Config.gpid. So the last fallback has a value only
 * after such a task has finished at some point. getSystemInfo gathers the smaller system getters
 * into one JSON object.
 */
package com.bi.demo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bi.demo.BILogger;
import com.bi.demo.mode.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * getDeviceId always returns "", so when no hardware address is found this falls straight
     * through to the stored "gpid" value. Whatever is found is upper-cased in Locale.US and
     * stripped of whitespace. For example, "aa:bb:cc:dd:ee:ff\n" read from sysfs becomes
     * "AA:BB:CC:DD:EE:FF". A non-null but blank value such as "" becomes null through
     * removeSpaceString, so this method can still return null.
     */
    public static String getMacAddress(Context context) {
        String mac = getRawMacAddress(context);
        if (mac == null) {
            mac = getDeviceId(context);
            if (TextUtils.isEmpty(mac)) {
                mac = SharedUtils.getString(context, "gpid");
            }
        }
        return mac == null ? "00:02:00:00:00:00" : removeSpaceString(mac.toUpperCase(Locale.US));
    }

    /**
     * Tries wlan0, then eth0, then WifiManager, stopping at the first non-null value. An exception
     * in the WifiManager step is swallowed and null is returned.
     */
    private static String getRawMacAddress(Context context) {
        // 尝试获取wifi mac
        String mac = loadAddress("wlan0");
        if (mac != null) {
            return mac;
        }

        // 尝试以太网 mac
        mac = loadAddress("eth0");
        if (mac != null) {
            return mac;
        }

        // 最后通过 WifiManager 获取
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
                if (mac != null) {
                    return mac;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns the whole file text unchanged, including any trailing newline. Any failure, such as
     * a missing interface or a denied read, gives null so the caller moves on to the next source.
     * An empty file gives "", which still counts as found and stops the chain.
     */
    private static String loadAddress(String interfaceName) {
        try {
            String filePath = "/sys/class/net/" + interfaceName + "/address";
            StringBuilder fileData = new StringBuilder(1000);
            BufferedReader reader = new BufferedReader(new FileReader(filePath), 1024);
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            String address = fileData.toString();
            reader.close();

            return address;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns nothing and only starts the task. The value arrives later in the "gpid" preference
     * and Config.gpid, so code reading either right after this call may still see the old value.
     */
    public static void getGpid(Context context) {
        new InitGpidRequest().execute(context);
    }

    private static class InitGpidRequest extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            // Only the first argument is used, so execute must be given at least one Context.
            Context context = params[0];
            try {
                String googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                BILogger.i("TAG", "googleAdId==" + googleAdId);

                // A null id leaves any previously stored value in place instead of clearing it.
                if (googleAdId != null) {
                    SharedUtils.setString(context, "gpid", googleAdId);
                    Config.gpid = googleAdId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    private static String removeSpaceString(String string) {
        if (string == null) return null;
        // \s covers spaces, tabs and line breaks, so the newline that sysfs files end with is
        // removed here.
        string = string.replaceAll("\\s", "");// remove all space or change line
        // Blank results are turned into null so callers never get an empty identifier from this
        // helper.
        if (TextUtils.isEmpty(string)) {
            string = null;
        }
        return string;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getSystemName() {
        return android.os.Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        // If the app's own package is not found, "" is returned instead of null.
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    public static String getAppVersionCode(Context context) {
        int versionCode;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The integer code is returned as text, with "" on a missing package.
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
            return String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when there is no ConnectivityManager, no connected network, or a connected
     * network that is neither Wi-Fi nor mobile. Any exception is logged and whatever value was set
     * so far is returned.
     */
    public static String getNetworkType(Context context) {
        String netWorkType = "";

        try {

            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return netWorkType;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                BILogger.i("BISDK","Network networkInfo : "+networkInfo);
                int networkType = networkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    netWorkType = "WIFI";
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {

                    String subTypeName = networkInfo.getSubtypeName();
                    BILogger.i("BISDK","Network getSubtypeName : "+subTypeName);

                    int networkType2G = networkInfo.getSubtype();
                    BILogger.i("BISDK","Network networkType : "+networkType2G);

                    // Mobile subtypes map to generation labels. Subtype 13 gives "4G" and HSPA
                    // gives "3G"; values not listed are decided by their subtype name in the
                    // default branch.
                    switch (networkType2G) {
                        case TelephonyManager.NETWORK_TYPE_IDEN: // 11
                        case TelephonyManager.NETWORK_TYPE_EDGE: // 2
                        case TelephonyManager.NETWORK_TYPE_GPRS: // 1
                        case 7:// 1xRTT
                        case TelephonyManager.NETWORK_TYPE_CDMA: // 4
                            netWorkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
                        case TelephonyManager.NETWORK_TYPE_UMTS: // 3
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
                        case TelephonyManager.NETWORK_TYPE_HSPA: // 10
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
                        case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
                            netWorkType = "3G";
                            break;
                        case 13: // 4G
                            netWorkType = "4G";
                            break;

                        default:
                            // An unlisted subtype named "WCDMA" gives "3G", and any other name is
                            // returned as is. A null name throws here, and the outer catch then
                            // returns "".
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subTypeName.equalsIgnoreCase("WCDMA")
                                    || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                netWorkType = "3G";
                            } else {
                                netWorkType = subTypeName;
                            }
                            break;
                    }
                    BILogger.i("BISDK","Network getSubtype : "+ Integer.valueOf(networkType2G).toString());
                }
            }
            BILogger.i("BISDK","Network Type : "+netWorkType);
        } catch (Exception e) {
            BILogger.e("BISDK","Network Type : "+netWorkType);
        }
        return netWorkType;
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs an AppUtils object. An
     * empty SIM operator code leaves the result "". A non-empty code outside the listed ones gets
     * the last fallback label.
     */
    public String getNetOperator(Context context) {
        String ProvidersName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            if (operator.length() > 0) {
                if (operator.equals("46000") || operator.equals("46002")) {
                    ProvidersName = "中国移动";
                } else if (operator.equals("46003")) {
                    ProvidersName = "中国电信";
                } else if (operator.equals("46001")) {
                    ProvidersName = "中国联通";
                } else {
                    ProvidersName = "未知";
                }
            }
            // The result is logged at error level even on success.
            BILogger.e("BISDK","运营商 : "+ProvidersName);
        } catch (Exception e) {
            BILogger.e("BISDK","getNetOperator : "+e.getMessage());
        }
        return ProvidersName;
    }


    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // If the settings lookup throws, the initial "" is returned.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSerial() {
        String serial = "";
        try {
            // Build.SERIAL is static, so get(null) reads it through reflection. If the field is
            // missing or cannot be accessed, "" is returned.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return serial;

    }


    public static String getCurrentTimeZone() {
        try {
            TimeZone tz = TimeZone.getDefault();
            // Joins the short display name with the zone id, so a default zone with id "UTC" gives
            // "UTC Timezon id :: UTC". Any exception is logged and "" is returned.
            String tzString = (tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID());
            return tzString;
        } catch (Exception e) {
            BILogger.e("BISDK", "Config getCurrentTimeZone error : " + e.getMessage());
            return "";
        }
    }


    /**
     * Always returns "", so the device-id step of getMacAddress never supplies a value.
     */
    public static String getDeviceId(Context context) {
        return "";
    }

    public static JSONObject getSystemInfo() {
        JSONObject object = new JSONObject();
        // If a put throws, the same object is returned with only the keys added before the
        // failure, so callers cannot rely on every key being present.
        try {
            object.put("model", Build.MODEL);
            object.put("brand", Build.BRAND);
            object.put("language", getSystemLanguage());
            object.put("version", getSystemVersion());
            object.put("country", getSystemCountry());
            object.put("serial", getSerial());
            object.put("display", Build.DISPLAY);
            object.put("host", Build.HOST);
            object.put("hardware", Build.HARDWARE);
            object.put("timeZone",getCurrentTimeZone());

            return object;

        } catch (Exception e) {
            BILogger.e("BISDK", "Config getSystemInfo error : " + e.getMessage());
        }
        return object;
    }
}
