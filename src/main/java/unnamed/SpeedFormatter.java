package unnamed;

public class SpeedFormatter {

    /** Bytes per second, e.g. 1536 gives "1.5KB/s". */
    public static String format(float bytesPerSecond) {
        return FileSizeFormatter.formatSize(bytesPerSecond) + "/s";
    }
}
