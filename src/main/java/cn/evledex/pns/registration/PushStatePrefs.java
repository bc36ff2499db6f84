/*
 * Keeps push on/off state, a heartbeat value and a restart flag in the "pst" preferences file. The
 * restart flag is tied to the value SharedPrefsHelper.getVersionCode returns: setNeedRestart
 * stores either 0 or that value, and isNeedRestart compares it against that value again.
 * setSwitchEnabled raises the flag when push is re-enabled after being disabled.
 */
package cn.evledex.pns.registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息推送状态属性设置类
 */
public final class PushStatePrefs {

    /**
     * Lets the caller pick the open mode for the same "pst" file that the private overload opens
     * with private, multi-process mode.
     */
    public static SharedPreferences getPrefs(Context context, int mode) {
        return context.getSharedPreferences("pst", mode);
    }

    public static void setHeartbeat(Context context, long heartbeat){
        SharedPrefsHelper.putLong(getPrefs(context), "h", heartbeat);
    }

    public static void setNeedRestart(Context context, boolean needRestart) {
        // Storing the current version code clears the flag until the version code rises; storing 0
        // sets it, because isNeedRestart then sees any positive version code as larger, e.g. 29 >
        // 0 is true.
        short timesamp = SharedPrefsHelper.getVersionCode();
        if (needRestart) {
            timesamp = 0;
        }
        SharedPrefsHelper.putInt(getPrefs(context), "nd_restart", timesamp);
    }

    public static boolean isNeedRestart(Context context) {
        int lastElapsed = PushStatePrefs.getPrefs(context).getInt("nd_restart", 0);
        short currElapsed = SharedPrefsHelper.getVersionCode();
        // A missing key reads as 0, so with a positive version code a fresh install reports true
        // until setNeedRestart(context, false) runs.
        return currElapsed > lastElapsed;
    }

    public static String getSwitchState(Context context) {
        return getPrefs(context).getString("s_e", "default");
    }

    /**
     * Only a move from "disabled" to enabled requests a restart; moving from "default" or
     * "enabled" does not.
     */
    public static void setSwitchEnabled(Context context, boolean enabled) {
        String state;
        if (enabled) {
            String lastState = getSwitchState(context);
            if ("disabled".equals(lastState)) {
                setNeedRestart(context, true);
            }
            state = "enabled";
        } else {
            state = "disabled";
        }
        SharedPrefsHelper.putString(PushStatePrefs.getPrefs(context), "s_e", state);
    }

    public static long getHeartbeat(Context context) {
        return getPrefs(context).getLong("h", 0L);
    }

    public static void clearHeartbeat(Context context) {
        // commit writes synchronously, so getHeartbeat returns 0 as soon as this call returns.
        getPrefs(context)
                .edit()
                .remove("h")
                .commit();
    }

    /**
     * Every read and write in this class except the public getPrefs goes through this mode.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pst",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }
}
