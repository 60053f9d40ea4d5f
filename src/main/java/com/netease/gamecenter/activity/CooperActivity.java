/*
 * Shows a topic page: a header with image, intro and comment button above the topic's games, under
 * an app bar that starts transparent and fades to the toolbar color as the list scrolls. onCreate
 * starts two independent requests, loadTopic and loadComments, whose results can arrive in either
 * order. The topic and commentNum fields let whichever finishes second put both the name and the
 * count on the comment button. A loading view covers the page until the topic request succeeds or
 * fails, and its retry runs both requests again.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.CooperHeaderView;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;

import retrofit.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.GameListAdapter;
import unnamed.LoadingCallbacks;
import unnamed.NoOpErrorHandler;

public class CooperActivity extends SecondaryBaseActivity {

    /**
     * -1 when the intent has no "id" extra; both loaders skip their requests for any negative id,
     * so the loading view is then never closed.
     */
    private int topicId = -1;
    private Topic topic;
    private CooperHeaderView headerView;
    public GameListAdapter adapter;
    private XListView listView;
    /**
     * Stays -1 until the comment list's meta arrives, so an earlier setCommentBtn call passes -1
     * as the count.
     */
    private int commentNum = -1;

    @Override
    public String getScreenName() {
        return "chinesize_group_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        topicId = getIntent().getIntExtra("id", -1);
        super.onCreate(savedInstanceState);
        getZone().addProperties("topic_id", topicId);
        setContentView(R.layout.activity_cooper);

        // init bar
        initAppBar(R.id.activity_topic_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert), "", null, null, null, null);
        // 顶部栏相关的UI
        appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
        // Alpha 0 makes the bar fully transparent over the header at first; scrollListener later
        // raises the background alpha and the line's opacity together.
        appBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
        appBarLine.setAlpha(0);

        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        headerView = new CooperHeaderView(this);
        adapter = new GameListAdapter(this);
        listView = (XListView) findViewById(R.id.game_list);
        listView.addCustomHeader(headerView);
        // Footer and pull refresh are off because the games come in one response with the topic,
        // with no paging.
        listView.setFooterEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.setAdapter(adapter);

        // Removed again in onDestroy; the listener reads listView and the app bar on every scroll
        // change.
        listView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Both requests start at once here; the loading view's listener below repeats the pair
        // when the user retries.
        loadTopic();
        loadComments();
        showLoadingView(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                loadTopic();
                loadComments();
            }
        });
    }

    // fades the app bar in as the header scrolls out of view
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // 200dp in pixels, the scroll distance over which the bar goes from transparent to
            // opaque, e.g. 600px on a density-3 screen.
            int threshold = DensityUtil.dpToPx(200);

            int top;

            // While the first visible position is 0 or 1, the negated top of the first item view
            // is the scroll offset; any later position counts as fully scrolled, so the bar stays
            // opaque.
            if (listView.getFirstVisiblePosition() <= (1) && listView.getFirstItemView() != null) {
                top = -listView.getFirstItemView().getTop();
            } else {
                top = threshold;
            }

            // Clamped to 0..threshold so percent stays in 0..1, even when the first view sits
            // below the top and its top is positive.
            if (top < 0) {
                top = 0;
            }
            if (top > threshold) {
                top = threshold;
            }

            // Example: with threshold 600px and the first view's top at -300, top is 300 and
            // percent 0.5. Then lighter is false, since it needs more than 0.5, and alpha is
            // (int)(255 × 0.5) = 127.
            float percent = top / (threshold + 0.f);
            boolean lighter = percent > 0.5f;

            if (lighter) {
                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
                appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextToolBar));
            } else {
                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert));
                appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
            }

            // Only the RGB of the toolbar color is kept; its alpha is replaced with the
            // scroll-derived value.
            int hColor = CooperActivity.this.getResources().getColor(R.color.ColorBgToolBar);
            int alpha = (int) (255f * percent);
            int color = Color.argb(alpha, Color.red(hColor), Color.green(hColor), Color.blue(hColor));
            appBarLine.setAlpha(percent);
            appBar.setBackgroundColor(color);
        }
    };

    /**
     * Does nothing while topic is null. It passes -1 as the comment count; handleTopic calls
     * setCommentBtn again right after, with the stored commentNum.
     */
    private void bindTopic() {
        if (topic != null) {
            appBarTitle.setText(topic.name);
            headerView.setImage(topic.getContentImgUrl());
            headerView.setIntro(topic.brief);
            headerView.setVisibility(View.VISIBLE);
            headerView.setCommentBtn(topic.name, -1, topicId);
            ArrayList<Game> games = topic.GetGames();
            // A null games list leaves the adapter's current games in place.
            if (games != null) {
                adapter.setGames(games);
            }
        }
    }

    private void loadComments() {
        if (topicId >= 0) {
            // Only the meta count of this first page of 10 is used; the comment items are not
            // shown here. Failures go to NoOpErrorHandler, leaving the count at -1.
            ApiService.getInstance().api.getTopicCommentList(topicId, 0, 10)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseList<CommentInfo>>bindToLifecycle())
                    .subscribe(new Action1<ResponseList<CommentInfo>>() {
                        @Override
                        public void call(ResponseList<CommentInfo> infoResponseList) {
                            handleComments(infoResponseList);
                        }

                        // 处理已经下载好的数据
                        public void handleComments(ResponseList<CommentInfo> data) {
                            if (data != null && data.meta != null) {
                                commentNum = data.meta.commentNum;
                                // If the topic has not arrived yet, only the field is set, and
                                // handleTopic applies the count when the topic comes in.
                                if (topic != null) {
                                    headerView.setCommentBtn(topic.name, commentNum, topicId);
                                }
                            }
                        }
                    }, new NoOpErrorHandler());
        }
    }

    public void loadTopic() {
        if (topicId >= 0) {
            // Bound until DESTROY so the result is not delivered after the activity is destroyed.
            ApiService.getInstance().api.getTopic(topicId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Topic>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Action1<Topic>() {
                        @Override
                        public void call(Topic topic) {
                            handleTopic(topic);
                        }

                        // 处理已经下载好的数据
                        public void handleTopic(Topic data) {
                            // The loading view is closed even when data is null, in which case
                            // nothing is bound.
                            closeLoadingView();
                            topic = data;
                            if (topic != null) {
                                bindTopic();
                                headerView.setCommentBtn(data.name, commentNum, topicId);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }

                        // 处理下载错误
                        public void handleError(Throwable e) {
                            // An HttpException carries the server status code, which the error
                            // view is given; any other failure shows the generic error.
                            if(e instanceof HttpException) {
                                int statusCode = ((HttpException)e).code();
                                showLoadingError(statusCode);
                            } else {
                                showLoadingError();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // Request code 3 carries the updated count in the "commentNum" extra, defaulting
                // to -1. It is held in a local, so the commentNum field keeps its earlier value.
                int commentNum = data.getIntExtra("commentNum", -1);
                headerView.setCommentBtn(topic.name, commentNum, topicId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the listener no longer runs once the activity
        // is destroyed.
        listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

}
