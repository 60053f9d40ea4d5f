/*
 * Group list source and top-pinning call for teams, both going through the shared ApiService.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.CommonResponse;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class TeamRepository implements GroupListApi{
    @Override
    public Observable<ResponseList<GroupInfo2>> fetchMyGroups(int limit, int offset) {
        // Arguments are reordered for the api, which takes a leading 0, then offset, then limit.
        return ApiService.getInstance().api.getMyTeamList(0, offset, limit);
    }

    public rx.Observable<CommonResponse> bringToTop(int groupId){
        Request request = new Request();
        // The body names the group as gid and sets top to true.
        request.addProperties("gid", groupId);
        request.addProperties("top", true);
        return ApiService.getInstance().api.bringTeamToTop(request);
    }

}
