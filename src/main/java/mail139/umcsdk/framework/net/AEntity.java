package mail139.umcsdk.framework.net;

import java.util.List;
import java.util.Map;

/**
 * A request and its answer, filled in by an ACommunication.
 */
public abstract class AEntity {
    /** WAIT until sent, then SUCCESS, TIMEOUT, ERROR_SERVER or ERROR_NET. */
    public String sentStatus = "WAIT";
    public String url;
    /**
     * HttpRequestSender reads a value above 0 as "the server answered".
     */
    public int http_ResponseCode;
    /** Request headers; may be null. */
    public Map<String, String> httpHeaders;
    public Map<String, List<String>> receiveHeaders;
    /**
     * Raw body; decodeReceiveData turns it into the subclass's result.
     */
    public String receiveData;
    public String upLoadFilePath;
    public String downLoadFilePath;
    /**
     * Optional; notifyListener does nothing when it is null.
     */
    private IReceiverListener listener;

    public AEntity(IReceiverListener listener) {
        this.listener = listener;
    }

    /** The request body. */
    public abstract String getSendData();

    /** Called once receiveData holds the answer. */
    public abstract void decodeReceiveData();

    public final void notifyListener() {
        if (listener != null) {
            listener.onReceive(this);
        }
    }
}
