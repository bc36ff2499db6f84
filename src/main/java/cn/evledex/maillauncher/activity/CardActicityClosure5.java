package cn.evledex.maillauncher.activity;

import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

/**
 * Popup with one copy button.
 */
class CardActicityClosure5 implements View.OnClickListener {
    final CardActicity activity;

    CardActicityClosure5(CardActicity cardActicity) {
        activity = cardActicity;
    }

    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        // Any tap closes the popup; only btn also copies.
        activity.linkManWindow.dismiss();
        switch (view.getId()) {
            case R.id.btn:
                activity.copyText(activity.clickContent);
                break;
        }
    }

}
