/*
 * Click handler for the loaded ad image. It records a click event, sends the ad statistics
 * request, and opens the ad link in whatever app handles a VIEW intent. It then stops the
 * countdown and sets its label to 跳过.
 */
package cn.evledex.maillauncher.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.evledex.maillauncher.utils.CustomerEventUtils;

import com.taltavik.agent.android.instrumentation.EventTrace;

class AdImageClickListener implements View.OnClickListener {
    final AdResponseListener listener;

    AdImageClickListener(AdResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        // Any exception, such as no app able to open the link or a null link, silently skips the
        // remaining steps and leaves the timer running.
        try {
            CustomerEventUtils.onClickEvent(listener.activity, "QLB_ad");
            listener.activity.lightAdStatistics();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(listener.activity.linkUrl);
            intent.setData(uri);
            listener.activity.startActivity(intent);

            listener.activity.mCountDownTimer.cancel();
            listener.activity.timeTextView.setText("跳过");
        } catch (Exception e) {
        }
    }
}
