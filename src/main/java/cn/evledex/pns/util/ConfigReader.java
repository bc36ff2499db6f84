/*
 * Wraps PackageManager lookups for package info, meta-data, icon, update time, system flag,
 * version and permissions. Lookup failures become null, 0, -1 or false. getRp and getModuleId
 * derive app identifiers from the last update time and from DeviceIdentity's module list.
 */
package cn.evledex.pns.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.evledex.pns.registration.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfigReader {

	public static PackageInfo getPackageInfo(Context context,
			String packageName) {
		PackageManager pkm = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// GET_SIGNATURES adds the signing certificates to the returned info. A missing package
			// returns null.
			packInfo = pkm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packInfo;
	}

	public static List getSyncReceivers(Context context) {
		Intent intent = new Intent("cn.evledex.pns.intent.BIND_SYNC");
		PackageManager pm = context.getPackageManager();
		// Includes disabled receivers, so the list can name components that would not currently
		// receive the broadcast.
		List receivers = pm.queryBroadcastReceivers(intent,
				PackageManager.GET_INTENT_FILTERS | PackageManager.GET_DISABLED_COMPONENTS
				);
		return receivers;
	}

	public static int getAppIcon(Context context) {
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		int appIcon;
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_UNINSTALLED_PACKAGES);
			appIcon = applicationInfo.icon;
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks any failure of the lookup.
			appIcon = -1;
		}
		return appIcon;
	}

	public static ApplicationInfo getApplicationInfo(Context context,
			String packageName) {
		PackageManager pkm = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			// Used by AppInfo.getMetaBoolean. Returns null when the package is not installed.
			applicationInfo = pkm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return applicationInfo;
	}

	public static long getLastUpdateTime(Context context) {
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		// Stays 0 if the lookup throws, in which case getRp returns "0".
		long ts = 0;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			ts = packageInfo.lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ts;
	}

	public static boolean isSystemApp(Context ctx, String packageName) {

		boolean system = false;
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					packageName, 0);
			// Only FLAG_SYSTEM is tested. A missing package is logged and gives false.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				system = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("PackageUtils", "error " + e.getMessage());
		}
		return system;
	}

	public static int getVersionCode(Context ctx, String packageName) {
		int version = 0;
		PackageInfo packageInfo = getPackageInfo(ctx, packageName);

		if (packageInfo != null) {
			// 0 also stands for "package not found".
			version = packageInfo.versionCode;
		}
		return version;
	}

	public static final String[] permissions = new String[] {
			Manifest.permission.INTERNET,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.RECEIVE_BOOT_COMPLETED,
			Manifest.permission.WRITE_SETTINGS, Manifest.permission.VIBRATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.DISABLE_KEYGUARD,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE };

	public static boolean hasPermission(Context cxt, String permission) {
		boolean hasd = true;
		// From Android M on, permissions are granted at runtime, so the check goes through
		// ContextCompat. Older releases check the install-time grant for this package.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(cxt, permission) != PackageManager.PERMISSION_GRANTED) {
				hasd = false;
			}
		} else {
			try {
				if (cxt.getPackageManager().checkPermission(permission,
						cxt.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
					hasd = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception counts as not granted.
				hasd = false;
			}
		}
		return hasd;
	}

	public static boolean isPackageInstalled(Context context, String pgkName) {
		boolean isInstalled = false;
		// A null or empty name returns false without querying the installed packages.
		if (!TextUtils.isEmpty(pgkName)) {
			List<PackageInfo> list = context.getPackageManager()
					.getInstalledPackages(0);
			ArrayList<String> packageNames = new ArrayList<String>();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PackageInfo packageInfo = list.get(i);
					packageNames.add(packageInfo.packageName);
				}
			}
			// Exact name match across every installed package that the call returns.
			isInstalled = packageNames.contains(pgkName);
		}
		return isInstalled;
	}

	/**
	 * 应用优先级:以安装更新时间表示
	 */
	public static String getRp(Context context) {
		// Decimal string of lastUpdateTime, so a later update gives a larger number.
		return String.valueOf(getLastUpdateTime(context));
	}

	/**
	 * 本应用的模块id:模块列表中的第一个,没有模块列表时返回null
	 */
	public static String getModuleId(Context context) {
		String modules = DeviceIdentity.getModuleName();
		// Splits on a literal pipe, escaped because split takes a regex: "a|b" gives "a".
		return TextUtils.isEmpty(modules) ? null : modules.split("\\|")[0];
	}

}
