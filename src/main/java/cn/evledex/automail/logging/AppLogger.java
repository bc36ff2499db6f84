package cn.evledex.automail.logging;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.framework.log.LogWriter;

/**
 * SDK日志:调试模式下输出信息和调试日志,错误和警告始终输出
 */
public class AppLogger {
    private static final String TAG = "AutoMail";
    private static final LogWriter logger = LogWriter.getInstance();

    public static void logInfo(String msg) {
        logInfo(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        // The debug flag is checked on every call, so changing it at runtime takes effect at once.
        if (NativeMailActivationSDK.debug) {
            logger.info(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        logDebug(TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (NativeMailActivationSDK.debug) {
            logger.debug(tag, msg);
        }
    }

    public static void logError(String msg) {
        logError(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        logger.error(tag, msg);
    }

    public static void logWarn(String msg) {
        // Warnings are written at error level.
        logger.error(TAG, msg);
    }
}
