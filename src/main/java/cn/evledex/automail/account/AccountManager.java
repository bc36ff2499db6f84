/*
 * Manages the mail account through a lazily created singleton. It runs a chained password request:
 * public key, then second-level password, then password key, then saving the credentials. It also
 * uploads operation and error logs, registers push info with retries, and fetches the auto-fill
 * config that starts the settings service. Callbacks in the chain share the instance fields
 * keyToken, twoPwd, pwdKey and mobileNumber, and each step's failure is passed down to the next
 * callback, so the caller hears one result. The static retryCount is shared by the public-key
 * retry and the push-info retry.
 */
package cn.evledex.automail.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.autofill.AutoFillConfigManager;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.lottery.net.interfaces.CallbackPNSInfo;
import cn.evledex.automail.framework.net.NetConstants;
import cn.evledex.automail.net.NetRequest;
import cn.evledex.automail.net.interfaces.CallbackErrInfo;
import cn.evledex.automail.net.interfaces.CallbackGetConfig;
import cn.evledex.automail.net.interfaces.CallbackGetLoginRecord;
import cn.evledex.automail.net.interfaces.CallbackGetPubKey;
import cn.evledex.automail.net.interfaces.CallbackGetPwdKey;
import cn.evledex.automail.net.interfaces.CallbackGetTwoPwd;
import cn.evledex.automail.net.interfaces.CallbackLogInfo;
import cn.evledex.automail.net.interfaces.RequestCallback;
import cn.evledex.automail.service.AutoFillService;
import cn.evledex.automail.util.DeviceInfo;
import cn.evledex.automail.util.PrefsStore;
import cn.evledex.automail.util.PwdEncryptor;
import cn.evledex.automail.util.SdkHelper;
import cn.evledex.automail.util.TelephonyHelper;

/**
 * @Title: AccountManager.java
 */

public class AccountManager {
    /**
     * getSimpleName has no trailing separator, so each log line reads as the class name run
     * straight into the message text.
     */
    String logTag = getClass().getSimpleName(); 

    /**
     * Only requestPassword resets this to zero. reqPNSInfo reads and increments the same counter,
     * so both retry loops draw on one budget of three.
     */
    static int retryCount = 0;// 请求次数统计
    
    /**
     * Written by the public-key callback and checked for null in the second-level password
     * callback, which decides from it whether the password key is requested.
     */
    String keyToken;
    /**
     * savePwd persists only when both are non-null, so twoPwd must be set before the password-key
     * response arrives.
     */
    String twoPwd, pwdKey;

    /**
     * Taken from the second-level password response and stored alongside the two keys by savePwd.
     */
    String mobileNumber;

    private static AccountManager instance;

    private AccountManager() {

    }

    /**
     * The first call creates the instance and later calls return that same object, so the fields
     * below persist across requestPassword calls.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Does nothing when either key is null, so a partial result is never written. It is called
     * from the password-key callback right after pwdKey is assigned.
     */
    final void savePwd(Context context) {
        if (twoPwd != null && pwdKey != null) {
            AccountPrefs.getInstance().saveCredentials(context, mobileNumber, twoPwd, pwdKey);
        }
    }

    /**
     *
     * @param operationCode
     * 1:开机启动 2:IP PUSH 触发 3:WEB 读信页触发 4:换卡触发 5:弹窗确认配置 6:通知栏确认配置 200:拉起PE客户顿
     */
    public void uploadLogInfo(final Context context, final int operationCode) {
        // The switch only chooses a local log message. A code with no case, for example 19, logs
        // nothing here but is still uploaded below.
        switch (operationCode) {
            case 1://开机启动
                AppLogger.logInfo(logTag+"开机启动");
                break;
            case 2://IP PUSH 触发
                AppLogger.logInfo(logTag+"IP PUSH 触发");
                break;
            case 3:
                AppLogger.logInfo(logTag+"WEB 读信页触发");
                break;
            case 4:
                AppLogger.logInfo(logTag+"换卡触发");
                break;
            case 5:
                AppLogger.logInfo(logTag+"弹窗确认配置");
                break;
            case 6:
                AppLogger.logInfo(logTag+"通知栏确认配置");
                break;
            case 7:
                AppLogger.logInfo(logTag+"弹窗销毁");
                break;
            case 8:
                AppLogger.logInfo(logTag+"通知栏配置提示清除");
                break;
            case 9:
                AppLogger.logInfo(logTag+"触发引导页");
                break;
            case 10:
            	AppLogger.logInfo(logTag+"选择开启自动配置");
            	break;
            case 11:
                AppLogger.logInfo(logTag+"选择关闭引导页");
                break;
            case 12:
                AppLogger.logInfo(logTag+"选择不再提醒");
                break;
            case 13:
                AppLogger.logInfo(logTag+ "调用原生邮件客户端");
                break;
            case 14:
                AppLogger.logInfo(logTag+"自动填充账号密码成功");
                break;
            case 15:
                AppLogger.logInfo(logTag+"自动配置邮箱成功");

                // Only code 15 has a side effect. When the lottery flag is true it records state 1
                // and sends a broadcast whose action string receivers must match character for
                // character.
                final boolean isLotteryActivity = PrefsStore.getInstance().readBoolean(context, "KEY_LOTTERY");
                AppLogger.logInfo("isLotteryActivity is "+isLotteryActivity);
                if (isLotteryActivity) {
                    PrefsStore.getInstance().writeInt(context, "KEY_LOTTERY_STATE", 1);
                    Intent mIntent = new Intent();
                    mIntent.setAction("cn.evledex.atuomail.action.LOTTERY");
                    context.sendBroadcast(mIntent);
                }
                break;
            case 16:
            	AppLogger.logInfo(logTag+"获取二级密码失败");
            	break;
            case 17:
            	AppLogger.logInfo(logTag+"重新尝试获得二级密码");
            	break;
            case 18:
            	AppLogger.logInfo(logTag+"退出二级密码检验页面");
            	break;
            case 200://拉起PE客户顿
                AppLogger.logInfo(logTag+"拉起PE客户顿");
                break;
        }

        // The upload runs for every code, and its result is only logged: there is no retry and
        // nothing is returned to the caller.
        NetRequest.uploadLogInfo(context, operationCode, new CallbackLogInfo() {
            @Override
            public void onCallback(boolean success,
                    String errorCode, String desc) {
				AppLogger.logInfo(logTag+"uploadLogInfo success = "+success+"  errorCode = "+errorCode+"  desc = "+desc);
            }
        });
    }

    public void uploadErrorInfo(Context context, int errTyp, String errCode) {
        // Same fire-and-forget pattern as uploadLogInfo: the outcome only reaches the log.
        NetRequest.uploadErrInfo(context, errTyp, errCode, new CallbackErrInfo() {
            @Override
            public void onCallback(boolean success, String errorCode, String desc) {
                AppLogger.logInfo("uploadErrInfo success = " + success
                        + "  errorCode = " + errorCode + "  desc = " + desc);
            }
        });
    }

    /**
     * The caller's callback is handed straight to NetRequest, so the login-record result goes to
     * the caller unchanged.
     */
    public void reqLoginRecord(Context context, final CallbackGetLoginRecord callback) {
        String mobileNum = "";
        String password = "";
        AppLogger.logInfo("reqLoginRecord mobileNum = " + mobileNum + "  password = " + password);
        NetRequest.requestLoginRecord(context, mobileNum, password, callback);
    }

    /**
     * 申请密码
     */
    public void requestPassword(final Context context, final RequestCallback callback){

        // Initialises NetRequest before the first request of the chain is issued.
        NetRequest.init(context);
        TelephonyHelper telephonyHelper = TelephonyHelper.getInstance(context);

        // The IMSI is read once and captured by the public-key, second-level password and
        // password-key requests, so all three send the same value.
        final String imsi = telephonyHelper.getSubscriberId();

        System.out.println(logTag + "Imsi = " + imsi);

        // Gives this flow a fresh budget of three public-key retries.
        retryCount = 0;

        //4.获取二级密码,保存密码
        final CallbackGetPwdKey pwdKeyCallback = new CallbackGetPwdKey() {
            // Last step. On success it stores pwdKey and tries to save. In every case it forwards
            // success, errorCode and desc to the caller's callback when one was given, including
            // failures passed down from earlier steps with null data.
            @Override
            public void onCallback(boolean success, String errorCode, String desc,
                                   String passId, String mobileNumber, String emailAddress, String pwdKey) {
                AppLogger.logInfo(logTag + "success 3:" + success);
                AppLogger.logInfo(logTag + "errorCode 3:" + errorCode);
                AppLogger.logInfo(logTag + "desc 3:" + desc);
                AppLogger.logInfo(logTag + "passid 3:" + passId);
                AppLogger.logInfo(logTag + "mobilenumber 3:" + mobileNumber);
                AppLogger.logInfo(logTag + "emailaddress 3:" + emailAddress);
                AppLogger.logInfo(logTag + "pwdKey 3:" + (pwdKey != null ? "***" : null));
                if(success) {
                    AccountManager.this.pwdKey = pwdKey;
                    savePwd(context);
                }
                if(callback != null) {
                    callback.onCallback(success, errorCode, desc);
                }

            }
        };

        //3.获取二级密码
        final CallbackGetTwoPwd twoPwdCallback = new CallbackGetTwoPwd() {
            // Computes an HMAC-SHA256 hex string keyed with ks over passId, cNonce and timeStamp
            // joined with no separator. For example, "p1", "n" and "1700" give the message
            // "p1n1700". The result is sent as the token.
            private String hashTwoPwd(String passId, String ks, String cNonce, String timeStamp){
                String message = passId + cNonce + timeStamp;
                String twoPwd = SdkHelper.hmacSha256Hex(ks, message);
                AppLogger.logInfo(logTag + "ks = " + (ks != null ? "***" : null) + " passid = " + passId + " cNonce = " + cNonce + " timeStamp = " + timeStamp);
                AppLogger.logInfo("dbg:--->"+message);
                AppLogger.logInfo("dbg:--->"+(twoPwd != null ? "***" : null));
                return twoPwd;
            }
            @Override
            public void onCallback(boolean success, String errorCode, String desc,
                                   String passId, String mobileNumber, String emailAddress, String twoPwd, String ks) {
                AppLogger.logInfo(logTag + "success 2:" + success);
                AppLogger.logInfo(logTag + "errorCode 2:" + errorCode);
                AppLogger.logInfo(logTag + "desc 2:" + desc);
                AppLogger.logInfo(logTag + "passid 2:" + passId);
                AppLogger.logInfo(logTag + "mobilenumber 2:" + mobileNumber);
                AppLogger.logInfo(logTag + "emailaddress 2:" + emailAddress);
                AppLogger.logInfo(logTag+"twopwd 2:"+(twoPwd != null ? "***" : null));

                // The password key is requested only when the earlier public-key step stored a
                // keyToken.
                if (success) {
                    if (keyToken != null) {
                        // The same fresh cNonce and millisecond timestamp go into the hash and
                        // into the request, so the two always agree.
                        final String cNonce = SdkHelper.generateUuid();
                        final String timestamp = ""
                                + System.currentTimeMillis();// 时间戳
                        String token = hashTwoPwd(passId, ks, cNonce, timestamp);
                        // twoPwd and mobileNumber are stored before the pwdKey request is sent;
                        // savePwd runs in pwdKeyCallback, on another thread, and needs both twoPwd
                        // and pwdKey non-null.
                        AccountManager.this.twoPwd = twoPwd;
                        AccountManager.this.mobileNumber = mobileNumber;
                        NetRequest.requestPwdKey(context, mobileNumber, token,
                                NetConstants.pwdKeyType, imsi, cNonce,
                                timestamp, pwdKeyCallback);
                    }
                    else {
                        // With no keyToken, success is still forwarded with a null pwdKey.
                        // pwdKeyCallback then sets pwdKey to null, savePwd writes nothing, and the
                        // caller still receives success.
                        pwdKeyCallback.onCallback(success, errorCode, desc, null, null, null, null);
                    }
                }
                else {
                    // A failure skips the password-key request and goes straight to the caller
                    // through pwdKeyCallback.
                    pwdKeyCallback.onCallback(success, errorCode, desc, null, null, null, null);
                }

            }
        };

        // Login type and device id are read once here and captured by the callbacks, so a retry
        // reuses the same values.
        final String logintype = SdkHelper.getLoginType(context);
        final String deviceId = DeviceInfo.getDeviceId(context);
        //2.获取pubKey
        CallbackGetPubKey pubKeyCallback = new CallbackGetPubKey() {
            @Override
            public void onCallback(boolean success, String errorCode, String desc,
                                   String pubKey, String keyToken, String account) {

                AppLogger.logInfo(logTag + "success 1:" + success);
                AppLogger.logInfo(logTag + "errorCode 1:" + errorCode);
                AppLogger.logInfo(logTag + "desc 1:" + desc);
                AppLogger.logInfo(logTag + "pubKey 1:" + pubKey);
                AppLogger.logInfo(logTag + "keyToken 1:" + keyToken);
                AppLogger.logInfo(logTag + "account 1:" + account);
                // keyToken is stored before the second-level request so that its callback can test
                // it.
                if (success) {
                    AccountManager.this.keyToken = keyToken;
                    NetRequest.requestTwoPwd(context, imsi, pubKey, logintype, keyToken, deviceId, twoPwdCallback);
                  //如果返回结果失败，重试
                }else if(errorCode.equals("212") || errorCode.equals("113")){
                    if(retryCount < 3){
                        AppLogger.logInfo(logTag+"延迟2秒，重新请求  Thread id = "+Thread.currentThread().getId());
                        ++retryCount;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //登录方式不是3或4时，直接透传错误码，不进行后续操作
                        if(logintype.equals("3") || logintype.equals("4")){
                            // Passing this makes the same callback handle the retried response, so
                            // the counter and the chain continue unchanged.
                            NetRequest.requestPubKey(context, imsi, logintype, "000", this);
                        }else{
                            twoPwdCallback.onCallback(success, errorCode, desc, null, null, null, null, null);
                        }
                    }else{
                        twoPwdCallback.onCallback(success, errorCode, desc, null, null, null, null, null);
                    }
                }else{
                    // Any other failure is pushed through the second-level and password-key
                    // callbacks with null data, so the caller gets the original error code.
                    twoPwdCallback.onCallback(success, errorCode, desc, null, null, null, null, null);
                }
            }
        };

        //1.获取pubkey
        if(logintype.equals("3") || logintype.equals("4")) {//登录方式为3或4时才请求pubKey
            NetRequest.requestPubKey(context, imsi, logintype, "000", pubKeyCallback);
        }else{
            //其他登录方式不请求密码，不进行后续操作
            AppLogger.logInfo(logTag+" can not get password, this is not chinal mobile useer ");
        }
    }

    /**
     * Any failure is retried after two seconds by calling this method again with a new callback,
     * bounded by the shared retryCount. Success only logs.
     */
    public void reqPNSInfo(final Context context,final String pushToken) {
        NetRequest.requestPNSInfo(context, pushToken, new CallbackPNSInfo() {
            @Override
            public void onCallback(boolean success, String errorCode, String desc) {
                AppLogger.logInfo("reqPNSInfo success = " + success
                        + "  errorCode = " + errorCode + "  desc = " + desc);

                if (!success) {
                    if(retryCount < 3){
                        AppLogger.logInfo("延迟2秒，重新请求  Thread id = "+Thread.currentThread().getId());
                        ++retryCount;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        reqPNSInfo(context, pushToken);
                    }
                }

            }
        });
    }

    /**
     * True when the stored password is null or has zero length.
     */
    public boolean isPwdEmpty(Context context) {
        String pwd = getPassword(context);
        return TextUtils.isEmpty(pwd);
    }

    /**
     * Returns the decrypted password, not the stored cipher text. It returns null unless both the
     * stored value and the key are non-empty.
     */
    public String getEncryptedPwd(Context context) {
        String encryptedPwd = AccountPrefs.getInstance().getEncryptedPwd(context);
        String key = AccountPrefs.getInstance().getKey(context);
        String s = null;
        if(!TextUtils.isEmpty(encryptedPwd) && !TextUtils.isEmpty(key)) {
            s = PwdEncryptor.decrypt(encryptedPwd, key);
        }
        AppLogger.logInfo(logTag+"encryptedPwd = "+encryptedPwd+"  result = "+(s != null ? "***" : null));
        return s;
    }

    /**
     * Codes 1 to 4 get a local log line. Any code, listed or not, is uploaded, and the result is
     * only logged.
     */
    public void uploadActivityLog( final Context context, final int operationCode) {
        switch (operationCode) {
            case 1:
                AppLogger.logInfo("活动通知栏");
                break;
            case 2:
                AppLogger.logInfo("参与活动进入配置");
                break;
            case 3:
                AppLogger.logInfo("不参与活动");
                break;
            case 4:
                AppLogger.logInfo("参与活动成功配置");
                break;
        }

        NetRequest.uploadActivityLog(context, operationCode, new CallbackLogInfo() {
            @Override
            public void onCallback(boolean success,
                    String errorCode, String desc) {
                AppLogger.logInfo("uploadActivityLogInfo success = "+success+"  errorCode = "+errorCode+"  desc = "+desc);
            }
        });
    }

    /**
     * Appends a fixed mail domain to the stored phone number. If the number is null, Java string
     * concatenation yields "null" followed by the domain.
     */
    public String getEmailAddress(Context context) {
        String mobile = AccountPrefs.getInstance().readPhoneNumber(context);
        return mobile+"@139.com";
    }

    public String getPassword(Context context) {
    	return AccountPrefs.getInstance().getPassword(context);
    }

    /**
     * With a null callback the outcome is visible only through what savePwd stored.
     */
    public void requestPasswordDefault(Context context) {
        requestPassword(context, null);
    }

    /**
     * Sends the stored password with the config request. On success the app flags and URLs are
     * saved before the settings service is started. A failure is only logged.
     */
    public void requestConfig(final Context context) {
        String password = getPassword(context);
        NetRequest.requestConfig(context, password, new CallbackGetConfig() {
            @Override
            public void onCallback(boolean success, String errorCode, String desc, boolean cmailAppOn,
                                   boolean email139AppOn, boolean qqEmailAppOn, boolean client163On, boolean gmailAppOn,
                                   String cmailUrl, String email139Url, String qqEmailUrl, String client163Url,
                                   String gmailUrl, String defaultUrl) {
                AppLogger.logInfo(logTag+"reqConfig success = "+success+"  errorCode = "+errorCode+"  desc = "+desc);
                if (success) {
                    AutoFillConfigManager cfgManager = AutoFillConfigManager.getInstance();
                    cfgManager.saveAutoFillConfig(context,
                            cmailAppOn, email139AppOn, qqEmailAppOn, client163On, gmailAppOn,
                            cmailUrl, email139Url, qqEmailUrl, client163Url, gmailUrl, defaultUrl);
                    AutoFillService.startSettingService(context);
                }
            }
        });
    }
}
