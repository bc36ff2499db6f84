/*
 * Handles the plain-text popup on the card screen. Any button dismisses the popup, and only the
 * view with id btn also copies clickContent.
 */
package cn.evledex.maillauncher.activity;

import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class TextActionListener implements View.OnClickListener {
    final CardActicity activity;

    TextActionListener(CardActicity cardActicity) {
        activity = cardActicity;
    }

    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        activity.linkManWindow.dismiss();
        switch (view.getId()) {
            case R.id.btn:
                activity.copyText(activity.clickContent);
                break;
        }
    }

}
