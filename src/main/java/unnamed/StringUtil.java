package unnamed;

import android.widget.TextView;

import com.netease.gamecenter.data.User;

public class StringUtil {
    /** Label of a score on the 10-point scale the star bar reports, e.g. 8 gives "8分". */
    public static String scoreText(int score) {
        return score + "分";
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void setReplyContent(TextView view, User replyTo, String content) {
        DimenUtil.setReplyText(view, replyTo, content);
    }
}
