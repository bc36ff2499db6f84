package cn.evledex.maillauncher.activity;

import android.os.Message;

import cn.evledex.maillauncher.login.AuthCodeSender;

/**
 * Result of asking for an SMS code; the error text travels in msg.obj for case 131076.
 */
class MainActivityClosure6 implements AuthCodeSender.AuthCallback {

    final MainActivity activity;

    MainActivityClosure6(MainActivity activity) {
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
