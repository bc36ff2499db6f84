package cn.evledex.automail.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡信息
 */
public class TelephonyHelper {
    private final TelephonyManager telephonyManager;

    private TelephonyHelper(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyHelper getInstance(Context context) {
        // A new instance every call. Nothing is cached and the context is not kept.
        return new TelephonyHelper(context);
    }

    /**
     * IMSI,无卡时为空串;没有读取电话状态权限时抛出SecurityException
     */
    public String getSubscriberId() {
        String imsi = telephonyManager.getSubscriberId();
        // Null, such as when there is no SIM, becomes an empty string.
        return imsi == null ? "" : imsi;
    }
}
