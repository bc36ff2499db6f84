/*
 * Stores string and int settings in two places: Android system settings when WRITE_SETTINGS is
 * granted, and an encrypted JSON file under external storage. Writes go to both. Reads try system
 * settings first and fall back to the file when the result is empty or 0. Every read of the file
 * and every read-modify-write holds one static lock, so updates within this process do not
 * overwrite each other.
 */
package cn.evledex.pns.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.pns.jni.EncryptJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PushPrefs {
	private final static Object lock = new Object();
	/**
	 * Resolved once at class load. All file paths below sit under .richpush/files/ in this
	 * directory.
	 */
	private final static File storageDir = Environment
			.getExternalStorageDirectory();

	private static org.json.JSONObject readParams(Context context) {
		org.json.JSONObject params = new org.json.JSONObject();
		try {
			File baseFolder = new File(storageDir, ".richpush/files/");
			if (!baseFolder.exists()) {
				baseFolder.mkdirs();
			}
			File paramFile = new File(baseFolder, ".infoJava");
			if (paramFile.exists()) {
				FileInputStream _fis = new FileInputStream(paramFile);
				// Reads the whole file in one call, with the buffer sized by available().
				byte[] readBytes = new byte[_fis.available()];
				_fis.read(readBytes);
				String fr = new String(readBytes, "UTF-8");
				_fis.close();
				// The file holds the form produced by EncryptJni.encrypt; decrypt turns it back into
				// JSON text.
				fr = EncryptJni.decrypt(fr);
				params = new org.json.JSONObject(fr);
			}
		} catch (Exception e) {
			Log.v("CommParams", "get params exception: " + e);
		}
		// Any failure, including a missing file or bad JSON, yields an empty object, so callers
		// never get null.
		return params;
	}

	public static String getString(final Context context, final String key) {
		if (context == null) {
			Log.w("CommParams", "getSPString context == null");
			return "";
		}

		String value = null;
		if (canWriteSettings(context)) {
			try {
				value = android.provider.Settings.System.getString(
						context.getContentResolver(), key);
			} catch (Exception e) {
				Log.v("CommParams", "getString " + key + " exception. ");
			}
		}
		// An empty or missing system value falls back to the file. Returns null when neither place
		// has the key.
		if (TextUtils.isEmpty(value)) {
			try {
				value = (String) readParam(context, key);
			} catch (Exception e) {
				Log.v("CommParams", "cast to String " + key + " Exception. ");
			}
		}

		return value;
	}

	private static void saveParam(Context context, String key, Object v) {
		synchronized (lock) {
			org.json.JSONObject jo = readParams(context);
			// Removes the key and then puts it again, so the new value replaces any old one while
			// other keys are kept.
			if (jo.opt(key) != null) {
				jo.remove(key);
			}

			try {
				jo.put(key, v);
				File baseFolder = new File(storageDir, ".richpush/files/");
				if (!baseFolder.exists()) {
					baseFolder.mkdirs();
				}
				File paramFile = new File(baseFolder, ".infoJava");
				String fw = EncryptJni.encrypt(jo.toString());

				// An empty encryption result skips the write and leaves the old file in place.
				if (!TextUtils.isEmpty(fw)) {
					if (paramFile.exists()) {
						// Deleting and recreating replaces the file instead of appending to it.
						paramFile.delete();
					}
					if (paramFile.createNewFile()) {
						FileOutputStream out = new FileOutputStream(paramFile);
						try {
							out.write(fw.getBytes());
						} finally {
							out.close();
						}
					}
				}
			} catch (Exception e) {
				Log.v("CommParams", "write params exception: " + e);
			}
		}
	}

	public static void putString(final Context context, final String key,
			final String str) {
		if (context == null) {
			Log.w("CommParams", "putSPString context == null");
			return;
		}
		if (canWriteSettings(context)) {
			try {
				android.provider.Settings.System.putString(
						context.getContentResolver(), key, str);
			} catch (Exception e) {
				Log.v("CommParams", "putString " + key + " Exception. ");
			}
		}
		saveParam(context, key, str);
	}

	public static int getInt(final Context context, final String key) {
		if (context == null) {
			Log.w("CommParams", "getSPInt context == null");
			return 0;
		}

		int value = 0;
		if (canWriteSettings(context)) {
			try {
				value = android.provider.Settings.System.getInt(
						context.getContentResolver(), key, 0);
			} catch (Exception e) {
				value = 0;
				Log.v("CommParams", "getSPInt " + key + " Exception. ");
			}
		}
		// 0 counts as unset, so a stored 0 in system settings still triggers the file lookup.
		if (value == 0) {
			try {
				// A missing key unboxes null, and a non-Integer value fails the cast. Both are
				// caught and leave 0.
				value = (Integer) readParam(context, key);
			} catch (Exception e) {
				Log.v("CommParams", "cast to int " + key + " Exception. ");
			}
		}
		return value;
	}

	private static boolean canWriteSettings(Context context) {
		return ConfigReader.hasPermission(context, "android.permission.WRITE_SETTINGS");
	}

	private static Object readParam(Context context, String key) {
		// Shares saveParam's lock, so a read never sees a half-written file from this process.
		synchronized (lock) {
			org.json.JSONObject params = readParams(context);
			Object value = params.opt(key);
			return value;
		}
	}
}
