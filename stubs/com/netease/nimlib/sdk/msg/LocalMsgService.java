// Stand-in for the NetEase IM SDK's services: keeps messages and recent contacts in memory per signed-in account and
// session, delivers a sent P2P message to the peer's store, fires the observers, answers on the main looper. Its server
// side (deliver, setUserInfoSource) is called by the game center's stand-in server, as the real server sends notices
// and keeps profiles through the IM server.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class LocalMsgService implements MsgService, MsgServiceObserve, FriendService, AuthService, UserService {
    public static final LocalMsgService INSTANCE = new LocalMsgService();

    private final Map<String, Map<String, List<IMMessage>>> sessionsByAccount = new HashMap<>();
    private final Map<String, Map<String, Recent>> recentsByAccount = new HashMap<>();
    private final Map<String, List<Msg>> offline = new HashMap<>();
    private Map<String, List<IMMessage>> sessions = new HashMap<>();
    private Map<String, Recent> recents = new HashMap<>();
    private String account;
    private MsgAttachmentParser parser;
    private Function<String, NimUserInfo> profiles = name -> null;
    private final List<Observer<List<IMMessage>>> received = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receipts = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentChanged = new ArrayList<>();
    private final List<Observer<IMMessage>> statusChanged = new ArrayList<>();
    private final List<Observer<RecentContact>> recentDeleted = new ArrayList<>();
    private final List<Observer<RevokeMsgNotification>> revoked = new ArrayList<>();
    private String chatting;

    private static String key(String id, SessionTypeEnum type) {
        return type + "/" + id;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> InvocationFuture<T> answer(final T result) {
        return callback -> post(() -> callback.onSuccess(result));
    }

    private static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) list.add(observer);
    }

    private static <T> void fire(List<Observer<T>> list, T event) {
        for (Observer<T> o : new ArrayList<>(list)) o.onEvent(event);
    }

    /** Adds the message to its session in time order and makes it the session's latest if it is. */
    private void store(Msg msg, boolean incoming) {
        String k = key(msg.sessionId, msg.sessionType);
        List<IMMessage> list = sessions.get(k);
        if (list == null) sessions.put(k, list = new ArrayList<>());
        if (!list.contains(msg)) list.add(msg);
        Collections.sort(list, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        Recent recent = recents.get(k);
        if (recent == null) recents.put(k, recent = new Recent(msg.sessionId, msg.sessionType));
        if (recent.last == null || msg.time >= recent.last.time) {
            recent.last = msg;
            recent.status = msg.status;
        }
        if (incoming && !k.equals(chatting) && (msg.config == null || msg.config.enableUnreadCount)) recent.unread++;
        fire(recentChanged, Collections.<RecentContact>singletonList(recent));
    }

    /** Signs in: the account's own messages and recent contacts, then what was sent to it meanwhile. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // No token check is made, so every sign-in succeeds, unlike the real service, which can
        // reject an account or token.
        account = info.getAccount();
        sessions = sessionsByAccount.computeIfAbsent(account, k -> new HashMap<>());
        recents = recentsByAccount.computeIfAbsent(account, k -> new HashMap<>());
        List<Msg> waiting = offline.remove(account);
        if (waiting != null) for (Msg msg : waiting) receive(msg);
        return answer(info);
    }

    public void logout() {
        account = null;
        sessions = new HashMap<>();
        recents = new HashMap<>();
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    public NimUserInfo getUserInfo(String account) {
        return profiles.apply(account);
    }

    /** Server side: where the IM server takes its users' profiles from. */
    public void setUserInfoSource(Function<String, NimUserInfo> profiles) {
        this.profiles = profiles;
    }

    /** Server side: a custom message from one account to another, received now if the receiver is signed in, else at its next login. */
    public void deliver(String to, String from, String attach) {
        post(() -> {
            route(to, new Msg(from, SessionTypeEnum.P2P, MsgTypeEnum.custom, parser == null ? null : parser.parse(attach)));
        });
    }

    /** A P2P message to account to, in its session with the sender: received now if the receiver is signed in, else kept
     * for its next login. */
    private void route(String to, Msg msg) {
        msg.direct = MsgDirectionEnum.In;
        msg.fromAccount = msg.sessionId;
        if (to.equals(account)) receive(msg);
        else offline.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
    }

    private void receive(Msg msg) {
        store(msg, true);
        fire(received, Collections.<IMMessage>singletonList(msg));
    }

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chatting = key(account, sessionType);
        clearUnreadCount(account, sessionType);
    }

    /** Nothing leaves the process: the message goes from sending to success on the next main-looper turn, and a P2P
     * message then reaches the peer's store as a received copy in the session with the sender. */
    public void sendMessage(IMMessage message, boolean resend) {
        final Msg msg = (Msg) message;
        final String from = account;
        msg.fromAccount = from;
        msg.status = MsgStatusEnum.sending;
        store(msg, false);
        post(() -> {
            msg.status = MsgStatusEnum.success;
            if (msg.attachment != null) msg.attachStatus = AttachStatusEnum.transferred;
            Recent recent = recents.get(key(msg.sessionId, msg.sessionType));
            if (recent != null && recent.last == msg) recent.status = msg.status;
            fire(statusChanged, msg);
            if (msg.sessionType == SessionTypeEnum.P2P && from != null) {
                Msg copy = new Msg(from, SessionTypeEnum.P2P, msg.msgType, msg.attachment);
                copy.content = msg.content;
                copy.time = msg.time;
                copy.config = msg.config;
                copy.remoteExtension = msg.remoteExtension;
                route(msg.sessionId, copy);
            }
        });
    }

    /** With notify the message counts as received from the session's peer and the receive observers fire. */
    public void saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        Msg msg = (Msg) message;
        msg.time = time;
        if (notify) {
            msg.direct = MsgDirectionEnum.In;
            if (msg.fromAccount == null) msg.fromAccount = msg.sessionId;
        }
        if (notify) receive(msg);
        else store(msg, true);
    }

    public void deleteChattingHistory(IMMessage message) {
        List<IMMessage> list = sessions.get(key(message.getSessionId(), message.getSessionType()));
        if (list != null) list.remove(message);
    }

    /** Up to limit messages older than the anchor (all, for an anchor of time 0), newest first unless asc. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> result = new ArrayList<>();
        List<IMMessage> list = sessions.get(key(anchor.getSessionId(), anchor.getSessionType()));
        // The direction argument is ignored, and only messages older than the anchor are returned.
        // The real service can also query newer messages.
        for (int i = list == null ? -1 : list.size() - 1; i >= 0 && result.size() < limit; i--) {
            IMMessage m = list.get(i);
            if (anchor.getTime() == 0 || m.getTime() < anchor.getTime()) result.add(m);
        }
        if (asc) Collections.reverse(result);
        return answer(result);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> result = new ArrayList<RecentContact>(recents.values());
        Collections.sort(result, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return answer(result);
    }

    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        Recent recent = recents.remove(key(account, sessionType));
        if (recent != null) fire(recentDeleted, recent);
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Recent recent = recents.get(key(account, sessionType));
        if (recent != null && recent.unread > 0) {
            recent.unread = 0;
            fire(recentChanged, Collections.<RecentContact>singletonList(recent));
        }
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(received, observer, register);
    }

    /**
     * In this stub nothing ever fires receipt observers, unlike the real service, which reports
     * peers' read receipts to them.
     */
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        observe(receipts, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentChanged, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(statusChanged, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        observe(recentDeleted, observer, register);
    }

    /**
     * Nothing here ever fires revoke observers, since this stub offers no way to revoke a message.
     * The real service notifies them when a message is revoked.
     */
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        observe(revoked, observer, register);
    }

    public boolean isInBlackList(String account) {
        // Always false, because no blacklist is kept here. The real service checks the signed-in
        // account's own blacklist.
        return false;
    }

    static class Msg implements IMMessage {
        final String uuid = UUID.randomUUID().toString();
        final String sessionId;
        final SessionTypeEnum sessionType;
        final MsgTypeEnum msgType;
        final MsgAttachment attachment;
        String fromAccount;
        String content;
        long time = System.currentTimeMillis();
        MsgDirectionEnum direct = MsgDirectionEnum.Out;
        MsgStatusEnum status = MsgStatusEnum.success;
        AttachStatusEnum attachStatus = AttachStatusEnum.def;
        CustomMessageConfig config;
        Map<String, Object> localExtension, remoteExtension;

        Msg(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.attachment = attachment;
        }

        public String getUuid() { return uuid; }
        public String getSessionId() { return sessionId; }
        public SessionTypeEnum getSessionType() { return sessionType; }
        public String getFromAccount() { return fromAccount; }
        public MsgTypeEnum getMsgType() { return msgType; }
        public MsgDirectionEnum getDirect() { return direct; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public long getTime() { return time; }
        public MsgStatusEnum getStatus() { return status; }
        public void setStatus(MsgStatusEnum status) { this.status = status; }
        public AttachStatusEnum getAttachStatus() { return attachStatus; }
        public MsgAttachment getAttachment() { return attachment; }
        public CustomMessageConfig getConfig() { return config; }
        public void setConfig(CustomMessageConfig config) { this.config = config; }
        public Map<String, Object> getLocalExtension() { return localExtension; }
        public Map<String, Object> getRemoteExtension() { return remoteExtension; }
    }

    static class Recent implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        Msg last;
        MsgStatusEnum status;
        int unread;
        long tag;
        Map<String, Object> extension;

        Recent(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        public String getContactId() { return contactId; }
        public String getFromAccount() { return last.fromAccount; }
        /**
         * Always null in this stub, whereas the real recent contact gives the sender's nickname.
         */
        public String getFromNick() { return null; }
        public SessionTypeEnum getSessionType() { return sessionType; }
        public String getRecentMessageId() { return last.uuid; }
        public MsgTypeEnum getMsgType() { return last.msgType; }
        public MsgStatusEnum getMsgStatus() { return status; }
        public void setMsgStatus(MsgStatusEnum status) { this.status = status; }
        public int getUnreadCount() { return unread; }
        public String getContent() { return last.content; }
        public long getTime() { return last.time; }
        public MsgAttachment getAttachment() { return last.attachment; }
        public void setTag(long tag) { this.tag = tag; }
        public long getTag() { return tag; }
        public Map<String, Object> getExtension() { return extension; }
        public void setExtension(Map<String, Object> extension) { this.extension = extension; }
    }
}
