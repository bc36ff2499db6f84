// Stand-in for the APM agent's ErrorInfo (vendor code, not served): one WebView error.
package com.taltavik.agent.android.evledex;

public class ErrorInfo {
    private int errorCode;
    private String description;
    private String failingUrl;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFailingUrl(String failingUrl) {
        this.failingUrl = failingUrl;
    }
}
