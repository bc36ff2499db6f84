// Stand-in for the carrier analytics SDK's MobileAgent (not served; its server is not rebuilt):
// an online-config update hands the listener the config this stand-in holds, which is empty as
// no server answers; events are kept in a list instead of being uploaded.
package com.chinaMobile;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAgent {
    /** The events recorded, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final JSONObject onlineConfig = new JSONObject();
    private static boolean updateRequested;
    private static MMOnlineConfigureListener listener;

    public static void updateOnlineConfig(Context context) {
        updateRequested = true;
        deliver();
    }

    public static void setUpdateOnlineConfigListen(MMOnlineConfigureListener configureListener) {
        listener = configureListener;
        deliver();
    }

    private static void deliver() {
        if (updateRequested && listener != null) {
            updateRequested = false;
            listener.onDataReceive(onlineConfig);
        }
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }
}
