/*
 * Stores the signed-in account's data and UI flags in two private SharedPreferences files,
 * "config_account" and "config_account2", through SharedPreferencesUtils. Each value has a
 * save/get pair that shares one key string. Setters pass (key, value, file) but getters pass
 * (file, key, default), so any new pair must keep both argument orders. The password is written
 * only after Base64.encode and is read back through Base64.decode. The clear methods remove either
 * both whole files or single keys.
 */
package cn.evledex.maillauncher.utils;

import android.app.Activity;

public class UserUtils {

	/**
	 * Wipes both files, including the guide flags kept in them. After this, every getter returns
	 * its default value again.
	 */
	public static final void cleanAllUserAccount()
	{
		MailLog.i("test","clean All");
		SharedPreferencesUtils.clearSharedPreferences("config_account", Activity.MODE_PRIVATE); 
		SharedPreferencesUtils.clearSharedPreferences("config_account2", Activity.MODE_PRIVATE); 

	}
	
	public static final void removePassword()
	{
		MailLog.i("test","removePassword");
		// Removes both password keys from "config_account" but keeps the account name and all
		// other entries.
		SharedPreferencesUtils.clearSharedPreferences("config_account", Activity.MODE_PRIVATE,"config_encryption_password_key"); 
		SharedPreferencesUtils.clearSharedPreferences("config_account", Activity.MODE_PRIVATE,"config_password_key"); 
	}
	
	public static final void removeMailUrlCookieConfig()
	{
		// Drops only the URL written by saveMailUrl; the rest of "config_account" stays.
		SharedPreferencesUtils.clearSharedPreferences("config_account", Activity.MODE_PRIVATE, "config_139_mail_url");

	}
	
	/**
	 * The account name is written first, so a null pwd saves the account and then throws from
	 * getBytes inside saveEncryptionPwd.
	 */
	public static void saveAccountInfo(String account, String pwd) {
		SharedPreferencesUtils.setValueInPrivateMode("config_account_key", account, "config_account");
		saveEncryptionPwd(pwd);
	}
	
	public static void saveEncryptionPwd(String pwd) {
		// getBytes here and new String in getEncryptionUserPassword both use the platform default
		// charset, so the two sides stay consistent on one device.
		String encryptionPwd = new String(Base64.encode(pwd.getBytes()));
		MailLog.i("test","encryptionPwd saved");
		SharedPreferencesUtils.setValueInPrivateMode("config_encryption_password_key", encryptionPwd, "config_account");
	}
	
	public static String getEncryptionUserPassword() {
		String decodePwd = null;
		// A missing or empty stored value skips decoding and returns null. getUserPassword passes
		// that null straight to its callers.
		String encryptionPwd = SharedPreferencesUtils.getValueInPrivateMode("config_account", "config_encryption_password_key", null);
		if(!StringUtil.isNullOrEmpty(encryptionPwd)) {
			decodePwd = new String(Base64.decode(encryptionPwd));
		}
		// Logs only whether a password was found, never the value itself.
		MailLog.i("password loaded: "+(decodePwd != null));
		return decodePwd;
	}
	
	public static void savePhoneAccout(String phoneAccount) {
		SharedPreferencesUtils.setValueInPrivateMode("config_phone_number_account", phoneAccount, "config_account");
	}
	
	public static String getPhoneAccount() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account", "config_phone_number_account", null);
	}
	
	public static String getUserAccount() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account", "config_account_key", null);
	}
	
	public  static String getUserPassword() {
		return getEncryptionUserPassword();
	}
	
	
	public static void saveMailUrl(String url) {
		SharedPreferencesUtils.setValueInPrivateMode("config_139_mail_url", url, "config_account");
	}
	public static String getMailUrl() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account", "config_139_mail_url", null);
	}
	
	public static void saveUmcPhoneNumber(String phone) {
		SharedPreferencesUtils.setValueInPrivateMode("config_umc_auto_login_number", phone, "config_account");
	}
	public static String getUmcPhoneNumber() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account", "config_umc_auto_login_number", null);
	}
	
	/**
	 * Login-state flags go to "config_account2", which removePassword and
	 * removeMailUrlCookieConfig never touch.
	 */
	public static void saveIsAutoLogin(Boolean isAutoLogin) {
		SharedPreferencesUtils.setValueInPrivateMode("config_is_auto_login", isAutoLogin, "config_account2");
	}
	
	/**
	 * An absent key yields true, for example right after cleanAllUserAccount. getIsLogin,
	 * getIsFristIn and getIsSavePassword behave the same way, while the guide getters default to
	 * false.
	 */
	public static boolean getIsAutoLogin() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "config_is_auto_login", true);
	}
	
	public static void saveIsLogin(Boolean isLogin) {
		SharedPreferencesUtils.setValueInPrivateMode("config_is_login", isLogin, "config_account2");
	}
	
	public static boolean getIsLogin() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "config_is_login", true);
	}
	
	public static void saveIsFirstIn(Boolean isFirst) {
		SharedPreferencesUtils.setValueInPrivateMode("config_first_in", isFirst, "config_account2");
	}
	
	public static boolean getIsFristIn() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "config_first_in", true);
	}
	
	public static void saveAccoutLoginWay(String way) {
		SharedPreferencesUtils.setValueInPrivateMode("config_way_key", way, "config_account2");
	}
	
	public static String getAccoutLoginWay() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "config_way_key", null);
	}
	
	public static void saveLoginAccount(String account) {
		SharedPreferencesUtils.setValueInPrivateMode("config_login_account", account, "config_account2");
	}
	
	public static String getLoginAccount() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "config_login_account", null);
	}
	
	public static void saveLoginTime(String time) {
		SharedPreferencesUtils.setValueInPrivateMode("config_login_time", time, "config_account2");
	}
	
	public static String getLoginTime() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "config_login_time", null);
	}
	
	public static void saveIsSavePassword(Boolean bRet) {
		SharedPreferencesUtils.setValueInPrivateMode("is_save_password", bRet, "config_account");
	}
	
	public static boolean getIsSavePassword() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account", "is_save_password", true);
	}
	
	/**
	 * Guide flags default to false, so each guide counts as unseen until its save method stores
	 * true.
	 */
	public static boolean getIsSeeSlideGuide() {
		return SharedPreferencesUtils
				.getValueInPrivateMode("config_account",
						"is_see_slide_guide", false);
	}
	
	public static void saveIsSeeSlideGuide(Boolean flag) {
		SharedPreferencesUtils.setValueInPrivateMode("is_see_slide_guide", flag,
				"config_account");
	}
	
	public static boolean getIsSeeWebViewGuide() {
		return SharedPreferencesUtils
				.getValueInPrivateMode("config_account",
						"is_see_webview_guide", false);
	}
	
	public static void saveIsSeeWebViewGuide(Boolean flag) {
		SharedPreferencesUtils.setValueInPrivateMode("is_see_webview_guide", flag,
				"config_account");
	}
	
	public static boolean getIsSeeScanGuide() {
		return SharedPreferencesUtils
				.getValueInPrivateMode("config_account",
						"is_see_scan_guide", false);
	}
	
	public static void saveIsSeeScanGuide(Boolean flag) {
		SharedPreferencesUtils.setValueInPrivateMode("is_see_scan_guide", flag,
				"config_account");
	}
	
	/**
	 * Unlike the other guide flags, this one lives in "config_account2", next to the login flags.
	 */
	public static boolean getIsSeeScanGuide2()
	{
		return SharedPreferencesUtils
				.getValueInPrivateMode("config_account2",
						"is_see_scan_guide2", false);
	}
	
	public static void saveIsSeeScanGuide2(Boolean flag) {
		SharedPreferencesUtils.setValueInPrivateMode("is_see_scan_guide2", flag,
				"config_account2");
	}
}
