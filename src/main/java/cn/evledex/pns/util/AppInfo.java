/*
 * Reads push service settings from this app's own manifest meta-data: an id, a key and a socket
 * address. Each getter asks PackageManager for the app's ApplicationInfo with meta-data. When the
 * bundle or entry is missing, it returns null, or a built-in default host and port. describe joins
 * these results into one debug string.
 */
package cn.evledex.pns.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evledex.pns.data.ServerAddress;

public class AppInfo {

	private static int port = 7711;
	private static String host = "pnsmsg-tcp.mail.example";
	private static String separator = ",";
	
	
	/*
	 * 获取pnsId,失败返回null
	 */
	public static String getPnsId(Context context){
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Only a null bundle is rejected. An empty "pnsid" value is returned as it is, unlike
			// in getPnsKey.
			if(isBundleSet(appInfo.metaData)){
				String pnsId = appInfo.metaData.getString("pnsid");
				return pnsId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得指定包名应用meta-data中指定key的布尔值
	 */
	public static boolean getMetaBoolean(Context context, final String pkgName,
			final String key) {
		// Works for any installed package. An unknown package, a missing bundle or an absent key
		// all give false.
		ApplicationInfo ai = ConfigReader.getApplicationInfo(context, pkgName);
		if (ai != null && ai.metaData != null) {
			return ai.metaData.getBoolean(key);
		}
		
		return false;
	}


	private static boolean isBundleSet(Bundle metadata) {
        return metadata != null;
    }
	
	private static boolean isNonEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }
	
	/*
	 * 获取pnsKey,失败返回null
	 */
	public static String getPnsKey(Context context){
		try {
			ApplicationInfo	appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if(isBundleSet(appInfo.metaData)){
				String pnsKey = appInfo.metaData.getString("pnskey");
				if (isNonEmpty(pnsKey)) {
					return pnsKey;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * 获取pns服务的接入地址
	 */
	public static ServerAddress getSocketAddress(Context context) {
		try {
			ApplicationInfo	appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (isBundleSet(appInfo.metaData)) {
				// Expects host and port joined by the separator, for example "h,80", which gives
				// host "h" and port 80. The value needs a comma and a numeric port, and only
				// NameNotFoundException is caught here.
				String hostPort = appInfo.metaData.getString("pnssocket");
				if (isNonEmpty(hostPort)) {
					String[] sa = hostPort.split(separator);
					return new ServerAddress(sa[0], Integer.valueOf(sa[1]));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached when the meta-data entry is absent or empty, or when the package lookup fails.
		return new ServerAddress(host, port);
	}
	
	/*
	 * 调试用配置摘要
	 */
	public static String describe(Context context) {
		return "pnsId=" + getPnsId(context) + ", server=" + getSocketAddress(context)
				+ ", package=" + context.getPackageName();
	}

}
