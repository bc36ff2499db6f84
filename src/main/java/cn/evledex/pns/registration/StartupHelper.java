package cn.evledex.pns.registration;

import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.service.RPushService;

/**
 * 推送服务启动
 */
public class StartupHelper {

    /**
     * 启动前准备
     *
     * @param host 本应用作为推送宿主,记录包名
     * @param sync 记录同步时间
     */
    public static void prepare(Context context, boolean host, boolean sync) {
        if (host) {
            // Only the hosting app records its package name.
            RegistrationConfig.setPkgName(context, context.getPackageName());
        }
        if (sync) {
            // Wall-clock milliseconds, so the value moves if the device clock is changed.
            PushSyncStore.setTimestamp(context, System.currentTimeMillis());
        }
    }

    /**
     * 启动推送服务
     */
    public static void launch(Context context) {
        // If the service isn't running, starting it creates the connection in onCreate.
        Intent intent = new Intent(context, RPushService.class);
        intent.setAction(PushAction.PNS_SERVICE);
        context.startService(intent);
    }
}
