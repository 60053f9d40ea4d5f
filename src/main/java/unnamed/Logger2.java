/*
 * Every method turns its message into text with String.valueOf, so a null message logs as the text
 * null instead of throwing, and hands it to one android.util.Log level. The log, d, debug,
 * logDebug and logPlain names and dumpSegments all write at debug level, while info and logInfo
 * write at info, warn at warn, and error and logError at error. The overloads without a tag pass
 * the default tag.
 */
package unnamed;

import android.util.Log;

import java.util.List;

/** Static logging facade over android.util.Log; messages without a tag go under "KZLOG". */
public class Logger2 {

    private static final String TAG = "KZLOG";

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(Object msg) {
        log(TAG, msg);
    }

    public static void d(String tag, Object msg) {
        log(tag, msg);
    }

    public static void debug(String tag, Object msg) {
        log(tag, msg);
    }

    public static void debug(Object msg) {
        log(TAG, msg);
    }

    public static void logDebug(String tag, Object msg) {
        log(tag, msg);
    }

    public static void logPlain(Object msg) {
        log(TAG, msg);
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(Object msg) {
        info(TAG, msg);
    }

    public static void logInfo(Object msg) {
        info(TAG, msg);
    }

    public static void warn(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(Object msg) {
        warn(TAG, msg);
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Object msg) {
        error(TAG, msg);
    }

    public static void logError(Object msg) {
        error(TAG, msg);
    }

    /**
     * Logs each element on its own debug line under the default tag; an empty list logs nothing
     * and a null list throws NullPointerException.
     */
    public static void dumpSegments(List<?> segments) {
        for (Object segment : segments) {
            log(TAG, segment);
        }
    }
}
