/*
 * Pairs the feed list view with its presenter: the presenter loads, refreshes and pages feeds and
 * handles dislikes, then reports back through the view's whole-list and per-index update methods.
 */
package unnamed;

import java.util.List;

public interface FeedContract {
    interface FeedListView extends BaseView<FeedItemPresenter> {
        void showItems(List<FeedItem> items);

        void showError(Throwable t);

        void updateItemAt(int i, FeedItem item);

        void removeItemAt(int i, FeedItem item);

        void insertItemAt(int i, FeedItem item);

        void showNoMore();

        void refreshAllItems();
    }

    /**
     * FeedAdapter calls dislikeFeed from the not-interested action with the feed id.
     */
    interface FeedItemPresenter extends Presenter {
        void dislikeFeed(int feedId);

        void loadMore();

        void refresh();

        void loadLatest();
    }
}
