/*
 * Contract pairing a view that shows one user or a user list with this package's presenter type.
 */
package unnamed;

import com.netease.gamecenter.data.User;

import java.util.List;

public interface LifeBoardContract {

    interface View extends BaseView<unnamed.Presenter>{

        ErrorReporter getHostContext();
        void showUser(User user);
        void showUsers(List<User> list);
    }

    interface Presenter extends unnamed.Presenter {}
}
