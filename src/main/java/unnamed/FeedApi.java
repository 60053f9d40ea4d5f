package unnamed;

import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public interface FeedApi {
    /**
     * Paged feed fetch by type, starting at offset, which is a long.
     */
    Observable<ResponseList<FeedItem>> getFeeds(int type, long offset, int limit);

    Observable<Response> deleteFeed(int id);

    Observable<ThreadLifeInfo> getThreadLife(int thread_id);
}
