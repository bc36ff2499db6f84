// Stand-in for the APM agent's Util (vendor code, not served): the agent hooks the WebView for
// its own reports; nothing to do here.
package com.taltavik.agent.android.util;

import android.webkit.WebView;

public class Util {
    public static void invokeWebView(WebView view) {
    }
}
