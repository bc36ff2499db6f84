package cn.evledex.pns.registration;

import android.content.SharedPreferences;

/**
 * SharedPreferences写入工具及SDK版本号
 */
public class SharedPrefsHelper {

    /**
     * SDK版本号
     */
    private static final short VERSION_CODE = 29;

    public static short getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * Same value as getVersionCode, widened to int.
     */
    public static int getVersion() {
        return VERSION_CODE;
    }

    public static void putLong(SharedPreferences prefs, String key, long value) {
        // commit blocks until written; each helper writes a single key per call.
        prefs.edit().putLong(key, value).commit();
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
