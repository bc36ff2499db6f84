package mail139.umcsdk.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtil {
	/**
	 * For example "Xiaomi|MI 6|android9|mail139.launcher".
	 */
	public static String getDeviceInfo(Context context) {
		// Four fields joined by '|', the release prefixed with "android".
		return Build.BRAND + "|" + Build.MODEL + "|android" + Build.VERSION.RELEASE + "|" + context.getPackageName();
	}
}
