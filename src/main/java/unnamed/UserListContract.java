/*
 * Pairs a user list view, which shows a given list, with a presenter that receives the list to
 * show.
 */
package unnamed;

import com.netease.gamecenter.data.User;

import java.util.List;

public interface UserListContract {

    interface View2 extends BaseView<Presenter> {
        void showUsers(List<User> mItems);
    }

    interface Presenter extends unnamed.Presenter {
        void setUsers(List<User> mItems);
    }
}
