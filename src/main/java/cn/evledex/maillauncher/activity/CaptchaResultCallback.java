/*
 * Receives the result of a captcha fetch for one login way and hands it to MainActivity. The agent
 * id and picture go into that way's fields. A message to the activity's handler then drives the
 * screen update.
 */
package cn.evledex.maillauncher.activity;

import android.graphics.Bitmap;

import cn.evledex.maillauncher.login.CaptchaFetcher;
import cn.evledex.maillauncher.utils.MailLog;

class CaptchaResultCallback implements CaptchaFetcher.CaptchaCallback {

    final MainActivity activity;
    final String loginWay;

    CaptchaResultCallback(MainActivity activity, String loginWay) {
        this.activity = activity;
        this.loginWay = loginWay;
    }

    @Override
    public void onError(String errorMsg) {
        this.activity.handler.sendEmptyMessage(9437186);
        MailLog.d("test", "errorMsg:" + errorMsg);
    }

    @Override
    public void onSuccess(String agentId, Bitmap verifyPic) {
        // Only "PWD" and "SMSPWD" store anything; any other way still sends the refresh message
        // below, with the activity's fields left unchanged.
        if ("PWD".equals(loginWay)) {
            this.activity.accountAgentid = agentId;
            this.activity.accountVerifyPic = verifyPic;
            this.activity.accountLoginWithVerifycode = true;
        } else if ("SMSPWD".equals(loginWay)) {
            this.activity.smsAgentId = agentId;
            this.activity.smsVerifyPic = verifyPic;
            this.activity.smsLoginWithVerifycode = true;
        }
        this.activity.handler.sendEmptyMessage(9437185);
        MailLog.d("test", "agentid:" + agentId);
    }
}
