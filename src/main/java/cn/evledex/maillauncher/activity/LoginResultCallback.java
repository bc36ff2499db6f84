/*
 * Translates the login request's outcome into LoginHandler messages. Failures carry the error text
 * in msg.obj and are split by status code. Success is reported with 65540 after the session values
 * from CookieStore are logged.
 */
package cn.evledex.maillauncher.activity;

import android.os.Message;
import android.util.Log;

import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.login.LoginHelper;
import cn.evledex.maillauncher.utils.MailLog;

class LoginResultCallback implements ResultCallback {

    final MainActivity activity;

    LoginResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String statusCode, String errorMsg) {
        Message msg = Message.obtain();
        msg.obj = errorMsg;
        // A status that MainActivity says needs a verification code picks 65539, which shows and
        // refreshes the captcha; any other status picks 65538, which clears auto login.
        boolean isNeedVerify = this.activity.isNeedVerifyCode(statusCode);
        if (isNeedVerify) {
            msg.what = 65539;
            this.activity.handler.sendMessage(msg);
        } else {
            msg.what = 65538;
            this.activity.handler.sendMessage(msg);
        }
    }

    @Override
    public void onSuccess(String responseData) {
        Log.i("test", "responseData: " + responseData);
        MailLog.d("test", String.format("LoginSuccess[sid:%s|rmkey:%s|cookes:%s]",
            CookieStore.getSid(), CookieStore.getRmKey(), CookieStore.getCookie()));
        this.activity.handler.sendEmptyMessage(65540);
        LoginHelper.loginCount = 0;
    }
}
