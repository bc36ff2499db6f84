/*
 * Switch on the about screen. It writes its state into the static
 * CustomerMessageBroadcastReceiver.enabled flag, held only in memory; the activity reference is
 * unused.
 */
package cn.evledex.maillauncher.activity;

import cn.evledex.maillauncher.broadcastreceiver.CustomerMessageBroadcastReceiver;

import com.kyleduo.switchbutton.SwitchButton;

class PushSwitchListener implements SwitchButton.OnCheckedChangeListener2 {
    final AboutActivity activity;

    PushSwitchListener(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        CustomerMessageBroadcastReceiver.enabled = isChecked;
    }
}
