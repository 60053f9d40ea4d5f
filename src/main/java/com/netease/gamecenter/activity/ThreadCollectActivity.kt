/*
 * Shows the user's favorited threads as a paged list that loads more when scrolled to the bottom.
 * loadThreads fetches one page of ten from the API on an IO thread. It merges new items into
 * threadList, with threadIds dropping repeats, and then tells ThreadListAdapter how many rows were
 * appended. The adapter and ThreadViewHolder read threadList and finished directly from the
 * activity, so those change only in the success handler, which runs on the main thread. Each row
 * shows a cover video, a cover image or neither, plus title, summary and read and comment counts.
 */
package com.netease.gamecenter.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.gamecenter.R
import com.netease.gamecenter.api.ApiService
import com.netease.gamecenter.view.KzBlankView
import com.netease.gamecenter.view.RoundCornerCoverVideoView
import com.netease.gamecenter.view.XRecyclerView
import com.netease.ypw.android.business.activity.BaseActivity
import com.netease.ypw.android.business.data.dto.ResponseList
import com.netease.ypw.android.business.view.LoadingView
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import unnamed.ErrorDispatcher
import unnamed.FeedItem
import unnamed.FrescoImageLoader
import unnamed.LoadingCallbacks
import unnamed.ImageUrlBuilder
import unnamed.ScreenUtils
import unnamed.ThreadInfo2
import unnamed.VideoCallbackAdapter
import unnamed.VideoManager
import unnamed.VideoPlayerBuilder

class ThreadCollectActivity : BaseActivity() {
    private lateinit var recyclerView: XRecyclerView
    private lateinit var loadingView: LoadingView
    private lateinit var emptyView: KzBlankView
    private lateinit var adapter: ThreadListAdapter
    /**
     * Offset of the next page to request; starts at 0 and is replaced by the server's nextOffset
     * after each page that is not the last.
     */
    private var page = 0
    /**
     * Becomes true once a response reports isFinish; it stops bottom refresh and lets the last row
     * drop its divider.
     */
    private var finished = false
    private val threadList = arrayListOf<FeedItem>()
    /**
     * Ids already in threadList, so an item returned again by a later page is not added twice.
     */
    private val threadIds = hashSetOf<Int>()

    override fun getScreenName() = "post_collect"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_thread_collect)

        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        recyclerView = findViewById(R.id.recycler_view) as XRecyclerView
        loadingView = findViewById(R.id.loading) as LoadingView
        emptyView = findViewById(R.id.blank) as KzBlankView
        emptyView.setText("暂无收藏")
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = ThreadListAdapter()
        recyclerView.setAdapter(adapter)
        // Each bottom refresh requests the page at the current offset; it is turned off once the
        // list is finished.
        recyclerView.setOnBottomRefreshListener { loadThreads() }
        loadingView.setOnLoadListener(object : LoadingCallbacks.LoadListener {
            override fun onRetry() {
                loadThreads()
            }
        })
        // Shows the loading state before the first request; the success handler hides it, and a
        // retry from it calls loadThreads again.
        loadingView.restartLoading()

        loadThreads()
    }

    private fun loadThreads() {
        // Requests ten items starting at offset page; the result is delivered on the main thread
        // and dropped once the activity's lifecycle ends.
        val observable = ApiService.getInstance().api.getFavoriteThread(page, 10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<ResponseList<FeedItem>>())
        val action = Action1<ResponseList<FeedItem>> {
            recyclerView.loadComplete()
            loadingView.hideLoading()

            // On the last page the offset is left unchanged and bottom refresh is disabled, so no
            // further request follows.
            if (it.isFinish) {
                finished = true
                recyclerView.setBottomRefreshable(false)
            } else {
                page = it.meta.paging.nextOffset
            }
            for (feedItem in it.data) {
                if (!threadIds.contains(feedItem.id)) {
                    threadList.add(feedItem)
                    threadIds.add(feedItem.id)
                }
            }
            // If nothing has been collected at all, the blank view with its message is shown
            // instead of the list.
            if (threadList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE)
            } else {
                // The whole list is passed; the adapter works out the newly appended tail itself.
                adapter.appendThreads(threadList)
                recyclerView.visibility = View.VISIBLE
            }
        }
        // Errors go to ErrorDispatcher together with loadingView; onErrorFinished adds no further
        // handling.
        observable.subscribe(action, object : ErrorDispatcher(this, loadingView) {
            override fun onErrorFinished(statusCode: Int) {
            }
        } as Action1<Throwable>)
    }

    /**
     * Rows come straight from the activity's threadList, so the adapter holds no copy of the data.
     */
    inner class ThreadListAdapter : RecyclerView.Adapter<ThreadViewHolder>() {
        /**
         * Number of rows the adapter has already announced; appendThreads only notifies rows
         * beyond it.
         */
        private var insertedCount = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreadViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.activity_my_collect, parent, false)
            return ThreadViewHolder(root)
        }

        override fun onBindViewHolder(holder: ThreadViewHolder, position: Int) {
            val item = threadList[position]
            // The divider is hidden only on the last row of a finished list with more than one
            // row; with finished true and three rows, position 2 gets no divider, while a lone row
            // keeps it.
            holder.bind(item, if (!finished || position != itemCount - 1 || itemCount == 1) true else false)
        }

        override fun getItemCount(): Int {
            return threadList.size
        }

        /**
         * Notifies an inserted range from insertedCount to the list's current end; after a first
         * page of 10 and a second adding 7 new items, it notifies rows 0 to 9 and then 10 to 16. A
         * list that has not grown triggers nothing.
         */
        fun appendThreads(threadList: ArrayList<FeedItem>) {
            if (threadList.size > insertedCount) {
                notifyItemRangeInserted(insertedCount, threadList.size - insertedCount)
                insertedCount = threadList.size
            }
        }
    }

    /**
     * Looks up the row's views once; bind fills them for each thread.
     */
    inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView
        private val summaryView: TextView
        private val statsView: TextView
        private val containerView: View
        private val coverImage: SimpleDraweeView
        private val videoView: RoundCornerCoverVideoView
        private val divider: View

        init {
            titleView = itemView.findViewById(R.id.textView1) as TextView
            summaryView = itemView.findViewById(R.id.textView2) as TextView
            statsView = itemView.findViewById(R.id.textView3) as TextView
            containerView = itemView.findViewById(R.id.layout2)
            coverImage = itemView.findViewById(R.id.imageView1) as SimpleDraweeView
            videoView = itemView.findViewById(R.id.video_view) as RoundCornerCoverVideoView
            divider = itemView.findViewById(R.id.divider)

            videoView.setCornersRadii(ScreenUtils.dipToPx(10f).toFloat())
            // Before each draw, hides the summary when the title wraps onto more than one line and
            // shows it otherwise; returning true lets the draw go ahead.
            titleView.viewTreeObserver.addOnPreDrawListener {
                if (titleView.lineCount > 1) {
                    summaryView.visibility = View.GONE
                } else {
                    summaryView.visibility = View.VISIBLE
                }
                return@addOnPreDrawListener true
            }
        }

        fun bind(itemData: FeedItem, showDivider: Boolean) {
            val thread = itemData.data as ThreadInfo2

            // A video counts only when coverVideoIndex points inside videos; a negative index or a
            // null list falls through to the image or empty case.
            val hasVideo = thread.coverVideoIndex >= 0 && thread.videos != null && thread.coverVideoIndex < thread.videos.size
            val hasImages = thread.images != null && thread.images.size != 0
            titleView.setText(thread.title)
            summaryView.setText(thread.desc)
            statsView.text = formatCount(thread.browseCount) + "阅读 · " +
                    formatCount(thread.commentCount) + "评论"
            if (showDivider) {
                divider.visibility = View.VISIBLE
            } else {
                divider.visibility = View.GONE
            }

            if (hasVideo) {
                containerView.visibility = View.VISIBLE
                coverImage.visibility = View.GONE
                videoView.visibility = View.VISIBLE

                val ContentVideo = thread.videos[thread.coverVideoIndex]
                val previewImageUrl = if (ContentVideo.previewImage != null) ContentVideo.previewImage.getUrl() else null
                // Resets the player view before building a new one, since a recycled holder may
                // still hold the previous row's video.
                videoView.release()
                videoView.onVideoReset()

                // Builds the inline player lazily with the row position as both play tag and play
                // position; controls hide after 100 ms inline.
                VideoPlayerBuilder()
                        .setTouchWidget(false)
                        .setCoverUrl(previewImageUrl)
                        .setUrl(ContentVideo.url)
                        .setLazySetup(true)
                        .setVideoTitle(thread.title)
                        .setDismissControlTime(100)
                        .setCacheWithPlay(true)
                        .setRotateViewAuto(true)
                        .setLockLand(true)
                        .setPlayTag(position.toString() + "")
                        .setShowFullAnimation(true)
                        .setNeedLockFull(true)
                        .setPlayPosition(position)
                        .setVideoCallback(object : VideoCallbackAdapter() {
                            override fun onStart(s: String, vararg objects: Any?) {
                                super.onStart(s, *objects)
                                // Playback that starts in full screen keeps its sound; inline
                                // playback is muted and UI element 15 is updated to show the mute
                                // state.
                                if (videoView.isInFullScreen()) {
                                    return
                                }

                                VideoManager.instance().setMuted(true)
                                videoView.setUiSelected(15, VideoManager.instance().isMuted())
                            }

                            override fun onAutoComplete(s: String, vararg objects: Any?) {
                                VideoManager.handleFullScreen(videoView.context, R.id.full_id)
                            }

                            override fun onPlayError(s: String, vararg objects: Any?) {
                                videoView.exitFullScreen(itemView.context, false)
                            }

                            // Returning inline mutes again and restores the short 100 ms control
                            // timeout.
                            override fun onQuitFullscreen(s: String, vararg objects: Any?) {
                                super.onQuitFullscreen(s, *objects)
                                VideoManager.instance().setMuted(true)
                                videoView.setUiSelected(15, VideoManager.instance().isMuted())
                                videoView.setDismissControlTime(100)
                            }

                            // Full screen unmutes, keeps controls up for 3000 ms instead of 100,
                            // and shows the first callback argument, cast to String, as UI text 2.
                            override fun onEnterFullscreen(s: String, vararg objects: Any?) {
                                super.onEnterFullscreen(s, *objects)
                                VideoManager.instance().setMuted(false)
                                videoView.getCurrentPlayer().setDismissControlTime(3000)
                                videoView.getCurrentPlayer().setUiText(2, objects[0] as String)
                            }

                        })
                        .build(videoView)
                // Clicking UI element 15 toggles the shared mute flag in VideoManager and updates
                // the element's selected state to match.
                videoView.setUiOnClickListener(15) {
                    VideoManager.instance().setMuted(!VideoManager.instance().isMuted())
                    videoView.setUiSelected(15, VideoManager.instance().isMuted())
                }
                videoView.setUiSelected(15, VideoManager.instance().isMuted())
                videoView.setShowFullAnimation(false)
            } else if (hasImages) {
                containerView.visibility = View.VISIBLE
                coverImage.visibility = View.VISIBLE
                videoView.visibility = View.GONE
                // Loads only the first image, with a size operation taken from the cover view's
                // layout params appended to its URL.
                FrescoImageLoader.loadImage(coverImage, ImageUrlBuilder.appendSizedImageOp(thread.images[0].getUrl(),
                        coverImage.layoutParams))
            } else {
                // With neither video nor images the whole media area is hidden.
                containerView.visibility = View.GONE
            }

            // Clicking anywhere on the row opens this thread's detail page.
            itemView.setOnClickListener(PostClickListener(thread))
        }

        // Counts from ten thousand upwards are shown in units of 万, rounded to one decimal
        private fun formatCount(i: Int): String {
            // Below ten thousand the count is shown as is, so 9999 stays 9999.
            return if (i < 10000) {
                java.lang.String.valueOf(i)
            } else {
                // n is the count of ten-thousands, n1 the thousands digit and n2 the hundreds
                // digit that decides rounding: 12345 gives n=1, n1=2, n2=3, so tenths=12 and 1.2万;
                // 19960 gives n=1, n1=9, n2=9, so tenths rounds up to 20 and 2.0万.
                val n = i / 10000
                val n1 = i / 1000 - n * 10
                val n2 = i / 100 - n * 100 - n1 * 10
                val tenths = n * 10 + n1 + (if (n2 >= 5) 1 else 0)
                (tenths / 10).toString() + "." + (tenths % 10) + "万"
            }
        }
    }
}
