/*
 * Source of the current user's groups, fetched one page at a time by limit and offset.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public interface GroupListApi {
    rx.Observable<ResponseList<GroupInfo2>> fetchMyGroups(int limit, int offset);
}
