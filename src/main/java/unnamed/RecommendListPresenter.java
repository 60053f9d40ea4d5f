/*
 * Adds a today's game pick and recommended user loading to the feed presenter. cancel either loads
 * one game from today's list (follow mode while the app context is not ready) or clears today's
 * slot. The id of the shown game is kept in lastGameId so that filterFeed drops the same game from
 * the follow feed. Both loads subscribe on the io scheduler, deliver on the main thread and add
 * their subscriptions to the inherited subscriptions set.
 */
package unnamed;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.List;
import java.util.Random;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecommendListPresenter extends FeedPresenter implements FeedContracts.PresenterContract {

    private RemoteFeedRepository dataSource;
    private FeedContracts.ListViewContract view;
    /**
     * Starts at 0, which cannot fall on the current day, so the first load of a session shows the
     * first game.
     */
    private long lastShowTime = 0;
    /**
     * Matches no game until one has been shown; used only by filterFeed.
     */
    private int lastGameId = -1;

    public RecommendListPresenter(FeedContracts.ListViewContract listView, RemoteFeedRepository dataSource) {
        super(listView, dataSource);
        this.dataSource = dataSource;
        view = listView;
    }

    @Override
    public void cancel() {
        // The base cancel runs first, then today's slot is either refilled or cleared.
        super.cancel();

        if (isFollowMode() && !AppContext.getInstance().isReady()) {
            loadRandomGame();
        } else {
            // A null list tells the view to show no today's game.
            view.showFeeds((List<DataEnvelope>) null);
        }
    }

    private void loadRandomGame() {
        Subscription subscription = dataSource.getTodayGames().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DataEnvelope>>() {
                    @Override
                    public void call(List<DataEnvelope> feeds) {
                        onGamesLoaded(feeds);
                    }

                    public void onGamesLoaded(List<DataEnvelope> feeds) {
                        // A null or empty result also clears today's slot.
                        if (CollectionUtils.isEmpty(feeds)) {
                            view.showFeeds((List<DataEnvelope>) null);
                        } else {
                            long currentTimeMillis = System.currentTimeMillis();
                            int n = 0;
                            // A second show on the same day picks at random; with 5 games n falls
                            // in 0 to 4, while the first show of a day always uses index 0.
                            if (TimeFormatUtils.isSameDayMillis(lastShowTime, currentTimeMillis)) {
                                n = new Random().nextInt(feeds.size());
                            }
                            DataEnvelope feed = feeds.get(n);
                            // Hands the view a one-element sublist holding just the chosen game.
                            view.showFeeds(feeds.subList(n, n + 1));
                            // Remembered so filterFeed can hide this game from the follow feed,
                            // and the time so the next load can tell whether it is the same day.
                            lastGameId = ((Game)feed.data.data).id;
                            lastShowTime = currentTimeMillis;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        onError(e);
                    }

                    public void onError(Throwable e) {
                        view.onError(e);
                    }
                });
        subscriptions.add(subscription);
    }


    @Override
    protected DataEnvelope filterFeed(DataEnvelope feed) {
        // The type check comes before the cast, so only envelopes of type 8 are read as Game; any
        // other feed goes to the base filter.
        return isFollowMode() && feed.data.type == 8 && ((Game)feed.data.data).id == lastGameId ? null : super.filterFeed(feed);
    }

    public void loadRecommendUsers() {
        // Does nothing without a repository, so no users are shown and no error is reported.
        if (repository != null) {

            Subscription subscription = repository.fetchRecommendedUsers().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UnknowData>() {
                        @Override
                        public void call(UnknowData data) {
                            onRecommendUsers(data);
                        }
                        public void onRecommendUsers(UnknowData data) {
                            // Assumes the response wraps a ResponseList of users; the list goes to
                            // the view unchanged, and the view ignores null or empty lists.
                            List<User> users = ((ResponseList<User>)data.data).data;
                            view.showUsers(users);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            onLoadError(e);
                        }
                        public void onLoadError(Throwable e) {
                            view.onError(e);
                        }
                    });
            subscriptions.add(subscription);
        }
    }
}
