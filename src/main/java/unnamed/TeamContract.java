/*
 * Contract for a team detail screen: the presenter loads team info, paged feeds, newer feeds and
 * the user's setting, and applies to join; the view shows each result.
 */
package unnamed;

import java.util.List;

public interface TeamContract {
    public interface TeamDetailView extends BaseView<TeamDetailPresenter> {
        void showTeamInfo(GroupInfo2 team);
        /**
         * requestType tells the view which request failed.
         */
        void showFailure(int requestType, Throwable pending);
        void showApplyResult(boolean success);
        void showFeeds(List<FeedItem> feeds);
        void insertFeed(int position, FeedItem item);
        void showSetting(TeamSetting setting);
        void onFeedsEnd();
    }

    public interface TeamDetailPresenter extends Presenter {
        void loadMore();
        void refresh();
        void loadNewer();
        void applyToTeam(String intro);
        void loadSetting();
    }
}
