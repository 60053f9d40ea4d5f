/*
 * Adds or removes the spaces of a 3-4-rest mobile number layout, judged by whether a space already
 * sits at index 3 and at index 7 or 8.
 */
package unnamed;

public class PhoneNumberFormatter {

    public static String formatMobile(CharSequence source) {
        int len = source.length();
        boolean addBlank3 = len > 3 && source.charAt(3) != ' ';
        // When index 3 already holds a space, the second check looks at index 8. For example,
        // "13812345678" becomes "138 1234 5678", and "138 12345678" also becomes "138 1234 5678".
        boolean addBlank7 = addBlank3 ? len > 7 && source.charAt(7) != ' ' : len > 8 && source.charAt(8) != ' ';

        if (addBlank3 && addBlank7) {
            return source.subSequence(0, 3).toString() + " " + source.subSequence(3, 7).toString() + " " + source.subSequence(7, len).toString();
        } else if (addBlank3) {
            return source.subSequence(0, 3).toString() + " " + source.subSequence(3, len).toString();
        } else if (addBlank7) {
            return source.subSequence(0, 8).toString() + " " + source.subSequence(8, len).toString();
        } else {
            return source.toString();
        }
    }

    public static String unformatMobile(CharSequence source) {
        int len = source.length();
        boolean delBlank3 = len > 3 && source.charAt(3) == ' ';
        // The second space is removed only when the first is present. For example, "138 1234 5678"
        // drops indexes 3 and 8 to give "13812345678".
        boolean delBlank7 = delBlank3 ? len > 8 && source.charAt(8) == ' ' : false;

        if (delBlank3 && delBlank7) {
            return source.subSequence(0, 3).toString() + source.subSequence(4, 8).toString() + source.subSequence(9, len).toString();
        } else if (delBlank3) {
            return source.subSequence(0, 3).toString() + source.subSequence(4, len).toString();
        } else {
            return source.toString();
        }
    }
}
