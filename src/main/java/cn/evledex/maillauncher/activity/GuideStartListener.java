/*
 * Start button on the guide screen. It opens MainActivity and finishes the guide, so pressing back
 * does not return to it.
 */
package cn.evledex.maillauncher.activity;

import android.content.Intent;
import android.view.View;

import com.taltavik.agent.android.instrumentation.EventTrace;

class GuideStartListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideStartListener(GuideActivity guideActivity) {
        activity = guideActivity;
    }

    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
