package cn.evledex.automail.util;

import android.os.Build;

public class DeviceUtil {
    /**
     * 读取IMSI需要运行时授权(Android 6.0起),只能由界面申请
     */
    public static boolean isLegacyDevice() {
        // True from API 23 (Android 6.0) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 自动填充需要辅助功能的输入文本操作(Android 5.0起)
     */
    public static boolean isVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isXiaomi() {
        // Compares Build.MANUFACTURER ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
