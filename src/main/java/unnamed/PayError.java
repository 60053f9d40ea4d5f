/*
 * Factory for PayErrorInfo; the two-argument form passes a null cause.
 */
package unnamed;

public class PayError {
    public static PayErrorInfo create(int code, String message) {
        return create(code, message, null);
    }

    public static PayErrorInfo create(int code, String message, Throwable cause) {
        return new PayErrorInfo(code, message, cause);
    }
}
