// Stand-in for the APM agent's AgentLog (vendor code, not served): writes to the platform log.
package com.taltavik.agent.android.logging;

import android.util.Log;

public class AgentLog {
    public void debug(String message) {
        Log.d("Agent", message);
    }
}
