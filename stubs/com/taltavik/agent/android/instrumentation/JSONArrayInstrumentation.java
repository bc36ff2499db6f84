// Stand-in for the APM agent's JSONArrayInstrumentation (vendor code, not served): pass-through
// to org.json.
package com.taltavik.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
