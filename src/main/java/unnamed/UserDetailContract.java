/*
 * Narrows the generic single-item view and presenter contracts to the user detail screen, with
 * User as the item type.
 */
package unnamed;

import com.netease.gamecenter.data.User;

public interface UserDetailContract {

    interface UserDetailViewContract extends SingleItemContract.SingleItemView<User> { }

    interface UserDetailPresenterContract extends SingleItemContract.SingleItemPresenter { }
}
