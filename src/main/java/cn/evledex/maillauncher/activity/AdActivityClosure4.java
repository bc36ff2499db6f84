package cn.evledex.maillauncher.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Errors from the statistics request are ignored.
 */
class AdActivityClosure4 implements Response.ErrorListener {
    final AdActivity activity;

    AdActivityClosure4(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }
}
