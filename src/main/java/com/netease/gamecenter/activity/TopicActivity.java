/*
 * Shows one topic: its header, its games and a paged list of user comments, with a button for
 * writing a comment. loadTopic fetches the topic first, and only after that succeeds does it bind
 * the header and adapter and start loadComments, which stores the next page number in commentPage
 * and the seen comment ids in loadedCommentIds. A scroll listener reads the first list item's
 * offset to hide or show the bottom bar and to fade in the app bar. It also moves and shrinks a
 * floating title. Comment deletions and edits arrive as RxBus events, and a new comment arrives as
 * the RatingActivity result.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.TopicHeaderView;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.GameDataManager;
import unnamed.LoadingCallbacks;
import unnamed.LoginGuard;
import unnamed.LogManager;
import unnamed.NoOpErrorHandler;
import unnamed.TopicCommentAdapter;

public class TopicActivity extends SecondaryBaseActivity {

    @Override
    public String getScreenName() {
        return "subject_detail";
    }

    /**
     * Base header height in dp, used only for the first estimates below.
     */
    private final int headerBaseHeight = 216;
    private TopicHeaderView headerView;
    private XListView listView;
    private TopicCommentAdapter adapter;

    /**
     * These are first estimates for the scroll range over which the title moves. The layout
     * listener in onCreate replaces both once the header has been measured.
     */
    int expandedHeaderHeight = DensityUtil.dp(headerBaseHeight);
    int collapsedHeaderHeight = DensityUtil.dp(headerBaseHeight + 94);
    /**
     * The floating title is scaled toward this size, relative to its own text size, as it
     * collapses.
     */
    int titleIconPadding = DensityUtil.sp(16);
    int titleEndMarginTop = DensityUtil.dp(48);
    int titleEndMarginLeft = (DensityUtil.dp(44) - titleIconPadding)/2;
    float titleStartMarginLeft = DensityUtil.dp(12);
    float titleStartMarginTop = DensityUtil.dp(48);

    private TextView titleView;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // topicId is read from the "id" extra, defaulting to -1. It is set before the base
        // onCreate and before being added to the zone properties.
        topicId = getIntent().getIntExtra("id", -1);
        super.onCreate(null);

        getZone().addProperties("topic_id", topicId);

        setContentView(R.layout.activity_topic);

        titleView = (TextView) findViewById(R.id.activity_topic_movetitle);

        // The back icon starts with the inverted tint and the divider is fully transparent. The
        // scroll listener changes both as the header scrolls away.
        initAppBar(R.id.activity_topic_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert), "", null, null, null, null);
        appBarLine.setAlpha(0);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bottomBar = findViewById(R.id.bottombar);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writing a comment needs the topic to be loaded and the login check to pass;
                // otherwise the tap does nothing.
                if (currentTopic == null
                        || !LoginGuard.checkLogin(TopicActivity.this, 10))
                    return;

                Intent intent = new Intent(TopicActivity.this, RatingActivity.class);
                intent.putExtra("id", currentTopic.id);
                intent.putExtra("isComment", true);
                intent.putExtra("type", 3);
                intent.putExtra("title", currentTopic.name);
                // Request code 3 is matched in onActivityResult, which picks up the new comment.
                startActivityForResult(intent, 3);
            }
        });

        listView = (XListView) findViewById(R.id.game_list);
        headerView = new TopicHeaderView(this);
        // The title's real position is known only after layout. expandedHeaderHeight becomes the
        // header title's top minus the start top margin, and collapsedHeaderHeight is set 94dp
        // further.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                expandedHeaderHeight = headerView.getTitleTop() - (int) titleStartMarginTop;
                collapsedHeaderHeight = expandedHeaderHeight + DensityUtil.dp(94);
                // The listener removes itself, so the heights are computed from the first layout
                // only.
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        listView.addCustomHeader(headerView);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets to page 0, which makes handleComments clear the collected
                // list. Load-more keeps the page taken from the last response.
                commentPage = 0;
                loadComments();
            }

            @Override
            public void onLoadMore() {
                loadComments();
            }
        });

        adapter = new TopicCommentAdapter(this, getZone());
        listView.setAdapter(adapter);

        // This listener is removed again in onDestroy.
        listView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // Registration lets the @Subscribe methods receive comment events; onDestroy unregisters.
        RxBus.get().register(this);

        // The loading view's retry calls loadTopic again.
        showLoadingView(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoadRequested() {
                loadTopic();
            }
        });

        loadTopic();
    }

    public void loadTopic() {
        // The request runs on the io scheduler and delivers on the main thread. It is bound to the
        // lifecycle so results do not arrive after the activity ends.
        ApiService.getInstance().api.getTopic(topicId).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.<Topic> bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Topic>() {
            @Override
            public void call(Topic topic) {
                closeLoadingView();

                currentTopic = topic;
                bindTopic();

                loadComments();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // HTTP failures report their status code; any other error reports -1.
                int status = -1;
                if (throwable instanceof HttpException) {
                    HttpException httpErr = (HttpException) throwable;
                    status = httpErr.code();
                }
                LogManager.logInfo(throwable.toString());
                throwable.printStackTrace();
                showLoadingError(status);
            }
        });
    }

    /**
     * currentTopic stays null until loadTopic succeeds. The bottom bar click, bindTopic and
     * loadComments all check for that.
     */
    private Topic currentTopic;
    private int topicId = -1;

    /**
     * lastScrollTop is the top of the first item view at the last scroll event, used to compute
     * each scroll delta.
     */
    private int lastScrollTop = 0;
    /**
     * The listener runs on every scroll change. It first tracks scroll direction for the bottom
     * bar, then maps the first item's offset to the app bar fade and the floating title position.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        private View lastView = null;
        private int accumulatedScroll = 0;

        @Override
        public void onScrollChanged() {
            // This is the scale at which the title text matches titleIconPadding, the end point of
            // the title shrink.
            float textToIconFactor = ((float) titleIconPadding) / titleView.getTextSize();
            int bottomBarThreshold = 60;
            int titleFadeDistance = DensityUtil.dp(300);

            int listTop = collapsedHeaderHeight;

            // scrolled is positive when content moves up. For example, a top of -40 after -10
            // gives scrolled = 30.
            View firstView = listView.getFirstItemView();
            if (firstView != null) {
                // When the first item view is a different view, the old top no longer applies. The
                // delta is then taken from 0.
                if (lastView != firstView) {
                    lastScrollTop = 0;
                }
                int top = firstView.getTop();
                int scrolled = lastScrollTop - top;
                lastScrollTop = top;
                // A change of direction restarts the sum at 0 and drops that event's delta. For
                // example, accumulatedScroll = 50 followed by scrolled = -8 gives 0, not 42.
                if ((accumulatedScroll < 0 && scrolled > 0) || (accumulatedScroll > 0 && scrolled < 0))
                    accumulatedScroll = 0;
                else
                    accumulatedScroll += scrolled;
                lastView = firstView;
            }

            // bottom bar toggle
            if (accumulatedScroll > bottomBarThreshold) {
                // More than 60 px of continuous upward scroll hides the bar.
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
            // More than 60 px of continuous downward scroll shows the bar again.
            if (accumulatedScroll < -bottomBarThreshold) {
                if (bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }

            // title animation
            if (listView.getFirstVisiblePosition() <= 1 && firstView != null) {
                // Only while the header or first row is at the top is listTop the real scrolled
                // distance. Otherwise it keeps collapsedHeaderHeight, which treats the page as
                // fully scrolled.
                listTop = -firstView.getTop();
            }
            // listTop is clamped to 0..dp(300) to get a 0..1 ratio. For example, 150dp scrolled
            // gives ratio 0.5, background alpha 127 and the divider at half alpha.
            int clampedTop = listTop;
            if (clampedTop < 0) clampedTop = 0;
            if (clampedTop > titleFadeDistance) clampedTop = titleFadeDistance;
            float ratio = ((float) clampedTop) / titleFadeDistance;

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The icon switches to the secondary tint only once the toolbar background is more
            // than half opaque.
            if (ratio > 0.5f) {
                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
            } else {
                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert));
            }
            int bgAlpha = (int) (255 * ratio);
            int bgColor = getResources().getColor(R.color.ColorBgToolBar);
            int bgFinalColor = Color.argb(bgAlpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
            appBarLine.setAlpha(ratio);
            appBar.setBackgroundColor(bgFinalColor);

            // The floating title appears once the header title would pass the expanded height.
            // Below that, the header's own title is shown, so only one copy is visible.
            if (listTop > expandedHeaderHeight) {
                // sub is the progress through the dp(94) band between the two heights, capped at
                // 1. For example, listTop = expandedHeaderHeight + dp(47) gives 0.5.
                float sub = ((float) (listTop - expandedHeaderHeight)) / (collapsedHeaderHeight - expandedHeaderHeight);
                if (sub > 1) sub = 1;
                // Both margins and the scale move linearly from their start values to their end
                // values as sub goes from 0 to 1. At sub 0.5 the scale is halfway between 1 and
                // textToIconFactor.
                float topMargin = titleStartMarginLeft - (titleStartMarginLeft - titleEndMarginTop) * sub;
                float leftMargin = titleStartMarginTop - (titleStartMarginTop - titleEndMarginLeft) * sub;
                float iconSizeRatio = 1 - (1 - textToIconFactor) * sub;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = (int) topMargin;
                params.topMargin = (int) leftMargin;
                titleView.setLayoutParams(params);
                // A pivot at 0,0 keeps the title anchored at its top-left margin while it scales.
                titleView.setPivotX(0);
                titleView.setPivotY(0);
                titleView.setScaleX(iconSizeRatio);
                titleView.setScaleY(iconSizeRatio);
                titleView.setVisibility(View.VISIBLE);
                headerView.setTitleVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
                headerView.setTitleVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The payload is handled on the UI thread because it changes the adapter. Payloads that are
     * not a CommentInfo are ignored.
     */
    @Subscribe(tags = @Tag("game_comment_delete"))
    public void onCommentDelete(final Object o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (o instanceof CommentInfo) {
                    removeComment((CommentInfo) o);
                }
            }
        });
    }

    /**
     * An edited comment is passed to addComment, which forwards it to the adapter's updateComment.
     */
    @Subscribe(tags = @Tag("game_comment_change"))
    public void onCommentChange(final Object o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (o instanceof CommentInfo) {
                    CommentInfo info = (CommentInfo) o;
                    addComment(info);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new comment is read from RatingActivity's static lastComment, and the field is then
        // cleared so the same comment is not applied twice.
        switch (requestCode) {
            case 3:
                updateComment(RatingActivity.lastComment);
                RatingActivity.lastComment = null;
                break;
        }
    }

    /**
     * Does nothing until a topic has loaded. The games list is given to the adapter only when it
     * is not null.
     */
    private void bindTopic() {
        if (currentTopic == null) return;

        headerView.setTitle(currentTopic.name);
        titleView.setText(currentTopic.name);
        headerView.setDate(currentTopic.getPublishTimeString());
        headerView.setImage(currentTopic.getContentImgUrl(), currentTopic.getRawImgUrl());
        headerView.setDesc(currentTopic.brief);
        headerView.setVisibility(View.VISIBLE);
        headerView.setUser(currentTopic.recommendUser);
        ArrayList<Game> games = currentTopic.GetGames();
        if (games != null) {
            adapter.setGames(games);
        }
    }

    /**
     * This undoes what onCreate registered and lets the adapter end its subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        adapter.unsubscribeAll();
        RxBus.get().unregister(this);
    }

    /**
     * A null info is ignored. Note that this delegates to the adapter's updateComment.
     */
    public void addComment(CommentInfo info) {
        if (info == null) return;

        adapter.updateComment(info);
    }

    public void removeComment(CommentInfo info) {
        if (info == null) return;

        adapter.removeComment(info);
    }

    /**
     * Called with the RatingActivity result. A null info, for example when no comment was saved,
     * is ignored.
     */
    public void updateComment(CommentInfo info) {
        if (info == null) return;

        adapter.addComment(info);
    }

    /**
     * commentPage is the page requested next; 0 means start over. handleComments sets it from the
     * response's pager.
     */
    private int commentPage;
    /**
     * loadedCommentIds holds the ids already in comments, so a comment returned on two pages is
     * shown once.
     */
    private HashSet<Integer> loadedCommentIds = new HashSet<Integer>();
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    private Action1<ResponseList<CommentInfo>> commentsCallback = new Action1<ResponseList<CommentInfo>>() {
        @Override
        public void call(ResponseList<CommentInfo> mComments) {
            handleComments(mComments);
        }

        // A null response or data list is dropped. Otherwise the load-more indicator stops, the
        // comments are merged in, and the adapter gets the full list and total.
        public void handleComments(ResponseList<CommentInfo> response) {
            if (response == null || response.data == null)
                return;

            listView.stopLoadMore();

            // Page 0 is a fresh load, so earlier comments and ids are discarded before merging.
            if (commentPage == 0) {
                if (comments == null)
                    comments = new ArrayList<CommentInfo>();
                else
                    comments.clear();
                loadedCommentIds.clear();
            }

            // For example, ids 7 and 8 already loaded and a page with 8 and 9 adds only 9.
            for (CommentInfo comment : response.data) {
                if (!loadedCommentIds.contains(comment.id)) {
                    comments.add(comment);
                    loadedCommentIds.add(comment.id);
                }
            }

            int total = 0;
            // Without meta, the total stays 0 and the page number and finish state are left
            // unchanged.
            if (response.meta != null) {
                total = response.meta.total;
                if (response.meta.pager != null)
                    commentPage = response.meta.pager.next;
                boolean noMore = response.isFinish();
                listView.setFinish(noMore);
            }

            adapter.setData(comments, currentTopic, total);
        }
    };

    /**
     * This waits for the topic, since the request needs its id; loadTopic calls it again on
     * success. It requests 10 comments per page.
     */
    public void loadComments() {
        if (currentTopic == null)
            return;
        Observable<ResponseList<CommentInfo>> comments = ApiService.getInstance()
                .api.getTopicCommentList(currentTopic.id, commentPage, 10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TopicActivity.this.<ResponseList<CommentInfo>>bindToLifecycle());
        // Like status is attached to each page first. If that chain fails, onErrorFinished
        // requests the same page again without like status, and errors from the retry are ignored.
        GameDataManager.getInstance().attachLikeStatus(comments)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TopicActivity.this.<ResponseList<CommentInfo>>bindToLifecycle())
                .subscribe(commentsCallback, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int errorCode) {
                        ApiService.getInstance().api.getTopicCommentList(currentTopic.id, commentPage, 10)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(TopicActivity.this.<ResponseList<CommentInfo>>bindToLifecycle())
                                .subscribe(commentsCallback, new NoOpErrorHandler());
                    }
                });
    }

}
