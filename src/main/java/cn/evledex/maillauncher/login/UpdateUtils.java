package cn.evledex.maillauncher.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;
import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.evledex.automail.framework.io.StreamUtils;
import cn.evledex.fmk.appupdate.DownloadListener;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.PackageUtils;
import cn.evledex.maillauncher.utils.SharedPreferencesUtils;
import cn.evledex.maillauncher.utils.UrlConstant;

/**
 * 升级信息:保存的版本号、上次检查时间及服务器给出的升级内容
 */
public class UpdateUtils {
	/**
	 * Holds every update key; clearConfig empties the whole file.
	 */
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

	/** 下载无响应多久算超时(毫秒) */
	public static int downloadTimeout = 30 * 1000;

	public interface UpdateCallback {
		void fail();

		void update();
	}

	/**
	 * -1 无需升级,0 强制升级,其他 可选升级
	 */
	public static int getNeedUpdate() {
		// A stored value that is not a number makes parseInt throw NumberFormatException.
		return Integer.parseInt(SharedPreferencesUtils.getValueInPrivateMode(FILE, "need_update", "-1"));
	}

	public static String getUrl() {
		return SharedPreferencesUtils.getValueInPrivateMode(FILE, "url", null);
	}

	public static String getLog() {
		return SharedPreferencesUtils.getValueInPrivateMode(FILE, "log", null);
	}

	/**
	 * 向升级服务器查询本版本是否需要升级,保存应答后在后台线程回调
	 */
	public static void checkUpdate(final Context context, final UpdateCallback callback) {
		// The callback runs on this worker thread, not the UI thread; exactly one of fail and
		// update is called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(UrlConstant.URL_UPDATE
							+ "?versionCode=" + PackageUtils.getInstance(context).getVersionCode()).openConnection());
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					JSONObject answer = JSONObjectInstrumentation.init(
							new String(StreamUtils.readAll(conn.getInputStream()), "UTF-8"));
					// Missing fields fall back to "-1" or null; storing null removes the key, so
					// the getters return their defaults.
					SharedPreferencesUtils.setValueInPrivateMode("need_update", answer.optString("needUpdate", "-1"), FILE);
					SharedPreferencesUtils.setValueInPrivateMode("url", answer.optString("url", null), FILE);
					SharedPreferencesUtils.setValueInPrivateMode("log", answer.optString("log", null), FILE);
					setVersion(answer.optString("version", null));
				} catch (Exception e) {
					MailLog.i("update", "check failed: " + e);
					callback.fail();
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				callback.update();
			}
		}).start();
	}

	/**
	 * 在后台线程下载升级包,报告进度;完成后清除升级配置并打开安装界面
	 */
	public static void downloadUpdate(final Context context, final String url, final String version,
			final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The name carries the version, e.g. version "5.2" gives a file ending in _5.2.apk
				// in the app's external files directory.
				File apk = new File(context.getExternalFilesDir(null), "mail139_" + version + ".apk");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
					conn.setConnectTimeout(downloadTimeout);
					conn.setReadTimeout(downloadTimeout);
					// -1 when the server sends no length; progress then stays at 0 until done.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int done = 0;
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						done += n;
						// e.g. 3000000 of 6000000 bytes gives 50.
						listener.onProgress(DownloadListener.STATE_DOWNLOADING, length > 0 ? done * 100 / length : 0);
					}
					out.close();
				} catch (Exception e) {
					MailLog.i("update", "download failed: " + e);
					// Every failure is reported as STATE_TIMEOUT with 0 progress, and no install
					// is started.
					listener.onProgress(DownloadListener.STATE_TIMEOUT, 0);
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				listener.onProgress(DownloadListener.STATE_DONE, 100);
				// Cleared only after a full download, so a failed one keeps the pending update
				// information.
				clearConfig();
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// Needed because the context may not be an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}
		}).start();
	}
}
