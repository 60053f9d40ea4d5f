/*
 * Two compile-time boolean constants, both false, which the compiler inlines into any code that
 * reads them.
 */
package unnamed;

public class FeatureFlags {

    public static final boolean flagOne = false;
    public static final boolean flagTwo = false;

}
