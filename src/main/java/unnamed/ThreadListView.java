/*
 * Presents a user's post list as an ordered group of list adapters: an optional title section, the
 * post adapter and an optional empty-state section, all exposed through getAdapters. showPosts and
 * showError update the post items, recompute whether the title and empty view are visible, and
 * notify listeners with 0 and 2. onLoadMore notifies with 1. A tapped post opens its detail
 * screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.List;

public class ThreadListView extends BaseModel implements UserPostListContract.PostListView {

    protected TraceZone traceZone;
    private StatusAdapter emptyView;
    private TitleSectionAdapter titleView;

    private UserPostListContract.PostListPresenter presenter;
    private Context context;
    private RecommendPostAdapter threadAdapter;
    private List<DelegateAdapter.ListAdapterItem> adapters;

    /**
     * True until the first showPosts or showError, which keeps the empty view hidden before any
     * result has arrived.
     */
    private boolean initialLoadPending = true;

    public ThreadListView(Context context, TitleSectionAdapter title, StatusAdapter empty, TraceZone traceZone) {
        this.context = context;
        this.traceZone = traceZone;

        this.titleView = title;
        this.emptyView = empty;

        adapters = new ArrayList<>();

        ItemClickListener2<ThreadInfo2> threadClickListener = new ItemClickListener2<ThreadInfo2>() {
            @Override
            public void onItemClick(View view, ThreadInfo2 data, Object... args) {
                if (data != null) {
                    // The clicked view's context is cast to Activity; null items are ignored.
                    ThreadDetailActivity.launch((Activity) view.getContext(), data.id, traceZone);
                }
            }
        };

        threadAdapter = new RecommendPostAdapter(threadClickListener);

        // Sections are added in this order, and a null title or empty section is simply left out.
        if (title != null) {
            adapters.add(title);
        }
        adapters.add(threadAdapter);
        if (empty != null) {
            adapters.add(empty);
        }

        // Run in the constructor so both sections start in a consistent state; the empty view
        // starts hidden because initialLoadPending is true.
        updateTitleVisibility();
        updateEmptyView();
    }

    public List<DelegateAdapter.ListAdapterItem> getAdapters() {
        return adapters;
    }

    @Override
    public void showPosts(List<ThreadInfo2> data) {
        threadAdapter.setItems(data);
        initialLoadPending = false;
        updateTitleVisibility();
        updateEmptyView();

        if (titleView != null) {
            // Needs attachPresenter or setPresenter to have run first; the total is shown as a
            // string.
            titleView.setInfo("" + presenter.getTotalCount());
        }
        notifyListeners(0, null);
    }

    @Override
    public void showError(Throwable error) {
        initialLoadPending = false;
        updateTitleVisibility();
        updateEmptyView();

        if (context != null) {
            // The context is cast to Activity for error handling.
            new ActivityErrorHandler((Activity) context).handleError(error);
        }
        notifyListeners(2, false);
    }

    @Override
    public void setPresenter(Presenter presenter) {
        attachPresenter((UserPostListContract.PostListPresenter) presenter);
    }

    @Override
    public void onLoadMore() {
        notifyListeners(1, null);
    }

    public void attachPresenter(UserPostListContract.PostListPresenter presenter) {
        this.presenter = presenter;
    }

    private void updateTitleVisibility() {
        if (titleView != null) {
            // The title is visible exactly when the post adapter holds at least one item.
            if (threadAdapter.getCount() > 0) {
                titleView.setVisible(true);
            } else {
                titleView.setVisible(false);
            }
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Example: showPosts with an empty list leaves count 0 and the flag false, so the
            // empty view shows; before any result it stays hidden.
            if (threadAdapter.getCount() <= 0 && !initialLoadPending) {
                emptyView.setVisible(true);
            } else {
                emptyView.setVisible(false);
            }
        }
    }
}
