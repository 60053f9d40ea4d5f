/*
 * Keeps the signed-in user, the device token header and small per-user caches in static fields
 * that the whole process shares. These caches are closed promotion ids, a promotion end time and
 * reserved game ids. The token header is mirrored to two files: loadDeviceToken reads them back,
 * and each token setter writes both through saveDeviceToken. onLoginSuccess is where a login
 * lands: it installs the user and token, and when the user id changed it moves messaging and push
 * over to the new account and clears and reloads the per-user caches. logout and the reservation
 * methods call the server through RxJava observables and update this local state from the results.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.RequestHeaderToken;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountManager {

    public static final String FILE_PROMOTION_TIME = "all_promotion_time";
    public static final String FILE_CLOSED_PROMOTION = "closed_promotion";

    /**
     * Starts at -1 and is updated only through setCurrentUser. Promotion data is read and written
     * under this id, so it must hold the new id before the promotion loads run.
     */
    private static int userId = -1;
    private static RequestHeaderToken tokenHeader = new RequestHeaderToken();
    private static User user = new User();
    /**
     * Ids are held as strings because the whole set is persisted with ConfigCache.putStringSet.
     */
    private static Set<String> closedPromotionIds = new HashSet<>();
    /**
     * Epoch milliseconds. 0 means nothing is loaded, which is the only case in which
     * loadPromotionTime reads the stored value.
     */
    private static long promotionEndTime = 0;
    /**
     * Filled from the server by loadReservedGames and changed locally by reserveGame and
     * cancelReservation. It is not written to storage here.
     */
    private static Set<Integer> reservedGameIds = new HashSet<>();
    private static boolean accountSwitching = false;

    /**
     * A null or invalid account is ignored and the previous user stays in place. Otherwise both
     * the user object and the cached userId change, then messaging login and the analytics
     * identity are pointed at the new user.
     */
    public static void setCurrentUser(User user) {
        if (user != null && user.isValidAccount()) {
            AccountManager.user = user;
            AccountManager.userId = user.id;
            ImManager.getInstance().login2(user.imAccid, user.imToken);
            bindDevice(user.id, user.nickname);
        }
    }

    public static void bindDevice(int userId, String userName) {
        AnalyticsIdentity.setUserId(Integer.toString(userId));
        AnalyticsIdentity.setUserName(userName);
    }

    /**
     * Does nothing unless a user and a non-empty token both arrive. isOtherUser and the old userId
     * must be read before setCurrentUser overwrites them; otherwise the switch goes undetected and
     * the old push account cannot be unset. Example: going from user 12 to user 40 unsets push
     * account "12", sets "40" and runs every reset below. Logging in again as 40 only stores the
     * token and reloads user info.
     */
    public static void onLoginSuccess(User newUser, String newToken) {
        if (!TextUtils.isEmpty(newToken) && newUser != null) {
            final boolean userChanged = isOtherUser(newUser);

            int oldUserId = AccountManager.userId;
            setCurrentUser(newUser);
            setToken(newToken);

            AccountManager.accountSwitching = false;

            GameDataManager.getInstance().loadMyUserInfo();
            if (userChanged) {
                PushAccountManager.getInstance().unsetAccount(String.valueOf(oldUserId));
                PushAccountManager.getInstance().setAccount(String.valueOf(newUser.id));

                //重设im accid
                ImManager.getInstance().logout2();
                ImManager.getInstance().login2(newUser.imAccid, newUser.imToken);
                bindDevice(newUser.id, newUser.nickname);

                // Cached responses belong to the previous account, so they are dropped before any
                // of the reloads below.
                ApiService.getInstance().clearCache();

                PaymentManager.getInstance().clearPayToken();
                // Must run before loadReservedGames, so the old set is emptied and each affected
                // game flagged before the new account's reservations are added.
                refreshReservedGames();
                loadReservedGames(0, 50, true);
                // Each value is cleared before it is loaded because the load methods read from
                // ConfigCache only when the value is empty or zero. userId already holds the new
                // id here, so the new user's stored values are the ones read.
                clearClosedPromotions();
                clearPromotionTime();
                loadClosedPromotions();
                loadPromotionTime();

                GameDataManager.getInstance().loadMessages(1, 0, "all");
                GameDataManager.getInstance().myGames.clear();
                GameDataManager.getInstance().myGameList.clear();
                ApkManager.getInstance().onAccountChanged();
                //收藏游戏相关数据，切换账号后，清空
                GameDataManager.getInstance().clearFavoriteStatus();
                GameDataManager.getInstance().loadFavoriteGames(0, 50, true);

                // clear game ratings
                GameDataManager.getInstance().clearGameRatings();

                GameDataManager.getInstance().applyPendingPaidGames();

                // reload paid games
                GameDataManager.getInstance().loadPaidGames().subscribe(new Action1<Set<Integer>>() {
                    @Override
                    public void call(Set<Integer> paidGames) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

                // 重建widget
                WidgetRegistry.getInstance().refreshBindings();
            }
        }
    }

    public static User getCurrentUser() {
        return user;
    }

    /** The signed-in account name, which keys the data kept per account. */
    public static String getCurrentAccount() {
        return user.getTrueAccount();
    }

    public static boolean isAccountSwitching() {
        return accountSwitching;
    }

    public static void setAccountSwitching(boolean accountSwitching) {
        AccountManager.accountSwitching = accountSwitching;
    }

    public static boolean isLoggedIn() {
        return user.isValidAccount();
    }

    public static boolean isFormalAccount() {
        return user.isFormalAccount();
    }

    /**
     * Compares ids only, so two distinct User objects with the same id count as the same user.
     * null gives false.
     */
    public static boolean isCurrentUser(User user) {
        return user != null && AccountManager.user.id == user.id;
    }

    public static boolean isCurrentUserId(int userId) {
        return AccountManager.user.id == userId;
    }

    /**
     * null gives false here too, so this is not the negation of isCurrentUser.
     */
    public static boolean isOtherUser(User user) {
        return user != null && AccountManager.user.id != user.id;
    }

    /**
     * Returns the cached field, which keeps its old value (-1 at first) when setCurrentUser
     * rejects a user. isCurrentUserId reads the user object instead.
     */
    public static int getCurrentUserId() {
        return userId;
    }

    /**
     * Reads the primary token file and falls back to the "device" data file when the first read is
     * empty. Parsed JSON is passed to updateFrom on the existing header object rather than
     * replacing the reference. A parse error is printed and the header is left as it was.
     */
    public static void loadDeviceToken() {
        String contents = FileUtils2.readFile(AppConstants.DEVICE_TOKEN_FILE);
        if (contents.isEmpty()) {
            File datafile = FileUtils2.getDataFile(AppContext.getInstance(), "device");
            contents = FileUtils2.readFile(datafile.getAbsolutePath());
        }
        if (!TextUtils.isEmpty(contents)) {
            try {
                RequestHeaderToken token = ApiService.getInstance().mapper.readValue(contents, RequestHeaderToken.class);
                if (token != null) {
                    tokenHeader.updateFrom(token);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A device counts as having a token only when strNewDevId and strToken are both non-empty.
     */
    public static boolean hasDeviceToken() {
        return !TextUtils.isEmpty(tokenHeader.strNewDevId) && !TextUtils.isEmpty(tokenHeader.strToken);
    }

    public static RequestHeaderToken getDeviceToken() {
        return tokenHeader;
    }

    public static String getDeviceId() {
        return tokenHeader.strNewDevId;
    }

    /**
     * Encodes the bytes of strNewDevId, using the platform default charset, with no line breaks. A
     * null id gives a NullPointerException.
     */
    public static String getDeviceIdBase64() {
        return Base64.encodeToString(tokenHeader.strNewDevId.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Replaces the shared header object outright, unlike copyDeviceToken, which writes into the
     * existing one. A header obtained earlier from getDeviceToken no longer sees later changes.
     */
    public static void setDeviceToken(RequestHeaderToken newTokenHeader) {
        tokenHeader = newTokenHeader;
        saveDeviceToken();
    }

    private static void setToken(String token) {
        tokenHeader.strToken = token;
        saveDeviceToken();
    }

    public static void clearToken() {
        tokenHeader.strToken = null;
        saveDeviceToken();
    }

    /**
     * Copies four fields into the current header and persists it. Any other fields of the header
     * keep their values.
     */
    public static void copyDeviceToken(RequestHeaderToken srcToken) {
        tokenHeader.mGroupIds = srcToken.mGroupIds;
        tokenHeader.strDevId = srcToken.strDevId;
        tokenHeader.strNewDevId = srcToken.strNewDevId;
        tokenHeader.strToken = srcToken.strToken;
        saveDeviceToken();
    }

    /**
     * Serializes the header to JSON with the ApiService mapper and writes the same text to both
     * places loadDeviceToken reads. Any exception is logged and swallowed, leaving the in-memory
     * header changed while the files may still hold the previous text.
     */
    private static void saveDeviceToken() {
        try {
            String contents = ApiService.getInstance().mapper.writeValueAsString(tokenHeader);
            if (!TextUtils.isEmpty(contents)) {
                File datafile = FileUtils2.getDataFile(AppContext.getInstance(), "device");
                FileUtils2.writeFile(AppConstants.DEVICE_TOKEN_FILE, contents);
                FileUtils2.writeFile(datafile.getAbsolutePath(), contents);
            }
        } catch (Exception e) {
            LogManager.logInfo("write token error:" + e.toString());
        }
    }

    /**
     * Reads from ConfigCache only when the set is null or empty, so a non-empty set in memory is
     * kept. onLoginSuccess clears it first to force a read for the new userId.
     */
    private static void loadClosedPromotions() {
        if (closedPromotionIds == null || closedPromotionIds.size() <= 0) {
            closedPromotionIds = ConfigCache.getStringSet(userId, FILE_CLOSED_PROMOTION, new HashSet<String>());
        }
    }

    private static void clearClosedPromotions() {
        closedPromotionIds.clear();
    }

    /**
     * Adds to memory and then writes the whole set back under the current userId.
     */
    public static void addClosedPromotion(final int promotionId) {
        closedPromotionIds.add(String.valueOf(promotionId));
        ConfigCache.putStringSet(userId, FILE_CLOSED_PROMOTION, closedPromotionIds);
    }

    public static boolean isPromotionClosed(final int promotionId) {
        return closedPromotionIds.contains(String.valueOf(promotionId));
    }

    private static void loadPromotionTime() {
        if (promotionEndTime <= 0) {
            promotionEndTime = ConfigCache.getLong(userId, FILE_PROMOTION_TIME, 0L);
        }
    }

    private static void clearPromotionTime() {
        promotionEndTime = 0;
    }

    /**
     * True once the current time is past promotionEndTime. With the default of 0 it is true at any
     * time.
     */
    public static boolean isPromotionActive() {
        return System.currentTimeMillis() > promotionEndTime;
    }

    /**
     * Held in memory and stored under the current userId, so a later loadPromotionTime for the
     * same user can read it back.
     */
    public static void setPromotionTime(final long promotionTime) {
        promotionEndTime = promotionTime;
        ConfigCache.putLong(userId, FILE_PROMOTION_TIME, promotionTime);
    }

    //查询当前登录用户是否属于指定用户类型
    public static Observable<Boolean> checkPromotionMember() {
        // Non-formal accounts and the common identity type give false at once, with no request.
        // Any other type looks up its ThemeConfig, cached or fetched, and compares its packageName
        // with a fixed string.
        if (AccountManager.isFormalAccount()) {
            int userType = AccountManager.getCurrentUser().identityType;
            if (userType == User.IDENTITY_TYPE_COMMON) {
                return Observable.just(false);
            }
            return UserTypeRepository.getUserType(userType).map(new Func1<ThemeConfig, Boolean>() {
                @Override
                public Boolean call(ThemeConfig userType) {
                    return userType.packageName.equals("\u5148\u950b\u6d4b\u8bc4\u56e2");
                }
            });
        } else {
            return Observable.just(false);
        }
    }

    //账号登出
    public static Observable<Boolean> logout() {
        // Non-formal accounts get a single false and no request is made.
        if (!user.isFormalAccount()) {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> sub) {
                    sub.onNext(false);
                }
            });
        } else {
            // The request runs on the io scheduler and its reply is mapped on the main thread. A
            // reply with a user and a non-empty token counts as success. userId is still the old
            // id when the trace records it next to the returned user's id; onLoginSuccess then
            // installs the returned session as the current one.
            return ApiService.getInstance().api.logout(LogoutRequest.create(userId))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<LoginResponse, Boolean>() {
                        @Override
                        public Boolean call(LoginResponse response) {
                            boolean success;
                            if (response != null && response.user != null && response.token != null && !response.token.isEmpty()) {
                                TraceManager.getInstance().traceLogoutAccount(userId, response.user.id);
                                AccountManager.onLoginSuccess(response.user, response.token);
                                success = true;
                            } else {
                                success = false;
                            }
                            return success;
                        }
                    });
        }
    }

    /**
     * Ids are copied out before the clear so each previously reserved game can still be flagged as
     * changed. The set then stays empty until loadReservedGames refills it.
     */
    private static void refreshReservedGames() {
        //更新预约状态
        Object[] gameIds = reservedGameIds.toArray();
        reservedGameIds.clear();
        for (Object objId : gameIds) {
            Integer gameId = (Integer) objId;
            GameDataManager.getInstance().getOrCreateGame(gameId).mDataStatus.setOthersChanged(true);
        }
    }

    //游戏是否预约过
    public static boolean isGameReserved(final int id) {
        return reservedGameIds.contains(id);
    }

    //更新游戏预约通知状态
    private static void updateReservation(Game game, boolean reserved) {
        // A game is flagged changed only when its membership actually flips. Example: reserving
        // game 7 twice adds it and flags it once.
        if (reservedGameIds.contains(game.id) && !reserved) {
            reservedGameIds.remove(game.id);
            game.mDataStatus.setOthersChanged(true);
        } else if (!reservedGameIds.contains(game.id) && reserved) {
            reservedGameIds.add(game.id);
            game.mDataStatus.setOthersChanged(true);
        }
    }

    //加载我预约的游戏
    public static void loadReservedGames(final int offset, final int limit, final boolean more) {
        // Requests one page by limit and offset and marks each returned game reserved. When more
        // is set and meta has a next page, it recurses with the server's offset and limit until no
        // next page comes back; without more, only one page is read. Errors are ignored, which
        // ends the chain.
        ApiService.getInstance().api.getMyReservationGames(limit, offset)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<Game>>() {
                    @Override
                    public void call(ResponseList<Game> response) {
                        for (Game searchedGame : response.data) {
                            updateReservation(searchedGame, true);
                        }
                        if (more && response.meta != null && response.meta.next != null) {
                            loadReservedGames(response.meta.next.offset, response.meta.next.limit, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                    }
                });
    }

    //预约游戏
    public static void reserveGame(int gameId) {
        // The local set and the game's flag change before the request is sent. The reply and
        // errors are not checked, and the local change is not undone.
        updateReservation(GameDataManager.getInstance().getOrCreateGame(gameId), true);
        Request request = new Request();
        request.addProperties("gid", gameId);
        ApiService.getInstance().api.addMyReservationGames(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                    }
                });
    }

    //删除预约
    public static void cancelReservation(int gameId) {
        // Mirrors reserveGame: the game is removed locally first, then a delete request is sent
        // whose outcome is not checked.
        updateReservation(GameDataManager.getInstance().getOrCreateGame(gameId), false);
        Request request = new Request();
        request.addProperties("gid", gameId);
        ApiService.getInstance().api.deleteMyReservationGames(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                    }
                });
    }

}
