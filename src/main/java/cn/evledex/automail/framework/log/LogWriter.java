/*
 * Base class for log sinks, with one method per level. The logger field is never assigned, so
 * getInstance builds a new ConsoleLogger on every call, and each writer copies its level from
 * LogConfig when constructed.
 */
package cn.evledex.automail.framework.log;

public abstract class LogWriter {
    private static LogWriter logger = null;
    protected int level = LogConfig.getInstance().getLevel();

    public static LogWriter getInstance() {
        return logger == null ? new ConsoleLogger() : logger;
    }

    public abstract void info(String tag, String message);

    public abstract void debug(String tag, String message);

    public abstract void verbose(String tag, String message);

    public abstract void error(String tag, String message);
}
