package unnamed;

import com.netease.gamecenter.data.UnknowData;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

/**
 * Each call returns an rx Observable.
 */
public interface ChatApi {
    Observable<UnknowData> fetchRecommendedUsers();
    Observable<Response> deleteFeed(int feedId);
    /**
     * Both feed queries take the page size first: the recommend feed then pages by offset and
     * filter, the follow feed by cursor id.
     */
    Observable<FeedPage<DataEnvelope>> fetchRecommendFeeds(int pageSize, int pageOffset, String filter);
    Observable<FeedPage<DataEnvelope>> fetchFollowFeeds(int pageSize, long cursorId);
}
