/*
 * Builds requests that differ only in the "op" value, 3 for follow and 4 for unfollow, each
 * carrying target_uid. Both are sent through ApiService's friendOption endpoint, and the response
 * Observable is returned to the caller.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

public class FriendOptionApi {

    public Observable<Response> follow(int targetUid) {
        Request request = new Request();
        request.addProperties("op", 3);
        request.addProperties("target_uid", targetUid);
        return ApiService.getInstance().api.friendOption(request);
    }

    public Observable<Response> unfollow(int targetUid) {
        Request request = new Request();
        request.addProperties("op", 4);
        request.addProperties("target_uid", targetUid);
        return ApiService.getInstance().api.friendOption(request);
    }

}
