// Stand-in for the APM agent's WebViewInfo (vendor code, not served): collects a page's errors.
package com.taltavik.agent.android.evledex;

import java.util.ArrayList;
import java.util.List;

public class WebViewInfo {
    private final String name;
    private final List<ErrorInfo> errors = new ArrayList<ErrorInfo>();

    public WebViewInfo(String name) {
        this.name = name;
    }

    public void initialize() {
        errors.clear();
    }

    public void addError(ErrorInfo error) {
        errors.add(error);
    }
}
