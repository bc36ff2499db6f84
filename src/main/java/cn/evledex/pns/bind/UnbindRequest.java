package cn.evledex.pns.bind;

import android.content.Context;

import cn.evledex.pns.registration.RegistrationPrefs;

/**
 * Uses the "unDeviceBind" operation for both the URL and the body root.
 */
public class UnbindRequest extends BindRequest {
    public UnbindRequest(Context context) {
        super(context);
    }

    @Override
    public void onError(int statuscode, String summary) {
        RegistrationPrefs.setBindStatus(context, false);
    }

    @Override
    public void onSuccess(String result) {
        String resultCode = parseResultCode(result);
        // On S_OK this calls saveBinding, the same as a bind.
        if (resultCode.equalsIgnoreCase("S_OK")) {
            saveBinding();
        } else {
            RegistrationPrefs.setBindStatus(context, false);
        }
    }

    @Override
    public void send() {
        url = buildUrl("unDeviceBind");
        beforeSend();
        String xml = buildXml("unDeviceBind");
        setBody(xml);
    }
}
