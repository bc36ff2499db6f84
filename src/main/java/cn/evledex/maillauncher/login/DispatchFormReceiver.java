/*
 * Takes a dispatch response, casts it to DispatchUrlEntity and, when the status is SUCCESS and the
 * JSON payload has code S_OK and a var object, passes var.loginUrl to the callback's onSuccess.
 * Every other outcome ends in exactly one onError call: "408" when anything throws while reading,
 * and "-1" when the response parses but does not match.
 */
package cn.evledex.maillauncher.login;

import android.util.Log;

import cn.evledex.task.DataReceiver;
import cn.evledex.task.ReceivedBody;
import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.request.DispatchUrlEntity;
import cn.evledex.maillauncher.utils.MailLog;

import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

final class DispatchFormReceiver implements DataReceiver {
    final ResultCallback callback;

    DispatchFormReceiver(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(ReceivedBody rspCtx) {
        try {
            Log.d("LoginUtils", "getDispatchUrl|HttpResponseCode:" + rspCtx.code);
            // If the body is another type, the cast throws ClassCastException, which the catch
            // below turns into the 408 error.
            DispatchUrlEntity dispatchUrlEntity2 = (DispatchUrlEntity) rspCtx;
            MailLog.i("test", "dispatchUrlEntity2: " + dispatchUrlEntity2.status);
            // A null status throws here and also ends in the 408 error.
            if (dispatchUrlEntity2.status.equals("SUCCESS")) {
                String receiveData = dispatchUrlEntity2.data;
                MailLog.i("test", "receiveData: " + receiveData);
                JSONObject dispatchDataJson = JSONObjectInstrumentation.init(receiveData);
                Log.d("LoginUtils", "返回的跳转数据是：" + receiveData);
                if ("S_OK".equals(dispatchDataJson.getString("code"))) {
                    JSONObject ja = dispatchDataJson.getJSONObject("var");
                    // getJSONObject throws rather than returning null when var is absent, so a
                    // missing var also reaches the catch.
                    if (ja != null) {
                        String loginUrl = ja.getString("loginUrl");
                        Log.d("LoginUtils", "dispatchUrl:" + loginUrl);
                        callback.onSuccess(loginUrl);
                        // Returning here keeps the fallback error below from firing after a
                        // success.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            callback.onError("408", "网络不给力，请稍后再试3");
            return;
        }

        // Reached when the status is not SUCCESS or the code is not S_OK.
        callback.onError("-1", "看来遇到点麻烦，请重新再试4");
    }
}
