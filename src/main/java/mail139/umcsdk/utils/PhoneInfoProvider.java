package mail139.umcsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * IMSI and IMEI of the phone; empty when they can't be read.
 */
public class PhoneInfoProvider {
	private final TelephonyManager telephonyManager;

	private PhoneInfoProvider(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static PhoneInfoProvider getInstance(Context context) {
		// A new instance on every call; nothing is cached.
		return new PhoneInfoProvider(context);
	}

	public String getSubscriberId() {
		try {
			String imsi = telephonyManager.getSubscriberId();
			// Null becomes "" so callers never receive null.
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getDeviceId() {
		try {
			String imei = telephonyManager.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}
}
