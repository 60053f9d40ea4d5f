/*
 * Static front to one shared Logger. Each call names a tagged logger after the calling class and
 * forwards the message to it. The stack variants pass the configured method count, while the plain
 * variants pass 0. setupLogConfig swaps in a new shared logger, so later calls use whichever
 * logger was installed last.
 */
package unnamed;

public final class LogManager {

    /**
     * Shared by every static call; setupLogConfig replaces it.
     */
    private static Logger logger = new DefaultLogger();

    private static String getCallerClassName() {
        // Index 2 skips this method's own frame and the LogManager method that called it. Each
        // public method must therefore call this directly: adding a helper in between would shift
        // the frame and tag the wrong class.
        String callerClassName = new Exception().getStackTrace()[2].getClassName();
        // Cuts at the last dot, then at the first $: com.example.ui.MainActivity$1 becomes
        // MainActivity.
        callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1, callerClassName.length());
        callerClassName = callerClassName.indexOf("$") != -1 ?
                callerClassName.substring(0, callerClassName.indexOf("$")) : callerClassName;
        return callerClassName;
    }

    public static LogConfig getDefaultLogConfig() {
        // Like setupLogConfig, this replaces the shared logger with a fresh DefaultLogger.
        return setupLogConfig("KZLOG");
    }

    public static LogConfig setupLogConfig(String tag) {
        logger = new DefaultLogger();
        return logger.createConfig(tag);
    }

    /**
     * 打印实体对象类
     */
    public static void logObject(Object object) {
        Logger tmp = logger.withTag(getCallerClassName(), logger.getDefaultConfig().getMethodCount());
        tmp.logObject(object);
    }

    /**
     * 空方法栈打印信息
     */
    public static void logPlain(String format, Object... args) {
        Logger tmp = logger.withTag(getCallerClassName(), 0);
        tmp.logPlain(format, args);
    }
    /**
     * 打印调试信息，格式化输出，包括方法栈详细信息
     */
    public static void logDebug(String format, Object... args) {
        Logger tmp = logger.withTag(getCallerClassName(), logger.getDefaultConfig().getMethodCount());
        tmp.logPlain(format, args);
    }
    /**
     * 空方法栈打印重要信息
     */
    public static void logInfo(String format, Object... args) {
        Logger tmp = logger.withTag(getCallerClassName(), 0);
        tmp.logDebug(format, args);
    }

    /**
     * 打印Throwable的详细信息，包括方法栈详细信息
     */
    public static void logThrowable(Throwable e, String format, Object... args) {
        Logger tmp = logger.withTag(getCallerClassName(), logger.getDefaultConfig().getMethodCount());
        tmp.logThrowable(e, format, args);
    }
    /**
     * 空方法栈打印错误信息
     */
    public static void logError(String format, Object... args) {
        Logger tmp = logger.withTag(getCallerClassName(), 0);
        tmp.logInfo(format, args);
    }


}
