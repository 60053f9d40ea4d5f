/*
 * Contract between a post list view, which shows posts and errors and learns when paging has
 * ended, and a presenter that loads posts and reports the total count.
 */
package unnamed;

import java.util.List;

public interface UserPostListContract {
    interface PostListView extends BaseView<Presenter> {
        void showPosts(List<ThreadInfo2> paged);

        void showError(Throwable e);

        void onLoadMore();
    }

    interface PostListPresenter extends Presenter {
        void loadPosts();

        int getTotalCount();
    }
}
