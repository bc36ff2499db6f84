/*
 * Binds this device's push token to a user id on the server. Construction loads the uid in init,
 * then send builds the deviceBind URL and an XML body with device token, uid and platform. The
 * POST runs when run or execute is called. An S_OK result stores the binding, marks the device
 * bound and broadcasts it; any other result or an error clears the bound flag.
 */
package cn.evledex.pns.bind;

import android.content.Context;
import android.os.Parcelable;
import android.util.Xml;

import cn.evledex.pns.data.PNSApp;
import cn.evledex.pns.util.DeviceIdentity;
import cn.evledex.pns.registration.AppRegistry;
import cn.evledex.pns.registration.BroadcastSender;
import cn.evledex.pns.registration.Logger;
import cn.evledex.pns.registration.PushSyncStore;
import cn.evledex.pns.registration.RegistrationPrefs;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class BindRequest extends BaseRequest {
    protected String uid;

    public BindRequest(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Runs from the BaseRequest constructor before send, so uid is ready when buildXml reads
        // it.
        uid = PushSyncStore.getDecodedUserList(context);
        operation = "deviceBind";
    }

    @Override
    public void onError(int statuscode, String summary) {
        Logger.error("BindReport", "Http error code:" + statuscode + "Summary:"
                + summary);
        RegistrationPrefs.setBindStatus(context, false);
    }

    @Override
    public void onSuccess(String result) {
        String resultCode = parseResultCode(result);
        // Only S_OK, in any letter case, counts as a successful bind.
        if (resultCode.equalsIgnoreCase("S_OK")) {
            saveBinding();
        } else {

            RegistrationPrefs.setBindStatus(context, false);
        }

    }

    /**
     * Produces, after the XML declaration, e.g.
     * <deviceBind><deviceToken>cid</deviceToken><uid>u</uid><platform>Android</platform></deviceBind>;
     * returns null if serialization throws.
     */
    protected String buildXml(String operationName) {
        String xml = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            OutputStream out = new ByteArrayOutputStream();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);

            serializer.startTag(null, operationName);

            serializer.startTag(null, "deviceToken");
            serializer.text(DeviceIdentity.getDeviceCid(context));
            serializer.endTag(null, "deviceToken");

            serializer.startTag(null, "uid");
            serializer.text(uid);
            serializer.endTag(null, "uid");

            serializer.startTag(null, "platform");
            serializer.text("Android");
            serializer.endTag(null, "platform");

            serializer.endTag(null, operationName);

            serializer.endDocument();
            serializer.flush();
            xml = out.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    @Override
    public void send() {
        url = buildUrl(operation);
        // Field changes made in beforeSend reach the body but not the URL already built.
        beforeSend();
        String xml = buildXml(operation);
        setBody(xml);
    }


    // Hook called after the URL is built and before the body is set
    protected void beforeSend() {

    }

    /**
     * The registry entry is stored and the bound flag set before the broadcast goes out.
     */
    protected void saveBinding() {
        PNSApp PNSApp = new PNSApp();
        PNSApp.setAppId(RegistrationPrefs.getLoginValue(context));
        PNSApp.setPkgName(context.getPackageName());
        PNSApp.setUid(uid);
        AppRegistry.getInstance(context)
                .add(PNSApp);
        RegistrationPrefs.setBindStatus(context, true);
        BroadcastSender.send(context, (Parcelable) PNSApp);
        Logger.info("BindReport", "bind uid is success send to sync");
    }
}
