/*
 * Handles the result of the auto-login that LoginManager.umcAutoLogin starts through UMCSDK. On
 * success it records the returned mobile number on the manager and through UserUtils. It then
 * turns the token fields into form data with buildMailSentData and posts that data on a new thread
 * through PostDataTask. On failure it maps the error code to a message and sends it to the
 * manager's handler.
 */
package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.UserUtils;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;

class AutoLoginCallback implements CallbackGetAuthToken
{
    final LoginManager loginManager;

    AutoLoginCallback(LoginManager loginManager)
    {
        this.loginManager = loginManager;
    }

    @Override
    public void onCallback(boolean success, String errorCode, String desc,
            String passId, String authToken, String tokenNonce,
            String tokenTimeStamp, String machineCode, String mobileNumber,
            String uId)
    {
        String resultMsg = "自动登录,success：" + success + "，errorCode：" + errorCode
                + "，desc：" + desc + "，passId" + passId + "，tokenNonce：" + tokenNonce
                + "，tokenTimeStamp：" + tokenTimeStamp + "，machineCode："
                + machineCode + ",mobileNumber:" + mobileNumber + ",uId:"
                + uId;

        MailLog.i("test", "resultMsg: " + resultMsg);
        if (success)
        {
            loginManager.phoneNumber = mobileNumber;
            UserUtils.saveUmcPhoneNumber(loginManager.phoneNumber);
            // 存储登录的手机号
            UserUtils.saveLoginAccount(loginManager.phoneNumber);
            String mailSentData = LoginManager.buildMailSentData(passId, authToken,
                    tokenNonce, tokenTimeStamp, machineCode);
            MailLog.i("test", "mailSentData built");

            // The POST gets its own thread because postRequest blocks on the network, so
            // onCallback returns without waiting for it.
            Thread t1 = new Thread(new PostDataTask(AutoLoginCallback.this, mailSentData));
            t1.start();
        }
        else
        {
            // The chosen message stays in loginFailMessage, so this manager's later failures
            // report it as well.
            loginManager.loginFailMessage = loginManager.getErrorMessage(errorCode);
            loginManager.sendErrorMessage(loginManager.loginFailMessage);
        }
    }
}
