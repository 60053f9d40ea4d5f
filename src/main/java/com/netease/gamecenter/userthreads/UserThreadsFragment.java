/*
 * Pages through one user's posts and shows them as a list with a loading spinner and an
 * empty-state view. onCreate reads the arguments, builds the adapter and creates a
 * PostListPresenterImpl with this fragment as the view. It then starts the presenter, which
 * reports back through showPosts and showError. Those callbacks can arrive before onCreateView has
 * built the views, so dataLoaded and error carry the outcome until the views exist.
 * updateVisibility derives the list and blank-view visibility from that state.
 */
package com.netease.gamecenter.userthreads;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.List;

import unnamed.ActivityErrorHandler;
import unnamed.ItemClickListener2;
import unnamed.LoadingErrorHandler;
import unnamed.UserPostListContract;
import unnamed.PostListPresenterImpl;
import unnamed.PostRepository;
import unnamed.Presenter;
import unnamed.RecommendPostAdapter;
import unnamed.ThreadInfo2;

public class UserThreadsFragment extends BaseFragment implements UserPostListContract.PostListView {
    // views
    private XRecyclerView recyclerView;
    private KzBlankView blankView;
    private LoadingView loadingView;

    private RecommendPostAdapter adapter;
    private UserPostListContract.PostListPresenter presenter;
    /**
     * Set to true by the first showPosts and never reset in this class; it stops the spinner from
     * restarting when the view is rebuilt.
     */
    private boolean dataLoaded = false;
    /**
     * Holds a failure that arrived while neither a loading view nor an activity was available, so
     * onCreateView can show it later.
     */
    private Throwable error;
    private String zoneName;
    private boolean autoTrace = false;

    @Override
    public void setPresenter(Presenter presenter) {
        // The cast means any presenter that is not a UserPostListContract.PostListPresenter fails
        // here with a ClassCastException.
        bindPresenter((UserPostListContract.PostListPresenter) presenter);
    }

    @Override
    public String getTraceName() {
        return zoneName;
    }

    @Override
    public boolean isTrackable() {
        return autoTrace;
    }

    public static UserThreadsFragment newInstance(int userId, String name, boolean trackable) {
        UserThreadsFragment fragment = new UserThreadsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putBoolean("autoTrace", trackable);
        bundle.putString("zoneName", name);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate and must have been set, as newInstance does; a
        // fragment built without arguments fails on getArguments().
        final int uid = getArguments().getInt("userId", -1);
        zoneName = getArguments().getString("zoneName", null);
        autoTrace = getArguments().getBoolean("autoTrace", false);
        super.onCreate(savedInstanceState);

        ItemClickListener2<ThreadInfo2> listener = new ItemClickListener2<ThreadInfo2>() {
            @Override
            public void onItemClick(View view, ThreadInfo2 item, Object... extras) {
                // Null items are ignored; the view's context is cast to Activity to open the
                // thread detail with the current zone.
                if (item != null) {
                    // 点击
                    ThreadDetailActivity.launch((Activity) view.getContext(), item.id, getZone());
                }
            }
        };
        adapter = new RecommendPostAdapter(listener);

        // The new presenter is not kept here, and nothing else in this class assigns presenter
        // before start(), so the next line relies on setPresenter having been called while this
        // constructor ran.
        new PostListPresenterImpl(this, new PostRepository(), uid);
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xrecycler_fragment, container, false);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // Reaching the bottom of the list asks the presenter for the next page of posts.
                presenter.loadPosts();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        blankView = (KzBlankView) view.findViewById(R.id.empty);
        blankView.setImageDrawableId(R.drawable.blankpage07);
        blankView.setText("暂无帖子");

        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // The spinner restarts only if no posts have arrived yet; a view rebuilt after data loaded
        // skips it.
        if (!dataLoaded) {
            loadingView.restartLoading();
        }
        // Replays an error that showError stored while no view or activity was present.
        if (error != null) {
            showError(error);
        }

        updateVisibility();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void showPosts(List<ThreadInfo2> posts) {
        // Views may still be null when the presenter answers before onCreateView, so each view
        // call is guarded; the adapter exists from onCreate.
        if (recyclerView != null) {
            recyclerView.loadComplete();
        }

        dataLoaded = true;
        if (loadingView != null) {
            loadingView.hideLoading();
        }

        adapter.setItems(posts);
        updateVisibility();
        // Reports the presenter's total count after every page, not just the size of this batch.
        dispatchEvent(0, presenter.getTotalCount());
    }

    @Override
    public void showError(Throwable ex) {
        // The error goes to the spinner if it is visible, otherwise to the hosting activity, and
        // is stored for onCreateView only when neither is available.
        if (loadingView != null && loadingView.isLoadingShown()) {
            new LoadingErrorHandler(loadingView).handleError(ex);
        } else if (getActivity() != null) {
            new ActivityErrorHandler(getActivity()).handleError(ex);
        } else {
            error = ex;
        }

        updateVisibility();
    }

    @Override
    public void onLoadMore() {
        // Turns off bottom refresh so that reaching the end of the list no longer triggers
        // loadPosts.
        if (recyclerView != null) {
            recyclerView.setBottomRefreshable(false);
        }
    }

    public void bindPresenter(UserPostListContract.PostListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Before any data both views are INVISIBLE, so they keep their layout space. After data the
     * list is shown and the blank view appears only for an empty adapter; for example showPosts
     * with an empty list makes getItemCount() 0, so "暂无帖子" is displayed.
     */
    private void updateVisibility() {
        // Both views exist only after onCreateView, so calls from earlier presenter callbacks
        // change nothing.
        if (recyclerView == null || blankView == null) {
            return;
        }
        if (dataLoaded) {
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter.getItemCount() > 0) {
                blankView.setVisibility(View.GONE);
            } else {
                blankView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            blankView.setVisibility(View.INVISIBLE);
        }
    }
}
