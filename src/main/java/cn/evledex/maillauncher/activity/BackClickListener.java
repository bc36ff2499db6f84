/*
 * Click handler that reports the tap to EventTrace first, then finishes the WebLoginActivity it
 * was built with, closing that screen.
 */
package cn.evledex.maillauncher.activity;

import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

class BackClickListener implements View.OnClickListener {

    final WebLoginActivity activity;

    BackClickListener(WebLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventTrace.onClickEvent(v);
        this.activity.finish();
    }
}
