/*
 * Formats a price in cents through the inherited MoneyFormatter.format.
 */
package unnamed;

public class PriceFormatter extends MoneyFormatter {

    public static String formatPrice(int cents, boolean withUnit) {
        return format(cents, withUnit);
    }
}
