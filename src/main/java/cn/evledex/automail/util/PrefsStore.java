package cn.evledex.automail.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 活动(抽奖)相关的状态
 */
public class PrefsStore {
    private static PrefsStore instance;

    /**
     * Synchronized lazy creation. The instance holds no state, and every read goes to the
     * preferences file.
     */
    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("automailsdk_store", Context.MODE_PRIVATE);
    }

    public boolean readBoolean(Context context, String key) {
        // A missing key reads as false, 0 or 0L, the same as a stored default value.
        return prefs(context).getBoolean(key, false);
    }

    public void writeBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and blocks the caller until the write is done, so a read
        // straight afterwards sees the new value.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public int readInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public void writeInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public long readLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public void writeLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
