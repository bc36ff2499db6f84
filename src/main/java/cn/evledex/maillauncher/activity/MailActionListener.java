/*
 * Handles the buttons of the mail-address popup on the card screen. The popup is dismissed first.
 * Then btn1 passes clickContent to setEmailWith139, btn2 copies it, and cancel only dismisses.
 */
package cn.evledex.maillauncher.activity;

import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class MailActionListener implements View.OnClickListener {
    final CardActicity activity;

    MailActionListener(CardActicity cardActicity) {
        activity = cardActicity;
    }

    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        activity.linkManWindow.dismiss();
        switch (view.getId()) {
            case R.id.btn_cancel:
                activity.linkManWindow.dismiss();
                break;

            case R.id.btn1:
                activity.setEmailWith139(activity.clickContent);
                break;

            case R.id.btn2:
                activity.copyText(activity.clickContent);
                break;
        }
    }
}
