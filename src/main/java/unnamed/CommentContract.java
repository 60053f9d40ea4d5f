/*
 * Declares the contracts between the comment screens and their presenters as nested interfaces.
 * CommentView and CommentPresenter form one pair: the presenter loads, sorts, reloads, reports and
 * deletes comments, and pushes a rating summary, comment pages and the load-finished state back to
 * the view. View and View2 are further view contracts tied to BasePresenter, while Presenter and
 * Listener stand on their own. CommentListPresenter is the CommentView implementation shown here.
 */
package unnamed;

import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.List;

public interface CommentContract {

    /**
     * In CommentListPresenter the list setters and removals rebuild every adapter row, while
     * updateComment swaps only the matching row.
     */
    interface CommentView extends BaseView<CommentPresenter> {

        void onCommentDeleted(int commentId);

        /**
         * CommentListPresenter acts only on the types "thread", "game" and "collection"; any other
         * type does nothing.
         */
        void openEditor(int targetId, String type, String title);

        void setRatingSummary(GroupInfo summary);
        void updateComment(CommentInfo comment);

        // 评论更新
        void setCommentList(List<CommentInfo> comments);
        /**
         * In CommentListPresenter, reloading true drops comments already held before merging this
         * page by id, and total replaces the stored count rather than adding to it.
         */
        void appendComments(List<CommentInfo> comments, boolean reloading, int total);
        void setLoadFinished(boolean finished);

        /**
         * CommentListPresenter returns the ErrorReporter it was constructed with.
         */
        ErrorReporter getToaster();
        void onReported(int commentId);

    }

    interface CommentPresenter extends unnamed.Presenter {

        void openEditor(String title);
        void refreshComments(boolean refreshList);

        void reportComment(int commentId);

        /**
         * CommentListPresenter calls this with refresh true whenever the sort header reports a new
         * sort type.
         */
        void loadComments(int sortType, boolean refresh);
        void reloadComment(int commentId);
        void deleteComment(int commentId);
    }

    /** View of the older one-comment screen (comment.ui.CommentDetailActivity). */
    interface View extends BaseView<BasePresenter> {
        CommentSource getCommentSource();

        void onCommentLoaded(CommentInfo comment);

        void onCommentsLoaded(List<CommentInfo> comments, boolean replaceAll, int totalCount);

        void onLoading();

        void onLoadFinished(boolean noMoreToLoad);

        void onCommentPosted();

        void onCommentLiked(int commentId);

        void onCommentDeleted(int commentId);

        void onCommentReported(int commentId);

        void onHighlightIndex(int index);

        void onCommentStateChanged(GroupInfo state);
    }

    /** View of the older comment section (comment.view.CommentViewDivision). */
    interface View2 extends BaseView<BasePresenter> {
        CommentSource getSource();

        void setTarget(GroupInfo target);

        void setComments(List<CommentInfo> list);

        void updateComments(List<CommentInfo> list, boolean isRefresh, int totalCount);

        void updateComment(CommentInfo comment);

        void onItemChanged(int position);

        void deleteComment(int id);

        void onReportSuccess(int id);

        void openEditActivity(int id, String targetId, String targetGameId);

        void onLoadingChanged(boolean isLoading);
    }

    interface Presenter {
        void onEmptyViewClick(String targetId);

        void deleteComment(int id);

        void reportComment(int id);

        void editComment(int id);

        void reload(boolean refresh);

        void reloadComment(int id);
    }

    interface Listener {
        void onCommentDeleted();

        void onLoadingChanged(boolean isLoading);
    }
}
