package unnamed;

import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.List;

public interface CommentListContract {
    /**
     * The presenter calls these on the main thread. setLoadMoreEnabled receives the server's
     * finish flag for the reply list.
     */
    interface CommentListView extends BaseView<CommentListPresenter> {
        ErrorReporter getPresenterContext();

        void showComment(CommentInfo comment);

        void removeComment(int commentId);

        void showReplies(List<CommentInfo> list, boolean autoLoadMore, int reply);

        void setCommentCount(int reply);

        void setLoadMoreEnabled(boolean loadMoreEnabled);

        void showCommentExtra(GroupInfo extra);

        void showLoading();

        void showReportedComment(int commentId);
    }

    interface CommentListPresenter extends Presenter {
    }
}
