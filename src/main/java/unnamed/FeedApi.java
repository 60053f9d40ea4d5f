package unnamed;

import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public interface FeedApi {
    /**
     * Paged feed fetch: pageSize items after the cursor given by its id, a long, and type.
     */
    Observable<ResponseList<FeedItem>> getFeeds(int pageSize, long cursorId, int cursorType);

    Observable<Response> deleteFeed(int id);

    Observable<ThreadLifeInfo> getThreadLife(int thread_id);
}
