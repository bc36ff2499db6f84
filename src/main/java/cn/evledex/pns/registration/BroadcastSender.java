package cn.evledex.pns.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.service.RPushService;

/**
 * 推送服务指令及应用消息发送
 */
public class BroadcastSender {

    private static final String TAG = "BroadcastSender";

    /**
     * 向推送服务发送指令,由RegistrationManager.handleIntent处理
     */
    private static void sendMethod(Context context, String method) {
        // Explicit intent; RPushService.onStartCommand passes PNS_METHOD intents on to
        // RegistrationManager.
        Intent intent = new Intent(context, RPushService.class);
        intent.setAction(PushAction.PNS_METHOD);
        intent.putExtra(PushAction.EXTRA_METHOD, method);
        context.startService(intent);
    }

    public static void requestAuth(Context context) {
        sendMethod(context, PushAction.METHOD_AUTH_ACTION);
    }

    /**
     * 新连接建立后必须重新认证
     */
    public static void sendConnected(Context context) {
        sendMethod(context, PushAction.METHOD_AUTH);
    }

    public static void sendReport(Context context) {
        sendMethod(context, PushAction.EXTRA_REPORT);
    }

    public static void stopPushService(Context context) {
        context.stopService(new Intent(context, RPushService.class));
    }

    public static void sendRegistered(Context context) {
        // Only logs, and only when debug logging is on; nothing is sent.
        Logger.info(TAG, "device is registered");
    }

    /**
     * 认证成功后按当前用户列表绑定,列表已清空时解绑
     */
    public static void sendAuthenticated(Context context) {
        // Stored before any bind or unbind request goes out.
        RegistrationPrefs.setAuthStatus(context, true);
        if (!TextUtils.isEmpty(PushSyncStore.getDecodedUserList(context))) {
            sendMethod(context, PushAction.METHOD_BIND);
        } else if (RegistrationPrefs.isBound(context)) {
            sendMethod(context, PushAction.METHOD_UNBIND);
        }
    }

    public static void sendOpMessage(Context context, OpMessage op) {
        Intent intent = new Intent(PushAction.MESSAGE_ACTION);
        intent.putExtra(PushAction.EXTRA_MESSAGE, op);
        // setPackage keeps this result broadcast inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 同步绑定信息给其他应用
     */
    public static void send(Context context, Parcelable app) {
        Intent intent = new Intent(PushAction.PNS_BIND_SYNC);
        intent.putExtra(PushAction.EXTRA_APP, app);
        // No package is set here, unlike sendOpMessage, so other apps with a matching receiver get
        // it.
        context.sendBroadcast(intent);
    }
}
