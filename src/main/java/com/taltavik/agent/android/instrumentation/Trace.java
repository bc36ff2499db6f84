/*
 * Method annotation whose three elements have no defaults, so every use sets each.
 */
package com.taltavik.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Trace {
    static final String NULL = "";

    String metricName();

    MetricCategory category();

    boolean skipTransactionTrace();
}
