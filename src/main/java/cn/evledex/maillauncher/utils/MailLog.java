package cn.evledex.maillauncher.utils;

import android.util.Log;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * 应用日志,调试模式(MailLauncherApplication.debugEnabled)下输出
 */
public class MailLog {
	private static final String TAG = "MailLauncher";

	/**
	 * The flag is read on every call, so changing debugEnabled takes effect at once.
	 */
	public static void i(String tag, String msg) {
		if (MailLauncherApplication.debugEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (MailLauncherApplication.debugEnabled) {
			Log.d(tag, msg);
		}
	}
}
