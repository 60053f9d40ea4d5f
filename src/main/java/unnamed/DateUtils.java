/*
 * Turns dates and second counts into short Chinese display strings. formatRelativeTime picks its
 * form by comparing the date's calendar day with today and with yesterday in the default time
 * zone. formatDate hands a pattern to SimpleDateFormat. formatDuration rounds a second count up to
 * whole minutes or to tenths of an hour. The methods share no state.
 */
package unnamed;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    /**
     * 格式化相对于今天的日期/时间
     */
    public static String formatRelativeTime(Date date) {
        String timeStr = "";
        // A null date yields the empty string instead of throwing.
        if (date == null) {
            return timeStr;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar today = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        // Subtracting one DAY_OF_YEAR rolls back across a year boundary, so on 1 January yesterday
        // falls in the previous year; that is why every branch below compares YEAR as well as
        // DAY_OF_YEAR.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Pads single digits by hand, so 9 hours 5 minutes becomes 09:05.
            timeStr = (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : "0" + minute);
        } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            timeStr = "昨天" + "  " + (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : "0" + minute);
        } else if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            timeStr = month + "月" + day + "日";
        } else {
            // Any other year, past or future, puts the year in front of month and day.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            timeStr = year + "年" + month + "月" + day + "日";
        }
        return timeStr;
    }


    public static String formatDate(Date date, String format) {
        // A new formatter is built on every call, so calls never share a SimpleDateFormat; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * l长度秒数，格式化成文字
     */
    public static String formatDuration(long l) {
        // An hour or more is divided by 3600 to one decimal place, rounding toward positive
        // infinity: 3601 seconds gives 1.1小时 and 5400 gives 1.5小时.
        if (l >= 60 * 60) {
            double v = l / (60.0 * 60.0);
            BigDecimal d = BigDecimal.valueOf(l);
            d = d.divide(BigDecimal.valueOf(60 * 60), 1, BigDecimal.ROUND_CEILING);
            return String.format("%.1f小时", d.floatValue());
        } else {
            // Under an hour, minutes are rounded up to a whole number: 61 seconds gives 2分钟 and 0
            // gives 0分钟.
            double v = l / 60.0;
            BigDecimal d = new BigDecimal(v);
            d = d.setScale(0, BigDecimal.ROUND_CEILING);
            return String.format("%d分钟", d.intValue());
        }
    }

}
