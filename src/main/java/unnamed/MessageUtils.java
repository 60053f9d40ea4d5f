package unnamed;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

/**
 * IM message helpers: which helper account a message comes from (comments, likes, life extends),
 * extension values, and the line shown for a message.
 */
public class MessageUtils {

    public static boolean isCommentMessage(IMMessage message) {
        return ImManager.COMMENT_ACCOUNT.equals(message.getSessionId());
    }

    public static boolean isLikeMessage(IMMessage message) {
        return ImManager.LIKE_ACCOUNT.equals(message.getSessionId());
    }

    public static boolean isLifeExtendMessage(IMMessage message) {
        return ImManager.LIFE_EXTEND_ACCOUNT.equals(message.getSessionId());
    }

    /** A user's own account, one that can be answered (not a helper or system account). */
    public static boolean isRegularSessionId(String id) {
        return id != null && !id.startsWith("sys_");
    }

    public static boolean isTypeNormal(String id) {
        return isRegularSessionId(id);
    }

    /** A system account other than the helpers, whose messages are read-only notices. */
    public static boolean isTypeMessage(String id) {
        return id != null && id.startsWith("sys_") && !ImManager.systemAccounts.contains(id);
    }

    public static Object getUserExtensionValue(NimUserInfo user, String key) {
        return get(user.getExtensionMap(), key);
    }

    public static Object getLocalExtensionValue(IMMessage message, String key) {
        return get(message.getLocalExtension(), key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getRemoteExtensionValue(IMMessage message, String key) {
        return (T) get(message.getRemoteExtension(), key);
    }

    private static Object get(Map<String, Object> map, String key) {
        return map == null ? null : map.get(key);
    }

    public static String getRecentDisplayText(RecentContact recent) {
        return getDisplayText(recent.getMsgType(), recent.getContent());
    }

    static String getDisplayText(MsgTypeEnum type, String content) {
        if (type == MsgTypeEnum.image) {
            return "[图片]";
        }
        return content == null ? "" : content;
    }
}
