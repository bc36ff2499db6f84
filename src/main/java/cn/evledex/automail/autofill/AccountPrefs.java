package cn.evledex.automail.autofill;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 本地保存的卡、账号(手机号、加密密码、密钥)及提醒、拉取状态
 */
public class AccountPrefs {
    /**
     * All values share one private preferences file, and applyRemoteSettings writes into this same
     * file, so its JSON keys sit beside these names.
     */
    private static final String PREFS = "automailsdk_account";
    private static final String IMSI = "imsi";
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String KEY = "key";
    private static final String BOUND = "bound";
    private static final String LOGGED_IN = "loggedIn";
    private static final String NOTIFY = "notify";
    private static final String PUSH_RATE = "pushRate";
    private static final String LAST_PULL_TIME = "lastPullTime";
    private static final String LAST_POOL_ID = "lastPoolId";

    private static AccountPrefs instance;

    /**
     * A lazily created singleton that keeps no state of its own; every call reads the file through
     * the Context it is given.
     */
    public static synchronized AccountPrefs getInstance() {
        if (instance == null) {
            instance = new AccountPrefs();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getStoredImsi(Context context) {
        // Returns an empty string, not null, when no IMSI has been saved.
        return prefs(context).getString(IMSI, "");
    }

    public String readImsi(Context context) {
        return getStoredImsi(context);
    }

    /**
     * 无权限读取IMSI时的备选:本地保存的IMSI
     */
    public String getNotifyPackage(Context context) {
        return getStoredImsi(context);
    }

    public void saveImsi(Context context, String imsi) {
        // commit writes synchronously, so a read right after this call sees the new value.
        prefs(context).edit().putString(IMSI, imsi).commit();
    }

    /**
     * 保存账号三元组:手机号、加密密码、密钥;传空串即清除
     */
    public void saveCredentials(Context context, String mobile, String encryptedPwd, String key) {
        // All three keys go in one commit, so a reader never sees a new number paired with an old
        // key.
        prefs(context).edit().putString(ACCOUNT, mobile).putString(PASSWORD, encryptedPwd).putString(KEY, key).commit();
    }

    public void saveAccountInfo(Context context, String mobile, String encryptedPwd, String key) {
        saveCredentials(context, mobile, encryptedPwd, key);
    }

    public void saveAccount(Context context, String mobile, String encryptedPwd, String key) {
        saveCredentials(context, mobile, encryptedPwd, key);
    }

    /**
     * This writes whatever it is given; the values are cleared only when callers pass empty
     * strings.
     */
    public void clearAccountInfo(Context context, String mobile, String encryptedPwd, String key) {
        saveCredentials(context, mobile, encryptedPwd, key);
    }

    public String readPhoneNumber(Context context) {
        return prefs(context).getString(ACCOUNT, "");
    }

    public String getPassword(Context context) {
        return getEncryptedPwd(context);
    }

    public String getEncryptedPwd(Context context) {
        return prefs(context).getString(PASSWORD, "");
    }

    public String getKey(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public boolean isAccountBound(Context context) {
        return prefs(context).getBoolean(BOUND, false);
    }

    public void setAccountBound(Context context, boolean bound) {
        prefs(context).edit().putBoolean(BOUND, bound).commit();
    }

    public void setLoggedIn(Context context) {
        prefs(context).edit().putBoolean(LOGGED_IN, true).commit();
    }

    /**
     * 是否允许配置提醒(通知栏);用户清除通知或选择不再提醒后关闭
     */
    public boolean isNotifyEnabled(Context context) {
        // Defaults to true, so reminders stay on until something turns them off.
        return prefs(context).getBoolean(NOTIFY, true);
    }

    public void clearNotifyFlag(Context context) {
        prefs(context).edit().putBoolean(NOTIFY, false).commit();
    }

    public void setNoRemind(Context context, boolean noRemind) {
        // The flag is stored inverted: noRemind true stores NOTIFY as false.
        prefs(context).edit().putBoolean(NOTIFY, !noRemind).commit();
    }

    /**
     * This only turns reminders off; the account and pull state are kept.
     */
    public void resetConfig(Context context) {
        clearNotifyFlag(context);
    }

    /**
     * 同步其他应用的设置:JSON中的每一项写入本地
     */
    public void applyRemoteSettings(Context context, String json) {
        try {
            JSONObject settings = new JSONObject(json);
            SharedPreferences.Editor editor = prefs(context).edit();
            // Each JSON key is written under its own name, so "notify" and "pushRate" from
            // startSettingService overwrite NOTIFY and PUSH_RATE. Booleans and ints keep their
            // types; every other value becomes a string. Malformed JSON writes nothing.
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String name = keys.next();
                Object value = settings.get(name);
                if (value instanceof Boolean) {
                    editor.putBoolean(name, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(name, (Integer) value);
                } else {
                    editor.putString(name, String.valueOf(value));
                }
            }
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPushRate(Context context) {
        // Defaults to 1 when no rate has been set.
        return prefs(context).getInt(PUSH_RATE, 1);
    }

    public void setPushRate(Context context, int rate) {
        prefs(context).edit().putInt(PUSH_RATE, rate).commit();
    }

    public long getLastPullTime(Context context) {
        // 0 means no pull has been recorded.
        return prefs(context).getLong(LAST_PULL_TIME, 0L);
    }

    public void setLastPullTime(Context context, long time) {
        prefs(context).edit().putLong(LAST_PULL_TIME, time).commit();
    }

    public String getLastPoolId(Context context) {
        // Defaults to "0" when no pool id has been stored; the id is kept as a string.
        return prefs(context).getString(LAST_POOL_ID, "0");
    }

    public void setLastPoolId(Context context, String poolId) {
        prefs(context).edit().putString(LAST_POOL_ID, poolId).commit();
    }
}
