package unnamed;

import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

/**
 * The user calls of the old profile screen: load a user, follow and unfollow.
 */
public interface UserApi {
    Observable<User> getUser(int uid);

    Observable<Response> follow(int uid);

    Observable<Response> unfollow(int uid);
}
