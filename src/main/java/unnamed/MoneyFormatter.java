package unnamed;

import java.text.DecimalFormat;

public class MoneyFormatter {

    /** Cents to yuan with up to two decimals: 1050 gives "10.5", or "10.5元" with the unit. */
    public static String format(int cents, boolean withUnit) {
        String s = new DecimalFormat("0.##").format(cents / 100.0);
        return withUnit ? s + "元" : s;
    }
}
