/*
 * Groups two view/presenter contracts: a ViewListener that also renders feed and user lists, and a
 * DataListener with no extra members.
 */
package unnamed;

import com.netease.gamecenter.data.User;

import java.util.List;

public interface FeedContracts {

    interface ListViewContract extends MessageContract.ViewListener {
        /**
         * FeedList渲染
         */
        void showFeeds(List<DataEnvelope> data);

        /**
         * UserList渲染
         */
        void showUsers(List<User> data);
    }

    interface PresenterContract extends MessageContract.DataListener {

    }
}
