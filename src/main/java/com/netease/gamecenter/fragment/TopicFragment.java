/*
 * Inflates fragment_topic and shows a topic's comments in an XListView through a
 * TopicCommentAdapter, paging them in with RxJava. setTopic stores the topic and calls
 * loadComments, which asks for page commentPage of topic.id through DataManager, retries with a
 * direct API call on error, and binds both chains to the fragment lifecycle. Results reach
 * commentAction on the main thread; it restarts the list on page zero, skips comment ids already
 * shown, takes the next page and total from meta, and hands comments, topic, games and total to
 * the adapter. Once commentsFinished is set, loadComments does nothing until resetComments clears
 * it. A Retrofit responseCallback for paged game lists and the list view setup are carried
 * alongside.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.BaseActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.ypw.android.business.trace.TraceZone;
import com.netease.gamecenter.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.CollectionUtils;
import unnamed.ErrorHandler;
import com.netease.ypw.android.business.data.dto.ResponseList;

import unnamed.DataManager;
import unnamed.TopicCommentAdapter;

public class TopicFragment extends GameInfoBaseFragment {

    private WeakReference<XListView> listViewRef;
    private TraceZone traceZone;
    private List<Game> games = new ArrayList<>();
    private SparseArray<Game> gamesById = new SparseArray<>();
    private XListView.XListViewListener pullListener;
    /**
     * Read only in onCreateView, where false makes the inflated root INVISIBLE.
     */
    private boolean visible = true;
    private int nextPage = 0;
    private int pageCount = 0;
    private boolean loadingDisabled = false;
    private boolean loadEnabled = true;
    private boolean refreshEnabled = true;
    /**
     * When true, onCreateView leaves the list without an adapter.
     */
    private Boolean adapterDisabled = false;
    private Boolean scrollToTopPending = false;
    private boolean noMoreData = false;
    public String tag = "";
    public String sortOrder = "";
    public String keyword = "";
    public int selectedIndex = -1;
    Activity activity = null;
    /**
     * Games from this callback reach the screen through notifyDataSetChanged, so the adapter must
     * already hold this same games list; setGames and commentAction both hand it over.
     */
    public Callback<ListResponse<Game>> responseCallback = new Callback<ListResponse<Game>>() {
        @Override
        public void onResponse(Response<ListResponse<Game>> response, Retrofit retrofit) {
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).closeLoadingView();
            }
            if (listViewRef.get() != null) {
                listViewRef.get().stopRefresh();
                listViewRef.get().stopLoadMore();
            }
            if (response.isSuccess()) {
                if (response.body() != null) {
                    if (response.body().meta != null) {
                        pageCount = response.body().meta.pageCount;
                        if (response.body().meta.next != null) {
                            nextPage = response.body().meta.next.page;
                        } else {
                            nextPage = -1;
                        }
                    }
                    List<Game> the_games = response.body().data;
                    int[] counts = CollectionUtils.getPageInfo(response);
                    int count = counts[0];
                    int page_count = counts[1];
                    // A first-page answer clears the stored games before the new ones are
                    // appended.
                    if (page_count == 0) {
                        noMoreData = false;
                        games.clear();
                    }
                    // Example: meta.next is null, so nextPage is -1; it is reset to 0 and
                    // noMoreData becomes true for setFinish below.
                    if (nextPage < 0) {
                        nextPage = 0;
                        noMoreData = true;
                    }
                    if (the_games != null) {
                        games.addAll(the_games);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listViewRef != null && listViewRef.get() != null) {
                        // Example: count 20 with 15 games held disables pull-to-load; 20 or more
                        // games enable it.
                        if (games.size() < count) {
                            listViewRef.get().setPullLoadEnable(false);
                        } else {
                            listViewRef.get().setPullLoadEnable(true);
                        }
                        listViewRef.get().setFinish(noMoreData);
                    }
                }
            } else {
                // On a non-success answer the games stay as they were; only the error is reported
                // and the finish state restored.
                new ErrorHandler(activity).handleResponse(response);
                if (listViewRef.get() != null) {
                    listViewRef.get().setFinish(noMoreData);
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // On a transport failure the stored games are kept; the loading view is closed and the
            // list animations are stopped.
            e.printStackTrace();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).closeLoadingView();
            }
            new ErrorHandler(activity).handleError(e);
            if (listViewRef.get() != null) {
                listViewRef.get().setFinish(noMoreData);
                listViewRef.get().stopRefresh();
                listViewRef.get().stopLoadMore();
            }
        }
    };
    /**
     * Created in onAttach with the activity and traceZone and released in onDestroy.
     */
    private TopicCommentAdapter adapter;
    private View rootView;
    private View footerView;
    XListView.XListViewListener xListViewListener;
    private boolean drawPending = false;
    public ViewTreeObserver.OnScrollChangedListener scrollListener;

    public XListView getListView() {
        return listViewRef != null ? listViewRef.get() : null;
    }

    public void setTraceZone(TraceZone traceZone) {
        this.traceZone = traceZone;
        if (adapter != null)
            adapter.setTraceZone(this.traceZone);
    }

    public void setGames(List<Game> games) {
        this.games = games;
        if (adapter != null) {
            adapter.setGames(this.games);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        // No games are given to the new adapter here; they arrive through setGames or the next
        // comment response.
        adapter = new TopicCommentAdapter(activity, traceZone);
        hideLoadingView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so its visibility can follow the visible flag.
        rootView = inflater.inflate(R.layout.fragment_topic, container, false);
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }
        // The root view keeps a strong reference to the list, so the weak reference stays valid
        // while the view exists.
        listViewRef = new WeakReference<>((XListView) rootView.findViewById(R.id.game_list));
        if (!refreshEnabled) {
            listViewRef.get().setPullRefreshEnable(false);
        }
        if (!loadEnabled) {
            listViewRef.get().setPullLoadEnable(false);
        }
        if (pullListener != null) {
            listViewRef.get().setXListViewListener(pullListener);
        }
        if (footerView != null) {
            listViewRef.get().setCustomFooterView(footerView);
        }
        if (xListViewListener != null) {
            listViewRef.get().setXListViewListener(xListViewListener);
        }
        if (!adapterDisabled) {
            listViewRef.get().setAdapter(adapter);
        }
        if (getListView() != null && scrollListener != null) {
            getListView().getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        drawPending = true;
        // One-shot listener: it removes itself, performs a pending scroll to the top once the list
        // is laid out, and lets the frame draw.
        listViewRef.get().getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        listViewRef.get().getViewTreeObserver().removeOnPreDrawListener(this);
                        if (scrollToTopPending) {
                            listViewRef.get().scrollToTop();
                            scrollToTopPending = false;
                        }
                        drawPending = false;
                        return true;
                    }
                });
        hideLoadingView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideLoadingView();
    }

    /**
     * Besides detaching the scroll listener, the adapter is released after the base class has run
     * its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getListView() != null && scrollListener != null) {
            getListView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Closes the loading view only when the adapter has at least one row, checking BaseActivity
     * before TopActivity.
     */
    public void hideLoadingView() {
        if (adapter != null && adapter.getCount() > 0 && activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).closeLoadingView();
            } else if (activity instanceof TopActivity) {
                ((TopActivity) activity).closeLoadingView();
            }
        }
    }

    public void setPullListener(XListView.XListViewListener pullListener) {
        this.pullListener = pullListener;
    }

    private Topic topic;

    /**
     * Page sent with the next request; 0 makes commentAction treat the answer as a fresh start.
     */
    private int commentPage = 0;
    /**
     * The topic's comment total (meta.total), which the adapter shows as the count. Stays -1 until a
     * comment response carrying meta arrives.
     */
    private int commentCount = -1;
    /**
     * Ids of comments already in the list, used to drop repeats across pages; cleared with the
     * list on a page-zero answer.
     */
    private HashSet<Integer> commentIds = new HashSet<>();

    /**
     * Loading starts at once with the current commentPage and commentsFinished; resetComments is
     * the way to restart from page zero.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
        loadComments();
    }

    /**
     * Rewinding to page zero makes the next answer replace the list and its id set instead of
     * appending.
     */
    public void resetComments() {
        commentPage = 0;
        commentsFinished = false;
        loadComments();
    }

    /**
     * Requests the current commentPage, which is the next page after a response with meta.next.
     * Example: after page 0 answers with next page 1, this asks for page 1.
     */
    public void refreshComments() {
        loadComments();
    }

    /**
     * The add, update and remove helpers forward to the adapter and do nothing for a null comment
     * or before onAttach.
     */
    public void addComment(CommentInfo comment) {
        if (comment != null && adapter != null) {
            adapter.addComment(comment);
        }
    }

    public void updateComment(CommentInfo comment) {
        if (comment != null && adapter != null) {
            adapter.updateComment(comment);
        }
    }

    public void removeComment(CommentInfo comment){
        if(comment != null && adapter != null) {
            adapter.removeComment(comment);
        }
    }

    private List<CommentInfo> comments = new ArrayList<>();
    /**
     * Set from response.isFinish() whenever meta is present, and checked first by loadComments.
     */
    private boolean commentsFinished = false;
    private Action1<ListResponse<CommentInfo>> commentAction = new Action1<ListResponse<CommentInfo>>() {
        @Override
        public void call(ListResponse<CommentInfo> response) {
            // A null response or body leaves the list, the page and the count unchanged.
            if (response == null || response.data == null) {
                return;
            }
            if (commentPage == 0) {
                if (comments == null) {
                    comments = new ArrayList<>();
                } else {
                    comments.clear();
                }
                commentIds.clear();
            }

            // Example: page 0 gave ids 5 and 6 and page 1 returns 6 and 7; only 7 is added.
            for (CommentInfo comment : response.data) {
                if (!commentIds.contains(comment.id)) {
                    comments.add(comment);
                    commentIds.add(comment.id);
                }
            }

            // Without meta.next, commentPage keeps its value, so the next load asks for the same
            // page again unless the list is finished.
            if (response.meta != null) {
                commentCount = response.meta.total;
                if (response.meta.next != null) {
                    commentPage = response.meta.next.page;
                }
                commentsFinished = response.isFinish();

                if (getListView() != null) {
                    getListView().setFinish(commentsFinished);
                }
            }
            // A finished list has already been marked through setFinish above, so only an
            // unfinished one has its load-more animation stopped here.
            if (!commentsFinished) {
                stopLoading();
            }
            // Every answer pushes games, comments, topic and total again; the total stays -1 if no
            // answer has carried meta yet.
            adapter.setGames(games);
            adapter.setData(comments, topic, commentCount);

        }
    };

    /**
     * Does nothing until a topic is set or after the last page has been received.
     */
    public void loadComments() {
        if (commentsFinished) {
            return;
        }
        if (topic == null) {
            return;
        }
        // This chain is passed to DataManager.load, and its result is what gets subscribed, again
        // on the main thread and bound to the lifecycle.
        Observable<ResponseList<CommentInfo>> observable = ApiService.getInstance().api.getTopicCommentList(topic.id,
                commentPage,
                10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TopicFragment.this.bindToLifecycle());
        // The retry below subscribes with a plain ErrorHandler rather than this overriding one,
        // and it reuses commentAction, so its results follow the same path.
        DataManager.getInstance().load(observable).observeOn(AndroidSchedulers.mainThread())
                .compose(TopicFragment.this.bindToLifecycle())
                .subscribe(commentAction, new ErrorHandler() {
                    // on failure, request the comments again directly
                    @Override
                    public void onError(int code, String message, Throwable exception) {
                        ApiService.getInstance().api.getTopicCommentList(topic.id,
                                commentPage,
                                10)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(TopicFragment.this.bindToLifecycle())
                                .subscribe(commentAction, new ErrorHandler());
                    }
                });
    }

    /**
     * Stores the listener for the next onCreateView and, when a list exists, applies it at once.
     */
    public void setXListViewListener(XListView.XListViewListener xListViewListener) {
        this.xListViewListener = xListViewListener;
        if (this.xListViewListener != null && listViewRef != null && listViewRef.get() != null) {
            listViewRef.get().setXListViewListener(this.xListViewListener);
        }
    }

    /**
     * Stops only the load-more animation; the finish state is left to setFinish.
     */
    public void stopLoading() {
        if (listViewRef.get() != null) {
            listViewRef.get().stopLoadMore();
        }
    }

}
