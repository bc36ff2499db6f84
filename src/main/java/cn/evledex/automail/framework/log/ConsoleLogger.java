/*
 * Prints each log call to standard output as one line, prefixed by level and tag in brackets, and
 * applies no level filtering, so every call prints.
 */
package cn.evledex.automail.framework.log;

public class ConsoleLogger extends LogWriter {

    private String formatLine(String tag, String message, String level) {
        // For example, tag "Net", message "ok" and level "INFO" give "[INFO][Net]ok".
        return String.format("[%s][%s]%s", level, tag, message);
    }

    @Override
    public void info(String tag, String message) {
        System.out.println(formatLine(tag, message, "INFO"));
    }

    @Override
    public void debug(String tag, String message) {
        System.out.println(formatLine(tag, message, "DEBUG"));
    }

    @Override
    public void verbose(String tag, String message) {
        System.out.println(formatLine(tag, message, "VERBOS"));
    }

    @Override
    public void error(String tag, String message) {
        System.out.println(formatLine(tag, message, "ERROR"));
    }
}
