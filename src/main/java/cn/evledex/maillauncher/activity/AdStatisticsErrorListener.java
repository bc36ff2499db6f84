/*
 * Error callback for the ad statistics request. Failures are dropped with no retry or log.
 */
package cn.evledex.maillauncher.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AdStatisticsErrorListener implements Response.ErrorListener {
    final AdActivity activity;

    AdStatisticsErrorListener(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }
}
