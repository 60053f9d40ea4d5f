/*
 * Pairs a view that shows hot posts, errors and opened threads with a presenter that can open
 * threads.
 */
package unnamed;

import java.util.List;

/**
 * 热帖
 */
public interface HotPostContract {

    interface View2 extends BaseView<Presenter> {
        void showPosts(List<ThreadInfo2> event);

        void showError(Throwable throwable);

        void openThread(int tid);
    }

    interface Presenter extends unnamed.Presenter {
        void openThread(int tid);
    }
}
