/*
 * Presents a paged feed of threads. Pages are fetched by cursor and appended to a list that is
 * kept in step with an id map, and the map filters out duplicates. loadLatest inserts newer items
 * at the top, and dislikeFeed removes an item before the server is told. onStart loads the first
 * page and starts a countdown that every ten ticks lowers the remaining seconds of timed threads;
 * when a thread reaches zero, the server is asked for its life and the item is removed or
 * refreshed. Every subscription goes into the inherited subscriptions collection, and all result
 * handling runs on the main thread.
 */
package unnamed;

import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ThreadListPresenter extends BasePresenter<FeedContract.FeedListView> implements FeedContract.FeedItemPresenter {

    /**
     * The cursor starts at zero and is reset to zero in refresh before a reload. It
     * advances only from a page that is not finished.
     */
    private long cursorId = 0l;
    /**
     * Sent with each page request together with cursorId, and reset along with it in refresh.
     */
    private int cursorType = 0;

    /**
     * Display order of the loaded items. Every add or remove here is mirrored in threadById, and
     * positions in this list are the positions passed to the view.
     */
    private List<FeedItem> threads;
    /**
     * Lookup by feed id, also used to skip items that are already loaded.
     */
    private Map<Integer, FeedItem> threadById;

    private FeedApi api;

    public ThreadListPresenter(FeedContract.FeedListView view, FeedApi api) {
        super(view);
        view.setPresenter(this);

        threads = new ArrayList<>();
        threadById = new HashMap<>();

        this.api = api;
    }

    @Override
    public void dislikeFeed(int id) {
        // The item is removed locally and from the view before the server call, and it stays
        // removed even if the delete fails. An unknown id gives position -1, which skips the local
        // removal, but the delete request is still sent.
        FeedItem thread = threadById.get(id);
        int pos = indexOfThread(thread);
        if (pos >= 0) {
            threads.remove(thread);
            threadById.remove(id);
            view.removeItemAt(pos, thread);
        }

        // Success needs no action; a failure only shows an error.
        Subscription subscription = api.deleteFeed(id)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        handleResponse(response);
                    }

                    private void handleResponse(Response response) {
                        // on success
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        view.showError(throwable);
                    }
                });

        subscriptions.add(subscription);

        // While more pages exist, each dismissal counts toward a top-up. From the tenth dismissal
        // onward, each one requests 10 more items until a successful page resets the counter. For
        // example, ten dismissals in a row trigger one loadPage(10), and an eleventh dismissal
        // before that page returns triggers another.
        if (!finished) {
            retryCount++;

            if (retryCount >= 10) {
                loadPage(10);
            }
        }
    }

    @Override
    public void loadMore() {
        loadFirstPage();
    }

    @Override
    public void refresh() {
        // The cursor and both collections are cleared together so the reload starts from the
        // beginning and stale ids cannot filter out the new items. The view keeps its old rows
        // until showItems delivers the new list.
        cursorId = 0l;
        cursorType = 0;
        threads.clear();
        threadById.clear();
        loadFirstPage();
    }

    @Override
    public void loadLatest() {
        // Always asks for the 10 newest items from cursor zero and leaves the paging cursor
        // untouched.
        Subscription subscription = api.getFeeds(10, 0l, 0)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<FeedItem>>() {
                    @Override
                    public void call(ResponseList<FeedItem> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(ResponseList<FeedItem> response) {
                        if (response != null && response.data != null) {
                            // Walks the response backwards and inserts each new item at the top,
                            // so the response's order is kept above the old items. For [A, B, C]
                            // with B already loaded, C is inserted first and A then goes above it,
                            // giving A, C, then the old list.
                            for (int i = response.data.size() - 1; i >= 0; i--) {
                                FeedItem feed = response.data.get(i);
                                if (!threadById.containsKey(feed.id)) {
                                    threadById.put(feed.id, feed);
                                    threads.add(0, feed);
                                    view.insertItemAt(0, feed);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // A failed check leaves the list unchanged and shows nothing.
                    private void handleError(Throwable throwable) {
                        // on fail
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void onStart() {
        // Each call loads a page and also starts another countdown subscription.
        loadFirstPage();
        startCountdown();
    }

    private void loadFirstPage() {
        loadPage(20);
    }

    private boolean finished = false;

    private int retryCount = 0;

    /**
     * First pages, loadMore, top-ups and dislike-triggered loads all go through here. Items are
     * appended in the order their responses arrive.
     */
    private void loadPage(int pageSize) {
        Subscription subscription = api.getFeeds(pageSize, cursorId, cursorType)
                            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ResponseList<FeedItem>>() {
                                @Override
                                public void call(ResponseList<FeedItem> response) {
                                    handleResponse(response);
                                }

                                private void handleResponse(ResponseList<FeedItem> response) {
                                    // Any successful page clears the click counter used in
                                    // dislikeFeed.
                                    retryCount = 0;

                                    // The cursor advances only from an unfinished page. Once
                                    // finished is set, nothing in this class clears it.
                                    if (response.isFinish()) {
                                        view.showNoMore();
                                        finished = true;
                                    } else {
                                        cursorId = response.meta.cursor.id;
                                        cursorType = response.meta.cursor.type;
                                    }

                                    // Items whose id is already loaded are skipped, so overlapping
                                    // pages do not duplicate rows.
                                    if (response.data != null) {
                                        for (FeedItem feed : response.data) {
                                            if (!threadById.containsKey(feed.id)) {
                                                threadById.put(feed.id, feed);
                                                threads.add(feed);
                                            }
                                        }
                                    }

                                    // The whole list is handed to the view each time, not only the
                                    // newly added items.
                                    view.showItems(threads);

                                    // 数据过少时继续加载，最多连续补 5 次
                                    if (threads.size() <= 5 && !finished && emptyLoadCount < 5) {
                                        emptyLoadCount++;
                                        loadPage(10);
                                    } else {
                                        emptyLoadCount = 0;
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleError(throwable);
                                }

                                private void handleError(Throwable throwable) {
                                    // A failed page stops any top-up chain and leaves the cursor
                                    // unchanged, so loadMore repeats the same request;
                                    // emptyLoadCount keeps its current value.
                                    view.showError(throwable);
                                }
                            });
        subscriptions.add(subscription);
    }

    private int emptyLoadCount = 0;

    private void startCountdown() {
        // The shared Ticker emits once per second, so this fires about every ten seconds, which
        // matches the 10 subtracted from each countdown below.
        Subscription subscription = Ticker.getInstance().everyNthTick(10)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        handleTick(tick);
                    }

                    private void handleTick(Long tick) {
                        if (!CollectionUtils.isEmpty(threads)) {
                            for (FeedItem thread : threads) {
                                // Only feed items of type 1 whose thread type is also 1 count
                                // down, and the cast assumes such items carry a ThreadInfo2.
                                if (thread.type == 1 && thread.data != null) {
                                    ThreadInfo2 t = (ThreadInfo2)thread.data;

                                    if (t.type == 1) {
                                        // Example: 25 seconds becomes 15, then 5, then -5, which
                                        // is clamped to 0 and triggers a life query. An item left
                                        // at 0 goes negative again on the next pass and is queried
                                        // again, until a response changes its seconds or removes
                                        // it.
                                        t.seconds -= 10;
                                        if (t.seconds <= 0) {
                                            t.seconds = 0;
                                            // The query's result is handled in a later main-thread
                                            // callback, so any removal does not alter the list
                                            // while this loop is iterating it.
                                            updateThreadLife(thread.id, t.id);
                                        }
                                    }
                                }
                            }

                            // The whole visible list is rebound on each pass, which redraws every
                            // countdown text.
                            view.refreshAllItems();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        LogManager.logInfo(throwable.getMessage());
                    }
                });
        subscriptions.add(subscription);
    }

    private void updateThreadLife(final int feedId, final int tid) {
        Subscription subscription = api.getThreadLife(tid)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ThreadLifeInfo>() {
                    @Override
                    public void call(ThreadLifeInfo threadLifeInfo) {
                        handleLife(threadLifeInfo);
                    }

                    private void handleLife(ThreadLifeInfo threadLifeInfo) {
                        // A life type of 0 removes the item from both collections and from the
                        // view; any other value replaces the remaining seconds with the server's
                        // life value. If the item is already gone, the lookup yields null and
                        // neither branch changes anything.
                        if (threadLifeInfo.lifeType == 0) {
                            FeedItem thread = threadById.get(feedId);
                            int pos = indexOfThread(thread);
                            if (pos >= 0) {
                                threads.remove(thread);
                                threadById.remove(feedId);
                                view.removeItemAt(pos, thread);
                            }
                        } else {
                            FeedItem thread = threadById.get(feedId);
                            if (thread != null && thread.data != null) {
                                ((ThreadInfo2) thread.data).seconds = threadLifeInfo.life;
                                view.updateItemAt(indexOfThread(thread), thread);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        LogManager.logInfo(throwable.getMessage());
                    }
                });
        subscriptions.add(subscription);
    }

    private int indexOfThread(FeedItem thread) {
        // Returns -1 for a null item or an empty list; otherwise it uses List.indexOf, which also
        // gives -1 when the item is absent.
        return (!CollectionUtils.isEmpty(threads) && thread != null) ? threads.indexOf(thread) : -1;
    }
}
