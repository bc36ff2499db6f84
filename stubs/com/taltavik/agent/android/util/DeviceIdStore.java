// Stand-in for the APM agent's DeviceIdStore (vendor code, not served): keeps the device id in
// the app's preferences.
package com.taltavik.agent.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceIdStore {
    private final SharedPreferences prefs;

    private DeviceIdStore(Context context) {
        prefs = context.getSharedPreferences("agent_device_id", Context.MODE_PRIVATE);
    }

    public static DeviceIdStore getInstance(Context context) {
        return new DeviceIdStore(context);
    }

    public String getDeviceId() {
        return prefs.getString("deviceId", null);
    }

    public void saveDeviceId(String deviceId) {
        prefs.edit().putString("deviceId", deviceId).apply();
    }
}
