package unnamed;

import java.util.List;

public interface UserPostListContract {
    /**
     * onLoadMore is called by the presenter once paging has finished.
     */
    interface PostListView extends BaseView<PostListPresenter> {
        void showPosts(List<PostInfo> paged);

        void showError(Throwable e);

        void onLoadMore();
    }

    interface PostListPresenter extends Presenter {
        void loadPosts();

        int getTotalCount();
    }
}
