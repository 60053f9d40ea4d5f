package unnamed;

/**
 * The outcome a share SDK reported: its code, message and detail.
 */
public class ShareResult {
    public final int code;
    public final String message;
    public final String detail;

    public ShareResult(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return code + ": " + message + " (" + detail + ")";
    }
}
