/*
 * Implements the feed API over the shared ApiService. getFeeds forwards only the page size and the
 * cursor type to the hot-thread endpoint, so the cursor id does not reach the request. deleteFeed
 * wraps the id in a request property "id", and getThreadLife goes through the thread data source.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class ThreadRemoteSource implements FeedApi {

    @Override
    public Observable<ResponseList<FeedItem>> getFeeds(int pageSize, long cursorId, int cursorType) {
        return ApiService.getInstance().api.getHotThreads(pageSize, cursorType);
    }

    @Override
    public Observable<Response> deleteFeed(int id) {
        Request req = new Request();
        req.addProperties("id", id);
        return ApiService.getInstance().api.deleteFeed(req);
    }

    @Override
    public Observable<ThreadLifeInfo> getThreadLife(int tid) {
        return ApiService.getInstance().threadDataSource.getLife(tid);
    }
}
