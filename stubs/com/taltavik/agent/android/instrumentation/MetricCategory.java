// Stand-in for the APM agent's MetricCategory (vendor code, not served): the type of
// Trace.category.
package com.taltavik.agent.android.instrumentation;

public enum MetricCategory {
    NONE
}
