/*
 * Declares the recommend view, which takes typed item lists and errors, and a presenter that can
 * reload.
 */
package unnamed;

import java.util.List;

public interface RecommendContract {

    interface RecommendView extends BaseView<Presenter> {
        void showItems(int groupType, List items);
        void showError(Throwable e);
    }

    interface Presenter extends unnamed.Presenter {
        void refresh(boolean reset);
    }
}
