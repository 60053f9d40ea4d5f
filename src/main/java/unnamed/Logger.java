/*
 * Logging contract: createConfig sets up a logger, and withTag hands out copies bound to a tag and
 * a stack-frame count, which LogManager passes as 0 for its plain variants.
 */
package unnamed;

public interface Logger {
    LogConfig getDefaultConfig();

    LogConfig createConfig(String tag);

    Logger withTag(String tag, int methodCount);

    void logObject(Object obj);

    void logPlain(String format, Object... args);

    void logThrowable(Throwable throwable, String format, Object... args);

    void logDebug(String format, Object... args);

    void logInfo(String format, Object... args);
}
