package unnamed;

public class CountFormatter {

    public static String format(float bytesPerSecond) {
        return SpeedFormatter.format(bytesPerSecond);
    }

    /** From ten thousand up in units of 万 with one decimal: 12345 gives "1.2万". */
    public static String format(int count) {
        if (count < 10000) return String.valueOf(count);
        int tenths = Math.round(count / 1000f);
        return tenths / 10 + "." + tenths % 10 + "万";
    }

    public static String formatCount(int count) {
        return format(count);
    }

    public static String trimWhitespace(String s) {
        return s == null ? null : s.trim();
    }
}
