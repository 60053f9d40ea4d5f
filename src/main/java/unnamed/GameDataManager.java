/*
 * Keeps one shared, lazily created store of Game objects keyed by id, along with tables for
 * ratings, paid ids, package info and the user's update list. It fills them from the server API
 * through RxJava chains that work on the io scheduler. Results reach callers in two ways:
 * CallbackHub observers for favorites, downloads and updates, and DataListener entries held by
 * weak reference and matched by an event code. Every DataListener notification is posted to the
 * Handler built in init, so init must run before any request that publishes. A 10-second throttle
 * set up in init drives the update check, which fires again one second after a failure.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.GAMessage;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.data.Tag;
import com.netease.gamecenter.data.TagGroup;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class GameDataManager {
    private static GameDataManager instance = null;
    /**
     * Every Game the app knows, keyed by id; the methods here that iterate it or insert into it
     * hold the map's own monitor.
     */
    public final HashMap<Integer, Game> games;
    private Handler handler;
    /**
     * Stays null when RealmStore.open throws in init; getDataCache returns it as it is.
     */
    private RealmStore dataCache;
    /**
     * Ids currently marked paid: markPaidGame adds to it, applyPendingPaidGames empties it, and
     * loadPaidGames hands out this live set.
     */
    private Set<Integer> paidGameIds;
    /**
     * Written only by a successful loadMyUpdateGames, together with myGameList, which keeps
     * arrival order; the map stops one id from being listed twice. myGamesLoaded turns true on the
     * first success and is never set back.
     */
    public HashMap<Integer, Game> myGames;
    public ArrayList<Game> myGameList;
    public boolean myGamesLoaded;
    /**
     * Ratings by gid, filled page by page in loadGameRatings; a gid with no rating reads as null.
     */
    private Map<Integer, QualifyResult> gameRatings;
    private CallbackHub favoriteCallbacks;
    private CallbackHub downloadCallbacks;
    private CallbackHub updateCallbacks;
    public List<Game> gameList;
    /**
     * True from the start of loadMyUpdateGames until its answer or error arrives; both the
     * throttle filter and loadMyUpdateGames read it to drop a check that would overlap a running
     * one.
     */
    private boolean isLoadingMyGames;
    /**
     * Installed APK list read from ApkManager by initUpdateCheckParam and sent with each update
     * check; null before the first such call.
     */
    private AppHashListResponse apkHashes;
    /**
     * Each fire from initUpdateCheckParam may start an update check, through the filter chain
     * subscribed in setupThrottle.
     */
    private CallbackHub updateCheckTrigger;
    private AssetDatabaseHelper dbHelper;
    /**
     * Keyed by data.serverId of each stored response; see putPackageInfo.
     */
    private HashMap<String, RoleListResponse> packageInfos;
    /**
     * Event-code subscriptions; the list object is the lock for every read and change of it, both
     * in these methods and in the handler.
     */
    private final ArrayList<ListenerEntry> listeners;

    private GameDataManager() {
        this.games = new HashMap<>();
        this.paidGameIds = new HashSet();
        this.myGames = new HashMap<>();
        this.myGameList = new ArrayList<>();
        this.myGamesLoaded = false;
        this.gameRatings = new HashMap();
        this.favoriteCallbacks = new CallbackHub();
        this.downloadCallbacks = new CallbackHub();
        this.updateCallbacks = new CallbackHub();
        this.gameList = new ArrayList();
        this.isLoadingMyGames = false;
        this.apkHashes = null;
        this.updateCheckTrigger = new CallbackHub();
        // Built from AppContext, so AppContext must be ready before the first getInstance call;
        // the database itself opens only in getWritableDatabase.
        this.dbHelper = new AssetDatabaseHelper(AppContext.getInstance());
        this.packageInfos = new HashMap<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GameDataManager getInstance() {
        if (instance == null) {
            instance = new GameDataManager();
        }
        return instance;
    }

    /**
     * Must run once before any call whose result is published, because every notify path posts to
     * handler. The Handler binds to the looper of the calling thread, so that thread decides where
     * listeners are called.
     */
    public void init() {
        // A failure to open the local store is only logged, so the handler and throttle below are
        // still set up and dataCache stays null.
        try {
            dataCache = RealmStore.open();
        } catch (Throwable th) {
            LogManager.logInfo("init:" + th.toString());
        }
        handler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // what 0 carries no data object and calls onResult2. Matching entries are
                    // copied under the lock and called after it; the case ends with return, so it
                    // never falls into case 1.
                    case 0:
                        ArrayList<ListenerEntry> matched = new ArrayList<>();
                        synchronized (GameDataManager.this.listeners) {
                            Iterator it = GameDataManager.this.listeners.iterator();
                            while (it.hasNext()) {
                                ListenerEntry next = (ListenerEntry) it.next();
                                if (next.listenerRef.get() != null && next.eventCode == message.arg1) {
                                    matched.add(next);
                                }
                            }
                        }
                        for (ListenerEntry entry : matched) {
                            DataListener target = entry.listenerRef.get();
                            if (target != null) {
                                target.onResult2(message.arg1, message.getData());
                            }
                        }
                        return;
                    // Same copy-then-call pattern as case 0, but passing message.obj as the data.
                    // Because listeners are called from the copy after the lock is released, a
                    // callback can call addListener or removeListener without disturbing the
                    // iteration.
                    case 1:
                        ArrayList<ListenerEntry> arrayList = new ArrayList<>();
                        synchronized (GameDataManager.this.listeners) {
                            Iterator it2 = GameDataManager.this.listeners.iterator();
                            while (true) {
                                if (it2.hasNext()) {
                                    ListenerEntry next2 = (ListenerEntry) it2.next();
                                    if (next2 != null && next2.listenerRef.get() != null && next2.eventCode == message.arg1) {
                                        arrayList.add(next2);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        for (ListenerEntry listenerEntry : arrayList) {
                            // The reference is read again because the listener may have been
                            // collected since the copy was made.
                            if (listenerEntry != null && listenerEntry.listenerRef.get() != null) {
                                listenerEntry.listenerRef.get().onResultWithData(message.arg1, message.obj, message.getData());
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        setupThrottle();
    }

    /**
     * Asks each known game to recompute its APK status; every updateApkStatus call runs while the
     * games lock is held.
     */
    public void refreshApkStatus() {
        synchronized (this.games) {
            Iterator<Integer> it = this.games.keySet().iterator();
            while (it.hasNext()) {
                this.games.get(it.next()).updateApkStatus();
            }
        }
    }

    /**
     * Lookup and insert happen under one lock, so concurrent callers asking for a new gid get the
     * same Game. A created Game has only its id set until something fills it in.
     */
    public Game getOrCreateGame(int gid) {
        synchronized (this.games) {
            Game game = this.games.get(Integer.valueOf(gid));
            if (game == null) {
                Game game2 = new Game();
                game2.id = gid;
                this.games.put(Integer.valueOf(gid), game2);
                return game2;
            }
            return game;
        }
    }

    /**
     * Scans all games in HashMap order and returns the first match, or null. A game that has
     * mPacks is matched only against its packs; only a game whose mPacks is null is checked
     * against m_downloadPack.
     */
    public Game findGameByPackage(String packageName) {
        // Early exit for an empty map, taken without the lock; the check is repeated under the
        // lock below.
        if (this.games.isEmpty()) {
            return null;
        }
        synchronized (this.games) {
            if (this.games.entrySet().isEmpty()) {
                return null;
            }
            for (Map.Entry<Integer, Game> entry : this.games.entrySet()) {
                Game value = entry.getValue();
                if (value.mPacks != null) {
                    for (Map.Entry<Integer, GamePack> entry2 : value.mPacks.entrySet()) {
                        if (entry2.getValue().mPackageName.equals(packageName)) {
                            return value;
                        }
                    }
                    continue;
                }
                if (value.m_downloadPack != null && value.m_downloadPack.mPackageName.equals(packageName)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Stores the fetched user in AccountManager and, when that leaves a user logged in, registers
     * the user id with PushAccountManager. Listeners of 102 get the user with a null bundle, or an
     * error without data. loadCommentExtra starts at once, without waiting for the user request.
     */
    public void loadMyUserInfo() {
        ApiService.getInstance().api.getMyUserInfo().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<User>() {
            @Override // rx.functions.Action1
            public void call(User user) {
                handleUser(user);
            }

            public void handleUser(User user) {
                Bundle bundle;
                AccountManager.setCurrentUser(user);
                if (AccountManager.isLoggedIn()) {
                    PushAccountManager.getInstance().setAccount(String.valueOf(AccountManager.getCurrentUserId()));
                    bundle = null;
                } else {
                    bundle = null;
                }
                GameDataManager.this.notifyListenersWithData(102, user, bundle);
            }
        }, new NoOpErrorHandler() {
            @Override
            public void onErrorFinished(int errorCode) {
                GameDataManager.this.notifyListeners(102, (Bundle) null);
            }
        });
        loadCommentExtra();
    }

    /**
     * Turns account switching on only when the rights of the comment group info carry the
     * FLAG_ACCOUNT_SWITCHING bit; a null answer or any error turns it off.
     */
    public void loadCommentExtra() {
        ApiService.getInstance().commentDataSource.getCommentExtra(null, 0).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GroupInfo>() {
            @Override // rx.functions.Action1
            public void call(GroupInfo groupInfo) {
                handleGroupInfo(groupInfo);
            }

            public void handleGroupInfo(GroupInfo groupInfo) {
                if (groupInfo != null) {
                    AccountManager.setAccountSwitching(BitFlags.hasFlag(groupInfo.rights, BitFlags.FLAG_ACCOUNT_SWITCHING));
                } else {
                    AccountManager.setAccountSwitching(false);
                }
            }
        }, new Action1<Throwable>() {
            @Override // rx.functions.Action1
            public void call(Throwable th) {
                handleError(th);
            }

            public void handleError(Throwable th) {
                AccountManager.setAccountSwitching(false);
            }
        });
    }

    /**
     * Marks each returned game as collected. When showNext is set and meta.next exists, it
     * requests the next page with the server's offset and limit, so one call with showNext walks
     * the whole list page by page. An error is dropped and ends the walk there.
     */
    public void loadFavoriteGames(final int offset, int limit, final boolean showNext) {
        ApiService.getInstance().api.getMyFavoriteGames(limit, offset).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<Game>>() {
            @Override // rx.functions.Action1
            public void call(ResponseList<Game> responseList) {
                handleList(responseList);
            }

            public void handleList(ResponseList<Game> responseList) {
                for (Game game : responseList.data) {
                    if (game != null) {
                        game.mDataStatus.setIsCollected(true, true);
                    }
                }
                if (showNext && responseList.meta != null && responseList.meta.next != null) {
                    GameDataManager.this.loadFavoriteGames(responseList.meta.next.offset, responseList.meta.next.limit, showNext);
                }
            }
        }, new Action1<Throwable>() {
            @Override // rx.functions.Action1
            public void call(Throwable th) {
                handleError(th);
            }

            public void handleError(Throwable th) {
            }
        });
    }

    /**
     * Iterates the snapshot from getAllGames, so setIsCollected runs without the games lock held.
     */
    public void clearFavoriteStatus() {
        Iterator<Game> it = getAllGames().iterator();
        while (it.hasNext()) {
            it.next().mDataStatus.setIsCollected(false, true);
        }
    }

    /**
     * Marks the game collected only after the server answers. There is no observeOn, so that step
     * runs on an io thread, and errors are dropped with no notification.
     */
    public void addFavorite(final int gid) {
        Request request = new Request();
        request.addProperties("gid", Integer.valueOf(gid));
        ApiService.getInstance().api.submitFavoriteGame(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).subscribe(new Action1<Response>() {
            @Override // rx.functions.Action1
            public void call(Response response) {
                handleResponse(response);
            }

            public void handleResponse(Response response) {
                GameDataManager.this.getOrCreateGame(gid).mDataStatus.setIsCollected(true, true);
            }
        }, new Action1<Throwable>() {
            @Override // rx.functions.Action1
            public void call(Throwable th) {
                handleError(th);
            }

            public void handleError(Throwable th) {
            }
        });
    }

    /**
     * Counterpart of addFavorite: clears the collected flag after the server answers, on an io
     * thread, and drops errors.
     */
    public void removeFavorite(final int gid) {
        Request request = new Request();
        request.addProperties("gid", Integer.valueOf(gid));
        ApiService.getInstance().api.deleteFavoriteGames(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).subscribe(new Action1<Response>() {
            @Override // rx.functions.Action1
            public void call(Response response) {
                handleResponse(response);
            }

            public void handleResponse(Response response) {
                GameDataManager.this.getOrCreateGame(gid).mDataStatus.setIsCollected(false, true);
            }
        }, new Action1<Throwable>() {
            @Override // rx.functions.Action1
            public void call(Throwable th) {
                handleError(th);
            }

            public void handleError(Throwable th) {
            }
        });
    }

    /**
     * Sends pack pid of game gid to addMyDownload. retry(2) resubscribes at most twice after an
     * error, three attempts in all, and both the answer and the final error are ignored.
     */
    public void addDownload(int gid, int pid) {
        Request request = new Request();
        request.addProperties("gid", Integer.valueOf(gid));
        request.addProperties("pid", Integer.valueOf(pid));
        ApiService.getInstance().api.addMyDownload(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).retry(2L).subscribe(new Observer<Response>() {
            @Override // rx.Observer
            public void onCompleted() {
            }

            @Override // rx.Observer
            public void onError(Throwable th) {
            }

            @Override // rx.Observer
            public void onNext(Response response) {
                handleResponse(response);
            }

            public void handleResponse(Response response) {
            }
        });
    }

    /**
     * favoriteCallbacks fires only after a successful loadMyUpdateGames; the favorite add and
     * remove calls in this class do not fire it.
     */
    public void addFavoriteObserver(CallbackHub.Listener listener) {
        this.favoriteCallbacks.addListener(listener);
    }

    public void removeFavoriteObserver(CallbackHub.Listener listener) {
        this.favoriteCallbacks.removeListener(listener);
    }

    /**
     * Returns a copy of the values taken under the lock. Later map changes do not show in it, but
     * the Game objects in it are the shared ones.
     */
    public ArrayList<Game> getAllGames() {
        ArrayList<Game> arrayList;
        synchronized (this.games) {
            arrayList = new ArrayList<>(this.games.values());
        }
        return arrayList;
    }

    /**
     * downloadCallbacks fires from onApkStatusChanged for statuses 1, 2, 3 and 6, and after each
     * page stored by requestGameList.
     */
    public void addDownloadObserver(CallbackHub.Listener listener) {
        this.downloadCallbacks.addListener(listener);
    }

    public void removeDownloadObserver(CallbackHub.Listener listener) {
        this.downloadCallbacks.removeListener(listener);
    }

    /**
     * Keeps games whose APK status is 1, 2, 3 or 6 and whose update is not ignored. For example a
     * game at status 2 is kept, the same game with isIgnoreUpdate true is left out, and a game at
     * status 4 is left out either way.
     */
    public ArrayList<Game> getUpdatableGames() {
        ArrayList<Game> arrayList = new ArrayList<>();
        synchronized (this.games) {
            for (Map.Entry<Integer, Game> entry : this.games.entrySet()) {
                switch (entry.getValue().mDataStatus.getAPKStatus()) {
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                        if (!entry.getValue().isIgnoreUpdate()) {
                            arrayList.add(entry.getValue());
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        return arrayList;
    }

    /**
     * updateCallbacks fires on every onApkStatusChanged, whatever the status, and after each page
     * stored by requestGameList.
     */
    public void addUpdateObserver(CallbackHub.Listener listener) {
        this.updateCallbacks.addListener(listener);
    }

    public void removeUpdateObserver(CallbackHub.Listener listener) {
        this.updateCallbacks.removeListener(listener);
    }

    /**
     * Download observers hear only about statuses 1, 2, 3 and 6, the same set getUpdatableGames
     * uses; update observers hear about every change, after the download observers.
     */
    public void onApkStatusChanged(Game game) {
        switch (game.mDataStatus.getAPKStatus()) {
            case 1:
            case 2:
            case 3:
            case 6:
                this.downloadCallbacks.notifyListeners();
                break;
            default:
                break;
        }
        this.updateCallbacks.notifyListeners();
    }

    /**
     * Unlike getUpdatableGames, any status other than 0 counts here; a game at status 4 with
     * isIgnoreUpdate true is included.
     */
    public ArrayList<Game> getIgnoredUpdateGames() {
        ArrayList<Game> arrayList = new ArrayList<>();
        synchronized (this.games) {
            for (Map.Entry<Integer, Game> entry : this.games.entrySet()) {
                if (entry.getValue().isIgnoreUpdate() && entry.getValue().mDataStatus.getAPKStatus() != 0) {
                    arrayList.add(entry.getValue());
                }
            }
        }
        return arrayList;
    }

    /**
     * The argument order here (limit, offset, type) differs from getMessageList (type, offset,
     * limit). The static GAMessage unread counters are updated before listeners of 15 hear. Both
     * the success and the error bundle echo limit, offset and type, so a listener can tell which
     * page it got.
     */
    public void loadMessages(final int limit, final int offset, final String type) {
        ApiService.getInstance().api.getMessageList(type, offset, limit).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MessageListResponse>() {
            @Override // rx.functions.Action1
            public void call(MessageListResponse messageListResponse) {
                handleMessages(messageListResponse);
            }

            public void handleMessages(MessageListResponse messageListResponse) {
                // notifyUnread gets a value only from meta.notifyNotice; the other three counts
                // are set in both branches below.
                int notifyUnread = 0;
                List<GAMessage> messages = messageListResponse.messages;
                int total;
                int unread;
                int messageUnread;
                int infoUnread;
                // Without meta, every count is zero.
                if (messageListResponse.meta != null) {
                    total = messageListResponse.meta.totalCount;
                    unread = messageListResponse.meta.unreadCount;
                    // A missing notice block counts as zero new.
                    messageUnread = messageListResponse.meta.messageNotice == null ? 0 : messageListResponse.meta.messageNotice.newCount;
                    infoUnread = messageListResponse.meta.infoNotice == null ? 0 : messageListResponse.meta.infoNotice.newCount;
                    if (messageListResponse.meta.notifyNotice != null) {
                        notifyUnread = messageListResponse.meta.notifyNotice.newCount;
                    }
                } else {
                    infoUnread = 0;
                    messageUnread = 0;
                    unread = 0;
                    total = 0;
                }
                // "all" carries the per-category counts; a single category only its own
                if ("all".equals(type)) {
                    GAMessage.unreadNumber = unread;
                    GAMessage.unreadMessageNum = messageUnread;
                    GAMessage.unreadInfoNum = infoUnread;
                    GAMessage.unreadNotifyNum = notifyUnread;
                } else if ("message".equals(type)) {
                    GAMessage.unreadMessageNum = unread;
                } else if ("info".equals(type)) {
                    GAMessage.unreadInfoNum = unread;
                } else if ("notify".equals(type)) {
                    GAMessage.unreadNotifyNum = unread;
                }
                // total and unread here are the counts for this request's type, not the
                // per-category ones.
                MessagePage messagePage = new MessagePage(messages, total, unread);
                Bundle bundle = new Bundle();
                bundle.putInt("limit", limit);
                bundle.putInt("offset", offset);
                bundle.putString("type", type);
                GameDataManager.this.notifyListenersWithData(15, messagePage, bundle);
            }
        }, new NoOpErrorHandler() {
            @Override
            public void onErrorFinished(int errorCode) {
                Bundle bundle = new Bundle();
                bundle.putInt("limit", limit);
                bundle.putInt("offset", offset);
                bundle.putString("type", type);
                GameDataManager.this.notifyListeners(15, bundle);
            }
        });
    }

    /** Listeners of code get what the request answers, as data turns it, or an error without data; bundle goes with both. */
    private <T> void publish(Observable<T> request, final int code, final Bundle bundle, final Func1<T, Object> data) {
        // The data function runs on the main thread, because observeOn comes before subscribe, so
        // it can write to the request bundle or ConfigCache there. The same bundle goes out on
        // success and on error.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<T>() {
            @Override
            public void call(T result) {
                GameDataManager.this.notifyListenersWithData(code, data.call(result), bundle);
            }
        }, new NoOpErrorHandler() {
            @Override
            public void onErrorFinished(int errorCode) {
                GameDataManager.this.notifyListeners(code, bundle);
            }
        });
    }

    /** Listeners of 7 get the names of the tags under parentTag (bundle "parent_tag"), or an error without data. */
    public void requestTags(final String parentTag, boolean cache) {
        Bundle bundle = new Bundle();
        bundle.putString("parent_tag", parentTag);
        Observable<ResponseList<TagGroup>> tags = ApiService.getInstance().api.getTags();
        // When cache is set, the request is wrapped by DataManager.withCache before it is
        // published.
        publish(cache ? DataManager.getInstance().withCache(tags) : tags, 7, bundle, groups -> {
            ArrayList<String> names = new ArrayList<>();
            // For example, groups A with parentTag "x" and tags t1 and t2, and B with parentTag
            // "y", asked for "x", give [t1, t2]; the tags of every matching group are joined in
            // group order.
            for (TagGroup group : groups.data) if (parentTag.equals(group.parentTag)) for (Tag tag : group.tags) names.add(tag.tag);
            return names;
        });
    }

    /** Listeners of 8 get a page of games for the request bundle (tag, is_chinese, offset, limit, cache), which comes back with it. */
    public void requestGames(final Bundle request) {
        // limit defaults to 8 when the bundle has none, and offset to 0. A missing or false
        // is_chinese sends null instead of FALSE. "brief" and the device model and manufacturer go
        // with every call.
        Observable<ResponseList<Game>> page = ApiService.getInstance().api.getGames(request.getInt("limit", 8), request.getInt("offset"), null, null, null, null, null, null,
                request.getBoolean("is_chinese") ? Boolean.TRUE : null, null, request.getString("tag"), null, "brief", DeviceUtils2.getModel(), DeviceUtils2.getManufacturer());
        publish(request.getBoolean("cache") ? DataManager.getInstance().withCache(page) : page, 8, request, games -> {
            // finish is written into the same request bundle the listener receives, so that bundle
            // also says whether the list is finished.
            request.putBoolean("finish", games.isFinish());
            return games.data;
        });
    }

    /** Deletes one message on the server; listeners of 28 get the answer, or an error without data. */
    public void deleteMessage(int mid) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", mid);
        // The id travels as a one-element list with the flag false; listeners get the raw answer
        // as data.
        publish(ApiService.getInstance().api.deleteMessages(IdsRequest.create(java.util.Collections.singletonList(mid), false)), 28, bundle, message -> message);
    }

    /** Listeners of 23 get the magic box's current game, or an error without data. */
    public void loadMagicGame() {
        publish(ApiService.getInstance().api.getMagicGame(), 23, null, game -> game);
    }

    /** Passes over the magic box's game; listeners of 24 hear when the next one can be loaded. */
    public void requestNextGame(Game game) {
        // Only game.id is sent; the data is the server's answer as it is.
        publish(ApiService.getInstance().api.skipMagicGame(game.id), 24, null, response -> response);
    }

    /** Listeners of 200 get the medal levels, or an error without data. */
    public void requestMedals() {
        publish(ApiService.getInstance().api.getMedals(), 200, null, medals -> medals.data);
    }

    /** Caches the social documents of a position (QQ group, WeChat, Weibo) in ConfigCache; listeners of 56 hear when done. */
    public void requestSetting(String position) {
        // Listeners of 56 get null as data on success, since the function returns null after
        // storing the values.
        publish(ApiService.getInstance().api.getDocumentsByPosition(position), 56, null, items -> {
            String[] keys = {"social_qq_group", "social_wechat", "social_weibo"};
            Map<String, String> m = new HashMap<>();
            // Ranks 0, 1 and 2 pick the three keys in order, and rank 8 picks the group key; any
            // other rank is dropped. For example, an item of rank 1 stores its content under the
            // second key, and a later item with the same rank overwrites it.
            for (RankedTextItem r : items.data) if (r.rank >= 0 && r.rank < keys.length) m.put(keys[r.rank], r.content); else if (r.rank == 8) m.put("social_qq_group_key", r.content);
            ConfigCache.putAll(m);
            return null;
        });
    }

    /** Loads the user's games from offset (remain as the server's filter; scope "all" follows every page) into games, then tells download and update observers. */
    public void requestGameList(final int remain, final int offset, final String scope) {
        // Pages of 20 go into games, replacing any Game already held under that id with the
        // server's object. Errors go to NoOpErrorHandler and tell no one.
        ApiService.getInstance().api.getMyGames(20, offset, remain).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<Game>>() {
            @Override
            public void call(ResponseList<Game> page) {
                synchronized (games) {
                    for (Game g : page.data) games.put(g.id, g);
                }
                downloadCallbacks.notifyListeners();
                updateCallbacks.notifyListeners();
                // For example, offset 0 with 20 games returned and not finished asks again at
                // offset 20. An empty page, a finished one, or a scope other than "all" ends the
                // chain. Observers are told once per page.
                if ("all".equals(scope) && !page.isFinish() && !page.data.isEmpty()) requestGameList(remain, offset + page.data.size(), scope);
            }
        }, new NoOpErrorHandler());
    }

    /**
     * Synchronized on the manager. If opening the asset-backed database throws, the trace is
     * printed and null is returned, so callers must handle null.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sQLiteDatabase;
        try {
            sQLiteDatabase = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            sQLiteDatabase = null;
        }
        return sQLiteDatabase;
    }

    /**
     * Returns null for a gid with no stored rating.
     */
    public QualifyResult getGameRating(int gid) {
        return this.gameRatings.get(Integer.valueOf(gid));
    }

    public void putGameRating(int gid, QualifyResult qualifyResult) {
        this.gameRatings.put(Integer.valueOf(gid), qualifyResult);
    }

    public void clearGameRatings() {
        this.gameRatings.clear();
    }

    /**
     * Removes every entry of dataListener under any event code, and also prunes entries whose
     * listener was collected. The index moves on only when nothing was removed, so the element
     * shifted into slot i is checked too; for example, [A, A, B] with A removed ends as [B].
     */
    public void removeListener(DataListener dataListener) {
        synchronized (this.listeners) {
            int i = 0;
            while (i < this.listeners.size()) {
                if (this.listeners.get(i).listenerRef.get() == null || this.listeners.get(i).listenerRef.get() == dataListener) {
                    this.listeners.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Adds one entry per pair of eventCode and listener; repeating a pair does nothing, so a
     * listener is called once per event. The listener is held weakly, so the caller must keep its
     * own reference, or the entry is pruned once the listener is collected.
     */
    public void addListener(int eventCode, DataListener dataListener) {
        synchronized (this.listeners) {
            Iterator<ListenerEntry> it = this.listeners.iterator();
            while (it.hasNext()) {
                ListenerEntry next = it.next();
                if (next.listenerRef.get() == dataListener && eventCode == next.eventCode) {
                    return;
                }
            }
            this.listeners.add(new ListenerEntry(eventCode, dataListener));
        }
    }

    /**
     * Prunes collected entries, then posts a what 1 message with the code in arg1 and the data in
     * obj. Matching runs later on the handler's thread, so a listener added before the message is
     * handled still receives it. A null bundle reaches listeners as an empty Bundle, because
     * Message.getData creates one when none is set.
     */
    private void notifyListenersWithData(int eventCode, Object data, Bundle bundle) {
        synchronized (this.listeners) {
            int i = 0;
            while (i < this.listeners.size()) {
                if (this.listeners.get(i).listenerRef.get() == null) {
                    this.listeners.remove(i);
                } else {
                    i++;
                }
            }
        }
        Message obtainMessage = this.handler.obtainMessage(1, eventCode, 0, data);
        obtainMessage.setData(bundle);
        this.handler.sendMessage(obtainMessage);
    }

    private void notifyListeners(int eventCode, Bundle bundle) {
        synchronized (this.listeners) {
            int i = 0;
            while (i < this.listeners.size()) {
                if (this.listeners.get(i).listenerRef.get() == null) {
                    this.listeners.remove(i);
                } else {
                    i++;
                }
            }
        }
        // A what 0 message carries no object; arg2 repeats the code, but the handler reads only
        // arg1.
        Message obtainMessage = this.handler.obtainMessage(0, eventCode, eventCode);
        obtainMessage.setData(bundle);
        this.handler.sendMessage(obtainMessage);
    }

    /**
     * Stores each rating by gid and, when meta.next exists, requests that page before announcing
     * this one. Listeners of 69 therefore hear once per page, with that page's list rather than
     * the whole set. A null answer or an error notifies without data.
     */
    public void loadGameRatings(int offset, int limit) {
        ApiService.getInstance().api.getGameRatingsAll(offset, limit).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<QualifyResult>>() {
            @Override // rx.functions.Action1
            public void call(ResponseList<QualifyResult> responseList) {
                handleRatings(responseList);
            }

            public void handleRatings(ResponseList<QualifyResult> responseList) {
                if (responseList != null) {
                    List<QualifyResult> list = responseList.data;
                    if (list != null) {
                        for (QualifyResult qualifyResult : list) {
                            // getInstance returns this same shared object, so this writes into
                            // this object's map.
                            GameDataManager.getInstance().putGameRating(qualifyResult.gid, qualifyResult);
                        }
                    }
                    ResponseList.Meta meta = responseList.meta;
                    if (meta != null && meta.next != null) {
                        GameDataManager.getInstance().loadGameRatings(meta.next.offset, meta.next.limit);
                    }
                    GameDataManager.this.notifyListenersWithData(69, list, null);
                    return;
                }
                GameDataManager.this.notifyListeners(69, (Bundle) null);
            }
        }, new Action1<Throwable>() {
            @Override // rx.functions.Action1
            public void call(Throwable th) {
                handleError(th);
            }

            public void handleError(Throwable th) {
                th.printStackTrace();
                GameDataManager.this.notifyListeners(69, (Bundle) null);
            }
        });
    }

    public RealmStore getDataCache() {
        return this.dataCache;
    }

    // Requests for update info are throttled and skipped while one is still running
    private void setupThrottle() {
        // throttleFirst lets one fire through and drops every other fire for the next 10 seconds;
        // fires at 0 s, 3 s and 12 s start checks at 0 s and 12 s only. A fire that passes the
        // throttle while isLoadingMyGames is true is dropped by the filter, not kept, and its
        // 10-second window still counts.
        this.updateCheckTrigger.createObservable().throttleFirst(10000L, TimeUnit.MILLISECONDS).filter(new Func1<Void, Boolean>() {
            @Override // rx.functions.Func1
            public Boolean call(Void v) {
                return isAllowed(v);
            }

            public Boolean isAllowed(Void v) {
                return Boolean.valueOf(!GameDataManager.this.isLoadingMyGames);
            }
        }).subscribe(new Action1<Object>() {
            @Override // rx.functions.Action1
            public void call(Object obj) {
                GameDataManager.this.loadMyUpdateGames();
            }
        });
    }

    /**
     * Reads the APK list on the main thread and only then fires the trigger, so the check that
     * follows sends the list just read.
     */
    public void initUpdateCheckParam() {
        Observable.just(new Object()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override // rx.functions.Action1
            public void call(Object obj) {
                GameDataManager.this.apkHashes = ApkManager.getInstance().getApks();
                GameDataManager.this.updateCheckTrigger.notifyListeners();
            }
        }, new Action1<Throwable>() {
            @Override // rx.functions.Action1
            public void call(Throwable th) {
                handleError(th);
            }

            public void handleError(Throwable th) {
            }
        });
    }

    /**
     * The flag is set before the request and cleared in both handlers, so it spans the whole
     * request; a call made in the meantime returns at once.
     */
    private void loadMyUpdateGames() {
        if (this.isLoadingMyGames) {
            return;
        }
        this.isLoadingMyGames = true;
        ApiService.getInstance().api.getMyUpdateGames(this.apkHashes).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<Game>>() {
            @Override // rx.functions.Action1
            public void call(ResponseList<Game> responseList) {
                handleList(responseList);
            }

            public void handleList(ResponseList<Game> responseList) {
                GameDataManager.this.isLoadingMyGames = false;
                GameDataManager.this.myGamesLoaded = true;
                for (Game game : responseList.data) {
                    // Games already in myGames are skipped, so each check only appends new ids to
                    // myGameList; ids missing from a later answer stay in it.
                    if (!GameDataManager.this.myGames.containsKey(game.id)) {
                        GameDataManager.this.myGames.put(game.id, game);
                        GameDataManager.this.myGameList.add(game);
                        LogManager.logPlain("test", "myGame:" + game.id);
                    }
                }
                GameDataManager.this.favoriteCallbacks.notifyListeners();
                LogManager.logPlain("getMyGames:" + responseList.data.size(), new Object[0]);
            }
        }, new Action1<Throwable>() {
            @Override // rx.functions.Action1
            public void call(Throwable th) {
                handleError(th);
            }

            public void handleError(Throwable th) {
                GameDataManager.this.isLoadingMyGames = false;
                // The flag is cleared before the retry so that the coming check is not filtered
                // out by it.
                GameDataManager.this.scheduleRetry();
            }
        });
    }

    /**
     * One second later it re-reads the APK list and fires the trigger again. That fire still meets
     * the 10-second throttle, so it is dropped when the failed check started less than 10 seconds
     * before; for example, a check that fails after 2 s leads to a fire at about 3 s, which is
     * dropped.
     */
    private void scheduleRetry() {
        Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override // rx.functions.Action1
            public void call(Long l) {
                handleTick(l);
            }

            public void handleTick(Long l) {
                GameDataManager.this.initUpdateCheckParam();
            }
        });
    }

    /**
     * Pairs each comment page with the user's liked ids through zip, so the result waits for both
     * and fails if either fails. Each comment's isLiked comes from whether its id is in the list,
     * and a null or empty list marks every comment unliked. The same ResponseList object is
     * returned, changed in place.
     */
    public Observable<ResponseList<CommentInfo>> attachLikeStatus(final Observable<ResponseList<CommentInfo>> observable) {
        return Observable.zip(observable, UserLikeList.loadLikes(), new Func2<ResponseList<CommentInfo>, UserLikeList, ResponseList<CommentInfo>>() {
            @Override // rx.functions.Func2
            public ResponseList<CommentInfo> call(ResponseList<CommentInfo> responseList, UserLikeList userLikeList) {
                return handleZip(responseList, userLikeList);
            }

            public ResponseList<CommentInfo> handleZip(ResponseList<CommentInfo> responseList, UserLikeList userLikeList) {
                List<Integer> arrayList = userLikeList != null ? userLikeList.getLikedIds() : null;
                if (responseList != null && responseList.data != null) {
                    for (CommentInfo commentInfo : responseList.data) {
                        commentInfo.isLiked = arrayList != null && arrayList.size() > 0 && arrayList.contains(commentInfo.id);
                    }
                }
                return responseList;
            }
        });
    }

    /**
     * Works on an io thread with no observeOn, so subscribers get the set there. It returns the
     * live paidGameIds field, not a copy; when paid_gids is absent, the set is returned unchanged.
     */
    public Observable<Set<Integer>> loadPaidGames() {
        return ApiService.getInstance().api.getPaidGames().subscribeOn(Schedulers.io()).map(new Func1<Response, Set<Integer>>() {
            @Override // rx.functions.Func1
            public Set<Integer> call(Response response) {
                return handleResponse(response);
            }

            public Set<Integer> handleResponse(Response response) {
                List<Integer> list = (List) response.getAdditionalProperties("paid_gids");
                if (list != null) {
                    // Replaying the old ids first and then marking the server list leaves the set
                    // equal to the server list; see the example at applyPendingPaidGames.
                    GameDataManager.this.applyPendingPaidGames();
                    GameDataManager.this.markPaidGames(list);
                }
                return GameDataManager.this.paidGameIds;
            }
        });
    }

    /**
     * Copies the set to an array and empties it before marking, so the set is empty afterwards.
     * For example, with set {5} and a server list [7] in loadPaidGames, game 5 gets
     * updatePaidStatus(true), markPaidGame(7) then marks game 7, and the set ends as {7}, so
     * isPaidGame(5) then returns false.
     */
    public void applyPendingPaidGames() {
        Object[] array = this.paidGameIds.toArray();
        this.paidGameIds.clear();
        for (Object obj : array) {
            getOrCreateGame(((Integer) obj).intValue()).mDataStatus.updatePaidStatus(true);
        }
    }

    public void markPaidGames(List<Integer> paidGameIds) {
        for (Integer num : paidGameIds) {
            markPaidGame(num.intValue());
        }
    }

    /**
     * Only the first mark of an id touches the Game; a duplicate id, whether in the list or from
     * an earlier call, changes nothing.
     */
    public void markPaidGame(int gid) {
        if (!this.paidGameIds.contains(Integer.valueOf(gid))) {
            this.paidGameIds.add(Integer.valueOf(gid));
            getOrCreateGame(gid).mDataStatus.updatePaidStatus(true);
        }
    }

    /**
     * Answers from the set alone, not from the Game's own paid status.
     */
    public boolean isPaidGame(int gid) {
        return this.paidGameIds.contains(Integer.valueOf(gid));
    }

    /**
     * Responses without data or serverId are ignored; a later response with the same serverId
     * replaces the earlier one.
     */
    public void putPackageInfo(RoleListResponse packageFeature) {
        if (packageFeature != null && packageFeature.data != null && packageFeature.data.serverId != null) {
            this.packageInfos.put(packageFeature.data.serverId, packageFeature);
        }
    }

    /**
     * The argument is matched against the serverId keys stored by putPackageInfo; the result is
     * null when none matches.
     */
    public RoleListResponse getPackageInfo(String packageName) {
        return this.packageInfos.get(packageName);
    }

    /**
     * Pairs an event code with a weak reference, so registering does not keep the listener alive;
     * once the listener is collected, its entry is pruned on the next notify or removeListener
     * call.
     */
    class ListenerEntry {
        private int eventCode;
        private WeakReference<DataListener> listenerRef;

        ListenerEntry(int i, DataListener dataListener) {
            this.eventCode = i;
            this.listenerRef = new WeakReference<>(dataListener);
        }
    }

    /**
     * onResult2 gets what 0 messages, which every call site in this class sends for a failed or
     * empty result; onResultWithData gets what 1 messages, with the data. Both run on the thread
     * of the handler built in init.
     */
    public interface DataListener {
        void onResult2(int requestCode, Bundle bundle);

        void onResultWithData(int requestCode, Object data, Bundle bundle);
    }
}
