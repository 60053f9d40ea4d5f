/*
 * Loads one user by id through the data source and hands the result to the shared single-item
 * presenter logic, which drives the view. reload repeats the fetch, updateUser pushes a user
 * without a request, and getUser reads the item that the base class holds.
 */
package unnamed;

import com.netease.gamecenter.data.User;
import com.netease.gamecenter.data.source.UserDataSource;

import rx.Observable;

public class UserDetailPresenter extends SingleItemPresenterImpl<User>
        implements UserDetailContract.UserDetailPresenterContract {

    private UserDetailContract.UserDetailViewContract view;
    private int userId;
    private UserDataSource dataSource;

    public UserDetailPresenter(UserDetailContract.UserDetailViewContract view,
                               final int userId,
                               final UserDataSource dataSource){
        super(view, new SingleItemSource<User>(){

            @Override
            public Observable<User> fetch() {
                // A new observable is requested from the data source each time fetch is called, so
                // a reload asks for fresh data.
                return dataSource.getUser(userId);
            }
        });
        this.view = view;
        this.userId = userId;
        this.dataSource = dataSource;
    }


    public void reload() {
        loadItem();
    }

    /**
     * Shows the given user at once, without a request.
     */
    public void updateUser(User user) {
        onItemLoaded(user);
    }

    public User getUser() {
        return item;
    }
}
