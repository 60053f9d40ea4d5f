/*
 * Implements FeedApi by forwarding each call to the shared ApiService instance. Feed paging and
 * deletion go through its api object, and thread life data goes through its threadDataSource.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class FeedApiImpl implements FeedApi {
    @Override
    public Observable<ResponseList<FeedItem>> getFeeds(int pageSize, long cursorId, int cursorType) {
        return ApiService.getInstance().api.getFeeds(pageSize, cursorId);
    }

    @Override
    public Observable<Response> deleteFeed(int id) {
        // The id travels as an id property of a Request body rather than as a plain argument.
        Request req = new Request();
        req.addProperties("id", id);
        return ApiService.getInstance().api.deleteFeed(req);
    }

    @Override
    public Observable<ThreadLifeInfo> getThreadLife(int thread_id) {
        return ApiService.getInstance().threadDataSource.getLife(thread_id);
    }
}
