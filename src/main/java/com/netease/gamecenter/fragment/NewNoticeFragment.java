package com.netease.gamecenter.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.P2PMessageActivity;
import com.netease.gamecenter.view.RedDotTextView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.DateUtils;
import unnamed.DialogUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImManager;
import unnamed.ImageUtils;
import unnamed.Logger2;
import unnamed.MessageUtils;

/**
 * Lists recent one-to-one chat sessions from the IM SDK. Items are kept in sync through SDK
 * observers for contact changes, message status, deletion and revocation.
 */
public class NewNoticeFragment extends BaseFragment {
    private RecentContactManager manager;
    private RecyclerView recyclerView;
    private RecentContactAdapter adapter;
    @Override
    public String getTraceName() {
        return "system_message";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    /**
     * Does not load more items. It clears the unread count of every visible contact and then
     * redraws the list.
     */
    public void onLoadMore() {
        manager.clearUnreadCounts();
    }

    /**
     * Manager callbacks are posted to the UI thread. They are dropped while the fragment has no
     * activity.
     */
    private RecentContactListener listener = new RecentContactListener() {
        @Override
        public void onContactsChanged(final List<RecentContact> contacts) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void onItemChanged(final int position) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
            }
        }
    };
    /**
     * The listener field initializer runs before this body, so the manager never receives a null
     * listener.
     */
    public NewNoticeFragment() {
        manager = new RecentContactManager(listener);
        adapter = new RecentContactAdapter(manager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the observers and queries the contacts. onDestroy unregisters the same
        // observers.
        manager.loadRecentContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundResource(R.color.ColorBgActivity);
        return view;
    }

    @Override
    public void onDestroy() {
        manager.unobserveAll();
        super.onDestroy();
    }
    public static class RecentContactAdapter extends RecyclerView.Adapter<RecentContactViewHolder> {
        RecentContactManager manager;

        public RecentContactAdapter(RecentContactManager manager) {
            this.manager = manager;
        }

        @Override
        public RecentContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_recent_contact, null);
            return new NewNoticeFragment.RecentContactViewHolder(view, manager);
        }

        @Override
        public void onBindViewHolder(RecentContactViewHolder holder, int position) {
            // Reads the manager's live list. Positions are valid only while the adapter has been
            // notified of every change to that list.
            RecentContact item = manager.getRecentContacts().get(position);
            holder.contactId = item.getContactId();
            if (item.getSessionType() == SessionTypeEnum.P2P) {
                NimUserInfo userInfo = manager.getUserInfo(item.getContactId());
                // Missing user info shows a placeholder name and clears the avatar, so a recycled
                // row does not keep the old picture.
                if (userInfo == null) {
                    holder.nickname.setText("未知用户");
                    holder.avatar.setImageURI((String) null);
                } else {
                    FrescoImageLoader.loadImage(holder.avatar, userInfo.getAvatar());
                    holder.nickname.setText(userInfo.getName());
                }
            } else if (item.getSessionType() == SessionTypeEnum.Team) {

            }

            holder.badge.setNumber(item.getUnreadCount());
            holder.latestMsg.setText(MessageUtils.getRecentDisplayText(item));
            holder.timeText.setText(DateUtils.formatRelativeTime(new Date(item.getTime())));
        }

        @Override
        public int getItemCount() {
            return manager.getRecentContacts() == null ? 0 : manager.getRecentContacts().size();
        }
    }
    public static class RecentContactViewHolder extends RecyclerView.ViewHolder {
        public String contactId;
        public SimpleDraweeView avatar;
        public TextView nickname;
        public RecentContactManager manager;
        public TextView timeText;
        public RedDotTextView badge;
        public TextView latestMsg;
        /**
         * contactId is rewritten on every bind. The click handlers read it at click time, so a
         * recycled holder acts on its current contact.
         */
        public RecentContactViewHolder(View itemView, RecentContactManager manager) {
            super(itemView);
            this.manager = manager;

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.portrait);
            ImageUtils.tintBackground(avatar);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            timeText = (TextView) itemView.findViewById(R.id.time);
            badge = (RedDotTextView) itemView.findViewById(R.id.badge);
            latestMsg = (TextView)itemView.findViewById(R.id.latest_msg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), P2PMessageActivity.class);
                    intent.putExtra("contactId", contactId);
                    // Input is enabled only for session ids MessageUtils treats as regular.
                    intent.putExtra("enable_input", MessageUtils.isRegularSessionId(contactId));
                    v.getContext().startActivity(intent);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View view) {
                    List<String> options = new ArrayList<>();
                    options.add("删除");
                    List<View.OnClickListener> listeners = new ArrayList<>();
                    listeners.add(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            // Only asks the SDK to delete. The local lists change when
                            // deleteObserver receives the event.
                            manager.deleteContact(contactId);
                        }
                    });
                    Dialog dialog = DialogUtils.showListDialog(view.getContext(), options, listeners);
                    // Places the dialog at the pressed row's position in the window, aligned to
                    // the top.
                    int gravity = Gravity.TOP | Gravity.CLIP_HORIZONTAL;
                    int[] location = new int[2];
                    dialog.getWindow().setGravity(gravity);
                    view.getLocationInWindow(location);
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.x = location[0];
                    lp.y = location[1];
                    dialog.getWindow().setAttributes(lp);
                    return true;
                }
            });
        }
    }
    /**
     * Keeps visible and hidden contacts apart using the filter. contactMap holds at most one entry
     * per contact id.
     */
    public static class RecentContactManager {
        RecentContactListener listener;
        /**
         * Newest first. It compares signs instead of casting the long difference to int, which
         * could overflow. Example: times 200 and 100 give diff 100, which returns -1, so 200 sorts
         * first.
         */
        private static Comparator<RecentContact> timeComparator = new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact item1, RecentContact item2) {
                long diff = item1.getTime() - item2.getTime();
                return diff == 0 ? 0 : (diff > 0 ? -1 : 1);
            }
        };
        Map<String, RecentContact> contactMap = new HashMap<>();
        List<RecentContact> recentContacts = new ArrayList<>();
        List<RecentContact> hiddenContacts = new ArrayList<>();
        /**
         * Visible only when the contact is not a system account, the session is one-to-one, and
         * the id is of the message or normal type.
         */
        ContactFilter filter = new ContactFilter() {
            @Override
            public boolean accept(RecentContact contact) {
                return !ImManager.systemAccounts.contains(contact.getContactId())
                        && contact.getSessionType() == SessionTypeEnum.P2P
                        && (MessageUtils.isTypeMessage(contact.getContactId()) || MessageUtils.isTypeNormal(contact.getContactId()));
            }
        };
        public RecentContactManager(RecentContactListener listener) {
            this.listener = listener;
        }
        /**
         * Observers are registered before the query, so changes arriving meanwhile are not missed.
         * On code 200 the lists are rebuilt from scratch and non-P2P sessions are skipped.
         */
        public void loadRecentContacts() {
            observeAll(true);
            NIMClient.getService(MsgService.class).queryRecentContacts().
                    setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                        @Override
                        public void onResult(int code, List<RecentContact> result, Throwable exception) {
                            if (code == 200 && result != null) {
                                recentContacts.clear();
                                hiddenContacts.clear();
                                contactMap.clear();
                                for (RecentContact item : result) {
                                    if (item.getSessionType() != SessionTypeEnum.P2P) {
                                        continue;
                                    }
                                    replaceExisting(item);
                                    if (isVisible(item)) {
                                        recentContacts.add(item);
                                    } else {
                                        hiddenContacts.add(item);
                                    }
                                }
                                sortContacts();
                                listener.onContactsChanged(recentContacts);
                            }
                        }
                    });
        }
        public void unobserveAll() {
            observeAll(false);
        }
        public List<RecentContact> getRecentContacts() {
            return recentContacts;
        }
        public NimUserInfo getUserInfo(String contactId) {
            return ImManager.getInstance().getUserInfo(contactId);
        }
        public void deleteContact(String contactId) {
            NIMClient.getService(MsgService.class).deleteRecentContact2(contactId, SessionTypeEnum.P2P);
        }
        public void clearUnreadCounts(){
            for(RecentContact item : recentContacts){
                NIMClient.getService(MsgService.class).clearUnreadCount(item.getContactId(), SessionTypeEnum.P2P);
            }
            listener.onContactsChanged(recentContacts);
        }
        /**
         * The same observer instances must be used when enabling and disabling, or the SDK cannot
         * match them on unregister.
         */
        private void observeAll(boolean enable) {
            MsgServiceObserve observeService = NIMClient.getService(MsgServiceObserve.class);
            observeService.observeRecentContact(contactObserver, enable);
            observeService.observeMsgStatus(statusObserver, enable);
            observeService.observeRecentContactDeleted(deleteObserver, enable);
            observeService.observeRevokeMessage(revokeObserver, enable);
            if (enable) {
                ImManager.getInstance().addUserInfoListener(userInfoObserver);
            } else {
                ImManager.getInstance().removeUserInfoListener(userInfoObserver);
            }
        }

        /**
         * replaceExisting drops any older copy of the contact before it is re-added. Each id
         * therefore appears in only one list, and only once.
         */
        Observer<List<RecentContact>> contactObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> messages) {
                Logger2.logDebug("IM_TAG", "recentContact Observer on Event");
                boolean isNew = false;
                for (RecentContact item: messages) {
                    int sizeBefore = messages.size();
                    replaceExisting(item);
                    if (isVisible(item)) {
                        recentContacts.add(item);
                    } else {
                        hiddenContacts.add(item);
                    }
                    if (!recentContacts.contains(item) && sizeBefore == recentContacts.size()) {
                        continue;
                    }
                    isNew = true;
                }
                // Sorting and a full refresh happen only when an item was flagged as new.
                if (isNew) {
                    sortContacts();
                    listener.onContactsChanged(recentContacts);
                }
            }
        };

        /**
         * Finds the first contact whose latest message id matches the message uuid. It updates
         * that item's status in place and redraws only that row.
         */
        Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage message) {
                Logger2.logDebug("IM_TAG", "status Observer on Event");
                int index = -1;
                for (int i = 0; i < recentContacts.size(); i++) {
                    if (TextUtils.equals(recentContacts.get(i).getRecentMessageId(), message.getUuid())) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0 && index < recentContacts.size()) {
                    recentContacts.get(index).setMsgStatus(message.getStatus());
                    listener.onItemChanged(index);
                }
            }
        };

        ImManager.UserInfoListener userInfoObserver = new ImManager.UserInfoListener() {
            @Override
            public void onUserInfoUpdated(List<String> users) {
                Logger2.logDebug("IM_TAG", "userInfo Observer on Event");

                // Visibility is re-checked in both directions, because the filter's result can
                // change when user info changes.
                if (users == null || users.isEmpty()) {
                    return;
                }
                boolean isChanged = false;
                // Iterator.remove is used so the list can be changed while iterating without a
                // ConcurrentModificationException.
                Iterator<RecentContact> iterator = hiddenContacts.iterator();
                while (iterator.hasNext()) {
                    RecentContact next = iterator.next();
                    if (isVisible(next)) {
                        iterator.remove();
                        recentContacts.add(next);
                        isChanged = true;
                    }
                }
                Iterator<RecentContact> visibleIterator = recentContacts.iterator();
                while (visibleIterator.hasNext()) {
                    RecentContact nextVisible = visibleIterator.next();
                    if (!isVisible(nextVisible)) {
                        visibleIterator.remove();
                        hiddenContacts.add(nextVisible);
                        isChanged = true;
                    }
                }
                // A change in membership needs a re-sort and full refresh. Otherwise only the rows
                // of updated P2P contacts are redrawn, first match per id.
                if (isChanged) {
                    sortContacts();
                    listener.onContactsChanged(recentContacts);
                } else {
                    for (String update: users) {
                        for (int i = 0; i < recentContacts.size(); i++) {
                            RecentContact item = recentContacts.get(i);
                            if (item.getSessionType() == SessionTypeEnum.P2P &&
                                    item.getContactId().equals(update)) {
                                listener.onItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        };

        Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
            @Override
            public void onEvent(RecentContact recentContact) {
                // A null contact means all recent contacts were deleted, so every local list is
                // cleared.
                if (recentContact == null) {
                    contactMap.clear();
                    hiddenContacts.clear();
                    recentContacts.clear();
                    listener.onContactsChanged(recentContacts);
                } else {
                    // Only visible contacts are searched, matching on both contact id and session
                    // type.
                    if (recentContact != null && isVisible(recentContact)) {
                        RecentContact foundItem = null;
                        for (RecentContact item: recentContacts) {
                            if (TextUtils.equals(item.getContactId(), recentContact.getContactId()) &&
                                    item.getSessionType() == recentContact.getSessionType()) {
                                foundItem = item;
                                break;
                            }
                        }
                        if (foundItem != null) {
                            recentContacts.remove(foundItem);
                            sortContacts();
                            listener.onContactsChanged(recentContacts);
                        }
                    }
                }
            }
        };

        /**
         * Stores a local tip in place of the revoked message. The tip says "你" when the current
         * user revoked it and "对方" otherwise; non-P2P sessions get no prefix.
         */
        Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
            @Override
            public void onEvent(RevokeMsgNotification notificaton) {
                IMMessage revokeMsg = notificaton.getMessage();
                if (revokeMsg != null) {
                    IMMessage tip = MessageBuilder.createTipMessage(revokeMsg.getSessionId(), revokeMsg.getSessionType());
                    tip.setContent((revokeMsg.getSessionType() == SessionTypeEnum.P2P ?
                            (revokeMsg.getFromAccount().equals(AccountManager.getCurrentUser().imAccid) ? "你" : "对方") : "")
                            + "撤回了一条消息");
                    tip.setStatus(MsgStatusEnum.success);
                    CustomMessageConfig config = new CustomMessageConfig();
                    // Keeps the tip from raising the unread badge.
                    config.enableUnreadCount = false;
                    tip.setConfig(config);
                    // Uses the revoked message's time so the tip sits where the original was.
                    NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, true, revokeMsg.getTime());
                }
            }
        };

        /**
         * Returns the replaced item, or null. Non-P2P items are neither stored nor replaced.
         */
        private RecentContact replaceExisting(RecentContact item) {
            RecentContact old = null;
            if (item.getSessionType() == SessionTypeEnum.P2P) {
                if (contactMap.containsKey(item.getContactId())) {
                    old = contactMap.remove(item.getContactId());
                    recentContacts.remove(old);
                    hiddenContacts.remove(old);
                }
                contactMap.put(item.getContactId(), item);
            } else if (item.getSessionType() == SessionTypeEnum.Team) {

            }
            return old;
        }
        private boolean isVisible(RecentContact contact) {
            // With no filter every contact is visible.
            if (filter == null) {
                return true;
            }
            return filter.accept(contact);
        }
        private void sortContacts() {
            if (recentContacts == null || recentContacts.size() == 0) {
                return;
            }
            Collections.sort(recentContacts, timeComparator);
        }

        public interface ContactFilter {
            boolean accept(RecentContact contact);
        }
    }
    public interface RecentContactListener {
        void onContactsChanged(List<RecentContact> contacts);
        void onItemChanged(int position);
    }
}
