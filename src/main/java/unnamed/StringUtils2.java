/*
 * String checks and formatting for display: count shortening, regex checks for names, phone
 * numbers and whitespace, and pipe joining. Each regex is compiled anew on every call.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils2 {

    public static String formatCount(int num) {
        if (num >= 1000) {
            // 1234 gives 1.2k and 999 stays 999. String.format uses the default locale, so the
            // decimal mark may be a comma.
            return String.format("%.1fk", num / 1000f);
        } else {
            return String.valueOf(num);
        }
    }

    public static boolean isChineseName(String name) {
        if (TextUtils.isEmpty(name))
            return false;
        // Up to 14 characters, each a CJK ideograph from U+4E00 to U+9FA5 or the middle dot
        // U+00B7; the empty string was already rejected above.
        Pattern p = Pattern.compile("^([\\u4e00-\\u9fa5]|[\u00b7]){0,14}$");
        Matcher m = p.matcher(name);
        return m.matches();
    }

    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number))
            return false;
        // Exactly 11 digits starting with 1, with no spaces, plus sign or country code.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 去除字符串里的换行符、制表符，并去掉首尾空白
     */
    public static String trimWhitespace(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Removes tabs, carriage returns and newlines anywhere in the string, then trims both
            // ends; spaces inside the text stay. Null and empty input are returned as given.
            Pattern p = Pattern.compile("\\t|\r|\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("").trim();
        }
        return str;
    }

    /**
     * Puts | between items, so [a, b, c] gives a|b|c. A null or empty list gives the empty string,
     * and a null item appears as the text null.
     */
    public static String joinWithPipe(ArrayList<String> arrayList){
        String ret = "";
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (i != 0) {
                    ret = ret + "|";
                }
                ret = ret + arrayList.get(i);
            }
        }
        return ret;
    }


}
