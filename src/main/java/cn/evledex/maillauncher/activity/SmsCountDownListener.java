/*
 * Drives the getSmsCode button during the wait after an SMS code request. Each tick keeps it
 * disabled and greyed and shows the remaining count. The finish restores its enabled look and
 * retry text.
 */
package cn.evledex.maillauncher.activity;

import android.support.v4.content.ContextCompat;

import cn.evledex.maillauncher.utils.CountDownTimerUtils;

import mail139.launcher.R;

class SmsCountDownListener implements CountDownTimerUtils.CountDownTimerListener {

    final MainActivity activity;

    SmsCountDownListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Every tick reapplies the disabled state, so the button stays locked for the whole
        // countdown even if something enabled it in between.
        this.activity.getSmsCode.setEnabled(false);
        this.activity.getSmsCode.setTextColor(ContextCompat.getColor(this.activity, R.color.cx_smscode_wait_color));
        this.activity.getSmsCode.setBackgroundResource(R.drawable.cx_smscode_bg);
        // CountDownTimerUtils passes whole seconds, so the first tick reads 60.
        this.activity.getSmsCode.setText(millisUntilFinished + "\u79D2\u540E\u91CD\u8BD5");
    }

    @Override
    public void onFinish() {
        // Each setting here undoes one from onTick.
        this.activity.getSmsCode.setEnabled(true);
        this.activity.getSmsCode.setTextColor(ContextCompat.getColor(this.activity, R.color.login_title_color));
        this.activity.getSmsCode.setBackgroundResource(R.drawable.cx_selector_smscode);
        this.activity.getSmsCode.setText(this.activity.getResources().getString(R.string.cx_smscode_again));
    }
}
