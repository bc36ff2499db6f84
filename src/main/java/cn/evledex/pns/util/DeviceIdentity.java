/*
 * Derives a device id (cid) and signatures from hardware and telephony identifiers, and reads a
 * module list from a bundled properties file. getDeviceCid tries the telephony device id, then the
 * Wi-Fi MAC, then the IMSI, then the model name, and hashes the first usable one with MD5.
 * getDeviceKey combines the cid with the manifest id and key under SHA-1. Properties load lazily
 * into one shared static object on a getProperty call that finds it empty.
 */
package cn.evledex.pns.util;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 获得手机唯一标示
 * 
 */
public class DeviceIdentity {

	private static PowerManager.WakeLock wakeLock = null;
	private static WifiManager.WifiLock wifiLock = null;
	private static Properties properties = new Properties();
	
	static String getDeviceModel() {
		return sanitize(Build.MODEL);
	}

	public static String getDeviceCid(Context context) {

		StringBuilder value = new StringBuilder();
		String deviceId = "";
		try {

			deviceId = getDeviceId(context);
			// A device id of 6 characters or fewer counts as unusable.
			if ((deviceId == null) || deviceId.length() <= 6) {

				deviceId = getMacAddress(context);
				// getMacAddress returns "unknown" when it cannot read the MAC. That is 7
				// characters, so it falls through to the IMSI here.
				if ((deviceId == null) || deviceId.length() < 9) {
					deviceId = getImsi(context);
					if ((deviceId == null) || deviceId.length() == 0) {
						deviceId = getDeviceModel();
						String md5 = md5(deviceId);
						char[] cs = md5.toCharArray();
						// Takes 18 of the 32 hex digits, from index 7 through 24, so every branch
						// yields an 18-character cid.
						value.append(String.valueOf(cs, 7, 18));
					} else {
						String md5 = md5(deviceId);
						char[] cs = md5.toCharArray();
						value.append(String.valueOf(cs, 7, 18));
					}
				} else {
					String md5 = md5(deviceId);
					char[] cs = md5.toCharArray();
					value.append(String.valueOf(cs, 7, 18));
				}
			} else {
				String md5 = md5(deviceId);
				char[] cs = md5.toCharArray();
				value.append(String.valueOf(cs, 7, 18));
			}
		} catch (Exception e) {
			// Any failure, including an empty hash, gives an empty cid.
			value = new StringBuilder();
			Log.e("getCid", "Get the only device is execption");
		}
		return value.toString();
	}

	protected static String sanitize(String value) {
		if (value == null) {
			return "";
		}
		// Strings over 2000 characters are cut to their first 1999.
		if (value.length() > 2000) {
			value = value.substring(0, 1999);
		}
		// Removes every backslash and every pipe character.
		return value.replaceAll("\\\\|\\|", "");
	}

	static String hashString(String plainText, String algorithm) {
		String hashText = "";
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// Each char is cast to a byte and keeps only its low 8 bits, so characters above
			// U+00FF hash as different text.
			char[] cs = plainText.toCharArray();
			byte[] b = new byte[cs.length];
			for (int i = 0; i < cs.length; i++) {
				b[i] = (byte) cs[i];
			}
			digest.update(b);
			b = digest.digest();

			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				int v = 0xFF & (int) b[i];
				// Pads values below 0x10, so each byte gives two lowercase hex digits: 32
				// characters for MD5 and 40 for SHA-1.
				if (v < 0x10) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(v));
			}
			hashText = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashText;
	}
	
	public static String buildSignature(String pnsId, String cid,
			String key) {
		StringBuffer sb = new StringBuffer();
		// Null parts are appended as the text "null", so a missing id or key still yields a hash.
		sb.append(pnsId).append(cid).append(key);
		return sha1(sb.toString());
	}

	public static String getModuleName(){
		// The value is a "|"-separated list of module names, as getModuleId and isInModuleList
		// expect. Returns null when the file or the key is absent.
		return getProperty("moulde");
	}
	
	static String getMacAddress(Context context) {
		String ret = "";
		try {
			if (ConfigReader.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
				ret = (((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
						.getConnectionInfo().getMacAddress());
				// An empty result becomes "unknown", as does any exception below.
				if (TextUtils.isEmpty(ret)) {
					ret = "unknown";
				}
			} else {
				ret = "unknown";
				Log.w("PNS_SDK", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?");
			}
		} catch (Exception e) {
			Log.e("PNS_SDK", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", e);
			ret = "unknown";
		}
		return nullToEmpty(ret);
	}

	public static String sha1(String plainText) {
		return hashString(plainText, "SHA1");
	}
	
	public static File getExternalStorageDir()
	{
		// Returns null when storage is removed, unmountable, unmounted or mounted read-only.
		return (isExternalStorageAvailable()) ? Environment.getExternalStorageDirectory() : null;
	}
	
	static String getDeviceId(Context context) {
		String ret = "";
		try {
			
			if (ConfigReader.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				ret = tm.getDeviceId();
			} else {
				ret = "";
				Log.w("PNS_SDK", "Could not read DEVICE_ID, forget to include READ_PHONE_STATE permission?");
			}
		} catch (Exception e) {
			Log.e("PNS_SDK", "Could not read DEVICE_ID, forget to include READ_PHONE_STATE permission?", e);
		}
		// sanitize turns a null id into an empty string.
		ret = sanitize(ret);
		return ret;
	}
	
	public static String md5(String plainText) {
		return hashString(plainText, "MD5");
	}
	
	private static final boolean isExternalStorageAvailable()
	{
		String externalStorageState = Environment.getExternalStorageState();
		return (!externalStorageState.equals(Environment.MEDIA_REMOVED)) && (!externalStorageState.equals(Environment.MEDIA_UNMOUNTABLE)) && (!externalStorageState.equals(Environment.MEDIA_UNMOUNTED)) && (!externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
	}
	
	static String getImsi(Context context) {
		String ret = "";
		try {
			if (ConfigReader.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				ret = tm.getSubscriberId();
			} else {
				ret = "";
				Log.w("PNS_SDK",
						"can't not read imsi,forget to include READ_PHONE_STATE permission?");
			}
		} catch (Exception e) {
			Log.e("PNS_SDK", "can't not read imsi, forget some permission?", e);
			ret = "";
		}
		return nullToEmpty(ret);
	}

	static String nullToEmpty(String value) {
		return (TextUtils.isEmpty(value)) ? "" : value;
	}
	
	private static boolean loadProperties(){
		InputStream inputStream = null;
		try {
			// Read as a class-path resource, not through Android's asset APIs.
			inputStream = DeviceIdentity.class.getResourceAsStream("/assets/pnsModule.prop");
			if(inputStream != null){
				if(properties == null){
					properties = new Properties();
				}
				properties.load(inputStream);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the resource is missing or loading fails. The stream is closed in either
		// case.
		return false;
	}
	
	/*
	 * 由pnsId、cid和pnsKey生成签名
	 */
	public static String getDeviceKey(Context context){
		String pnsId = AppInfo.getPnsId(context);
		String cid = DeviceIdentity.getDeviceCid(context);
		String pnsKey = AppInfo.getPnsKey(context);
		// The signature is SHA-1 of id, cid and key concatenated in that order.
		return buildSignature(pnsId,cid,pnsKey);
	}
	
	/*
	 * 根据key获取对应的value,失败返回null
	 */
	public static String getProperty(String key){
		if(properties == null || properties.isEmpty()){
			// An absent file leaves the cache empty, so every call retries the load and returns
			// null.
			loadProperties();
		}
		return properties.getProperty(key);
	}
	
	/*
	 * 校验给定的module名称是否位于模块列表中
	 */
	public static boolean isInModuleList(String moduleName){
		String modules = DeviceIdentity.getModuleName();
		if (modules == null) {
			return false;
		}
		String[] moduleList = modules.split("\\|");
		List moduleNames = Arrays.asList(moduleList);
		// Matches a whole entry only: "ab" is not in "abc|d".
		if(moduleNames.contains(moduleName)){
			return true;
		}
		return false;
	}
}
