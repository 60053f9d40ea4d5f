package unnamed;

import android.net.Uri;

/**
 * Encodes the parts of a URL so that android.net.Uri parses them back to the same values.
 */
public class UrlEncoder {
    public static String encodeScheme(String scheme) {
        return Uri.encode(scheme);
    }

    /**
     * Null userInfo and port are left out: (null, "h", "80") gives "h:80".
     */
    public static String encodeAuthority(String userInfo, String host, String port) {
        return (userInfo == null ? "" : Uri.encode(userInfo) + "@") + (host == null ? "" : Uri.encode(host, ".-"))
                + (port == null ? "" : ":" + port);
    }

    public static String encodePathSegment(String segment) {
        return Uri.encode(segment);
    }

    public static String encodeQueryParam(String key, String value) {
        return Uri.encode(key) + "=" + Uri.encode(value);
    }

    public static String encodeFragment(String fragment) {
        return Uri.encode(fragment);
    }
}
