/*
 * Looks up a string resource through the application context from AppContext2; an unknown id
 * throws Resources.NotFoundException.
 */
package unnamed;

public class ResourceUtils {
    public static String getStringRes(int resId) {
        return AppContext2.getContext().getString(resId);
    }
}
