/*
 * Pages through a user's comments with a cursor, requesting 20 per call on an IO thread and
 * delivering results or errors to a CommentListener on the main thread. The loading flag blocks
 * overlapping requests, finished stops paging once the server reports the end, and release cancels
 * a request in flight. setCommentListener must be called before a result arrives, because the
 * listener is lateinit.
 */
package unnamed

import com.netease.gamecenter.api.ApiService
import com.netease.gamecenter.domain.model.CommentInfo
import com.netease.ypw.android.business.data.dto.ResponseList
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class CommentPresenter2 {

    private lateinit var listener: CommentListener

    private var cursor: Int = 0
    private var finished: Boolean = false
    private var loading: Boolean = false
    private var subscription: Subscription? = null

    interface CommentListener {
        fun onComments(comments: List<CommentInfo>)
        fun onError(throwable: Throwable)
    }

    fun setCommentListener(listener: CommentListener) {
        this.listener = listener
    }

    /**
     * Only cancels the request and clears loading; cursor and finished keep their values, so a
     * later loadComments resumes from the same page.
     */
    fun release() {
        subscription?.unsubscribe()
        subscription = null
        loading = false
    }

    fun getCursor(): Int {
        return cursor
    }

    fun isFinished(): Boolean {
        return finished
    }

    fun loadComments(userId: Int) {
        // Nothing is requested while the current user id is -1.
        if (AccountManager.getCurrentUserId() == -1) return
        if (finished) return
        if (loading) return
        loading = true
        subscription = ApiService.getInstance().api.getUserComments(userId, cursor, 20)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<ResponseList<CommentInfo>>({ responseList ->
                    loading = false
                    if (responseList.isFinish) {
                        finished = true
                    } else {
                        // The cursor advances only on pages that are not final; a final page
                        // leaves it unchanged and sets finished, so later calls return early.
                        cursor = responseList.meta.paging.nextCursor
                    }
                    val comments = responseList.data
                    listener.onComments(comments)
                }), Action1<Throwable>({
                    loading = false
                    listener.onError(it)
                }), Action0 {
                    loading = false
                })
    }
}
