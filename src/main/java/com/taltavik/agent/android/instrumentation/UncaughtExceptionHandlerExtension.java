package com.taltavik.agent.android.instrumentation;

import com.taltavik.agent.android.crashes.CrashReporter.CrashHandler;
import com.taltavik.agent.android.logging.AgentLog;
import com.taltavik.agent.android.logging.AgentLogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 1- If there is no custom handler, there are no handler in handlers, crashHandler will be used
 * 2- If there is a custom handler, crashHandler will be used with the custom handler is the primary handler.
 */
public class UncaughtExceptionHandlerExtension implements Thread.UncaughtExceptionHandler {
    private static final AgentLog log = AgentLogFactory.getLog();
    private static UncaughtExceptionHandlerExtension extensionHandler;
    private List<Thread.UncaughtExceptionHandler> handlers =new ArrayList<Thread.UncaughtExceptionHandler>();
    public CrashHandler crashHandler;

    /**
     * Lazy creation without locking, so two threads calling at once can each construct and install
     * an instance.
     */
    public static UncaughtExceptionHandlerExtension getInstance() {
        if (extensionHandler == null) {

            extensionHandler = new UncaughtExceptionHandlerExtension();
        }
        return extensionHandler;
    }

    /**
     * Constructing any instance installs it as the process default handler, replacing whatever was
     * set before.
     */
    public UncaughtExceptionHandlerExtension() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void addHandler(Thread.UncaughtExceptionHandler handler) {
        // Duplicates are ignored, so one handler is never called twice per exception.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }


    @Override
    public void uncaughtException(Thread thread, Throwable e) {

        // crashHandler runs first, so a handler that ends the process cannot stop the report; then
        // each added handler runs in the order added.
        if (crashHandler != null) {
            crashHandler.uncaughtException(thread, e);
        }
        if (handlers != null && handlers.size() > 0) {
            for (Thread.UncaughtExceptionHandler handler : handlers) {
                log.debug("handler::" + handler.toString());
                handler.uncaughtException(thread, e);
                // After each call the process default becomes that handler, so the last added one
                // replaces this extension as the default.
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }
        }

    }
}
