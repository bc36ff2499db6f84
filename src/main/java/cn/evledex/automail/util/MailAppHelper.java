package cn.evledex.automail.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 手机自带的邮件客户端
 */
public class MailAppHelper {
    /** 各厂商系统邮件客户端的包名 */
    private static final String[] MAIL_PACKAGES = {"com.android.email", "com.google.android.email",
            "com.huawei.email", "com.kingsoft.email", "com.vivo.email", "com.oppo.email", "com.samsung.android.email.provider"};

    /**
     * 已安装的系统邮件客户端包名,没有时为空串
     */
    public static String findMailPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // Array order is the priority order, and the first installed package wins.
        for (String pkg : MAIL_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // An empty string means none of the listed clients is installed.
        return "";
    }

    public static void launchMailApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(findMailPackage(context));
        // Null when the package has no launcher activity, and then nothing is started.
        if (intent != null) {
            // NEW_TASK is needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * MIUI、EMUI的邮件客户端从系统添加账户入口开始配置
     */
    public static void launchWelcome(Context context) {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        // Opens the system add-account screen and names no particular client.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
