/*
 * Collects the string constants the push client uses for Intent actions, Intent extra keys, method
 * names and Android system broadcasts. Most action names share the cn.evledex.pns.intent. prefix,
 * and intentAction builds further ones by appending a suffix to it.
 */
package cn.evledex.pns.data.constant;

public class PushAction {
    /**
     * intentAction builds full action names from this prefix, for example "REPORT" gives
     * "cn.evledex.pns.intent.REPORT".
     */
    public static final String INTENT_ACTION_PREFIX = "cn.evledex.pns.intent.";
    /**
     * The regex needs at least one character after the prefix, so the bare prefix fails; its dots
     * are unescaped and each matches any single character.
     */
    public static final String INTENT_ACTION_PATTERN = "^cn.evledex.pns.intent..{1,}";
    /**
     * Uses the .action. segment rather than .intent., so neither the prefix nor the pattern covers
     * it; the same holds for SERVICE_NAME below, which has a .service. segment.
     */
    public static final String PNS_SERVICE = "cn.evledex.pns.action.RichPush"; // 长连接service
    /**
     * These three are Android's own package broadcast action and extra names, so they must match
     * the platform strings exactly.
     */
    public static final String PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";// 安装的广播
    public static final String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";// 卸载的广播
    public static final String EXTRA_REPLAING = "android.intent.extra.REPLACING";// 是否是替换安装
    /**
     * These action names are the prefix followed by a suffix, so intentAction with that suffix
     * yields the same string; for example intentAction("MESSAGE") equals MESSAGE_RECEIVED.
     */
    public static final String MESSAGE_RECEIVED = "cn.evledex.pns.intent.MESSAGE";// 接收到消息
    public static final String MESSAGE_CLICK = "cn.evledex.pns.intent.MESSAGE_CLICK";// 消息点击行为action
    public static final String MESSAGE_ACTION  = "cn.evledex.pns.intent.MESSAGE_ACTION";

    public static final String SERVICE_NAME = "cn.evledex.pns.service.RPushService";// 服务的包名全称
    public static final String PNS_HEARTBEAT = "cn.evledex.pns.intent.heartbeat";// 发送心跳
    public static final String PNS_RECONNECT = "cn.evledex.pns.intent.reconnect";// 重连

    /**
     * A bare key, unlike EXTRA_UID, which carries the cn.evledex. root.
     */
    public static final String UID = "uid";

    public static final String PNS_REGISTER = "cn.evledex.pns.intent.REGISTER"; // 注册设备

    public static final String PNS_START = "cn.evledex.pns.intent.START";// start service
    public static final String PNS_STOP = "cn.evledex.pns.intent.STOP";// stop service
    public static final String PNS_PUSH_TIME = "cn.evledex.pns.intent.PUSH_TIME";// 推送时间段
    public static final String PNS_CHANGE_DNS = "cn.evledex.pns.intent.CHANGE_DNS";// 更换DNS
    public static final String PNS_BIND_SYNC = "cn.evledex.pns.intent.BIND_SYNC";// 同步bind
    /**
     * These three keys use the "cn.evledex.pns." root without the ".intent." segment, so the
     * prefix pattern does not match them.
     */
    public static final String PNS_LOGIN_TYPE = "cn.evledex.pns.LONGIN_TYPE";// 登录标识类型
    public static final String PNS_LONGIN_VALUE = "cn.evledex.pns.LONGIN_VALUE";// 登录标识值
    public static final String PNS_LODGIN_DEVICED_ID = "cn.evledex.pns.DEVICED_ID";// 设备id信息

    public static final String PNS_SLIENT_START = "cn.richinf.pns.intent.SLIENT_START";// 静默
    public static final String PNS_SLIENT_END = "cn.richiinfo.pns.intent.SLIENT_END";// 静默
    public static final String PNS_METHOD = "cn.evledex.pns.intent.METHOD";
    public static final String EXTRA_ALARMALERT = "AlarmAlert";

    public static final String PNS_REPORT = "cn.evledex.pns.intent.REPORT";
    /**
     * Some extra keys are bare words and others carry the cn.evledex.extra_ root; each must be
     * written and read with the same constant.
     */
    public static final String EXTRA_PACKAGE_NAME = "pkg_name";
    public static final String EXTRA_MESSAGE = "cn.evledex.extra_message";
    public static final String EXTRA_TOPIC = "cn.evledex.extra_topic";
    public static final String EXTRA_UID = "cn.evledex.extra_uid";
    public static final String EXTRA_PUSH_TYPE = "push_type";
    public static final String EXTRA_RESERVED = "cn.evledex.extra_reserved";
    public static final String EXTRA_MESSAGE_TRANSFER = "cn.evledex.extra_message_transfer";
    public static final String EXTRA_PRIORITY = "priority";
    public static final String EXTRA_ENCRYPTED = "cn.evledex.extra_encrypted";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_METHOD = "method";
    /**
     * Short plain values rather than prefixed names; METHOD_RESTART and METHOD_HEART_BEAT also
     * lack the method_ prefix the others use.
     */
    public static final String METHOD_START = "start";
    public static final String METHOD_AUTH = "method_auth";
    public static final String METHOD_AUTH_ACTION= "method_auth_action";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_BIND_ACTION= "method_bind_action";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_UNBIND_APP = "method_unbind_app";
    public static final String METHOD_REPLACE_DNS = "method_replace_dns";
    public static final String METHOD_RESTART = "restart";
    public static final String METHOD_HEART_BEAT = "heartbeat";

    /**
     * Android's system broadcast actions for device unlock, network change and finished boot.
     */
    public static final String USER_PRESENT = "android.intent.action.USER_PRESENT";
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String EXTRA_SYNC_STATUS = "sync_status"; 

    public static final String EXTRA_SYNC_TYPE = "sync_type";
    public static final String EXTRA_SYNC_FROM = "sync_from";
    public static final String EXTRA_SYNC_DATA = "sync_data";

    public static final String EXTRA_OK = "OK";
    public static final String EXTRA_BIND_NAME = "bind_name";
    public static final String EXTRA_BIND_STATUS = "bind_status";
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_DNS = "dns";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_APP = "app";
    public static final String EXTRA_REPORT = "report";

    /**
     * Plain concatenation with no check: intentAction("START") gives PNS_START's value, an empty
     * string gives the bare prefix that the pattern rejects, and null gives the prefix followed by
     * null.
     */
    public static String intentAction(String action) {

        return INTENT_ACTION_PREFIX + action;
    }
}
