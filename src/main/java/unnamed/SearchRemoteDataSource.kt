/*
 * Fetches both lists from the shared ApiService instance. Each hot-search page is passed to a
 * ResponseV3HandleAction before it reaches subscribers, while hot-thread pages pass through
 * unchanged.
 */
package unnamed

import com.netease.gamecenter.api.ApiService
import com.netease.ypw.android.business.data.dto.ResponseList
import rx.Observable

class SearchRemoteDataSource : SearchContract.SearchDataSource {
    override fun getHotThreads(limit: Int, offset: Int): Observable<ResponseList<FeedItem>> {
        return ApiService.getInstance().api.getHotThreads(limit, offset)
    }

    override fun getHotSearch(): Observable<FeedPage<NamedItem>> {
        return ApiService.getInstance().api.getHotSearch()
                .doOnNext(ResponseV3HandleAction())
    }
}
