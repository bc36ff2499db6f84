/*
 * Stands in for static Thread.setDefaultUncaughtExceptionHandler calls: the given handler is
 * installed, then added to an UncaughtExceptionHandlerExtension, and that extension becomes the
 * default.
 */
package com.taltavik.agent.android.instrumentation;

public class ThreadInstrumentation {
    @ReplaceCallSite(isStatic = true, scope = "java.lang.Thread")
    public static void setDefaultUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler eh) {
        Thread.setDefaultUncaughtExceptionHandler(eh);

        UncaughtExceptionHandlerExtension handler;
        // This is read straight after the set, so it is eh itself, and eh is used as the extension
        // only when it already is one.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (defaultUncaughtExceptionHandler instanceof UncaughtExceptionHandlerExtension)
            handler = (UncaughtExceptionHandlerExtension) Thread.getDefaultUncaughtExceptionHandler();
        else
            handler = UncaughtExceptionHandlerExtension.getInstance();

        handler.addHandler(eh);
        // The extension stays the default and calls eh from its list.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
