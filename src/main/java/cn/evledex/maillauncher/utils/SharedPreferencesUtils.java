package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * 应用私有配置文件的读写;写入参数为(key, value, file),读取参数为(file, key, 默认值)
 */
public class SharedPreferencesUtils {

	/**
	 * Needs the application instance to exist; the mode is passed straight to Android.
	 */
	public static SharedPreferences getSharedPreferences(String file, int mode) {
		return MailLauncherApplication.getInstance().getSharedPreferences(file, mode);
	}

	private static SharedPreferences.Editor edit(String file) {
		return getSharedPreferences(file, Context.MODE_PRIVATE).edit();
	}

	/**
	 * commit() writes to disk before returning; a null value removes the key.
	 */
	public static void setValueInPrivateMode(String key, String value, String file) {
		edit(file).putString(key, value).commit();
	}

	public static void setValueInPrivateMode(String key, boolean value, String file) {
		edit(file).putBoolean(key, value).commit();
	}

	public static void setValueInPrivateMode(String key, long value, String file) {
		edit(file).putLong(key, value).commit();
	}

	public static String getValueInPrivateMode(String file, String key, String def) {
		return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
	}

	public static boolean getValueInPrivateMode(String file, String key, boolean def) {
		return getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public static long getValueInPrivateMode(String file, String key, long def) {
		return getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, def);
	}

	public static void clearSharedPreferences(String file, int mode) {
		getSharedPreferences(file, mode).edit().clear().commit();
	}

	/**
	 * Removes only this key and keeps the rest of the file.
	 */
	public static void clearSharedPreferences(String file, int mode, String key) {
		getSharedPreferences(file, mode).edit().remove(key).commit();
	}
}
