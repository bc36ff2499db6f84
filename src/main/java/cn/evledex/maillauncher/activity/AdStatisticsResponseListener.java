/*
 * Success callback for the ad statistics request sent by lightAdStatistics. It only writes the raw
 * response to the log under the test tag.
 */
package cn.evledex.maillauncher.activity;

import cn.evledex.maillauncher.utils.MailLog;

import com.android.volley.Response;

class AdStatisticsResponseListener implements Response.Listener<String> {
    final AdActivity activity;

    AdStatisticsResponseListener(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onResponse(String response) {
        MailLog.i("test", "lightAdStatistics response" + response);
    }
}
