/*
 * Handles the buttons of the phone-number popup on the card screen. The popup is dismissed first.
 * Then btn1 calls the number, btn2 copies it, and cancel only dismisses.
 */
package cn.evledex.maillauncher.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class PhoneActionListener implements View.OnClickListener {
    final CardActicity activity;

    PhoneActionListener(CardActicity cardActicity) {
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
                // ACTION_CALL places the call directly instead of opening the dialer and needs the
                // CALL_PHONE permission. clickContent is appended to tel: as it is.
                activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.clickContent)));
                break;

            case R.id.btn2:
                activity.copyText(activity.clickContent);
                break;
        }
    }
}
