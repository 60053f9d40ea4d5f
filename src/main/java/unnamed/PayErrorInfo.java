/*
 * Immutable payment error holding a code, a message and an optional cause.
 */
package unnamed;

public class PayErrorInfo {
    private final int code;
    private final String message;
    private final Throwable cause;

    public PayErrorInfo(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // With a cause, its toString follows the message after a colon.
        return cause == null ? message : message + ":" + cause;
    }
}
