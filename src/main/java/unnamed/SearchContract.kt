/*
 * Groups the search screen's contracts: the view shows hot searches, posts, errors and a loading
 * state, and the data source fetches hot searches and pages of hot threads by limit and offset.
 */
package unnamed

import com.netease.ypw.android.business.data.dto.ResponseList
import rx.Observable

class SearchContract {
    interface SearchViewContract : BaseView<SearchPresenter> {
        fun showHotSearch(data: List<NamedItem>)

        fun showPosts(data: List<FeedItem>)

        fun showError(throwable: Throwable)

        fun showLoading()
    }

    interface SearchPresenter : Presenter

    interface SearchDataSource {
        fun getHotSearch(): Observable<FeedPage<NamedItem>>

        fun getHotThreads(limit: Int, offset: Int): Observable<ResponseList<FeedItem>>
    }
}
