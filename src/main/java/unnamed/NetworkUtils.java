/*
 * Static network helpers built on the inherited NetworkUtils2 lookups. Type and connectivity
 * queries delegate to those lookups. isActive and isNetworkTypeAllowed judge a type number the
 * caller already has, and reportDuration logs a playback length with the current type.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network types are -1 (none), ConnectivityManager.TYPE_MOBILE (0) and TYPE_WIFI (1).
 */
public class NetworkUtils extends NetworkUtils2 {
    public static int getNetworkType(Context context) {
        return getNetworkType();
    }

    public static boolean isConnected(Context context) {
        return isContextNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isContextNetworkAvailable(context);
    }

    /**
     * Mobile (0) and wifi (1) both count as active; only -1 does not.
     */
    public static boolean isActive(int networkType) {
        return networkType != -1;
    }

    /**
     * Only wifi lets video play on without asking.
     */
    public static boolean isNetworkTypeAllowed(int networkType) {
        return networkType == ConnectivityManager.TYPE_WIFI;
    }

    public static void reportDuration(int duration) {
        LogManager.logPlain("video duration %d ms on network %d", duration, getNetworkType());
    }
}
