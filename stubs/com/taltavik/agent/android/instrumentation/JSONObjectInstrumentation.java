// Stand-in for the APM agent's JSONObjectInstrumentation (vendor code, not served): pass-through
// to org.json.
package com.taltavik.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
