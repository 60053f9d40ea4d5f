/*
 * Passes user lists straight to its view. The constructor registers the presenter with that view,
 * and start does nothing.
 */
package unnamed;

import com.netease.gamecenter.data.User;

import java.util.List;

public class UserListPresenter extends BasePresenter<UserListContract.View2> implements UserListContract.Presenter {


    public UserListPresenter(UserListContract.View2 view) {
        super(view);
        // Registering here gives the view this presenter as soon as the presenter is created.
        view.setPresenter(this);
    }

    @Override
    public void setUsers(List<User> mItems) {
       view.showUsers(mItems);
    }

    @Override
    public void start() {
    }

}
