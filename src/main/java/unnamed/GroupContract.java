/*
 * Contract between a group list view and its presenter: the presenter pages, refreshes and edits
 * the group list, and the view shows loading, errors or groups.
 */
package unnamed;

import java.util.List;

public interface GroupContract {
    interface GroupView<U extends GroupPresenter> extends BaseView<U> {
        void showLoading();

        void showError(Throwable error);

        void showGroups(List<GroupInfo2> groups);
    }

    interface GroupPresenter extends Presenter {
        void loadMore();

        void refresh();

        void removeGroup(GroupInfo2 group);

        void addGroup(GroupInfo2 group);

    }
}
