/*
 * Square feed view that puts a today's game adapter above the feed and a recommended users adapter
 * below it, and connects their callbacks to activities and the presenter. onPage hides the user
 * block; outside follow mode it also clears today's game and asks for recommended users when the
 * page is empty. showFeeds and showUsers are the presenter's callbacks that fill those two
 * adapters. The presenter is cast to RecommendListPresenter, so this view needs that presenter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.GameRecommendHistoryActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Action2;

public class RecommendListView extends SquareFeedView implements FeedContracts.ListViewContract {

    private RecommendUserAdapter userAdapter;
    private TodayGameAdapter todayAdapter;

    public RecommendListView(final Activity context, TraceZone zone) {
        super(context, zone);

        GameViewHolder.Callbacks listeners = new GameViewHolder.Callbacks();
        // Opens the game detail with a shared element transition from the card's image view, under
        // the transition name game_transition.
        listeners.onCardClick = new Action2<Game, View>(){

            @Override
            public void call(Game game, View imageLayout) {
                openGameDetail(game, imageLayout);
            }

            public void openGameDetail(Game game, View view) {
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, "game_transition").toBundle();
                // The detail page's trace zone is derived from this view's zone.
                GameDetailActivity.start(context, game.id, false, PageTraceZones.createTraceZone("region_today_game", getZone()), game.bigPoster, bundle);
            }
        };
        listeners.onHistoryClick = new Action1<View>() {

            @Override
            public void call(View view) {
                openHistory(view);
            }

            // Starts the history activity from the tapped view's own context.
            public void openHistory(View view) {
                Intent intent = new Intent(view.getContext(), GameRecommendHistoryActivity.class);
                view.getContext().startActivity(intent);
            }
        };

        todayAdapter = new TodayGameAdapter(listeners);

        RecommendUserAdapter.UserClickListeners listeners2 = new RecommendUserAdapter.UserClickListeners();
        listeners2.onSwitch = new Action1<View>(){
            // Per-listener time of the last accepted tap; starting at 0 lets the first tap
            // through.
            long lastClickTime = 0;
            @Override
            public void call(View view) {
                onSwitchClick(view);
            }

            public void onSwitchClick(View view) {
                long currentTimeMillis = System.currentTimeMillis();
                // Ignore repeated taps within 3 seconds
                if (currentTimeMillis - lastClickTime > 3000) {
                    // Only accepted taps move the window: taps at 10000 and 12500 ms give a 2500
                    // ms gap and an error popup, while a tap at 13500 is 3500 ms after the
                    // accepted one and reloads.
                    lastClickTime = currentTimeMillis;
                    ((RecommendListPresenter)presenter).loadRecommendUsers();
                } else {
                    // Rejected taps get an error popup and no reload.
                    NotificationPopup.showError((Activity)view.getContext(), "点击太快啦，给我几秒钟找找新内容吧~");
                }
            }
        };
        listeners2.onToggle = new Action2<View, Boolean>() {
            @Override
            public void call(View view, Boolean loading) {
                onRefreshToggled(view, loading);
            }

            public void onRefreshToggled(View view, Boolean loading) {
                // The user block is hidden whichever way loading changes.
                userAdapter.setVisible(false);
                // Loading true cancels the presenter's work; false reloads the feed after a 500 ms
                // delay posted on the follow view.
                if (loading) {
                    presenter.cancel();
                } else {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((RecommendListPresenter)presenter).reload(false);
                        }
                    }, 500);
                }
            }
        };
        userAdapter = new RecommendUserAdapter(listeners2);
        // Stays hidden until showUsers receives a non-empty list.
        userAdapter.setVisible(false);

        // Today's game goes first so it sits above the feed items; the user block is appended
        // last.
        adapters.add(0, todayAdapter);
        adapters.add(userAdapter);
    }

    @Override
    public void onPage(List<DataEnvelope> feeds) {
        userAdapter.setVisible(false);
        notifyListeners(101, null);
        if (!((FeedPresenter) presenter).isFollowMode()) {
            todayAdapter.setItems((List) null);
            // feeds must not be null here; an empty page outside follow mode triggers the
            // recommended users request.
            if (feeds.isEmpty()) {
                ((RecommendListPresenter)presenter).loadRecommendUsers();
            }
        }
        super.onPage(feeds);
    }

    @Override
    public void showFeeds(List<DataEnvelope> feeds) {
        // Passing null clears today's game, as cancel and an empty load do.
        todayAdapter.setItems(feeds);
    }

    @Override
    public void showUsers(List<User> users) {
        // Null or empty lists leave the block hidden and send no notification.
        if (users != null && !users.isEmpty()) {
            userAdapter.setVisible(true);
            userAdapter.setUsers(users);
            notifyListeners(102, null);
        }
    }
}
