/*
 * Volley error callback for the ad request. It ignores the failure, so the activity's ad fields
 * are left unchanged when the request fails.
 */
package cn.evledex.maillauncher.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AdErrorListener implements Response.ErrorListener {
    final AdActivity activity;

    AdErrorListener(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }
}
