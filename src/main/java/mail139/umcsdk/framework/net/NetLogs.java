package mail139.umcsdk.framework.net;

import android.util.Log;

public class NetLogs {
    public static final void d_netstep(AEntity entity, String tag, String message, String step) {
        // The hex hashCode tells apart log lines of different requests to the same URL.
        Log.d(tag, String.format("[F:%s(%s)][url:%s][%s][step:%s]", entity.getClass().getSimpleName(),
                Integer.toHexString(entity.hashCode()), entity.url, message, step));
    }
}
