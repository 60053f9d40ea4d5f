/*
 * Answers questions about the active network through ConnectivityManager, using the application
 * context from AppContext2 unless a context is passed in. A network counts as up only when the
 * active network reports isConnected. getNetworkType returns -1 when there is none, and isWifi and
 * isMobile both build on it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {
    private static NetworkInfo currentNetworkInfo() {
        return getNetworkInfo(AppContext2.getContext());
    }

    /**
     * Returns null when the service is missing or there is no active network.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    public static boolean isNetworkAvailable() {
        Context context = AppContext2.getContext();
        return isContextNetworkAvailable(context);
    }
    public static boolean isContextNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = getNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isWifi() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo activeNetwork = currentNetworkInfo();
        return getNetworkType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getNetworkType() {
        NetworkInfo activeNetwork = currentNetworkInfo();
        // TYPE_MOBILE and TYPE_WIFI are non-negative, so the -1 here makes both isWifi and
        // isMobile false when offline.
        return (activeNetwork != null && activeNetwork.isConnected()) ? activeNetwork.getType() : -1;
    }

    public static String getNetworkDescription() {
        Context context = AppContext2.getContext();
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Tests isAvailable rather than isConnected, so an available network that is not yet
        // connected still gets a description; otherwise the result is the empty string.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            return "type:" + mNetworkInfo.getTypeName() + "(" + mNetworkInfo.getType() + ")," +
                    "subtype:" + mNetworkInfo.getSubtypeName() + "(" + mNetworkInfo.getSubtype() + ")," +
                    "info:" + mNetworkInfo.toString();
        }
        return "";
    }

    public static String formatIpAddress(int ipAddress) {
        // The low byte becomes the first octet: 0x0101A8C0 gives 192.168.1.1. The & 0xff after >>
        // 24 drops the sign-extended bits, so a top byte above 127 still prints as 128 to 255.
        return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff);
    }

}
