// Stand-in for the APM agent's ReplaceCallSite annotation (vendor code, not served).
package com.taltavik.agent.android.instrumentation;

public @interface ReplaceCallSite {
    boolean isStatic();

    String scope();
}
