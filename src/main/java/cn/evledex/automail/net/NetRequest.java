package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.lottery.net.PnsInfoRequest;
import cn.evledex.automail.lottery.net.callback.PnsInfoReceiver;
import cn.evledex.automail.lottery.net.interfaces.CallbackPNSInfo;
import cn.evledex.automail.net.interfaces.CallbackErrInfo;
import cn.evledex.automail.net.interfaces.CallbackGetConfig;
import cn.evledex.automail.net.interfaces.CallbackGetLoginRecord;
import cn.evledex.automail.net.interfaces.CallbackGetMessage;
import cn.evledex.automail.net.interfaces.CallbackGetPubKey;
import cn.evledex.automail.net.interfaces.CallbackGetPwdKey;
import cn.evledex.automail.net.interfaces.CallbackGetTwoPwd;
import cn.evledex.automail.net.interfaces.CallbackLogInfo;
import cn.evledex.automail.net.responses.BaseReceiver;
import cn.evledex.automail.util.ServerConfig;
import cn.evledex.automail.util.TelephonyHelper;

/**
 * 服务端接口:每个方法一次调用,在后台线程发送,结果在该线程回调
 */
public class NetRequest {

    /**
     * Each call starts one new thread named after its func, with no queue or limit. Callbacks run
     * on that thread, not the main thread, so UI work must be posted back.
     */
    private static void send(final ServerRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new HttpNetTask(request).execute();
            }
        }, "automail-" + request.tag).start();
    }

    private static String imsi(Context context) {
        try {
            // Without phone permission the IMSI is sent as an empty string instead of failing the
            // call.
            return TelephonyHelper.getInstance(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * This only logs the server address; nothing is set up here.
     */
    public static void init(Context context) {
        AppLogger.logInfo("NetRequest", "server is " + ServerConfig.baseUrl);
    }

    /**
     * 只回调结果码的应答
     */
    private static BaseReceiver statusReceiver(final CallbackLogInfo callback) {
        // Used by calls whose callback needs only the success flag, the code and the description.
        return new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                // super.onReceive fills success, resultCode, desc and data; without it the
                // callback sees only defaults.
                super.onReceive(request);
                callback.onCallback(success, resultCode, desc);
            }
        };
    }

    public static void uploadLogInfo(Context context, int operation, CallbackLogInfo callback) {
        // The operation is sent as a decimal string and is part of the signature.
        send(new FuncRequest(context, statusReceiver(callback), "UAUploadLogInfo", "operation",
                String.valueOf(operation)));
    }

    public static void uploadErrInfo(Context context, int type, String message, final CallbackErrInfo callback) {
        send(new FuncRequest(context, new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                super.onReceive(request);
                callback.onCallback(success, resultCode, desc);
            }
        }, "UAUploadErrInfo", "type", String.valueOf(type), "errmsg", message));
    }

    public static void uploadActivityLog(Context context, int operation, CallbackLogInfo callback) {
        send(new FuncRequest(context, statusReceiver(callback), "UAUploadActivityLog", "operation",
                String.valueOf(operation)));
    }

    /**
     * 回调:是否已登录过、是否已在使用邮件客户端
     */
    public static void requestLoginRecord(Context context, String mobile, String password,
                                          final CallbackGetLoginRecord callback) {
        send(new FuncRequest(context, new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                super.onReceive(request);
                // optBoolean gives false when a field is missing or the call failed, because data
                // is still an empty object then.
                callback.onCallback(success, resultCode, desc, data.optBoolean("isLogin"),
                        data.optBoolean("isUseEmailClient"));
            }
        }, "UAGetLoginRecord", "mobilenumber", mobile, "password", password, "imsi", imsi(context)));
    }

    /**
     * 回调:公钥、密钥令牌、账号
     */
    public static void requestPubKey(Context context, String imsi, String loginType, String serviceCode,
                                     final CallbackGetPubKey callback) {
        send(new FuncRequest(context, new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                super.onReceive(request);
                // optString with a null default means a missing field reaches the callback as
                // null, not "".
                callback.onCallback(success, resultCode, desc, data.optString("pubKey", null),
                        data.optString("keyToken", null), data.optString("account", null));
            }
        }, "UAGetPubKey", "imsi", imsi, "loginType", loginType, "serviceCode", serviceCode));
    }

    /**
     * 回调:passId、手机号、邮箱地址、加密的二级密码、ks
     */
    public static void requestTwoPwd(Context context, String imsi, String pubKey, String loginType, String keyToken,
                                     String deviceId, final CallbackGetTwoPwd callback) {
        send(new FuncRequest(context, new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                super.onReceive(request);
                callback.onCallback(success, resultCode, desc, data.optString("passId", null),
                        data.optString("mobileNumber", null), data.optString("emailAddress", null),
                        data.optString("twoPwd", null), data.optString("ks", null));
            }
        }, "UAGetTwoPwd", "imsi", imsi, "pubKey", pubKey, "loginType", loginType, "keyToken", keyToken,
                "deviceId", deviceId));
    }

    /**
     * 回调:passId、手机号、邮箱地址、二级密码密钥
     */
    public static void requestPwdKey(Context context, String mobile, String token, String pwdKeyType, String imsi,
                                     String cNonce, String timestamp, final CallbackGetPwdKey callback) {
        send(new FuncRequest(context, new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                super.onReceive(request);
                callback.onCallback(success, resultCode, desc, data.optString("passId", null),
                        data.optString("mobileNumber", null), data.optString("emailAddress", null),
                        data.optString("pwdKey", null));
            }
        }, "UAGetPwdKey", "mobilenumber", mobile, "token", token, "pwdKeyType", pwdKeyType, "imsi", imsi,
                "cnonce", cNonce, "tokentimestamp", timestamp));
    }

    /**
     * 手机号作为push uid绑定,uid由客户端给出(非服务端生成)
     */
    public static void requestPNSInfo(Context context, String uid, CallbackPNSInfo callback) {
        // Uses its own request and receiver types instead of FuncRequest.
        send(new PnsInfoRequest(context, uid, 0, new PnsInfoReceiver(callback)));
    }

    /**
     * 回调:五个开关(输入密码、免密、注册、通知、弹框)和六段文字,按服务端下发的顺序
     */
    public static void requestConfig(Context context, String password, final CallbackGetConfig callback) {
        send(new FuncRequest(context, new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                super.onReceive(request);
                // Missing booleans read false and missing texts read null.
                callback.onCallback(success, resultCode, desc, data.optBoolean("inputPwd"),
                        data.optBoolean("noPwd"), data.optBoolean("accReg"), data.optBoolean("notice"),
                        data.optBoolean("showDialog"), data.optString("dialogTitle", null),
                        data.optString("dialogMsg", null), data.optString("ownerString", null),
                        data.optString("dialogMid", null), data.optString("dialogDisjoin", null),
                        data.optString("dialogFinish", null));
            }
        }, "UAGetConfig", "password", password, "imsi", imsi(context)));
    }

    /**
     * 回调:消息数组,每项为{poolId,type,msg}
     */
    public static void getMessage(Context context, final CallbackGetMessage callback) {
        send(new FuncRequest(context, new BaseReceiver() {
            @Override
            public void onReceive(cn.evledex.automail.framework.net.NetRequest request) {
                super.onReceive(request);
                // optJSONArray returns null when "messages" is missing or is not an array, so the
                // callback must handle null.
                callback.onCallback(success, resultCode, desc, data.optJSONArray("messages"));
            }
        }, "UAGetMessage", "imsi", imsi(context)));
    }
}
