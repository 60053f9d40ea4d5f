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
     * FeedAdapter calls onItemClick from the not-interested action with the feed id, not when a
     * thread is opened.
     */
    interface FeedItemPresenter extends Presenter {
        void onItemClick(int feedId);

        void onShareClick();

        void onCommentClick();

        void onMoreClick();
    }
}
