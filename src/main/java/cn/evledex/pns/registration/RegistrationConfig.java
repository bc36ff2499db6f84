/*
 * Holds a process-wide application context and reads and writes package name, device id and
 * priority through PushPrefs under "cn.evledex.pns." keys.
 */
package cn.evledex.pns.registration;

import android.content.Context;

import cn.evledex.pns.util.PushPrefs;

public class RegistrationConfig {

    /**
     * Static and shared by every caller in the process; it stays null until setAppContext runs.
     */
    private static Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setPkgName(Context context, String pkgName){
        putPref(context, "cn.evledex.pns.pkg_name", pkgName);
    }

    private static void putPref(Context context, String key, String value){
        PushPrefs.putString(context, key, value);
    }

    public static String getPkgName(Context context){
        return getPref(context, "cn.evledex.pns.pkg_name");
    }

    /**
     * RegistrationManager compares this stored id with DeviceIdentity.getDeviceCid to detect a
     * changed device and rewrites it when they differ.
     */
    public static void setDevice(Context context, String device){
        putPref(context, "cn.evledex.pns.device", device);
    }

    /**
     * Reads an int that no method here writes; the default for a missing key is whatever
     * PushPrefs.getInt returns.
     */
    public static int getPriority(Context context){
        return getIntPref(context, "cn.evledex.pns.prio");
    }

    private static String getPref(Context context, String key){
        return PushPrefs.getString(context, key);
    }

    private static int getIntPref(Context context, String key){
        return PushPrefs.getInt(context, key);
    }

    public static String getDevice(Context context){
        return getPref(context, "cn.evledex.pns.device");
    }

}
