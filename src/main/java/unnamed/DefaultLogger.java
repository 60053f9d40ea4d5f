/*
 * Logger that builds a message, appends caller frames and any throwable's trace, and writes it
 * with Log.println under its tag. Loggers made by withTag share the parent's LogConfig object, so
 * turning it off through getDefaultConfig silences them all. createConfig instead gives this
 * logger a fresh config, which earlier withTag loggers don't see.
 */
package unnamed;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag, adding up to methodCount caller frames. Nothing is
 * written while the config is disabled.
 */
public class DefaultLogger implements Logger {
    /**
     * Shared by reference with loggers made through withTag.
     */
    private LogConfig config = new LogConfig();
    private String tag = "KZLOG";
    private int methodCount;

    @Override
    public LogConfig getDefaultConfig() {
        return config;
    }

    @Override
    public LogConfig createConfig(String tag) {
        // Changes this logger's tag and config in place; loggers already made by withTag keep the
        // previous config and their own tag.
        this.tag = tag;
        config = new LogConfig();
        return config;
    }

    @Override
    public Logger withTag(String tag, int methodCount) {
        DefaultLogger logger = new DefaultLogger();
        logger.config = config;
        logger.tag = tag;
        logger.methodCount = methodCount;
        return logger;
    }

    private void print(int priority, String message, Throwable throwable) {
        if (!config.isEnabled()) {
            return;
        }
        StringBuilder text = new StringBuilder(message);
        // The frames come from a new Throwable, so index 0 is this print call.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frames 0-2 are this logger and LogManager; the caller comes after them.
        for (int i = 3; i < stack.length && i < 3 + methodCount; i++) {
            // methodCount 0 adds no frames; methodCount 2 appends frames 3 and 4, when the stack
            // is that deep.
            text.append("\n\tat ").append(stack[i]);
        }
        if (throwable != null) {
            text.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, tag, text.toString());
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is used as is, so a literal '%' in a plain message is not
        // read as a format specifier.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    @Override
    public void logObject(Object obj) {
        print(Log.DEBUG, String.valueOf(obj), null);
    }

    @Override
    public void logPlain(String format, Object... args) {
        print(Log.DEBUG, format(format, args), null);
    }

    @Override
    public void logThrowable(Throwable throwable, String format, Object... args) {
        print(Log.ERROR, format(format, args), throwable);
    }

    @Override
    public void logDebug(String format, Object... args) {
        print(Log.DEBUG, format(format, args), null);
    }

    @Override
    public void logInfo(String format, Object... args) {
        print(Log.INFO, format(format, args), null);
    }
}
