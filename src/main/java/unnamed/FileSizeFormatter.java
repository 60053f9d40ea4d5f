/*
 * Turns a byte count into a short size text with 1024-based units.
 */
package unnamed;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    public static String format(long bytes) {
        return formatSize(bytes);
    }

    /** Two decimals at most: 512 gives "512B", 1536 "1.5KB", 1572864 "1.5MB". */
    public static String formatSize(double bytes) {
        DecimalFormat df = new DecimalFormat("0.##");
        // Units are tried from largest down, so 1073741824 gives "1GB", and a negative count falls
        // through to "B".
        if (bytes >= 1024 * 1024 * 1024) return df.format(bytes / (1024 * 1024 * 1024)) + "GB";
        if (bytes >= 1024 * 1024) return df.format(bytes / (1024 * 1024)) + "MB";
        if (bytes >= 1024) return df.format(bytes / 1024) + "KB";
        return df.format(bytes) + "B";
    }
}
