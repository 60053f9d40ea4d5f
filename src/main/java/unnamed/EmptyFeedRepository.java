/*
 * A ChatApi whose two feed fetches each emit a single null page, which FeedPresenter.refresh
 * treats as no new data. deleteFeed still sends the delete request through ApiService, and
 * fetchRecommendedUsers returns null instead of an Observable.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.UnknowData;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

/**
 * 空仓库
 */
public class EmptyFeedRepository implements ChatApi {
    @Override
    public Observable<FeedPage<DataEnvelope>> fetchRecommendFeeds(int pageSize, int pageOffset, String filter) {
        // A single null page: the presenter shows its (empty) list.
        return Observable.just(null);
    }

    @Override
    public Observable<FeedPage<DataEnvelope>> fetchFollowFeeds(int pageSize, long cursorId) {
        return Observable.just(null);
    }

    /**
     * This is the same request RemoteFeedRepository.deleteFeed builds: the id goes in the "id"
     * property.
     */
    @Override
    public Observable<Response> deleteFeed(int deleteId) {
        Request request = new Request();
        request.addProperties("id", deleteId);
        return ApiService.getInstance().api.deleteFeed(request);
    }


    @Override
    public Observable<UnknowData> fetchRecommendedUsers() {
        return null;
    }
}
