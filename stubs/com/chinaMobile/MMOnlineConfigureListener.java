// Stand-in for the carrier analytics SDK's MMOnlineConfigureListener (not served).
package com.chinaMobile;

import org.json.JSONObject;

public interface MMOnlineConfigureListener {
    void onDataReceive(JSONObject data);
}
