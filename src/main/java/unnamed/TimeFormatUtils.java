package unnamed;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {

    public static String formatRelativeTime(long millis) {
        return DateUtils.formatRelativeTime(new Date(millis));
    }

    public static String formatChatTime(long millis, boolean abbreviate) {
        return formatRelativeTime(millis);
    }

    public static boolean isSameDayMillis(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
