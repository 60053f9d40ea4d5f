package unnamed;

import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.List;

public interface CommentListContract {
    /**
     * The presenter calls these on the main thread. setRepliesFinished receives the server's
     * finish flag for the reply list.
     */
    interface CommentListView extends BaseView<CommentListPresenter> {
        ErrorReporter getPresenterContext();

        void showComment(CommentInfo comment);

        void onCommentReported(int commentId);

        void showReplies(List<CommentInfo> list, boolean refresh, int totalCount);

        void onCommentDeleted(int commentId);

        void setRepliesFinished(boolean finished);

        void showCommentExtra(GroupInfo extra);

        void showLoading();

        void showReplyType(int replyType);
    }

    interface CommentListPresenter extends Presenter {
    }
}
