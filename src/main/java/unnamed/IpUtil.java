/*
 * Static pass-throughs to NetworkUtils2's network check and integer-to-address formatter.
 */
package unnamed;

public class IpUtil extends NetworkUtils2 {
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static String intToIp(int ipAddress) {
        return formatIpAddress(ipAddress);
    }
}
