/*
 * Dispatches login-flow messages for MainActivity: callbacks in this package post integer codes
 * here, and each case turns one result into UI and saved state. A password or SMS login reports
 * success with 65540, which calls loginSuccess on mLoginUtilDisp. A separate 65541 case saves the
 * login info, starts the service and opens the web view. Failures arrive with their text in
 * msg.obj, and captcha and SMS-code results come from their own callbacks. Codes without a case
 * fall through to the base handler only.
 */
package cn.evledex.maillauncher.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.evledex.maillauncher.login.AuthCodeSender;
import cn.evledex.maillauncher.utils.CountDownTimerUtils;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.UserUtils;

import mail139.launcher.R;
import mail139.umcsdk.UMCSDK;

class LoginHandler extends Handler {

    final MainActivity activity;

    LoginHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        case 65537:
            this.activity.showLoginProgressDialog();
            break;

        case 65539:
            this.activity.dismissLoginProgressDialog();
            // Reached when LoginResultCallback finds that the status needs a verification code:
            // the picture for the current loginType is shown and a new one requested before the
            // error from msg.obj appears.
            this.activity.showVerifyPic(this.activity.loginType);
            this.activity.getVerifyCode(this.activity.loginType);
            this.activity.showLoginError(msg);
            break;

        case 65538:
            MailLog.i("test", "loginType: " + this.activity.loginType);
            //保存是否自动登录的状态
            UserUtils.saveIsAutoLogin(false);

            //关闭登录的对话框和状态提示
            this.activity.dismissLoginProgressDialog();
            // msg.obj carries the error text passed to LoginResultCallback.onError.
            this.activity.showLoginError(msg);
            break;

        case 65540:
            this.activity.stopLightService();
            // SMS logins report the phone number and SMS code; every other loginType reports
            // account and password.
            if ("SMSPWD".equals(this.activity.loginType)) {
                this.activity.mLoginUtilDisp.loginSuccess(this.activity.phoneNumberAccount, this.activity.smsCode);
            } else {
                this.activity.mLoginUtilDisp.loginSuccess(this.activity.account, this.activity.password);
            }
            break;

        case 65541:
            this.activity.saveLoginSuccessInfo();
            this.activity.clearNotification();
            this.activity.dismissLoginProgressDialog();
            this.activity.hideAllVerifyPic();
            this.activity.startPEService();
            this.activity.mLoginUtilDisp.jumpToWebView(this.activity);
            break;

        case 131075:
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.cx_top_sms_msg), Toast.LENGTH_SHORT).show();
            break;

        case 131076:
            String codes = msg.obj.toString();
            MailLog.i("test", "\u77ED\u4FE1\u9A8C\u8BC1\u7801\u8FD4\u56DEcode\uFF1A " + codes);
            // The returned code is matched against the first three pmlCodes entries in order; any
            // other code gets the generic cx_top_sms_limit1 message.
            if (codes.equals(AuthCodeSender.pmlCodes.get(0))) {
                this.activity.showErrorMsg(this.activity.getResources().getString(R.string.cx_top_sms_limit2));
            } else if (codes.equals(AuthCodeSender.pmlCodes.get(1))) {
                this.activity.showErrorMsg(this.activity.getResources().getString(R.string.cx_top_sms_error));
            } else if (codes.equals(AuthCodeSender.pmlCodes.get(2))) {
                this.activity.showErrorMsg(this.activity.getResources().getString(R.string.cx_top_sms_limit));
            } else {
                this.activity.showErrorMsg(this.activity.getResources().getString(R.string.cx_top_sms_limit1));
            }
            break;

        case 131078:
            // The running countdown is cancelled first so only one timer drives the getSmsCode
            // button; the new one lasts 60000 ms in 1000 ms steps.
            this.activity.cacelCountDown();
            this.activity.mCountDownTimer = new CountDownTimerUtils(60000L, 1000L, this.activity.mCountDownTimerListener);
            this.activity.mCountDownTimer.start();
            break;

        case 131080:
            MailLog.i("test", "success mLoginWay: " + this.activity.loginType);
            this.activity.stopLightService();
            this.activity.clearNotification();
            // Unlike 65541, this path marks the account for auto login and as logged in, then
            // hands off to autoLoginSuccess.
            UserUtils.saveAccoutLoginWay(this.activity.loginType);
            UserUtils.saveIsAutoLogin(true);
            UserUtils.saveIsLogin(true);
            this.activity.dismissLoginProgressDialog();
            this.activity.startPEService();
            this.activity.mLoginUtilDisp.autoLoginSuccess();
            break;

        case 131081:
            UserUtils.saveAccoutLoginWay(this.activity.loginType);
            UserUtils.saveIsAutoLogin(false);
            // Clearing isAutoLogin in memory as well as through UserUtils keeps the activity's
            // flag in step with the saved value.
            this.activity.isAutoLogin = false;
            this.activity.dismissLoginProgressDialog();
            String errorMsg = msg.obj.toString();
            this.activity.showErrorMsg(errorMsg);
            break;

        case 196617:
            String account = UserUtils.getUmcPhoneNumber();
            // The UMCSDK session is logged out only when a UMC phone number is stored; the
            // remaining steps match the 131081 case.
            if (account != null) {
                UMCSDK.getInstance().logOut(this.activity, account);
            }
            UserUtils.saveAccoutLoginWay(this.activity.loginType);
            UserUtils.saveIsAutoLogin(false);
            this.activity.isAutoLogin = false;
            this.activity.dismissLoginProgressDialog();
            String errorinfo = msg.obj.toString();
            this.activity.showErrorMsg(errorinfo);
            break;

        case 9437185:
            // Posted by CaptchaResultCallback.onSuccess after a captcha picture arrives.
            this.activity.refreshVerifycode();
            break;

        case 9437186:
            MailLog.d("test", "getPicture is failed");
            // Posted by CaptchaResultCallback.onError.
            this.activity.setToDefault();
            break;
        }
        // The base Handler.handleMessage does nothing, so this call adds no behaviour to any case.
        super.handleMessage(msg);
    }
}
