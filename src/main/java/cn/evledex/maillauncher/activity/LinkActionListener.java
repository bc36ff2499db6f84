/*
 * Handles the buttons of the link popup on the card screen. The popup is dismissed first. Then
 * btn1 loads clickContent through loadOnWebView, btn2 copies it, and cancel only dismisses.
 */
package cn.evledex.maillauncher.activity;

import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class LinkActionListener implements View.OnClickListener {
    final CardActicity activity;

    LinkActionListener(CardActicity cardActicity) {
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
                activity.loadOnWebView(activity.clickContent);
                break;

            case R.id.btn2:
                activity.copyText(activity.clickContent);
                break;
        }
    }
}
