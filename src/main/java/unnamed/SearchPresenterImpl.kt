/*
 * Loads hot searches and pages of hot threads on the io scheduler and hands results to the view on
 * the main thread. start must run first so the view gets its presenter.
 */
package unnamed

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchPresenterImpl(division: SearchView, private val mDataSource: SearchContract.SearchDataSource) : BasePresenter<SearchContract.SearchViewContract>(division), SearchContract.SearchPresenter {
    override fun start() {
        this.view.setPresenter(this)
    }

    fun loadHotSearch() {
        mDataSource.getHotSearch()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page -> view.showHotSearch(page.data) }, { e -> view.showError(e) })
    }

    /**
     * Offset for the next page; it advances only on responses not marked finished.
     */
    private var pageOffset = 0

    fun loadMorePosts() {
        mDataSource.getHotThreads(20, pageOffset)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    if (list.isFinish) {
                        view.showLoading()
                    } else {
                        pageOffset = list.nextOffset
                    }
                    view.showPosts(list.data)
                }, { e ->
                    view.showError(e)
                })
    }
}
