/*
 * Declares the thread detail screen's interfaces: an empty presenter type, a listener told when a
 * thread has loaded, the older thread body view, and the detail view that shows a thread and
 * learns of its deletion or report.
 */
package unnamed;

import com.netease.gamecenter.domain.model.ThreadInfo;

public interface ThreadDetailContract {

    interface ThreadDetailPresenter extends Presenter {

    }

    interface ThreadLoadView extends BaseView<Presenter> {
        void onThreadLoaded();
    }

    /** View of the older thread body (thread.detail.ThreadDetailDivision). */
    interface View extends BaseView<BasePresenter> {
        CommentSource getHost();

        void showThreadDetail(ThreadInfo thread);

        void onDeleted();

        void onTopped();

        void onTopCanceled();
    }

    interface ThreadDetailView extends BaseView<Presenter> {
        ErrorReporter getErrorHandler();

        void showThread(ThreadInfo thread);

        void onThreadDeleted();

        void onThreadReported();
    }
}
