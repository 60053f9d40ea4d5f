package unnamed;

import java.util.List;

public interface FeedContract {
    interface FeedListView extends BaseView<FeedItemPresenter> {
        void showItems(List<FeedItem> items);

        void showError(Throwable t);

        void updateItemAt(int i, FeedItem item);

        void addItemAt(int i, FeedItem item);

        void replaceItemAt(int i, FeedItem item);

        void showLoading();

        void hideLoading();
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
