package cn.evledex.automail.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    /**
     * PE客户端提供的自动登录服务是否存在
     */
    public static boolean isPeClientAvailable(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("cn.cj.pe", "cn.cj.pe.service.AutoLoginService"));
        // resolveService returns null when no installed service matches this exact component.
        return context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * IMEI,读取不到时为空串
     */
    public static String getDeviceId(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service or the active network is missing, this returns false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
