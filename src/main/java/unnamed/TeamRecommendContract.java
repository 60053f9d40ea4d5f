/*
 * Declares a group list view that shows lists, updates single items and reports errors, and a
 * presenter that holds items and sends join requests with a reason.
 */
package unnamed;

import java.util.List;

public interface TeamRecommendContract {

    interface View2 extends BaseView<TeamRecommendContract.Presenter> {

        void showItems(List<GroupSetting> items);
        void addItem(GroupSetting item);
        void showError(int viewType, Throwable error);
    }

    interface Presenter extends unnamed.Presenter {

        void joinTeam(int teamId, String reason);

        void setItems(List<GroupSetting> items);
    }
}
