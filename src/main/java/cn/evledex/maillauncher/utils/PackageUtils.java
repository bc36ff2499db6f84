/*
 * Wraps PackageManager queries for this app's own package info, the installed packages, the
 * default home-screen app and one of its content provider authorities, and also reads a channel
 * value from the manifest meta-data. Instance methods run through a lazily created singleton. The
 * context given on the first getInstance call is kept for all later calls, and getInstance also
 * fills the packageManager field before returning. getPackageName, getVersionCode and
 * getVersionName each fetch PackageInfo again through getPackageInfo.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class PackageUtils {

	private static final String TAG = "PackageUtils";

	/**
	 * Name of the application meta-data entry that getChannel reads.
	 */
	private static final String META_DATA_KEY = "UMENG_CHANNEL";

	/**
	 * Holds the context from the first getInstance call; contexts passed on later calls are
	 * ignored.
	 */
	private Context context;
	private static PackageUtils instance;
	/**
	 * Filled by getInstance through getPackageManager; the instance queries read this field
	 * directly.
	 */
	private PackageManager packageManager;

	private PackageUtils(Context context) {
		this.context = context;
	}

	/**
	 * 获取渠道
	 * @param context
	 */
	public static final String getChannel(Context context) {
		// Any exception during the lookup is swallowed, and the method returns an empty string.
		try {
			// 从ApplicationInfo中获取渠道号, <meta-data android:name="UMENG_CHANNEL" android:value="..."/>
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != appinfo) {
				if (null != appinfo.metaData) {
					// Bundle.getString returns null when the key is absent or its value is not a
					// string, so callers can get null as well as "".
					return appinfo.metaData.getString(META_DATA_KEY);
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static PackageUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PackageUtils(context);
			// This call fills packageManager so the instance queries have a manager to use.
			instance.getPackageManager();
		}
		return instance;
	}

	/**
	 * 判断程序是否安装
	 * @param context
	 * @param packageName
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException for a package that is not installed; the
			// catch below turns that into false.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				return true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印系统应用包名
	 */
	public String getInstallPackageNames() {
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		PackageInfo packageInfo = null;
		Iterator<PackageInfo> it = packageInfos.iterator();
		while (it.hasNext()) {
			packageInfo = it.next();
			// The FLAG_SYSTEM bit marks preinstalled system apps. Matching packages are only
			// logged, and the method returns "" in every case.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				Log.d(TAG, "packageName:" + packageInfo.packageName);
				Log.d(TAG, "系统应用");
			}
		}
		return "";
	}

	/**
	 * 获取Launcher数据库authority
	 */
	public String getLauncherDBAuthority() {
		String authority = null;
		// This is null when no distinct home app resolves, and the method then returns null too.
		String launcherPackageName = getLauncherPackageName();
		if (launcherPackageName == null) {
		} else {
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(launcherPackageName, 0);
				if (applicationInfo != null) {
					// Lists the providers that run in the launcher's process under its uid.
					List<ProviderInfo> providers = packageManager.queryContentProviders(applicationInfo.processName, applicationInfo.uid, 0);
					if (providers != null) {
						// Returns the authority of the first provider in the list; an empty list
						// leaves authority null.
						for (ProviderInfo provider : providers) {
							Log.d(TAG, provider.authority);
							return provider.authority;
						}
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return authority;
	}

	/**
	 * 获取系统默认的Launcher包名
	 */
	public String getLauncherPackageName() {
		String launcherPackageName = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Resolves the activity that handles the home intent. When no default home app is set, the
		// result can come from the "android" package, which the check below treats as no launcher.
		ResolveInfo res = packageManager.resolveActivity(intent, 0);
		if (res.activityInfo != null && !res.activityInfo.packageName.equals("android")) {
			launcherPackageName = res.activityInfo.packageName;
			return launcherPackageName;
		}
		return launcherPackageName;
	}

	/**
	 * 获取包信息
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			// Looks up this app's own package, so the name normally resolves; on failure pi stays
			// null.
			pi = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * 获取包管理器
	 */
	public PackageManager getPackageManager() {
		if (packageManager == null)
			packageManager = context.getPackageManager();
		return packageManager;
	}

	/**
	 * 获取包名
	 */
	public String getPackageName() {
		// getPackageInfo queries PackageManager again, so repeated calls are not cached.
		return getPackageInfo().packageName;
	}

	/**
	 * 获取版本号
	 */
	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	/**
	 * 获取版本名称
	 */
	public String getVersionName() {
		return getPackageInfo().versionName;
	}

}
