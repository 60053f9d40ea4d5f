/*
 * Owns the two section adapters, hot searches first and then posts, and turns contract calls into
 * adapter updates plus listener notifications. The listeners' first argument tells the outcomes
 * apart: 0 after posts are added, 1 when the last page has arrived, 2 on any error.
 */
package unnamed

import android.app.Activity
import android.support.v7.widget.RecyclerView

class SearchView(private var mActivity: Activity, holderContext: HotSearchViewHolder.ItemActionHolder) : BaseModel(), SearchContract.SearchViewContract {
    private lateinit var presenter: SearchContract.SearchPresenter

    private val sections = mutableListOf<DelegateAdapter.ListAdapterItem<out RecyclerView.ViewHolder>>()
    private val hotSearchAdapter = HotSearchAdapter()
    private val postAdapter = PostListAdapter2()

    init {
        // The holder given at construction is shared, so an action set on it later still reaches
        // tapped entries.
        hotSearchAdapter.setItemAction(holderContext)
        sections.add(hotSearchAdapter)
        sections.add(postAdapter)
    }

    override fun setPresenter(presenter: SearchContract.SearchPresenter) {
        attachPresenter(presenter)
    }

    fun attachPresenter(presenter: SearchContract.SearchPresenter) {
        this.presenter = presenter
    }

    /**
     * Returns the live list in adapter order, not a copy.
     */
    fun getSections(): List<DelegateAdapter.ListAdapterItem<out RecyclerView.ViewHolder>> {
        return sections
    }

    override fun showHotSearch(data: List<NamedItem>) {
        hotSearchAdapter.setItems(data)
    }

    override fun showPosts(data: List<FeedItem>) {
        postAdapter.addPosts(data)
        notifyListeners(0, 0)
    }

    override fun showError(throwable: Throwable) {
        notifyListeners(2, 0)
    }

    override fun showLoading() {
        notifyListeners(1, 0)

        postAdapter.setShowFooter(true)
    }
}
