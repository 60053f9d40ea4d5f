package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

/**
 * Loads the newest 20 activities of a user.
 */
public class UserActivitiesModel {
    public Observable<ResponseList<UserActivity>> load(int uid) {
        return ApiService.getInstance().api.getUserActivities(uid, 20, 0);
    }
}
