/*
 * Loads feed pages from a ChatApi into one ordered, id-deduplicated list and hands that list to
 * its view after every page. refresh requests the next page from the source that followMode
 * selects. reload and cancel reset paging, optionally flipping the mode, then refresh. start calls
 * cancel, so each start flips the mode. Items pass through filterFeed, which drops some types and
 * turns a promotion group into a single picked promotion. Dislike, report and view-tracking calls
 * from the view are also handled here, and every request's Subscription is added to the inherited
 * subscriptions.
 */
package unnamed;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 首页内容结构
 * <p>
 * 1.支持无限瀑布流
 * 2.可过滤
 */
public class FeedPresenter extends BasePresenter<MessageContract.ViewListener>
        implements MessageContract.DataListener {

    /**
     * Offset for the next recommend-feed request. It is advanced from each unfinished page and
     * reset to 0 by reload.
     */
    protected int pageOffset = 0;
    protected int pageSize = 20;
    /**
     * Total from the latest non-null page. reload does not reset it, so it is 0 only until the
     * first page arrives.
     */
    protected int total = 0;

    /**
     * Cursor for the next follow-feed request, read from the page metadata. When both this and
     * pageOffset are 0, refresh treats the incoming page as the first one.
     */
    private long cursorId = 0;
    /**
     * Items in display order. The same list instance is passed to view.onPage each time, so later
     * changes here affect the list the view was given.
     */
    private List<DataEnvelope> feedItems;
    /**
     * Maps an item id to the stored item, so items with an id are added only once and removeFeed
     * can find the stored instance. Items without an id are never indexed.
     */
    private Map<Object, DataEnvelope> feedIndex;
    protected ChatApi repository;
    /**
     * Selects the source in refresh: true requests fetchRecommendFeeds and false requests
     * fetchFollowFeeds. It starts false, so the first start flips it to true.
     */
    private boolean followMode = false;
    /**
     * Set while a trackThreadLife request is in flight; further calls are dropped until that
     * request succeeds or fails.
     */
    private boolean lifeRequesting = false;
    /**
     * The latest page request, kept so reload can unsubscribe it before resetting paging.
     */
    private Subscription pageSubscription;

    public FeedPresenter(MessageContract.ViewListener view, ChatApi repository) {
        super(view);
        this.repository = repository;
        feedItems = new ArrayList<>();
        feedIndex = new HashMap<>();
        // Registers this presenter with the view so the view's callbacks can reach it.
        view.setPresenter(this);
    }

    public boolean isFollowMode() {
        return followMode;
    }

    @Override
    public void refresh() {
        Observable<FeedPage<DataEnvelope>> obs;
        if (followMode) {
            obs = repository.fetchRecommendFeeds(pageSize, pageOffset, "A");
        } else {
            obs = repository.fetchFollowFeeds(pageSize, cursorId);
        }
        Subscription subscription = obs
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeedPage<DataEnvelope>>() {
                    @Override
                    public void call(FeedPage<DataEnvelope> messagePage) {
                        // A null page, as EmptyFeedRepository emits, skips all of this and only
                        // re-sends the current list.
                        if (messagePage != null) {
                            // Both values are 0 only after a reload, so the first page replaces
                            // the list and later pages append to it.
                            if (pageOffset == 0 && cursorId == 0) {
                                feedItems.clear();
                                feedIndex.clear();
                            }
                            total = messagePage.getTotal();
                            // A finished page leaves offset and cursor unchanged, so a later
                            // refresh asks for the same position again. Any items with ids in that
                            // response are then skipped by the index.
                            if (messagePage.isFinish()) {
                                view.onComplete();
                            } else {
                                pageOffset = messagePage.getNextOffset();
                                cursorId = messagePage.meta.page.cursor;
                            }
                            if (!CollectionUtils.isEmpty(messagePage.getItems())) {
                                for (DataEnvelope message : messagePage.getItems()) {
                                    message = filterFeed(message);
                                    if (message == null) {
                                        continue;
                                    }
                                    // Items without an id can't be deduplicated and are always
                                    // appended.
                                    if (message.getId() == null) {
                                        feedItems.add(message);
                                    } else {
                                        if (feedIndex.get(message.getId()) == null) {
                                            feedItems.add(message);
                                            feedIndex.put(message.getId(), message);
                                        }
                                    }
                                }
                            }
                        }
                        // This also runs for null pages, so the view gets the current list after
                        // every successful emission.
                        view.onPage(feedItems);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onError(throwable);
                    }
                });
        subscriptions.add(subscription);
        pageSubscription = subscription;
    }

    @Override
    public void cancel() {
        // Resets paging and flips followMode before refreshing.
        reload(true);
    }

    public void reload(boolean resetType) {
        // Unsubscribing first stops a response to the previous request from being handled against
        // the reset paging state.
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        cursorId = 0;
        pageOffset = 0;
        if (resetType) {
            followMode = !followMode ? true : false;
        }
        refresh();
    }

    /**
     * Removes one item from the list and the index, then tells the view the position it had. The
     * position is read before removal so it matches what the view displayed.
     */
    public void removeFeed(DataEnvelope toRemove) {
        if (toRemove != null) {
            // With an id, the stored instance from the index is the one removed, and it may be a
            // different object from toRemove.
            if (toRemove.getId() != null) {
                if (feedIndex.containsKey(toRemove.getId())) {
                    DataEnvelope data = feedIndex.get(toRemove.getId());
                    int pos = feedItems.indexOf(data);
                    feedItems.remove(data);
                    feedIndex.remove(toRemove.getId());
                    view.onItemRemoved(pos, data);
                }
            } else {
                // Without an id, equals-based lookup finds and removes the first matching item.
                if (feedItems.contains(toRemove)) {
                    int pos = feedItems.indexOf(toRemove);
                    feedItems.remove(toRemove);
                    view.onItemRemoved(pos, toRemove);
                }
            }
        }
        // Runs on every call, including a null argument or an item that isn't in the list.
        VideoManager.release();
    }

    @Override
    public int getTotal() {
        // Returns the total from the last page.
        return total;
    }

    @Override
    public void start() {
        // Because cancel flips followMode, the first start turns it from false to true and loads
        // the recommend feed.
        cancel();
    }

    /**
     * Returns null to drop an item. Type 8 items are dropped whenever AppContext reports ready. A
     * type 10009 item has its promotion list replaced in place by one picked promotion and is
     * retyped to 9, or is dropped when nothing can be picked. Other types pass through unchanged.
     */
    protected DataEnvelope filterFeed(DataEnvelope original) {
        if (original != null) {
            if (AppContext.getInstance().isReady()) {
                if (original.data.type == 8) {
                    original = null;
                }
            }
            if (original != null) {
                if (original.data.type == 10009) {
                    PromotionInfo picked = pickAd((List<PromotionInfo>) original.data.data);
                    if (picked != null) {
                        original.data.data = picked;
                        original.data.type = 9;
                    } else {
                        original = null;
                    }
                }
            }
        }
        return original;
    }

    /**
     * Closed promotions are skipped, and the first non-closed noAd promotion is returned at once.
     * Otherwise one collected ad is chosen at random, and ads are collected only while
     * AccountManager.isPromotionActive() is true. For example, [A closed, B ad, C noAd] returns C,
     * and [B ad, D ad] with promotions active returns B or D. Null, empty or nothing left returns
     * null.
     */
    private PromotionInfo pickAd(List<PromotionInfo> data) {
        if (data != null && !data.isEmpty()) {
            PromotionInfo noAd = null;
            List<PromotionInfo> adList = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                PromotionInfo promotion = data.get(i);
                if (AccountManager.isPromotionClosed(promotion.promotionId)) {
                    continue;
                }
                if (promotion.isNoAd()) {
                    noAd = promotion;
                    // The scan stops here, so later entries are never examined and any ads already
                    // collected are ignored.
                    break;
                } else {
                    if (AccountManager.isPromotionActive()) {
                        adList.add(promotion);
                    }
                }
            }
            if (noAd != null) {
                return noAd;
            }
            if (adList.isEmpty()) {
                return null;
            }
            int index = new Random().nextInt(adList.size());
            return adList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Marks the promotion closed so pickAd skips it from then on. For an ad that isn't noAd it
     * also sets the promotion time to now plus cooldown seconds; for example, cooldown 600 gives
     * now + 600000 ms. Then it traces the not-interested event.
     */
    private void recordAdClosed(PromotionInfo info) {
        AccountManager.addClosedPromotion(info.promotionId);
        if (!info.isNoAd()) {
            AccountManager.setPromotionTime(System.currentTimeMillis() + info.cooldown * 1000);
        }
        TraceManager.getInstance().traceNotInterested(0, 0, info.promotionId, "");
    }

    /**
     * Reached from the dislike action. Type 9 records the promotion and type 6 sends deleteFeed
     * for the thread. The item is always removed locally, without waiting for any response.
     */
    public void dislikeFeed(DataEnvelope data) {
        if (data.data.type == 9) {
            recordAdClosed((PromotionInfo) data.data.data);
        } else if (data.data.type == 6) {
            ThreadInfo2 threadInfo2 = (ThreadInfo2) data.data.data;
            // the result of the request is ignored
            Subscription responseSubscription = repository.deleteFeed(threadInfo2.id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
            subscriptions.add(responseSubscription);
        }
        removeFeed(data);
    }

    /**
     * Only type 6 items start a life request. The coin action in SquareFeedView calls this method.
     */
    public void onItemView(DataEnvelope data) {
        if (data.data.type == 6) {
            ThreadInfo2 thread = (ThreadInfo2) data.data.data;
            trackThreadLife(thread);
        }
    }

    /**
     * Builds a thread report for type 6 or a game report for type 8; other types send nothing.
     * Errors are ignored, and each response calls the view's onRetry, which SquareFeedView uses to
     * show a report notification.
     */
    public void reportFeed(DataEnvelope data, String reason) {
        RequestReportInfo request = null;
        if (data.data.type == 6) {
            request = RequestReportInfo.createThread(((ThreadInfo2) data.data.data).id, reason);
        } else if (data.data.type == 8) {
            request = RequestReportInfo.createGame(((Game) data.data.data).id, reason);
        }
        if (request != null) {
            Subscription subscription = ApiService.getInstance().api.report(request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Response response) {
                            view.onRetry();
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * Sends at most one addLife request at a time; a call made while one is in flight is dropped,
     * not queued. Success or failure clears the flag, and errors also go to view.onError.
     */
    public void trackThreadLife(ThreadInfo2 thread) {
        if (!lifeRequesting) {
            lifeRequesting = true;
            Subscription subscription = ApiService.getInstance().threadDataSource.addLife(thread.id,
                    new CreditInfo())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ThreadLifeInfo>() {
                        @Override
                        public void call(ThreadLifeInfo threadLifeInfo) {
                            lifeRequesting = false;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            lifeRequesting = false;
                            view.onError(throwable);
                        }
                    });
            subscriptions.add(subscription);
        }
    }
}
