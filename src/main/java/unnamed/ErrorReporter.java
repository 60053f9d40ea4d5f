package unnamed;

/**
 * Where a failed request or a refused action is reported. code is the caller's own code; msgId is
 * the classified error (negative for network faults, else the HTTP status).
 */
public interface ErrorReporter {
    String getErrorMessage(int code);

    void showError(int code, int msgId);

    void showErrorMessage(int code, String msg);

    void onErrorFinished(int code);

    default void showError(int code, String msg) {
        showErrorMessage(code, msg);
    }

    default void report(int code, String msg) {
        showErrorMessage(code, msg);
    }

    static void report(Exception e) {
        LogManager.logThrowable(e, "reported");
    }
}
