package cn.evledex.maillauncher.activity;

import cn.evledex.maillauncher.utils.MailLog;

import com.android.volley.Response;

/**
 * Only logs the response of the ad statistics request.
 */
class AdActivityClosure3 implements Response.Listener<String> {
    final AdActivity activity;

    AdActivityClosure3(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onResponse(String s) {
        MailLog.i("test", (new StringBuilder("lightAdStatistics response")).append(s).toString());
    }
}
