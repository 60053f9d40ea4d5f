package unnamed;

/**
 * The SMS code countdown of the account pages, kept from the last request so that a page opened
 * again resumes it.
 */
public class SmsCodeHelper {
    private static long requestTime;

    public static void markSmsRequested() {
        requestTime = System.currentTimeMillis();
    }

    public static int getRemainingSeconds() {
        return requestTime == 0 ? 0 : (int) Math.max(0, 60 - (System.currentTimeMillis() - requestTime) / 1000);
    }

    public static void clearCountdown() {
        requestTime = 0;
    }
}
