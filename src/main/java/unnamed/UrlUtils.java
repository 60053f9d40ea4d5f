package unnamed;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils {

    /**
     * 简单判断网址合法性
     */
    public static boolean isValidUrl(String url) {
        // Null and empty input fail before the regex is tried.
        if (TextUtils.isEmpty(url))
            return false;
        Pattern p = Pattern.compile("^((https|http)?:\\/\\/)?(([A-Za-z0-9-~]+)\\.)+([A-Za-z0-9-—_.:?#=&~\\/])+$");
        Matcher m = p.matcher(url);
        return m.matches();
    }

}
