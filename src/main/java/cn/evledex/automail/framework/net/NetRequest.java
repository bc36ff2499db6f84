/*
 * Base class for one network request: it holds the URL, parameter maps, send status, code, error
 * message and the listener to notify. Subclasses set defaults in init, assemble the request in
 * buildRequest and read the reply in parseResponse, and NetTask.execute calls buildRequest and
 * then notifyListener.
 */
package cn.evledex.automail.framework.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetRequest {
    public String sentStatus = NetConstants.SENT_STATUS_WAIT;
    public String tag;
    public String url;
    public int code;
    public String errorMessage;
    private IReceiverListener listener;

    public Map<String, String> params;
    public Map<String, List<String>> fileParams;

    public NetRequest(IReceiverListener listener) {
        this.listener = listener;
        System.out.println("alex startUPload File Aentity construtor");
        // init runs before params and fileParams are created and before subclass field
        // initializers run, so a subclass's init must not use those maps or its own fields.
        init();
        params = new HashMap<String, String>();
        fileParams = new HashMap<String, List<String>>();
    }

    public String urlEncode(String url) {
        String str = null;
        try {
            // Encodes as HTML form data, so a space becomes "+"; the result is null if UTF-8 is
            // unsupported.
            str = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    protected abstract void init();

    protected abstract void buildRequest();

    public abstract void parseResponse();

    public abstract String getPath();

    public final void notifyListener() {
        if (listener != null) {
            listener.onReceive(this);
        }
    }

}
