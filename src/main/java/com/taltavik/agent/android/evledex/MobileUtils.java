/*
 * Gathers device, network, hardware and app facts through static methods, most of which catch
 * their own failures and return a default such as "", "unknown", 0 or -1. The identifier helpers
 * build on each other: getDeviceIdentifier and generateDeviceKey read the IMEI, Wi-Fi MAC or IMSI,
 * hash the text with md5Bytes and keep a slice of the hex digest. getDeviceIdentifier falls back
 * to a value saved through DeviceIdStore, creating and saving one if none is stored. Resource
 * helpers read /proc files and system services: getCpuUsage samples two CPU counters around a
 * short sleep, and getMemoryUsagePercent divides process PSS by the total in /proc/meminfo. The
 * class keeps no state of its own, so the methods can be called in any order.
 */
package com.taltavik.agent.android.evledex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.taltavik.agent.android.Agent;
import com.taltavik.agent.android.util.DeviceIdStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers only; TAG is the log tag for the warnings and info lines written here.
 */
public class MobileUtils {
    private static final String TAG = "MobileUtils";

    /**
     * Asks PackageManager for this app's own ApplicationInfo and returns only its Linux uid;
     * getTrafficBytes builds its per-uid counter paths from this value.
     */
    private static int getAppUid(Context context) {
        int uid = -1;
        try {
            ApplicationInfo info = context
                    .getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            return info.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the lookup threw, so -1 marks "uid unknown".
        return uid;
    }

    /**
     * 获取手机的Model型号
     *
     * @return
     */
    public static String getModel() {
        String ret = Build.MODEL;
        // sanitize maps a null model to "" and strips backslash and pipe characters.
        ret = sanitize(ret);
        return ret;
    }

    /**
     * imei
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        // Any exception from the telephony call, such as one raised for a missing phone-state
        // permission, is swallowed and leaves ret empty.
        String ret = "";

        try {
            ret = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {

        }
        // sanitize turns a null device ID into "", so this method never returns null.
        ret = sanitize(ret);

        // A reported ID made only of zeros is discarded like a missing one, which sends
        // getDeviceIdentifier on to its MAC and IMSI branches.
        if ("000000000000000".equals(ret)) {
            ret = "";
        }

        return ret;
    }

    /**
     * 生成唯一用户码。 Gerenerate Device Key
     *
     * @param context
     * @param appkey
     * @return
     */
    public static String generateDeviceKey(Context context, String appkey) {
        // Mixes the current time, the app key, the IMEI, the MAC and one random digit, so repeated
        // calls normally give different keys; a caller that needs a stable key must store the
        // first result.
        String ret = "";
        try {
            Random rnd = new Random();
            // Random digit from 0 to 9, appended after the MAC.
            String appendleft = rnd.nextInt(10) + "";

            String currentTime = System.currentTimeMillis() + "";

            StringBuilder builder = new StringBuilder();
            builder.append(currentTime);
            builder.append(appkey);
            String imei = getImei(context);
            builder.append(imei);

            String mac = getMacAddress(context);
            builder.append(mac);
            builder.append(appendleft);

            // md5Bytes returns 32 lowercase hex characters, or "" if hashing failed; with "" the
            // indexing below throws, the catch keeps ret as "", and the method returns "".
            String md5 = md5Bytes(builder.toString());

            StringBuilder result = new StringBuilder();
            char[] charArray = md5.toCharArray();
            // Keeps indices 8 to 23, which is 16 characters; for the digest
            // 0123456789abcdef0123456789abcdef the key is 89abcdef01234567.
            for (int i = 8; i < 24; i++) {
                result.append(charArray[i]);
            }
            ret = result.toString();

        } catch (Exception e) {

        }

        ret = emptyIfNull(ret);

        return ret;
    }

    /**
     * MD5加密
     *
     * @param strData
     * @return
     */
    public static String md5Hex(String strData) {
        // Hashes the bytes of String.getBytes() in the platform default charset, so for non-ASCII
        // input the result differs from md5Bytes, which keeps only each char's low byte. A null
        // strData throws inside the try, and the method returns "".
        String ret = "";

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(strData.getBytes());
            byte[] b = md5.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                String md5Str = Integer.toHexString(0xFF & b[i]);
                // toHexString drops the leading zero for values under 16, so byte 0x0A would come
                // out as "a"; padding gives "0a" and keeps the result at 32 characters for 16
                // bytes.
                if (md5Str.length() < 2) {
                    md5StrBuff.append(0);
                }
                md5StrBuff.append(md5Str);
            }
            ret = md5StrBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 清空配置, 只保留总流量计数
     *
     * @param sharedPreferences
     */
    public static void persistFlowCounters(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both counters are read before clear(), because the cleared editor would otherwise lose
        // them; missing keys are read as 0 and written back as 0.
        Long readFlowRev = sharedPreferences.getLong("readFlowRev", 0);
        Long readFlowSnd = sharedPreferences.getLong("readFlowSnd", 0);
        // A SharedPreferences editor applies clear() before its puts at commit time, whatever the
        // call order, so the two counters survive while every other key is removed.
        editor.clear();
        // The first commit writes the clear together with readFlowRev; the second commit writes
        // only readFlowSnd.
        editor.putLong("readFlowRev", readFlowRev).commit();
        editor.putLong("readFlowSnd", readFlowSnd).commit();
    }

    /**
     * A null string counts as not longer; otherwise the check is strict, so "abc" against 3 is
     * false and against 2 is true.
     */
    protected static boolean isLongerThan(String str, int length) {
        if (str == null)
            return false;
        return str.length() > length;
    }

    /**
     * 获取制造商/金立/Xiaomi
     *
     * @return
     */
    public static String getManufacturer() {
        // sanitize maps null to "" and strips backslash and pipe characters, the same as for the
        // model.
        String manufacturer = Build.MANUFACTURER;
        manufacturer = sanitize(manufacturer);
        return manufacturer;
    }

    /**
     * 获取设备唯一标识, 首先使用imei等进行MD5加密, 取中间18位. 如果拿不到imei使用mac地址, 如果连mac地址也拿不到
     * 就使用imsi; 再拿不到就使用本地缓存的标识, 没有缓存时使用Model + System.currentTimeMillis()生成并缓存,
     * 确保每次取到的标识符都一样; 以上逻辑都是为了保证设备获取到的都是唯一一个标识.
     *
     * @param context
     * @return
     */
    public static String getDeviceIdentifier(Context context) {
        // Which branch runs depends on what the device exposes when the method is called, so the
        // result stays the same only while the same source stays readable. Every hashed branch
        // keeps the same 18-character slice of the md5Bytes digest.
        String ret = "";
        try {
            String imei_orig = MobileUtils.getImei(context);
            String imei = "";
            // getImei never returns null, so the length test decides: an ID of 6 characters or
            // fewer goes to the MAC branch.
            if (imei_orig != null && imei_orig.length() > 6) {
                imei = imei_orig;
                String md5 = MobileUtils.md5Bytes(imei);
                char[] mdarr = md5.toCharArray();
                StringBuilder result = new StringBuilder();
                // Indices 7 to 24 give 18 characters; for the digest
                // 0123456789abcdef0123456789abcdef the result is 789abcdef012345678.
                for (int i = 7; i < 25; i++) {// ~18
                    result.append(mdarr[i]);
                }
                ret = result.toString();
            } else {
                // no imei, use mac
                String mac = MobileUtils.getMacAddress(context);

                // getMacAddress returns "unknown" (7 characters) when it fails, so requiring at
                // least 9 characters skips that placeholder and falls through to the IMSI.
                if (mac != null && mac.length() >= 9) {
                    String NetworkInterface_Md5_18 = mac;
                    String md5 = MobileUtils.md5Bytes(NetworkInterface_Md5_18);
                    char[] mdarr = md5.toCharArray();
                    StringBuilder result = new StringBuilder();
                    for (int i = 7; i < 25; i++) {// ~18
                        result.append(mdarr[i]);
                    }
                    ret = result.toString();
                } else {
                    // getImsi never returns null because it ends with emptyIfNull, so the null
                    // test below only guards the empty case.
                    String imsi = getImsi(context);

                    if (imsi == null || imsi.length() == 0) {
                        String model = getModel();
                        // 优先使用缓存在本地的DeviceId
                        try {
                            DeviceIdStore deviceIdStore = DeviceIdStore
                                    .getInstance(context);
                            // A stored ID is used before generating a new one, which keeps this
                            // branch stable across calls and restarts once a value has been saved.
                            ret = deviceIdStore.getDeviceId();
                            // 若本地无缓存的DeviceId，生成并缓存在本地。
                            if (ret == null || ret.length() == 0) {
                                // Model plus the current millisecond time is hashed only when
                                // nothing is stored yet, so the value depends on the moment of the
                                // first call.
                                long currentTime = System.currentTimeMillis();
                                String exception = model
                                        + String.valueOf(currentTime);
                                String md5 = MobileUtils.md5Bytes(exception);
                                char[] mdarr = md5.toCharArray();
                                StringBuilder result = new StringBuilder();
                                for (int i = 7; i < 25; i++) {// ~18
                                    result.append(mdarr[i]);
                                }
                                ret = result.toString();
                                // Saving the new value lets later calls in this branch read it
                                // back instead of generating a different one.
                                deviceIdStore.saveDeviceId(ret);
                            }
                        } catch (Exception e1) {
                            // Any failure to read or save the ID, even one after a value was
                            // generated, gives "".
                            ret = "";
                        }
                    } else {
                        String md5 = MobileUtils.md5Bytes(imsi);
                        char[] mdarr = md5.toCharArray();
                        StringBuilder result = new StringBuilder();
                        for (int i = 7; i < 25; i++) {// ~18
                            result.append(mdarr[i]);
                        }
                        ret = result.toString();
                    }
                }
            }
        } catch (Exception e2) {
            // Any failure in the outer branches, such as md5Bytes returning "" so the slice
            // indexing throws, gives "".
            ret = "";
        }

        return ret;
    }

    /**
     * Each char is cast to a byte, which keeps only its low 8 bits, so ASCII input hashes the same
     * as its UTF-8 bytes but other characters lose their high byte. A null src throws inside the
     * try, and the method returns "".
     */
    public static String md5Bytes(String src) {
        String md5Str = "";

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            char[] charArray = src.toCharArray();
            byte[] byteArray = new byte[charArray.length];

            for (int i = 0; i < charArray.length; i++) {
                byteArray[i] = (byte) charArray[i];
            }
            byte[] md5Byte = md5.digest(byteArray);

            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Byte.length; i++) {
                int val = ((int) md5Byte[i]) & 0xff;
                // Values under 16 get a leading "0", so byte 5 becomes "05" and the output is
                // always 32 hex characters for the 16-byte digest.
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            md5Str = hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5Str;
    }

    /**
     * Checks the permission against this app's own package and treats any exception as not
     * granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            hasPermission = packageManager.checkPermission(permission,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasPermission;
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getOsVersion() {
        // Prefixes the release string, so release 9 becomes "android 9"; sanitize then strips
        // backslashes and pipes.
        String ret = "android " + Build.VERSION.RELEASE;
        ret = sanitize(ret);
        return ret;
    }

    /**
     * 获取IMSI
     *
     * @param context
     * @return
     */
    public static String getImsi(Context context) {
        String ret = "";
        try {
            TelephonyManager telephonymanager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonymanager != null) {
                // The subscriber ID is trimmed, and an ID made only of zeros is dropped like a
                // missing one.
                String subscriberId = telephonymanager.getSubscriberId();
                if (subscriberId != null) {
                    ret = subscriberId.trim();
                    if ("000000000000000".equals(ret)) {
                        ret = "";
                    }
                }
            }
        } catch (Exception e) {
            ret = "";
            // Exceptions, including those raised for a missing permission, are logged and give ""
            // instead of propagating.
            Log.i(TAG, "can't not read imsi");
        }
        ret = emptyIfNull(ret);
        return ret;
    }

    /**
     * 字符串长度截取
     *
     * @param text
     * @return
     */
    protected static String sanitize(String text) {
        // A null input becomes "". Longer text is cut and has every backslash and pipe removed,
        // and because the removal happens after the cut, the result can be shorter than 900
        // characters.
        if (text == null) {
            text = "";
        } else {
            // Only text longer than 901 characters is cut, and then to its first 900; a
            // 901-character string keeps all 901, while a 905-character one keeps 900.
            if (text.length() > 901) {
                text = text.substring(0, 900);
            }

            text = text.replace("\\", "");
            text = text.replace("|", "");
        }

        return text;
    }

    /**
     * 获取国家code
     *
     * @return
     */
    public static String getCountry() {
        String ret = "";
        try {
            Locale locale = Locale.getDefault();
            // The locale's region code, which is "" for locales without a region; emptyIfNull also
            // maps null to "".
            String country = locale.getCountry();
            ret = country;
        } catch (Exception e) {

        }

        ret = emptyIfNull(ret);

        return ret;
    }

    /**
     * 设备id取自IMEI, 取不到时使用mac地址, 经md5加密后返回
     *
     * @return
     */
    public static String getHashedDeviceId(Context context) {
        // Hashes the IMEI when READ_PHONE_STATE is granted and the Wi-Fi MAC text otherwise,
        // always through md5Hex. Any exception hashes an empty input instead of returning early.
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String telephonyDeviceId = null;
            // A null manager is only logged; if the permission check then passes, the getDeviceId
            // call throws and the catch handles it.
            if (telephonyManager == null) {
                Log.i(TAG,
                        "forgot to include the READ_PHONE_STATE permission?");
            }
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                telephonyDeviceId = telephonyManager.getDeviceId();
            } else {
                Log.i(TAG,
                        "forgot to include the READ_PHONE_STATE permission?");
            }
            // getMacAddress falls back to "unknown" rather than null, so every device with neither
            // IMEI nor MAC hashes that same text.
            if (TextUtils.isEmpty(telephonyDeviceId)) {
                telephonyDeviceId = getMacAddress(context);
                if (telephonyDeviceId == null)
                    return null;// 如果连mac地址也获取不到, 直接退出.
            }
            deviceId = telephonyDeviceId;
        } catch (Exception e) {
            deviceId = "";
            e.printStackTrace();
        }

        return md5Hex(deviceId);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the result is never null and non-empty input
     * is returned unchanged.
     */
    protected static String emptyIfNull(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * 获取屏幕尺寸宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        int width = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // Fills the metrics from the default display; any failure, such as a missing window
            // service, leaves the width at 0.
            windowManager.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return width;
    }

    /**
     * 获取使用的语言
     *
     * @return
     */
    public static String getLanguage() {
        String ret = "";
        try {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            ret = language;
        } catch (Exception e) {

        }

        ret = emptyIfNull(ret);

        return ret;
    }

    /**
     * The checks run in a fixed order and the first match wins. Each of the first three groups
     * accepts a full label or a shorter part of it, and the result is always the full label. Null
     * input, and input matching none of the checks, gives "unknown".
     */
    public static String normalizeOperator(String config) {
        String ret = "unknown";
        if (config == null) {
            ret = "unknown";
        } else if (config.contains("中国电信") || config.contains("电信")) {
            ret = "中国电信";
        } else if (config.contains("中国联通") || config.contains("联通")) {
            ret = "中国联通";
        } else if (config.contains("CHN-UNICOM")) {
            ret = "CHN-UNICOM";
        } else if (config.contains("中国移动") || config.contains("移动")) {
            ret = "中国移动";
        } else if (config.contains("CHINA MOBILE")) {
            ret = "CHINA MOBILE";
        } else if (config.contains("教育网")) {
            ret = "教育网";
        } else if (config.contains("铁通")) {
            ret = "铁通";
        } else if (config.contains("网通")) {
            ret = "网通";
        }

        return ret;
    }

    /**
     * 获取屏幕尺寸高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        int height = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    /**
     * 获取Carrier
     *
     * @param context
     * @return
     */
    public static String getCarrierName(Context context) {
        // Splits the operator name on commas and normalizes the first non-empty of the first two
        // parts. For ",X" the first part is empty and X is used. A name made only of commas splits
        // to an empty array and stays "unknown".
        String ret = "unknown";
        String result = "unknown";
        try {
            TelephonyManager telephonymanager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // A null telephony manager makes this call throw, and the catch returns "unknown".
            result = telephonymanager.getNetworkOperatorName();

            if (result != null && result.length() > 0) {
                String[] strArray = result.split(",");
                if (strArray != null && strArray.length > 0) {
                    if (strArray[0] != null && strArray[0].length() > 0) {
                        ret = normalizeOperator(strArray[0]);
                    } else if (strArray.length > 1) {
                        if (strArray[1] != null && strArray[1].length() > 0) {
                            ret = normalizeOperator(strArray[1]);
                        } else {
                            ret = "unknown";
                        }
                    }
                } else {
                    ret = "unknown";
                }
            } else {
                ret = "unknown";
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = "unknown";
        }

        return ret;
    }

    /**
     * 获取接入点名称
     *
     * @param context
     * @return
     */
    public static String getAccessPointName(Context context) {
        String ret = "unknown";
        try {
            // Without ACCESS_NETWORK_STATE the method returns "unknown" without touching the
            // connectivity service.
            if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                ConnectivityManager mCM = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = mCM.getActiveNetworkInfo();
                if (activeNetInfo == null) {
                    ret = "unknown";
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ret = "wifi";
                } else {
                    // For non-Wi-Fi networks the network's extra info text is returned trimmed, or
                    // "unknown" when it is null.
                    String apn = activeNetInfo.getExtraInfo();
                    ret = apn == null ? "unknown" : apn.trim();
                }
            } else {
                ret = "unknown";
            }
        } catch (Exception e) {
            Log.w(TAG,
                    "Could not read ACCESSPOINT, forget to include ACCESS_NETSTATE_STATE permission?",
                    e);
            ret = "unknown";
        }
        return ret;
    }

    /**
     * 网络制式
     */
    public class NetworkType {
        public final static String NET_WIFI = "wifi";
        public final static String NET_2G = "2g";
        public final static String NET_3G = "3g";
        public final static String NET_4G = "4g";
        public final static String UNKNOWN = "unknown";
    }

    /**
     * 获取cpu信息
     */
    public static String getCpuInfo() {
        // Reads only the first line of /proc/cpuinfo, splits it on whitespace and drops the first
        // two tokens, the key and the colon. For "Processor : AArch64 Processor rev 4" the result
        // is "AArch64 Processor rev 4 ", trailing space included.
        String ret = "";
        IOException ex = null;
        try {

            BufferedReader localBufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/cpuinfo")),
                    8192);
            String s = localBufferedReader.readLine();
            localBufferedReader.close();
            String[] temp = s.split("\\s+");

            StringBuilder builder = new StringBuilder();

            // Starts at token 2 so that only the value after "key :" is kept; each token is
            // followed by one space.
            for (int j = 2; j < temp.length; j++) {
                builder.append(temp[j] + " ");
            }
            ret = builder.toString();

        } catch (IOException e) {
            ex = e;
        }

        if (ex != null) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取总内存
     */
    public static String getMemInfoLine() {
        // Returns the number from the first /proc/meminfo line as text. For "MemTotal:
        // 3882344 kB" it cuts from two characters after the colon to just before the first "k",
        // and the trim gives "3882344". The method returns "" if nothing was read.
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader,
                    8192);
            String line = bufferedReader.readLine();

            if (line != null) {
                int start = line.indexOf(":");
                // The first lowercase "k" marks the unit; the key "MemTotal" contains none, so
                // this finds the "kB" suffix.
                int end = line.indexOf("k");

                String mem_total = line.substring(start + 2, end - 1).trim();
                mem_total = emptyIfNull(mem_total);
                return mem_total;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileReader.close();
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取屏幕解析度
     *
     * @param context
     * @return
     */
    public static String getScreenResolution(Context context) {
        String ret = "unknown";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            int height = dm.heightPixels;

            // Width and height joined by "*", for example "1080*1920"; the method returns
            // "unknown" if reading the metrics failed.
            ret = width + "*" + height;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取屏幕分辨率 即类似于像素等.
     *
     * @param context
     * @return
     */
    public static int getDensityDpi(Context context) {
        int dpi = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();

            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Dots per inch as a whole number, for example 480; 0 if reading the metrics failed.
            dpi = dm.densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dpi;
    }

    /**
     * Sums the first seven time counters of the aggregate "cpu" line of /proc/stat (user, nice,
     * system, idle, iowait, irq, softirq) in clock ticks, and returns 0 if the read failed or the
     * line was too short.
     */
    public static long getCpuTotalTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // The line begins with "cpu" followed by two spaces, and splitting on single spaces
            // leaves an empty token at index 1, so the user time sits at index 2. For "cpu  10 20
            // 30 40 5 6 7 0" the sum of indices 2 to 8 is 118.
            cpuInfos = load.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cpuInfos == null || cpuInfos.length < 8) {
            return 0;
        }
        long totalCpu = Long.parseLong(cpuInfos[2])
                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
        return totalCpu;
    }

    public static float getDensity(Context context) {
        float density = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            density = dm.density;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return density;
    }

    /**
     * Reads this process's /proc/<pid>/stat line and sums the user and system times of the process
     * and of its waited-for children, all in clock ticks.
     */
    public static long getProcessCpuTime() {
        int pid = android.os.Process.myPid();
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException e) {
        }
        if (cpuInfos == null || cpuInfos.length < 16) {
            return 0;
        }
        // Zero-based indices 13 to 16 are the stat fields utime, stime, cutime and cstime, which
        // are fields 14 to 17 in one-based numbering.
        long procCpu = Long.parseLong(cpuInfos[13])
                + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return procCpu;
    }

    /**
     * Blocks the calling thread for about 360 ms. Both samples are in clock ticks, so the units
     * cancel: a process delta of 9 ticks over a total delta of 180 gives 5.0 percent.
     */
    public static double getCpuUsage() {
        long startprocCpu = getProcessCpuTime();
        long startcpuTotal = getCpuTotalTime();
        try {
            Thread.sleep(360);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long endprocCpu = getProcessCpuTime();
        long endcpuTotal = getCpuTotalTime();
        // If the total delta is zero, for example when both reads returned 0, the double division
        // gives NaN or infinity instead of throwing.
        return Math.abs(100 * ((endprocCpu - startprocCpu) / (double) (endcpuTotal - startcpuTotal)));// 取绝对值处理
    }

    /**
     * get mac address/wifi
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        String macAddress = "unknown";
        try {
            // Without ACCESS_WIFI_STATE, and on any exception, the result stays "unknown"; the
            // method never returns null or "".
            if (hasPermission(context,
                    "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifi = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);

                WifiInfo wifiinfo = wifi.getConnectionInfo();
                macAddress = wifiinfo.getMacAddress();
                if ((macAddress == null) || (macAddress.equals("")))
                    macAddress = "unknown";

            } else {
                Log.w(TAG,
                        "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?");
            }
        } catch (Exception e) {
            Log.w(TAG,
                    "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?",
                    e);
        }

        macAddress = emptyIfNull(macAddress);

        return macAddress;
    }

    public static String getReservedValue(Context context) {
        return null;
    }

    public static boolean isDeviceRooted() {
        // Short-circuit order runs the two cheap checks first, so the process in hasWhichSu is
        // started only when both of them are false.
        return hasTestKeys() || hasSuBinary() || hasWhichSu();
    }

    public static String getPackageName(Context context) {
        String ret = "";
        try {
            ret = context.getPackageName();
        } catch (Exception e) {

        }

        ret = emptyIfNull(ret);

        return ret;
    }

    public static boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;
        // True only when the build tags name test keys; null tags count as false.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Returns true at the first listed path that exists; an exception from a file check ends the
     * search and returns false.
     */
    public static boolean hasSuBinary() {
        try {
            String[] SUSearchPaths = {"/system/app/Superuser.apk",
                    "/sbin/su", "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su",
                    "/system/sd/xbin/su", "/system/bin/failsafe/su",
                    "/data/local/su"};
            for (String path : SUSearchPaths) {
                if (new java.io.File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    public static boolean hasWhichSu() {
        Process p = null;
        BufferedReader in = null;
        try {
            // Runs the which command for su; any output line counts as a hit, and any Throwable,
            // including a missing which binary, gives false.
            p = Runtime.getRuntime().exec(
                    new String[]{"/system/xbin/which", "su"});
            if (p == null) {
                // Null was returned for some reason
                return false;
            }

            // BufferedReader to read InputStream from Process
            in = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));

            // One 'su' file found
            if (in.readLine() != null) {
                return true;
            }

            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            // Destroy the Process
            if (p != null) {
                // The process is destroyed on every path, including the early returns, because
                // this runs in the finally block.
                p.destroy();
            }
        }
    }

    /**
     * 获取应用的 版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // -1 means the package lookup failed.
        int versionCode = -1;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取应用的版本名称
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null versionName, or a failed lookup, gives "".
        versionName = emptyIfNull(versionName);

        return versionName;
    }

    /**
     * 获取代理ip
     *
     * @param context
     * @return
     */
    public static String getProxyAddress(Context context) {
        String ret = "";
        try {
            ConnectivityManager mCM = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = mCM.getActiveNetworkInfo();

            String proxyAddr = "unknow";

            if (activeNetInfo == null) {
                proxyAddr = "unknow";
            }

            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                proxyAddr = "unknow";
            }

            String apn = activeNetInfo.getExtraInfo();
            if (apn == null) {
                proxyAddr = "unknow";
            }

            // Only one of the three listed APN names yields the fixed gateway address; any other
            // name gives "unknow". A missing active network or a null extra info makes the calls
            // above throw, and the catch also gives "unknow".
            if (apn.equals("cmwap") || apn.equals("3gwap") || apn.equals("uniwap")) {
                proxyAddr = "10.0.0.172";
            } else {
                proxyAddr = "unknow";
            }

            ret = proxyAddr;
        } catch (Exception e) {
            ret = "unknow";
        }
        return ret;
    }

    /**
     * 获取网络类型
     *
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        // Returns "unknown" when there is no connectivity service, no active network, or reading
        // it throws. Wi-Fi and ethernet both get the wifi label, and mobile links are bucketed by
        // radio type.
        String networkClass = "unknown";
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return networkClass;
        }

        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return networkClass;
            }
        } catch (Exception e) {
            return networkClass;
        }

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            networkClass = NetworkType.NET_WIFI;
        } else if (activeNetwork.getType() == 9) {
            // 9: ConnectivityManager.TYPE_ETHERNET
            networkClass = NetworkType.NET_WIFI;
        } else {
            // network type is 3g, 2g etc
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The radio type comes from TelephonyManager, not from the active NetworkInfo; a
            // missing telephony service makes this call throw out of the method.
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkClass = NetworkType.NET_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    networkClass = NetworkType.NET_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkClass = NetworkType.NET_4G;
                    break;
                // Any code not listed, including newer radio types, is logged and reported as
                // "3g".
                default:
                    Log.d("taltavik", "getNetworkType returns a unknown value:"
                            + networkType);
                    networkClass = NetworkType.NET_3G;
            }
        }
        return networkClass;
    }

    /**
     * 当前系统屏幕方向
     *
     * @param context
     * @return
     */
    public static String getOrientation(Context context) {
        String orientation = "";

        // Returns "" for any orientation other than landscape or portrait, such as an undefined
        // one.
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "portrait";
        }

        return orientation;
    }

    /**
     * 获取手机号码
     *
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {
        // Unlike most helpers here there is no try block, so a missing telephony service or a
        // permission exception propagates to the caller.
        String phoneNumber = "";
        TelephonyManager telephonymanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // A null or empty number becomes "".
        phoneNumber = telephonymanager.getLine1Number();
        if (phoneNumber == null || phoneNumber.length() == 0) {
            phoneNumber = "";
        }

        return phoneNumber;
    }

    /**
     * 获取流量 {已收数据, 已发数据}
     *
     * @param context
     * @return
     */
    public static long[] getTrafficBytes(Context context) {
        // Reads this app's received and sent TCP byte counters from per-uid files named after the
        // uid from getAppUid and returns them as {received, sent}. The two reads are independent,
        // so one can fail with 0 while the other succeeds.
        long send = 0;
        long rcv = 0;
        BufferedReader recvReader = null;
        BufferedReader sendReader = null;
        FileReader recvFileReader = null;
        FileReader sendFileReader = null;
        int uid = MobileUtils.getAppUid(context);
        String receiveFile = "proc/uid_stat/" + uid + "/tcp_rcv";
        String sendFile = "proc/uid_stat/" + uid + "/tcp_snd";

        try {
            recvFileReader = new FileReader(receiveFile);
            recvReader = new BufferedReader(recvFileReader, 500);
            // Parses the first line, trimmed, as a long; a missing file, an empty file or
            // non-numeric text throws and gives 0.
            String recv = recvReader.readLine().toString().trim();
            rcv = Long.parseLong(recv);
        } catch (Exception e) {
            rcv = 0;
        } finally {
            // The file reader is non-null only when the file opened, so the close runs only in
            // that case.
            if (recvFileReader != null) {
                try {
                    recvFileReader.close();
                    recvReader.close();
                    recvFileReader = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            sendFileReader = new FileReader(sendFile);
            sendReader = new BufferedReader(sendFileReader, 500);
            String snd = sendReader.readLine().toString().trim();
            send = Long.parseLong(snd);
        } catch (Exception e) {
            send = 0;
        } finally {
            if (sendFileReader != null) {
                try {
                    sendFileReader.close();
                    sendReader.close();
                    sendFileReader = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Negative counters are clamped to 0, so neither slot of the result is ever below zero.
        rcv = rcv < 0 ? 0 : rcv;
        send = send < 0 ? 0 : send;

        return new long[]{rcv, send};
    }

    /**
     * 可用内存显示
     *
     * @param context
     * @return
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Formatter turns the byte count into a short, human-readable size string with a unit, for
        // example "1.23 GB".
        return Formatter.formatFileSize(context, mi.availMem);
    }

    /**
     * 获取内存总值
     *
     * @param context
     * @return
     */
    public static long getTotalMemoryKb(Context context) {
        // Returns the MemTotal value in kB from the first /proc/meminfo line, or 0 if the read
        // throws an IOException.
        int total = 0;

        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);

            String line = localBufferedReader.readLine();
            String[] temp = line.split("\\s+");
            int num = temp.length;
            for (int i = 0; i < num; i++) {
                Log.i(line, temp[i] + "\t");
            }

            // After splitting "MemTotal:  3882344 kB" on whitespace, token 1 is the number, here
            // 3882344.
            total = Integer.valueOf(temp[1]);
            localBufferedReader.close();
        } catch (IOException e) {
        }

        return total;
    }


    /**
     * Asks ActivityManager for this process alone, so the array has one entry; total PSS is
     * reported in kB.
     */
    public static Long getTotalPss(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        return (long) memoryInfo[0].getTotalPss();
    }

    /**
     * 获取当前进程PSS内存占总内存的百分比
     *
     * @param
     * @return
     */
    public static double getMemoryUsagePercent(Context context) {

        // Both values are in kB, so the ratio times 100 is a percentage: 102400 kB of PSS over a
        // 4096000 kB total gives 2.5. A zero total returns 0 instead of dividing.
        float totalMemory = MobileUtils.getTotalMemoryKb(context);
        if (totalMemory != 0) {
            return MobileUtils.getTotalPss(context) / totalMemory * 100.0;
        }
        return 0;

    }

    /**
     * 获取电池百分比
     *
     * @param context
     * @return
     */
    public static int getBatteryLevel(Context context) {
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything, so nothing needs to be unregistered.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        // The raw level is returned as is, or -1 if absent; it is a percentage only when the
        // device's EXTRA_SCALE is 100, which this method does not read.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        return level;
    }

    /**
     * 获取是否开启Gps
     *
     * @param context
     * @return
     */
    public static boolean isGpsEnabled(Context context) {
        boolean isOpenGps = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The fine-location permission is checked against the package name from the agent's
        // application information rather than from the passed context.
        if (PackageManager.PERMISSION_GRANTED ==
                context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, Agent.getImpl().getApplicationInformation().getPackageName())) {
            // 已获得定位权限, 检查GPS是否开启
            boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // True only when the permission was granted and the GPS provider is enabled; without
            // the permission the provider is never queried.
            isOpenGps = !statusOfGPS ? false : true;
        }
        return isOpenGps;
    }
}
