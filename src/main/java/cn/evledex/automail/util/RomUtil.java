package cn.evledex.automail.util;

import android.os.Build;

/**
 * 按机型选择引导图片和配置入口
 */
public class RomUtil {
    public static boolean isNote3() {
        // Prefix match, so model names with extra suffixes match too.
        return Build.MODEL.startsWith("SM-N900");
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMx4() {
        return Build.MODEL.startsWith("MX4");
    }

    public static boolean isM7() {
        // Matches anywhere in the model string.
        return Build.MODEL.contains("MT7");
    }

    public static boolean isS890() {
        return Build.MODEL.contains("S890");
    }

    public static boolean isOther() {
        // True only when none of the model and manufacturer checks above match.
        return !(isNote3() || isHuawei() || isMx4() || isM7() || isS890());
    }

    public static boolean isMiui() {
        return DeviceUtil.isXiaomi();
    }

    public static boolean isEmui() {
        return isHuawei();
    }
}
