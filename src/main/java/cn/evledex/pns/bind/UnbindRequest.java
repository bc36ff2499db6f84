/*
 * Reuses BindRequest's uid loading and XML layout but targets unDeviceBind for both URL and root
 * element. Every outcome clears the bound flag.
 */
package cn.evledex.pns.bind;

import android.content.Context;

import cn.evledex.pns.registration.RegistrationPrefs;

public class UnbindRequest extends BindRequest {
    public UnbindRequest(Context context) {
        super(context);
    }

    @Override
    public void onError(int statuscode, String summary) {
        // Unlike BindRequest, errors are not logged here.
        RegistrationPrefs.setBindStatus(context, false);
    }

    @Override
    public void onSuccess(String result) {
        String resultCode = parseResultCode(result);
        // Bound or not, the device is no longer bound once the server has answered.
        RegistrationPrefs.setBindStatus(context, false);
    }

    @Override
    public void send() {
        // The inherited init still sets operation to deviceBind, so the name is passed explicitly.
        url = buildUrl("unDeviceBind");
        beforeSend();
        String xml = buildXml("unDeviceBind");
        setBody(xml);
    }
}
