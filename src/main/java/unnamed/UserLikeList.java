/*
 * Keeps the ids a user has liked in two places: a process-wide memory cache keyed by user id, and
 * a RealmStore record that holds the ids as one comma-joined string. storeLike updates memory at
 * once, then merges the id into the stored record in an async transaction. loadLikes serves from
 * memory when it holds a non-empty list; otherwise it queries the store and refills the cache from
 * the first result. Each instance converts lazily between idsString and likedIds: getLikedIds
 * parses once, and setLikedIds writes the list back.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class UserLikeList extends BaseItem implements UserLikeListProxyInterface {
    /**
     * Shared across threads, so every read and write goes through synchronized(likeCache). Lists
     * placed here can be the same objects held by UserLikeList instances, so changing one list
     * changes the other.
     */
    private static Map<Integer, List<Integer>> likeCache = new HashMap<>();

    public Integer userId;
    private String idsString;
    public String name;
    private List<Integer> likedIds;

    /**
     * likedIds starts as null so that the first getLikedIds call parses idsString.
     */
    public UserLikeList() {
        super();
        if (this instanceof Initializable) {
            ((Initializable) this).init();
        }
        likedIds = null;
    }

    /**
     * Parses idsString only on the first call and keeps that list. Later setIdsString calls do not
     * change it until likedIds is replaced. Never returns null.
     */
    public List<Integer> getLikedIds() {
        if (likedIds == null) {
            likedIds = new ArrayList<>();
            parseLikedIds();
        }
        return likedIds;
    }

    /**
     * Keeps the given list by reference and writes it back into idsString.
     */
    public void setLikedIds(List<Integer> lIds) {
        likedIds = lIds;
        saveLikedIds();
    }

    /**
     * Splits idsString on commas and adds each piece that parses as an Integer, dropping the
     * others without notice; "3,x,7" yields [3, 7].
     */
    private void parseLikedIds() {
        if (!TextUtils.isEmpty(getIdsString())) {
            String[] idsStrings = TextUtils.split(getIdsString(), ",");
            if (idsStrings != null && idsStrings.length > 0) {
                for (String idStr : idsStrings) {
                    try {
                        likedIds.add(Integer.valueOf(idStr));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * Writes only when the list has items, so setting an empty or null list leaves the old
     * idsString as it was; [3, 7] becomes "3,7".
     */
    private void saveLikedIds() {
        if (likedIds != null && likedIds.size() > 0) {
            List<String> tmp = new ArrayList<>();
            for (Integer i : likedIds) {
                tmp.add(String.valueOf(i));
            }
            setIdsString(TextUtils.join(",", tmp));
        }
    }

    /**
     * Does nothing when no user is logged in.
     */
    public static void addLike(int likedId) {
        if (AccountManager.isLoggedIn()) {
            storeLike(AccountManager.getCurrentUserId(), likedId);
        }
    }

    /**
     * First appends likedId to the memory list for userId, creating the list if needed; this
     * append does not check for duplicates. If a data cache exists, an async transaction then
     * loads or creates the user's record, adds the id only if it is missing, saves the record and
     * replaces the memory list with the record's list. When there is no data cache, only memory is
     * updated.
     */
    public static void storeLike(final int userId, final int likedId) {
        synchronized (likeCache) {
            if (!likeCache.containsKey(userId) || likeCache.get(userId) == null) {
                ArrayList<Integer> newLiked = new ArrayList<>();
                newLiked.add(likedId);
                likeCache.put(userId, newLiked);
            } else {
                List<Integer> cachedList = likeCache.get(userId);
                cachedList.add(likedId);
                likeCache.put(userId, cachedList);
            }
        }
        RealmStore mRealm = GameDataManager.getInstance().getDataCache();
        if (mRealm != null) {
            mRealm.executeTransactionAsync(new RealmStore.Transaction() {
                        @Override
                        public void execute(RealmStore realm) {
                            Logger2.debug("UserLikeList", "Store to db...");
                            UserLikeList userLikeLists = null;
                            // A failed query leaves userLikeLists null, so nothing is stored and
                            // the memory list keeps only the earlier append.
                            try {
                                RealmQueryResults<UserLikeList> results = realm.where(UserLikeList.class).equalTo("userId", userId).findAll();
                                if (results != null && results.size() > 0) {
                                    userLikeLists = results.first();
                                } else {
                                    userLikeLists = new UserLikeList();
                                    userLikeLists.setUserId(userId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (userLikeLists != null) {
                                List<Integer> lIds = userLikeLists.getLikedIds();
                                boolean found = false;
                                for (int i : lIds) {
                                    if (i == likedId) {
                                        found = true;
                                        break;
                                    }
                                }
                                // Writes only for a new id, so liking the same id twice does not
                                // rewrite the record.
                                if (!found) {
                                    lIds.add(likedId);
                                    userLikeLists.setLikedIds(lIds);
                                    realm.copyToRealmOrUpdate(userLikeLists);
                                }
                                // Locked because the cache is shared with callers of storeLike and
                                // loadLikes.
                                synchronized (likeCache) {
                                    likeCache.put(userId, lIds);
                                    Logger2.debug("UserLikeList", "Store to memory success");
                                }
                            }
                        }
                    },
                    new RealmStore.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            Logger2.debug("UserLikeList", "Store to db onSuccess");
                        }
                    },
                    new RealmStore.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            Logger2.debug("UserLikeList", "Store to db onError");
                        }
                    });
        }
    }

    /**
     * Returns null when no user is logged in or no data cache exists, so callers must check for
     * null before subscribing. With a non-empty memory list, it returns an Observable that builds
     * and emits one UserLikeList per subscription. Otherwise the store query result is mapped on
     * the main thread.
     */
    public static Observable<UserLikeList> loadLikes() {
        if (!AccountManager.isLoggedIn()) {
            return null;
        }
        final int userId = AccountManager.getCurrentUserId();
        boolean cached = false;
        synchronized (likeCache) {
            cached = likeCache.containsKey(userId) && likeCache.get(userId) != null && likeCache.get(userId).size() > 0;
        }
        if (cached) {
            return Observable.create(new Observable.OnSubscribe<UserLikeList>() {
                @Override
                public void call(Subscriber<? super UserLikeList> subscriber) {
                    // setLikedIds shares the cached list object and also rewrites idsString, which
                    // the debug line then prints.
                    UserLikeList userLikeList = new UserLikeList();
                    userLikeList.setUserId(userId);
                    synchronized (likeCache) {
                        userLikeList.setLikedIds(likeCache.get(userId));
                    }
                    Logger2.debug("UserLikeList", "get from memory, result: " + userLikeList.getIdsString());
                    subscriber.onNext(userLikeList);
                }
            });
        } else {
            RealmStore realm = GameDataManager.getInstance().getDataCache();
            if (realm == null) {
                Logger2.error("UserLikeList", "mRealm: " + realm + ", user: 2131625165");
                return null;
            }
            // Async query; each result set it emits becomes its first record, or null when empty,
            // and a found record's ids refill the memory cache.
            return realm.where(UserLikeList.class)
                    .equalTo("userId", userId)
                    .findAllAsync()
                    .asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return toUserLikeList((RealmQueryResults<UserLikeList>) o);
                        }

                        public UserLikeList toUserLikeList(RealmQueryResults<UserLikeList> userLikeLists) {
                            Logger2.debug("UserLikeList", "get from db...");
                            UserLikeList userLikeList = null;
                            if (userLikeLists != null && userLikeLists.size() > 0 && userLikeLists.first() != null) {
                                userLikeList = userLikeLists.first();
                                Logger2.debug("UserLikeList", "get from db, result: " + userLikeList.getIdsString());
                                synchronized (likeCache) {
                                    likeCache.put(userId, userLikeList.getLikedIds());
                                }
                            } else {
                                Logger2.error("UserLikeList", "userLikeLists == null");
                            }
                            return userLikeList;
                        }
                    });
        }
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    @Override
    public void setIdsString(String idsString) {
        this.idsString = idsString;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Integer getUserId() {
        return userId;
    }

    @Override
    public String getIdsString() {
        return idsString;
    }

    @Override
    public String getName() {
        return name;
    }
}
