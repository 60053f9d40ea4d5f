package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.netease.gamecenter.R;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.im.CustomMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM state of the app: the signed-in IM account, unread counts taken from the recent contacts
 * (private messages, and the comment, like, life-extend and follow helper accounts), read marks
 * of helper messages (kept in the "im" preferences), senders' user infos, and the notification of
 * new private messages. The app's own attachments come as JSON, {"type": ..., and the attachment's fields}.
 */
public class ImManager {
    public static final String COMMENT_ACCOUNT = "sys_comment";
    public static final String LIKE_ACCOUNT = "sys_like";
    public static final String LIFE_EXTEND_ACCOUNT = "sys_life_extend";
    public static final String FOLLOW_ACCOUNT = "sys_follow";
    public static final Set<String> systemAccounts = new HashSet<>(Arrays.asList(COMMENT_ACCOUNT, LIKE_ACCOUNT, LIFE_EXTEND_ACCOUNT, FOLLOW_ACCOUNT));
    private static final int NOTIFICATION_ID = 1001;
    private static final ImManager instance = new ImManager();
    private static final Map<String, Class<? extends MsgAttachment>> attachments = new LinkedHashMap<>();

    static {
        attachments.put("comment", CustomMessage.CommentAttachment.class);
        attachments.put("comment_like", CustomMessage.LikeAttachment.class);
        attachments.put("life_extend", CustomMessage.LifeExtendAttachment.class);
        attachments.put("follow", CustomMessage.FollowAttachment.class);
        attachments.put("notice", CustomMessage.NoticeAttachment.class);
    }

    public boolean debugMode = false;
    private Context context;
    private SharedPreferences preferences;
    private String account;
    private boolean notificationEnabled = true;
    private int unreadMessageCount;
    private final Map<String, Integer> unreadCounts = new LinkedHashMap<>();
    private final List<UnreadListener> unreadListeners = new ArrayList<>();
    private final List<UserInfoListener> userInfoListeners = new ArrayList<>();
    private final Map<String, NimUserInfo> userInfos = new LinkedHashMap<>();

    public interface UnreadListener {
        void onUnreadChanged(String imAccount, int count);
    }

    public interface UserInfoListener {
        void onUserInfoUpdated(List<String> accounts);
    }

    public static ImManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("im", Context.MODE_PRIVATE);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(ImManager::parseAttachment);
    }

    static MsgAttachment parseAttachment(String json) {
        try {
            ObjectNode node = (ObjectNode) ApiService.getInstance().mapper.readTree(json);
            Class<? extends MsgAttachment> type = attachments.get(node.remove("type").asText());
            return type == null ? null : ApiService.getInstance().mapper.treeToValue(node, type);
        } catch (IOException e) {
            return null;
        }
    }

    public void registerObservers() {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeRecentContact(new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> contacts) {
                queryUnread();
            }
        }, true);
        observe.observeReceiveMessage(new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> messages) {
                List<String> added = new ArrayList<>();
                for (IMMessage message : messages) {
                    String from = message.getFromAccount();
                    if (from == null) {
                        continue;
                    }
                    if (!userInfos.containsKey(from)) {
                        NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(from);
                        userInfos.put(from, info != null ? info : new UserInfo(from));
                        added.add(from);
                    }
                    if (notificationEnabled && !systemAccounts.contains(from) && !from.equals(account)) {
                        showNotification(message);
                    }
                }
                if (!added.isEmpty()) {
                    for (UserInfoListener listener : new ArrayList<>(userInfoListeners)) {
                        listener.onUserInfoUpdated(added);
                    }
                }
            }
        }, true);
    }

    public void login2(String accid, String token) {
        account = accid;
        NIMClient.getService(AuthService.class).login(new LoginInfo(accid, token));
        queryUnread();
    }

    public void logout2() {
        account = null;
        NIMClient.getService(AuthService.class).logout();
        unreadMessageCount = 0;
        unreadCounts.clear();
        notifyUnread();
    }

    private void queryUnread() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> contacts, Throwable exception) {
                if (code != 200 || contacts == null) {
                    return;
                }
                int messages = 0;
                for (RecentContact contact : contacts) {
                    if (systemAccounts.contains(contact.getContactId())) {
                        unreadCounts.put(contact.getContactId(), contact.getUnreadCount());
                    } else {
                        messages += contact.getUnreadCount();
                    }
                }
                unreadMessageCount = messages;
                notifyUnread();
            }
        });
    }

    private void notifyUnread() {
        for (UnreadListener listener : new ArrayList<>(unreadListeners)) {
            listener.onUnreadChanged(account, unreadMessageCount);
        }
    }

    public void addUnreadListener(UnreadListener listener) {
        unreadListeners.add(listener);
    }

    public void removeUnreadListener(UnreadListener listener) {
        unreadListeners.remove(listener);
    }

    public void addUserInfoListener(UserInfoListener listener) {
        userInfoListeners.add(listener);
    }

    public void removeUserInfoListener(UserInfoListener listener) {
        userInfoListeners.remove(listener);
    }

    public NimUserInfo getUserInfo(String account) {
        NimUserInfo info = userInfos.get(account);
        return info != null ? info : NIMClient.getService(UserService.class).getUserInfo(account);
    }

    public List<NimUserInfo> getCachedUserInfos() {
        return new ArrayList<>(userInfos.values());
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    private int getCount(String helper) {
        Integer count = unreadCounts.get(helper);
        return count == null ? 0 : count;
    }

    private void setCount(String helper, int count) {
        unreadCounts.put(helper, Math.max(count, 0));
        notifyUnread();
    }

    public int getUnreadCommentCount() {
        return getCount(COMMENT_ACCOUNT);
    }

    public void setUnreadCommentCount(int count) {
        setCount(COMMENT_ACCOUNT, count);
    }

    public int getUnreadLikeCount() {
        return getCount(LIKE_ACCOUNT);
    }

    public void setUnreadLikeCount(int count) {
        setCount(LIKE_ACCOUNT, count);
    }

    public int getUnreadLifeExtendCount() {
        return getCount(LIFE_EXTEND_ACCOUNT);
    }

    public void setUnreadLifeExtendCount(int count) {
        setCount(LIFE_EXTEND_ACCOUNT, count);
    }

    public int getUnreadFollowCount() {
        return getCount(FOLLOW_ACCOUNT);
    }

    public void clearFollowUnread() {
        setCount(FOLLOW_ACCOUNT, 0);
    }

    /**
     * A helper message is unread when it is newer than the last "all read" time and has not been
     * read on its own.
     */
    private boolean hasUnread(String helper, IMMessage message) {
        return message.getTime() > preferences.getLong(helper + "_time", 0)
                && !preferences.getStringSet(helper + "_read", new HashSet<String>()).contains(message.getUuid());
    }

    private void markRead(String helper, IMMessage message) {
        if (hasUnread(helper, message)) {
            Set<String> read = new HashSet<>(preferences.getStringSet(helper + "_read", new HashSet<String>()));
            read.add(message.getUuid());
            preferences.edit().putStringSet(helper + "_read", read).apply();
            setCount(helper, getCount(helper) - 1);
        }
    }

    private void markAllRead(String helper, long time) {
        preferences.edit().putLong(helper + "_time", Math.max(time, preferences.getLong(helper + "_time", 0)))
                .remove(helper + "_read").apply();
        setCount(helper, 0);
    }

    public boolean hasUnreadComment(IMMessage message) {
        return hasUnread(COMMENT_ACCOUNT, message);
    }

    public boolean hasUnreadLike(IMMessage message) {
        return hasUnread(LIKE_ACCOUNT, message);
    }

    public boolean hasUnreadLifeExtend(IMMessage message) {
        return hasUnread(LIFE_EXTEND_ACCOUNT, message);
    }

    public void markCommentRead(IMMessage message) {
        markRead(COMMENT_ACCOUNT, message);
    }

    public void markLikeRead(IMMessage message) {
        markRead(LIKE_ACCOUNT, message);
    }

    public void markLifeExtendRead(IMMessage message) {
        markRead(LIFE_EXTEND_ACCOUNT, message);
    }

    public void markAllCommentRead(long time) {
        markAllRead(COMMENT_ACCOUNT, time);
    }

    public void markAllLikeRead(long time) {
        markAllRead(LIKE_ACCOUNT, time);
    }

    public void markAllLifeExtendRead(long time) {
        markAllRead(LIFE_EXTEND_ACCOUNT, time);
    }

    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public void cancelNotification() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Tapping the notification opens TopActivity, which sends the user to the message box.
     */
    private void showNotification(IMMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("im", "IM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        ArrayList<IMMessage> content = new ArrayList<>();
        content.add(message);
        Intent intent = new Intent(context, TopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", content);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, "im")
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(message.getFromAccount())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    private static class UserInfo implements NimUserInfo {
        private final String account;

        UserInfo(String account) {
            this.account = account;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return account;
        }

        @Override
        public String getAvatar() {
            return null;
        }
    }
}
