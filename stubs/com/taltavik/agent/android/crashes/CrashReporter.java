// Stand-in for the APM agent's CrashReporter (vendor code, not served): only the handler type.
package com.taltavik.agent.android.crashes;

public class CrashReporter {
    public interface CrashHandler {
        void uncaughtException(Thread thread, Throwable e);
    }
}
