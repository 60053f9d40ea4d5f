/*
 * Pairs the team list view with its presenter: the presenter fetches the official teams and pages
 * of teams, and the view shows the list, appends to it and marks it finished.
 */
package unnamed;

import java.util.List;

public interface TeamListContract {
    interface TeamListView extends BaseView<TeamListPresenter> {
        void showOfficialTeams(List<GroupInfo2> teams);

        void appendTeams(List<GroupInfo2> teams, boolean isFirstPage, boolean finished);

        void setFinished(boolean finished);

        ErrorReporter getErrorHandler();
    }

    interface TeamListPresenter extends Presenter {

        void loadOfficialTeams();

        void loadTeams(int type, boolean reload);
    }
}
