// Stand-in for the APM agent's WebViewScriptInject (vendor code, not served): the agent injects
// its own script, which can't be had; no page record is kept, so errors start a new one.
package com.taltavik.agent.android.util;

import android.webkit.WebView;

import com.taltavik.agent.android.evledex.WebViewInfo;

public class WebViewScriptInject {
    public static void injectScriptFile(WebView view, String url) {
    }

    public static WebViewInfo getWebViewInfo() {
        return null;
    }
}
