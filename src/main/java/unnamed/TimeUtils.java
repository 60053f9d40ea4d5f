/*
 * Formats millisecond durations as zero-padded minutes:seconds.
 */
package unnamed;

import java.util.Locale;

public final class TimeUtils
{


    /**
     * 格式化
     *
     * @param now 以毫秒为单位的时间
     * @return 形式如： 03:23
     */
    public static String formatDuration(long now)
    {
        // Leftover milliseconds are truncated, and minutes are not capped at 60, so 3,723,000 ms
        // gives "62:03".
        long s = now / 1000L;

        long minute = s / 60;
        long sec = s % 60;
        return String.format(Locale.CHINA, "%s:%s", padTwoDigits(minute), padTwoDigits(sec));
    }

    /**
     * 两位一下的数字添加0，其余原样返回
     */
    public static String padTwoDigits(long v)
    {
        // Negative values are never padded: -5 gives "-5".
        return (v < 0 || v >= 10) ? String.valueOf(v) : "0" + v;
    }
}
