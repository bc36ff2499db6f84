/*
 * Handles the buttons of the contact popup on the card screen. The popup is dismissed first in
 * every case. Then btn1 passes the stored contact info to toContacts, btn2 passes it to saveExist,
 * and cancel does nothing more.
 */
package cn.evledex.maillauncher.activity;

import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class ContactActionListener implements View.OnClickListener {
    final CardActicity activity;

    ContactActionListener(CardActicity cardActicity) {
        activity = cardActicity;
    }

    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        activity.linkManWindow.dismiss();
        switch (view.getId()) {
            case R.id.btn_cancel:
                // This repeats the dismiss above; any other id just leaves the popup closed.
                activity.linkManWindow.dismiss();
                return;

            case R.id.btn1:
                activity.toContacts(activity.linkManInfo);
                return;

            case R.id.btn2:
                activity.saveExist(activity.linkManInfo);
                return;
        }
    }
}
