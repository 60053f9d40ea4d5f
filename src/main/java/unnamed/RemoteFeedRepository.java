/*
 * A ChatApi backed by ApiService. The two feed fetches return the API's page observables with a
 * ResponseChecker run on each emitted response. deleteFeed wraps the id in a Request, and
 * fetchRecommendedUsers asks getSquareRecommend for "user".
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.UnknowData;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.List;

import rx.Observable;

public class RemoteFeedRepository implements ChatApi {
    @Override
    public Observable<FeedPage<DataEnvelope>> fetchRecommendFeeds(int pageSize, int pageOffset, String filter) {
        return ApiService.getInstance().api.getRecommendFeeds(pageSize, pageOffset, filter)
                .doOnNext(new ResponseChecker());
    }

    @Override
    public Observable<FeedPage<DataEnvelope>> fetchFollowFeeds(int pageSize, long cursorId) {
        return ApiService.getInstance().api.getFollowFeeds(pageSize, cursorId)
                .doOnNext(new ResponseChecker());
    }

    /**
     * Not part of ChatApi. After the ResponseChecker, ResponseDataMapper turns each response into
     * the list of items.
     */
    public Observable<List<DataEnvelope>> getTodayGames() {
        return ApiService.getInstance().api.getTodayGames()
                .doOnNext(new ResponseChecker())
                .map(new ResponseDataMapper<>());
    }

    @Override
    public Observable<Response> deleteFeed(int deleteId) {
        Request request = new Request();
        request.addProperties("id", deleteId);
        return ApiService.getInstance().api.deleteFeed(request);
    }


    @Override
    public Observable<UnknowData> fetchRecommendedUsers() {
         return ApiService.getInstance().api.getSquareRecommend("user");
    }
}
