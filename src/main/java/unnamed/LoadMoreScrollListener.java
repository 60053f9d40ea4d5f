/*
 * Requests another page when a RecyclerView with a LinearLayoutManager is scrolled to within five
 * items of the end. loading stays true from each request until the item count grows past the last
 * recorded total, so each page fires onLoadMore only once.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "RecyclerLoadMoreScrollListener";

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private LinearLayoutManager layoutManager;
    private OnLoadMoreListener listener;

    int visibleCount;
    int totalCount;
    int firstVisiblePosition;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;

    public LoadMoreScrollListener(LinearLayoutManager layoutManager, OnLoadMoreListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleCount = recyclerView.getChildCount();
        totalCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        // loading starts true and previousTotal starts at 0, so the first scroll with any items
        // only records the count.
        if (loading) {
            if (totalCount > previousTotal) {
                loading = false;
                previousTotal = totalCount;
            }
        }

        // Example: 20 items, 6 visible children and first visible position 9 give 14 <= 14, so a
        // load fires.
        if (!loading && (totalCount - visibleCount) <= (firstVisiblePosition + visibleThreshold)) {
            // Close to the end of the list
            listener.onLoadMore();
            loading = true;
        }
    }
}
