// Stand-in for the APM agent's FeatureFlags (vendor code, not served): no agent feature is on.
package com.taltavik.agent.android;

public enum FeatureFlags {
    WebviewInject;

    public static boolean isEnabled(FeatureFlags flag) {
        return false;
    }
}
