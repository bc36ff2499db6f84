/*
 * Holds the result a Communication fills in. Subclasses supply initialize, reset, describe and
 * release, and the public fields carry status, code, texts and headers.
 */
package cn.evledex.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReceivedBody {
    private DataReceiver listener;
    protected abstract void initialize();
    
    protected abstract void reset();
    
    public abstract String describe();
    
    public abstract void release();
    
    public String status = "WAIT";
    
    public int code;
    
    public String title;
    
    public String message;
    
    public String extra;
    
    public Map<String, String> headers;
    
    public Map<String, List<String>> multiHeaders;
    
    public ReceivedBody(DataReceiver listener) {
        this.listener = listener;
        // initialize runs before the header maps exist, so a subclass touching headers there sees
        // null and its values would then be replaced.
        initialize();
        headers = new HashMap<String, String>();
        multiHeaders = new HashMap<String, List<String>>();
    }
    
    public final void notifyListener() {
        // With a null listener, notification is silently skipped.
        if (listener != null) {
            listener.onReceive(this);
        }
    }
}
