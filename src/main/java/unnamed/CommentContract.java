package unnamed;

import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.List;

/**
 * Contract between the comment list view and its presenter.
 */
public interface CommentContract {

    interface CommentView extends BaseView<CommentPresenter> {

        void onCommentDeleted(int commentId);

        void openEditor(int commentId, String type, String title);

        void setRatingSummary(GroupInfo summary);
        void updateComment(CommentInfo comment);

        // 评论更新
        void setCommentList(List<CommentInfo> comments);
        /**
         * reloading true replaces everything loaded so far; total is the server count shown in the
         * header.
         */
        void appendComments(List<CommentInfo> comments, boolean reloading, int total);
        void setLoading(boolean loading);

        ErrorReporter getToaster();
        void onReported(int commentId);

    }

    interface CommentPresenter extends Presenter {

        void loadComments(String threadKey);
        void refreshComments(boolean refreshList);

        void replyComment(int commentId);

        void likeComment(int commentId, boolean isLike);
        void deleteComment(int commentId);
        void reportComment(int commentId);
    }

}
