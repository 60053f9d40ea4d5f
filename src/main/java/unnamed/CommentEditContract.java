/*
 * Pairs a view and a presenter for editing a comment. The view shows edit info, a loading state,
 * alpha and save enablement, finishes the edit, and supplies an ErrorReporter. The presenter
 * submits edits, saves drafts, answers whether its image list is empty, and posts a reply to a
 * user id.
 */
package unnamed;

import com.netease.gamecenter.domain.model.CommentEditInfo;

public interface CommentEditContract {
    /**
     * Editing counterpart of CommentListView.
     */
    interface CommentEditView extends BaseView<CommentEditPresenter> {
        ErrorReporter getPresenterContext();

        void showEditInfo(CommentEditInfo content);

        void showLoading();

        void setAlpha(float alpha);

        void setSaveEnabled(boolean enabled);

        void finishEdit();
    }

    interface CommentEditPresenter extends Presenter {
        void submit(CommentEditInfo editInfo);

        void saveDraft(CommentEditInfo editInfo);

        boolean isImageListEmpty();

        void postReply(String content, int replyUserId);
    }
}
