package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

/**
 * UserApi over the game center API.
 */
public class UserApiImpl implements UserApi {
    @Override
    public Observable<User> getUser(int uid) {
        return ApiService.getInstance().api.getUserInfo(uid);
    }

    @Override
    public Observable<Response> follow(int uid) {
        return ApiService.getInstance().api.addFollow(uidRequest(uid));
    }

    @Override
    public Observable<Response> unfollow(int uid) {
        return ApiService.getInstance().api.removeFollow(uidRequest(uid));
    }

    private static Request uidRequest(int uid) {
        Request request = new Request();
        request.addProperties("uid", uid);
        return request;
    }
}
