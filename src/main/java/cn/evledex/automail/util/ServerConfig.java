package cn.evledex.automail.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ServerConfig {
    /** 服务端地址(本机上的服务替身,见README),所有请求以func参数区分 */
    public static String baseUrl = "http://127.0.0.1:18080/automail/";

    /**
     * 应用meta-data中的整数,没有时为0
     */
    public static int getMetaDataInt(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing meta-data bundle or a missing key gives 0, the same as a stored 0.
            return info.metaData == null ? 0 : info.metaData.getInt(name);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
