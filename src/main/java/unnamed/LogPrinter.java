/*
 * Callback that takes one message together with the log type it was logged under.
 */
package unnamed;

public interface LogPrinter {
    void print(String logType, String message);
}
