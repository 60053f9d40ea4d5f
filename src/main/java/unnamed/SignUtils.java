package unnamed;

import java.security.MessageDigest;

public class SignUtils {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" if the digest is unavailable.
     */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The request signature: the digest of the signed field names and timestamp.
     */
    public static String sign(String text) {
        return md5(text);
    }
}
