/*
 * Shared constants: the status values for NetRequest.sentStatus, which starts as WAIT, and the key
 * type used for the secondary password.
 */
package cn.evledex.automail.framework.net;

public interface NetConstants {
    public static final String SENT_STATUS_WAIT = "WAIT";
    public static final String SENT_STATUS_SUCCESS = "SUCCESS";
    public static final String SENT_STATUS_TIMEOUT = "TIMEOUT";
    public static final String SENT_STATUS_ERROR_SERVER = "ERROR_SERVER";
    public static final String SENT_STATUS_ERROR_NET = "ERROR_NET";
    /** 二级密码密钥的类型 */
    public static final String pwdKeyType = "1";
}
