/*
 * Keeps auth, bind and debug flags plus login details in the preferences file named after the app
 * package. RegistrationManager reads and resets the auth and bind flags when deciding whether to
 * send auth or bind requests. Every getter has a default, so a fresh install reads as not authed,
 * not bound and not in debug.
 */
package cn.evledex.pns.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.evledex.pns.util.AppInfo;
import cn.evledex.pns.util.DeviceIdentity;

/**
 * 发送服务器相关设置状态
 */
public final class RegistrationPrefs {

    private static final String REG_STATUS_AUTH = "auth_status";
    private static final String REG_STATUS_BIND = "bind_status";
    private static final String REG_TYPE = "cn.evledex.pns.LONGIN_TYPE";
    private static final String REG_VALUE = "cn.evledex.pns.LONGIN_VALUE";
    /**
     * Written only by saveRegistrationInfo; this key is separate from the device id
     * RegistrationConfig stores for the change checks.
     */
    private static final String DEVICED_ID = "cn.evledex.pns.DEVICED_ID";

    private static final String DEBUG = "debug";

    /**
     * 保存注册登录设备信息
     *
     * @param context 上下文
     */
    public static void saveRegistrationInfo(Context context) {
        // All three values go into one editor and are written together by a single synchronous
        // commit.
        SharedPreferences.Editor prefs = getPrefs(context).edit();
        prefs.putInt(REG_TYPE, 0);
        prefs.putString(REG_VALUE, AppInfo.getPnsId(context));
        prefs.putString(DEVICED_ID, DeviceIdentity.getDeviceCid(context));
        prefs.commit();
    }

    /**
     * 重置授权状态
     */
    public static void setAuthStatus(Context context, boolean auth) {
        SharedPrefsHelper.putBoolean(getPrefs(context), REG_STATUS_AUTH, auth);
    }

    /**
     * 返回登录名
     * @param context 上下文
     *
     */
    public static String getLoginValue(Context context) {
        // A missing or empty stored value falls back to the current AppInfo.getPnsId.
        String account = getPrefs(context).getString(REG_VALUE, "");
        if (TextUtils.isEmpty(account)) {
            return AppInfo.getPnsId(context);
        } else {
            return account;
        }
    }

    /**
     * 重置绑定状态
     *
     * @param bind    true-绑定;false-解绑;
     */
    public static void setBindStatus(Context context, boolean bind) {
        SharedPrefsHelper.putBoolean(getPrefs(context), REG_STATUS_BIND, bind);
    }

    /**
     * 设置调试模式
     */
    public static void setDebug(Context context, boolean debug) {
        SharedPrefsHelper.putBoolean(getPrefs(context), DEBUG, debug);
    }


    /**
     * 获取授权状态
     */
    public static boolean isAuthed(Context context) {
        boolean authStatus = getPrefs(context).getBoolean(REG_STATUS_AUTH, false);
        return authStatus;
    }

    /**
     * 获取绑定状态
     */
    public static boolean isBound(Context context) {
        return getPrefs(context).getBoolean(REG_STATUS_BIND, false);
    }

    /**
     * 是否为调试模式
     */
    public static boolean isDebug(Context context) {
        return getPrefs(context).getBoolean(DEBUG, false);
    }


    private static SharedPreferences getPrefs(Context context) {
        // A different file from PushSyncStore, which adds ".push_sync" to the package name.
        return context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }
}
