package cn.evledex.maillauncher.login;

import android.content.Context;

import cn.evledex.maillauncher.utils.SharedPreferencesUtils;

/**
 * 升级信息:保存的版本号、上次检查时间及服务器给出的升级内容
 */
public class UpdateUtils {
	private static final String FILE = "config_update";

	public static String getVersion() {
		return SharedPreferencesUtils.getValueInPrivateMode(FILE, "version", null);
	}

	public static void setVersion(String version) {
		SharedPreferencesUtils.setValueInPrivateMode("version", version, FILE);
	}

	public static String getLastUpdateTime() {
		return SharedPreferencesUtils.getValueInPrivateMode(FILE, "last_update_time", null);
	}

	public static void setLastUpdateTime(String time) {
		SharedPreferencesUtils.setValueInPrivateMode("last_update_time", time, FILE);
	}

	/**
	 * 清除保存的升级配置
	 */
	public static void clearConfig() {
		SharedPreferencesUtils.clearSharedPreferences(FILE, Context.MODE_PRIVATE);
	}
}
