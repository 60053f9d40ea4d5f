/*
 * Remote operations on one team: its info, a page of feeds, the user's setting, and a join
 * application with an intro text.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public interface TeamService {
    rx.Observable<GroupInfo2> fetchTeamInfo(int teamId);
    rx.Observable<ResponseList<FeedItem>> fetchTeamFeeds(int teamId, int limit, int offset);
    rx.Observable<Response> applyToTeam(int teamId, String intro);

    Observable<TeamSetting> fetchMyTeamSetting(int teamId);
}
