/*
 * Member-less marker annotation; without @Target it may mark any declaration.
 */
package com.taltavik.agent.android.instrumentation;

public @interface TraceConstructor {
}
