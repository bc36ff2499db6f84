/*
 * Stores sync state in a preferences file named after the app package plus ".push_sync": an rp
 * string, a timestamp, a version, a priority and the user list. The user list lives under "u2" as
 * Base64 text: setEncodedUserList encodes it on write and getDecodedUserList decodes it on read.
 * setUserList writes "u2" unchanged and empties the legacy "u" key. Callers in UserListManager use
 * these to keep the list.
 */
package cn.evledex.pns.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.evledex.pns.codec.Base64Codec;

public final class PushSyncStore {
   public static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(
                context.getPackageName() + ".push_sync",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns the caller's default when "rp" was never written; getRp passes null.
     */
    public static String getRpOrDefault(Context context, String defaultPriority){
        return getPrefs(context).getString("rp", defaultPriority);
    }

    /**
     * Stored under the key "timesamp", the key getTimestamp reads back; that read yields 0 when
     * the key is unset.
     */
    public static void setTimestamp(Context context, long timestamp){
        SharedPrefsHelper.putLong(PushSyncStore.getPrefs(context), "timesamp", timestamp);
    }

    public static long getTimestamp(Context context){
        return PushSyncStore.getPrefs(context).getLong("timesamp", 0);
    }

    /**
     * Writes the given string under "rp", the key getRp and getRpOrDefault read.
     */
    public static void setRp(Context context, String timestamp){
       SharedPrefsHelper.putString(PushSyncStore.getPrefs(context), "rp", timestamp);
    }

    /**
     * Returns 0 when "version" is unset.
     */
    public static int getVersion(Context context){
        return PushSyncStore.getPrefs(context).getInt("version", 0);
    }

    public static void setEncodedUserList(Context context, String userList){
        // Encoded on write; getDecodedUserList decodes on read.
        String encodedUserList = Base64Codec.encode(userList);
        SharedPrefsHelper.putString(PushSyncStore.getPrefs(context), "u2", encodedUserList);
    }

    public static long getPriority(Context context){
        return PushSyncStore.getPrefs(context).getLong("priority", 0L);
    }

    /**
     * The value goes into "u2" as given, so it must already be Base64 text for getDecodedUserList
     * to read it; clearing "u" keeps a later migrateUsers call from copying it again.
     */
    public static void setUserList(Context context, String userList){
        SharedPrefsHelper.putString(PushSyncStore.getPrefs(context), "u", "");
        SharedPrefsHelper.putString(PushSyncStore.getPrefs(context), "u2", userList);
    }

    public static String getRp(Context context){
        return getRpOrDefault(context, null);
    }

    /**
     * An empty or missing "u2" is returned as "" without decoding.
     */
    public static String getDecodedUserList(Context context){
        String u2 = PushSyncStore.getPrefs(context).getString("u2", "");
        if (!TextUtils.isEmpty(u2)){
            u2 = Base64Codec.decode(u2);
        }
        return u2;
    }

    /**
     * Reads the legacy "u" key that migrateUsers moves into "u2".
     */
    public static String getU(Context context){
        return PushSyncStore.getPrefs(context).getString("u", "");
    }
}
