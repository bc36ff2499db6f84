/*
 * Static getters and setters that keep login cookie values as strings in the private preferences
 * file "cookieConfig", with one key per value. Getters return the empty string for a key that was
 * never written. Per-account entries append the account to a key prefix, and clear wipes the whole
 * file at once.
 */
package cn.evledex.maillauncher.login;

import android.content.Context;

import cn.evledex.maillauncher.utils.SharedPreferencesUtils;

public class CookieStore {

    /**
     * Setters pass the key, then the value, then the file name, while getters pass the file name,
     * then the key, then the default, so take care with argument order when adding a field.
     */
    public static final void setUid(String uid) {
        SharedPreferencesUtils.setValueInPrivateMode("uid", uid, "cookieConfig");
    }

    /**
     * Writes key "uin_" plus the account, the same key getUinFor builds; for example,
     * setUinFor("a", "x") makes getUinFor("a") return "x".
     */
    public static final void setUinFor(String acount, String value) {
        SharedPreferencesUtils.setValueInPrivateMode("uin_" + acount, value, "cookieConfig");
    }

    public static final String getUid() {
        // Getters fall back to "" rather than null, so callers can test for emptiness without a
        // null check.
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "uid",
                "");
    }

    public static final String getPassId() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "passid",
                "");
    }

    public static final String getSid() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "sid",
                "");
    }

    public static final void setPassId(String passid) {
        SharedPreferencesUtils.setValueInPrivateMode("passid", passid, "cookieConfig");
    }

    public static final String getRmKey() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "rmkey",
                "");
    }

    public static final void setSid(String sid) {
        SharedPreferencesUtils.setValueInPrivateMode("sid", sid, "cookieConfig");
    }

    public static final String getSkin() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "skin",
                "");
    }

    public static final void setRmKey(String rmkey) {
        SharedPreferencesUtils.setValueInPrivateMode("rmkey", rmkey, "cookieConfig");
    }

    public static final String getUserData() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "userdata", "");
    }

    public static final void setSkin(String skin) {
        SharedPreferencesUtils.setValueInPrivateMode("skin", skin, "cookieConfig");
    }

    public static final String getPartId() {
        // The key here and in setPartId is the identical literal, including its trailing space;
        // both must change together or the stored value is no longer found.
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "partid ", "");
    }

    public static final void setUserData(String userData) {
        SharedPreferencesUtils.setValueInPrivateMode("userdata", userData, "cookieConfig");
    }

    public static final String getMid() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "mid", "");
    }



    public static final void setPartId(String partid) {
        SharedPreferencesUtils.setValueInPrivateMode("partid ", partid, "cookieConfig");
    }

    public static final String getCookie() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "cookie", "");
    }

    public static final void setMid(String mid) {
        SharedPreferencesUtils.setValueInPrivateMode("mid", mid, "cookieConfig");
    }

    public static final String getUserPushPhoneNumber() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "user_push_phone_number", "");
    }

    public static final void setCookie(String cookie) {
        SharedPreferencesUtils.setValueInPrivateMode("cookie", cookie, "cookieConfig");
    }

    public static final String getOsSsoSid() {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "os_sso_sid", "");
    }


    /**
     * Returns "" when nothing was stored for this account.
     */
    public static final String getUinFor(String uid) {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "uin_" + uid, "");
    }
    //清除所有数据
    public static final void clear() {
        // Removes every key in the file, including all per-account "uin_" and push-phone entries.
        SharedPreferencesUtils.clearSharedPreferences("cookieConfig", Context.MODE_PRIVATE);
    }

    public static final void setUin(String uin) {
        // Writes the bare prefix "uin_", which is the same key getUinFor("") reads.
        SharedPreferencesUtils.setValueInPrivateMode("uin_", uin, "cookieConfig");
    }

    public static final void setUserPushPhoneNumberFor(String uin, String phoneNumber) {
        // The account is appended to "user_push_phone_number" with no separator, so an empty uin
        // targets the same key as setUserPushPhoneNumber.
        SharedPreferencesUtils.setValueInPrivateMode("user_push_phone_number" + uin, phoneNumber, "cookieConfig");
    }

    public static final String getUserPushPhoneNumberFor(String uin) {
        return SharedPreferencesUtils.getValueInPrivateMode("cookieConfig", "user_push_phone_number" + uin, "");
    }

    public static final void setUserPushPhoneNumber(String phoneNumber) {
        SharedPreferencesUtils.setValueInPrivateMode("user_push_phone_number", phoneNumber, "cookieConfig");
    }

    public static final void setOsSsoSid(String osSsoSid) {
        SharedPreferencesUtils.setValueInPrivateMode("os_sso_sid",
                osSsoSid, "cookieConfig");
    }

    public static final void setArtifact(String artifact) {
        SharedPreferencesUtils.setValueInPrivateMode("artifact", artifact, "cookieConfig");
    }


}
