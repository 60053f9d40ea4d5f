package unnamed;

import com.netease.gamecenter.domain.model.CommentEditInfo;

public interface CommentEditContract {
    /**
     * Editing counterpart of CommentListView. The presenter declares nothing beyond Presenter.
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
    }
}
