/*
 * Drives a team's detail screen: on start it fires the team info, first feed page and setting
 * requests together, each on the io scheduler with results on the main thread. Feeds are kept as
 * an ordered list plus a map by feed id, so pages loaded forward and newer items inserted at the
 * top never show an item twice. offset tracks the next forward page and is changed only by
 * loadFeeds responses and refresh. Every subscription is added to the inherited subscriptions.
 */
package unnamed;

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

public class TeamDetailPresenterImpl extends BasePresenter<TeamContract.TeamDetailView> implements TeamContract.TeamDetailPresenter {
    /**
     * Start of the next forward page; begins at 0 and is never touched by loadNewer, which always
     * reads from the top.
     */
    private int offset;
    private int teamId;
    private List<FeedItem> feeds;
    /**
     * Id index for feeds; it and the list are always changed together, which keeps the duplicate
     * checks valid.
     */
    private Map<Integer, FeedItem> feedMap;
    private TeamService service;

    public TeamDetailPresenterImpl(TeamContract.TeamDetailView view, TeamService service, int teamId) {
        super(view);
        // The presenter registers itself on the view here, so callers need not call setPresenter.
        view.setPresenter(this);
        this.teamId = teamId;
        this.feeds = new ArrayList<>();
        this.feedMap = new HashMap<>();
        this.service = service;
    }

    @Override
    public void loadMore() {
        loadFeeds();
    }

    @Override
    public void refresh() {
        // Held feeds are cleared before the request, so the next showFeeds holds only the first
        // page; the view keeps its old list until that response arrives.
        offset = 0;
        feeds.clear();
        feedMap.clear();
        loadFeeds();
    }

    @Override
    public void loadNewer() {
        // Always reads the newest 10 feeds from offset 0 and leaves offset alone, so forward
        // paging is unaffected.
        Subscription subscription = service.fetchTeamFeeds(teamId, 10, 0)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<ResponseList<FeedItem>>() {
                            @Override
                            public void call(ResponseList<FeedItem> response) {
                                onResponse(response);
                            }

                            private void onResponse(ResponseList<FeedItem> response) {
                                if (response != null && response.data != null) {
                                    // Walks the page from its end and inserts each new item at 0,
                                    // so they end up in server order. Example: page [A, B, C] with
                                    // C held skips C, inserts B, then A, giving [A, B, ...].
                                    for (int idx = response.data.size() - 1; idx >= 0; idx--) {
                                        FeedItem feed = response.data.get(idx);
                                        if (!feedMap.containsKey(feed.id)) {
                                            feedMap.put(feed.id, feed);
                                            feeds.add(0, feed);
                                            // The view is told per item, matching each list insert
                                            // at the same position.
                                            view.insertFeed(0, feed);
                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            private void onError(Throwable error) {
                            }
                        }
                );
        subscriptions.add(subscription);
    }

    @Override
    public void applyToTeam(String intro) {
        Subscription subscription = service.applyToTeam(teamId, intro)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Response>() {
                            @Override
                            public void call(Response response) {
                                onResponse(response);
                            }

                            private void onResponse(Response response) {
                                // Only retCode 0 counts as success, and only then is the setting
                                // fetched again.
                                view.showApplyResult(response.retCode == 0);
                                if (response.retCode == 0)
                                    loadSetting();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            private void onError(Throwable error) {
                                // Failure codes per request: 1 team info, 2 feeds, 4 setting, 5
                                // apply.
                                view.showFailure(5, error);
                            }
                        }
                );
        subscriptions.add(subscription);
    }

    @Override
    public void onStart() {
        // The three requests run concurrently, so their responses may arrive in any order.
        loadTeamInfo();
        loadMore();
        loadSetting();
    }

    private void loadFeeds() {
        // Requests 10 feeds from the current offset; several loadMore calls before a response may
        // ask for the same page, which the id map absorbs.
        Subscription subscription = service.fetchTeamFeeds(teamId, 10, offset)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<ResponseList<FeedItem>>() {
                            @Override
                            public void call(ResponseList<FeedItem> response) {
                                onResponse(response);
                            }

                            private void onResponse(ResponseList<FeedItem> response) {
                                // On the last page offset stays put, so another loadMore asks
                                // again and the id map drops the repeats.
                                if (response.isFinish()) {
                                    view.onFeedsEnd();
                                } else {
                                    offset = response.meta.paging.nextOffset;
                                }
                                if (response.data != null) {
                                    for (FeedItem feed : response.data) {
                                        if (!feedMap.containsKey(feed.id)) {
                                            feedMap.put(feed.id, feed);
                                            feeds.add(feed);
                                        }
                                    }
                                    // The whole held list is sent each time, not just the new
                                    // page; a page with null data skips the view call.
                                    view.showFeeds(feeds);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            private void onError(Throwable error) {
                                view.showFailure(2, error);
                            }
                        }
                );
        subscriptions.add(subscription);
    }

    private void loadTeamInfo() {
        Subscription subscription = service.fetchTeamInfo(teamId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<GroupInfo2>() {
                            @Override
                            public void call(GroupInfo2 response) {
                                onResponse(response);
                            }

                            private void onResponse(GroupInfo2 response) {
                                view.showTeamInfo(response);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            private void onError(Throwable error) {
                                view.showFailure(1, error);
                            }
                        }
                );
        subscriptions.add(subscription);
    }

    @Override
    public void loadSetting() {
        Subscription subscription = service.fetchMyTeamSetting(teamId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<TeamSetting>() {
                            @Override
                            public void call(TeamSetting response) {
                                onResponse(response);
                            }

                            private void onResponse(TeamSetting response) {
                                view.showSetting(response);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            private void onError(Throwable error) {
                                view.showFailure(4, error);
                            }
                        }
                );
        subscriptions.add(subscription);
    }

}
