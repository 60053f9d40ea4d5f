/*
 * Team service backed by the shared ApiService instance: each method delegates to one api call,
 * adding no logic beyond building the apply request.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class TeamApi implements TeamService {
    @Override
    public Observable<GroupInfo2> fetchTeamInfo(int teamId) {
        return ApiService.getInstance().api.getTeamInfo(teamId);
    }

    @Override
    public Observable<ResponseList<FeedItem>> fetchTeamFeeds(int teamId, int limit, int offset) {
        return ApiService.getInstance().api.getTeamFeeds(teamId, limit, offset);
    }

    @Override
    public Observable<TeamSetting> fetchMyTeamSetting(int teamId) {
        return ApiService.getInstance().api.getMyTeamSetting(teamId);
    }

    @Override
    public Observable<Response> applyToTeam(int teamId, String intro) {
        // The intro goes out under the desc key of the request body, and teamId is passed
        // separately.
        Request request = new Request();
        request.addProperties("desc", intro);
        return ApiService.getInstance().api.applyTeam(teamId, request);
    }

}
