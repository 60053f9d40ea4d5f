/*
 * Implements the user data source over the remote API: getUser fetches a user's profile and
 * reportUser sends a report, both as Observables from the shared ApiService. For each profile
 * getUser emits, if the user id is the signed-in user's, that profile also replaces the account's
 * current user.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.data.source.UserDataSource;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;
import rx.functions.Action1;

public class UserRemoteDataSource implements UserDataSource {

    @Override
    public Observable<User> getUser(final int userId) {
        return ApiService.getInstance().api.getUserInfo(userId)
                .doOnNext(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // update current user
                        updateCurrentUser(user);
                    }

                    public void updateCurrentUser(User user) {
                        if (AccountManager.isCurrentUserId(userId)) {
                            AccountManager.setCurrentUser(user);
                        }
                    }
                });
    }

    @Override
    public Observable<Response> reportUser(RequestReportInfo info) {
        return ApiService.getInstance().api.reportUser(info);
    }

}
