/*
 * Forwards the SMS-code send result to LoginHandler: success posts 131075 for a toast, and failure
 * posts 131076 with errorMsg in msg.obj, which LoginHandler matches against
 * AuthCodeSender.pmlCodes.
 */
package cn.evledex.maillauncher.activity;

import android.os.Message;

import cn.evledex.maillauncher.login.AuthCodeSender;

class SmsCodeCallback implements AuthCodeSender.AuthCallback {

    final MainActivity activity;

    SmsCodeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String errorMsg) {
        Message msg = Message.obtain();
        msg.obj = errorMsg;
        msg.what = 131076;
        this.activity.handler.sendMessage(msg);
    }

    @Override
    public void onSuccess() {
        this.activity.handler.sendEmptyMessage(131075);
    }
}
