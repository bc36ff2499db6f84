package cn.evledex.pns.registration;

import android.util.Log;

/**
 * 日志工具,调试模式下才输出调试和信息日志
 */
public class Logger {

    /**
     * Off by default: debug and info are dropped until setDebug(true); warn and error always log.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    /**
     * Short alias of error(tag, msg).
     */
    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
