/*
 * Shows the accounts remembered on this device and lets the user switch between them or add
 * another. Accounts are kept as groups persisted as JSON in ConfigCache under
 * "switch_account_list". accountGroups holds every group, and accountList is the group containing
 * the current user, which AccountAdapter shows followed by an extra "add" row. loadAccounts
 * rebuilds both lists from the cache and makes sure the current user is present. Tapping an entry
 * runs switchAccount, which swaps the device token, validates it with checkToken and, on success,
 * calls setCurrentAccount to merge groups and move the checkmark. A login reported through
 * accountListener reaches setCurrentAccount through addAccount.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.RequestHeaderToken;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.ConfigCache;
import unnamed.DrawableUtils;
import unnamed.LogManager;
import unnamed.Logger2;

public class SwitchAccountActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AccountAdapter adapter;

    /**
     * Entries of the current user's group, in display order; the adapter reads this field
     * directly, so replacing or mutating it is what the list shows after notifyDataSetChanged.
     */
    private List<AccountEntry> accountList = new ArrayList<>();

    /**
     * Every group of accounts; this is the exact structure saveAccounts serializes, and its
     * entries are the same objects as those in accountList, so in-place updates show in both.
     */
    private List<List<AccountEntry>> accountGroups;
    /**
     * Id of the account shown with the checkmark; setCurrentAccount changes it only after merging
     * and saving, because both passes there need the old value.
     */
    private int currentUserId;

    /**
     * Device token in use before the last switchAccount call, restored by the error handler when
     * the new token is rejected.
     */
    private RequestHeaderToken previousToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        initAppBar(R.id.activity_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "切换账号", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.switch_list_view);
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Registered before loadAccounts and removed in onDestroy, so a login finishing while this
        // screen is alive adds the new account here.
        AccountManager2.getInstance().addListener(accountListener);

        loadAccounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager2.getInstance().removeListener(accountListener);
    }

    @Override
    public String getScreenName() {
        return "account_switch";
    }

    private AccountManager2.AccountListener accountListener = new AccountManager2.SimpleAccountListener() {
        @Override
        public void onSuccess() {
            // Reads the user and device token from AccountManager at the moment of success rather
            // than from the callback, and hands them to addAccount.
            addAccount(AccountManager.getCurrentUser(), AccountManager.getDeviceToken());
        }

        @Override
        public void onFailure(int errorCode) {
        }
    };

    /**
     * Cache format is a JSON list of lists of maps using the AccountEntry JSON keys. It is parsed
     * as plain maps, never bound to AccountEntry. If parsing throws, accounts stays null and only
     * the current user's one-entry group is built, then written back over the cache.
     */
    private void loadAccounts() {
        currentUserId = AccountManager.getCurrentUserId();
        String accountCache = ConfigCache.getString("switch_account_list");
        Logger2.log("Switch", "getAccountCache");

        // Both lists are replaced, not cleared, so nothing from a previous load survives.
        accountGroups = new ArrayList<>();
        accountList = new ArrayList<>();

        List<List<Map<String, Object>>> accounts = null;
        try {
            accounts = ApiService.getInstance().mapper.readValue(accountCache, List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean foundCurrent = false;

        if (accounts != null) {
            for (List<Map<String, Object>> accountRow : accounts) {
                List<AccountEntry> accountRowEntries = new ArrayList<>();
                // Duplicate user ids are dropped only within one row (the first occurrence wins);
                // the same id may still appear in other rows.
                HashSet<Integer> userIdSet = new HashSet<>();

                boolean isCurrentRow = false;
                for (Map<String, Object> accountEntry : accountRow) {
                    int userId = (int) accountEntry.get("user_id");
                    if (!userIdSet.contains(userId)) {
                        userIdSet.add(userId);
                        // Entries without an "identity" key get 0.
                        int identity = 0;
                        if (accountEntry.containsKey("identity")) {
                            identity = (int) accountEntry.get("identity");
                        }
                        AccountEntry entry = new AccountEntry(userId, (String) accountEntry.get("nickname"), (String) accountEntry.get("account"),
                                (String) accountEntry.get("avatarUrl"), (String) accountEntry.get("token"), userId == AccountManager.getCurrentUserId(), identity);
                        accountRowEntries.add(entry);

                        // The cached entry for the current user is overwritten with the live
                        // profile and the freshly serialized device token; if serialization fails
                        // the token becomes "".
                        if (userId == AccountManager.getCurrentUserId()) {
                            isCurrentRow = true;
                            String str = "";
                            try {
                                str = ApiService.getInstance().mapper.writeValueAsString(AccountManager.getDeviceToken());
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            }
                            entry.update(AccountManager.getCurrentUserId(),
                                    AccountManager.getCurrentUser().nickname,
                                    AccountManager.getCurrentUser().getAccountWithPrefix(),
                                    AccountManager.getCurrentUser().avatar, str);

                        }
                    }
                }

                // Every row that contains the current user appends its entries to accountList;
                // rows without it are kept only in accountGroups.
                if (isCurrentRow) {
                    accountList.addAll(accountRowEntries);
                    foundCurrent = true;
                }

                accountGroups.add(accountRowEntries);
            }
        }

        // Example: an empty or unreadable cache gives accountGroups = [[current]] and accountList
        // = [current], marked as current.
        if (!foundCurrent) {
            String token = "";
            RequestHeaderToken headerToken = AccountManager.getDeviceToken();
            try {
                token = ApiService.getInstance().mapper.writeValueAsString(headerToken);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            AccountEntry currentEntry = new AccountEntry(AccountManager.getCurrentUserId(), AccountManager.getCurrentUser().nickname,
                    AccountManager.getCurrentUser().getAccountWithPrefix(), AccountManager.getCurrentUser().avatar, token, true, AccountManager.getCurrentUser().identityType);
            accountList.add(currentEntry);

            List<AccountEntry> entries = new ArrayList<>();
            entries.add(currentEntry);
            accountGroups.add(entries);
        }

        adapter.notifyDataSetChanged();

        // Saving here persists the refreshed profile and token of the current user.
        saveAccounts();
    }

    /**
     * A null accountGroups writes nothing; a serialization failure leaves str empty and that empty
     * value is stored.
     */
    private void saveAccounts() {
        if (accountGroups != null) {
            String str = "";
            try {
                str = ApiService.getInstance().mapper.writeValueAsString(accountGroups);
                Logger2.log("Switch", "saveAccountCache");
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            ConfigCache.putString("switch_account_list", str);
        }
    }

    /**
     * A null user is ignored. The token is stored as its JSON text so that switchAccount can parse
     * it back into a RequestHeaderToken.
     */
    private void addAccount(User user, RequestHeaderToken token) {
        if (user != null) {
            String channelToken = "";
            try {
                channelToken = ApiService.getInstance().mapper.writeValueAsString(token);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            AccountEntry newEntry = new AccountEntry(user.id, user.nickname, user.getAccountWithPrefix(), user.avatar, channelToken, true, user.identityType);
            setCurrentAccount(newEntry);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view type is computed on the header-adjusted position; type 1 is the trailing add
        // row, which opens the login screen.
        if (adapter.getItemViewType(position - listView.getHeaderViewsCount()) == 1) {
            LoginActivity.startLoginActivity(this);
        } else {
            AccountEntry entry = (AccountEntry) parent.getItemAtPosition(position);
            // Tapping the account that is already current does nothing.
            if (entry != null && entry.userId != currentUserId) {
                switchAccount(entry);
            }
        }
    }

    /**
     * Makes entry the current account in two passes. First, every group holding the old current
     * user or entry's id is removed and merged into one group appended at the end. Then that group
     * gains entry if missing, and accountList is extended. Example: current A, groups [[A,B]], new
     * login C: the merged group is [A,B], C is appended giving [A,B,C], and accountList [A,B]
     * becomes [A,C,B].
     */
    private void setCurrentAccount(AccountEntry entry) {
        Iterator<List<AccountEntry>> iterator = accountGroups.iterator();
        List<AccountEntry> newGroup = new ArrayList<>();
        while (iterator.hasNext()) {
            List<AccountEntry> row = iterator.next();
            boolean rowContainsNewEntry = false;
            boolean rowContainsCurrent = false;
            for (AccountEntry item : row) {
                if (item.userId == currentUserId) {
                    rowContainsCurrent = true;
                }
                if (item.userId == entry.userId) {
                    rowContainsNewEntry = true;
                }
            }

            // Removing through the iterator is required here; removing from accountGroups inside
            // the loop would throw a concurrent modification error.
            if (rowContainsNewEntry || rowContainsCurrent) {
                mergeGroup(newGroup, row);
                iterator.remove();
            }
        }

        if (newGroup.size() > 0) {
            accountGroups.add(newGroup);
        }

        for (List<AccountEntry> row : accountGroups) {
            boolean rowContainsNewEntry = false;
            boolean rowContainsCurrent = false;
            for (AccountEntry item : row) {
                if (item.userId == currentUserId) {
                    rowContainsCurrent = true;
                }
                if (item.userId == entry.userId) {
                    // Existing copies of the new account get its fresh profile and token in place.
                    item.update(item.userId, entry.nickname, entry.account, entry.avatarUrl, entry.token);
                    rowContainsNewEntry = true;
                }
            }

            if (rowContainsCurrent && !rowContainsNewEntry) {
                // 如果该行包含当前账号，但不包含新账号，则添加新账号至该行
                row.add(entry);
                // The new entry is inserted just before accountList's last element, not at the
                // end.
                accountList.add(accountList.size() - 1, entry);
            } else if (rowContainsCurrent) {
                // When the merged group already has both accounts, any members missing from the
                // displayed list are appended to it.
                mergeGroup(accountList, row);
            }
        }

        // Saved before currentUserId changes; the checkmark state is not part of what later code
        // reads back from the cache.
        saveAccounts();

        currentUserId = entry.userId;
        // Every displayed entry's checkmark flag is recomputed against the new id, and the
        // matching entry is refreshed again because accountList may hold a different object than
        // the group.
        for (AccountEntry item : accountList) {
            item.current = item.userId == currentUserId;
            if (item.userId == entry.userId) {
                // 更新相同项
                item.update(item.userId, entry.nickname, entry.account, entry.avatarUrl, entry.token);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends each source entry whose userId is not already in destGroup, keeping source order;
     * destGroup is mutated and srcGroup is left untouched.
     */
    private void mergeGroup(List<AccountEntry> destGroup, List<AccountEntry> srcGroup) {
        for (AccountEntry item : srcGroup) {
            boolean exists = false;

            for (AccountEntry e : destGroup) {
                if (e.userId == item.userId) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                destGroup.add(item);
            }
        }
    }

    /**
     * entry.token is the JSON text of a RequestHeaderToken. If it cannot be parsed, the method
     * logs and returns with nothing changed. Otherwise the device token is replaced before
     * checkToken is called, and previousToken remembers the old one for rollback.
     */
    private void switchAccount(final AccountEntry entry) {
        RequestHeaderToken headerToken = null;
        try {
            headerToken = ApiService.getInstance().mapper.readValue(entry.token, RequestHeaderToken.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (headerToken == null) {
            LogManager.logInfo("checkSwitchAccount error: token == null");
            return;
        }

        previousToken = AccountManager.getDeviceToken();
        AccountManager.setDeviceToken(headerToken);

        showProgressDialog();
        // headerToken is assigned twice, so the anonymous classes need this final copy.
        final RequestHeaderToken savedToken = headerToken;
        ApiService.getInstance().api
                .checkToken(true)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        handleUser(user);
                    }

                    public void handleUser(User user) {
                        LogManager.logPlain("Token OK");
                        closeProgressDialog();

                        // The login is recorded with the token string, while the entry keeps its
                        // stored JSON token and only takes the server's profile fields.
                        AccountManager.onLoginSuccess(user, savedToken.strToken);
                        entry.update(entry.userId, user.nickname, user.getAccountWithPrefix(), user.avatar, entry.token);
                        setCurrentAccount(entry);
                    }
                }, new ActivityErrorHandler(SwitchAccountActivity.this) {
                    @Override
                    public void onErrorFinished(int code) {
                        // On any error the device token goes back to the one used before the
                        // switch, so the current account stays active.
                        if (previousToken != null) {
                            AccountManager.setDeviceToken(previousToken);
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String getErrorMessage(int code) {
                        String errorString;
                        // A 401 removes the tapped account from every group and from the list
                        // before the message naming it is built.
                        if (code == 401) {
                            removeAccount(entry);
                            errorString = "账号\"" + entry.nickname + "\"已过期，请重新添加账号";
                        } else {
                            errorString = super.getErrorMessage(code);
                        }
                        return errorString;
                    }
                });
    }

    /**
     * Removes every entry with the same userId from every group and from the displayed list; a
     * group left empty stays in accountGroups and is saved that way.
     */
    private void removeAccount(AccountEntry entry) {
        if (entry != null) {
            for (List<AccountEntry> row : accountGroups) {
                Iterator<AccountEntry> iterator = row.iterator();
                while (iterator.hasNext()) {
                    AccountEntry item = iterator.next();
                    if (item.userId == entry.userId) {
                        iterator.remove();
                    }
                }
            }

            saveAccounts();

            for (Iterator<AccountEntry> iterator = accountList.iterator(); iterator.hasNext(); ) {
                AccountEntry item = iterator.next();
                if (item.userId == entry.userId) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * JSON shape of one cached account. Null strings are omitted when writing, and unknown keys
     * are tolerated. The current flag has no JSON name.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class AccountEntry {
        @JsonProperty("user_id")
        int userId;

        @JsonProperty("nickname")
        String nickname = "";

        @JsonProperty("account")
        String account = "";

        @JsonProperty("avatarUrl")
        String avatarUrl = "";

        @JsonProperty("token")
        String token = "";

        @JsonProperty("identity")
        int identity = 0;

        boolean current = false;

        public AccountEntry(int userId, String nickname, String account, String avatarUrl, String token, boolean current, int identity) {
            this.userId = userId;
            this.nickname = nickname;
            this.account = account;
            this.avatarUrl = avatarUrl;
            this.token = token;
            this.current = current;
            this.identity = identity;
        }

        /**
         * Changes everything except the current flag and identity.
         */
        public void update(int userId, String nickname, String account, String avatarUrl, String token) {
            this.userId = userId;
            this.nickname = nickname;
            this.account = account;
            this.avatarUrl = avatarUrl;
            this.token = token;
        }
    }

    /**
     * Shows accountList followed by one extra add row. Example: two accounts give a count of 3,
     * and position 2 is type 1 with a null item. A null list shows only the add row.
     */
    class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountList == null ? 1 : accountList.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == getCount() - 1 ? 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return position == getCount() - 1 ? null : accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            switch (getItemViewType(position)) {
                case 0:
                    view = getAccountView(position, convertView, parent);
                    break;

                case 1:
                    view = getAddView(convertView, parent);
                    break;

                default:
                    view = new View(SwitchAccountActivity.this);
                    break;

            }
            return view;
        }

        private View getAccountView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder viewHolder;
            // Row views are recycled; a view holder is created once per inflated view and fetched
            // from its tag afterwards.
            if (convertView == null) {
                convertView = View.inflate(SwitchAccountActivity.this, R.layout.item_switch_account_existing, null);
                viewHolder = new AccountViewHolder();
                viewHolder.avatarView = (UserAvatarView) convertView.findViewById(R.id.avatar_view);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.switch_item_uesr_name);
                viewHolder.accountView = (TextView) convertView.findViewById(R.id.switch_item_uesr_account);
                viewHolder.checkView = (ImageView) convertView.findViewById(R.id.switch_item_user_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AccountViewHolder) convertView.getTag();
            }

            AccountEntry entry = (AccountEntry) getItem(position);
            if (entry != null) {
                // When avatarUrl is empty, the avatar view is left as it was.
                if (!TextUtils.isEmpty(entry.avatarUrl)) {
                    viewHolder.avatarView.setAvatarIdentity(entry.avatarUrl, entry.identity);
                }

                viewHolder.nameView.setText(entry.nickname);
                viewHolder.accountView.setText(entry.account);
                viewHolder.checkView.setVisibility(entry.current ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

        private View getAddView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SwitchAccountActivity.this, R.layout.item_switch_account_add, null);
            }
            return convertView;
        }

    }

    class AccountViewHolder {
        private UserAvatarView avatarView;
        TextView nameView;
        TextView accountView;
        ImageView checkView;
    }
}
