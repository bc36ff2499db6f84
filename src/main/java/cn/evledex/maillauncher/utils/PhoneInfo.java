/*
 * Reads the line-one phone number from TelephonyManager; the value can be null or empty when the
 * SIM does not report it.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {

	// 手机号码
	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}

}
