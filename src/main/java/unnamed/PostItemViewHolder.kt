/*
 * Binds one feed post to a row with title, description, read and comment counts, and at most one
 * media block. That block is an inline video player if the thread names a valid cover video,
 * otherwise the first image, otherwise nothing. The holder is reused across posts, so bind resets
 * every visibility it touches and tears down the previous player before building a new one. Video
 * callbacks keep playback muted in the list and unmuted in full screen, with UI element 15 acting
 * as the mute toggle.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.gamecenter.R
import com.netease.gamecenter.view.RoundCornerCoverVideoView

class PostItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView = itemView.findViewById<TextView>(R.id.textView1)
    private val subtitleView = itemView.findViewById<TextView>(R.id.textView2)
    private val statsView = itemView.findViewById<TextView>(R.id.textView3)
    private val contentLayout = itemView.findViewById<View>(R.id.layout2)
    private val coverView = itemView.findViewById<SimpleDraweeView>(R.id.imageView1)
    private val videoView = itemView.findViewById<RoundCornerCoverVideoView>(R.id.video_view)
    private val dividerView = itemView.findViewById<View>(R.id.divider)

    init {
        videoView.setCornersRadii(ScreenUtils.dipToPx(10f).toFloat())
        // Registered once per holder, so it runs before every draw for whichever title is bound at
        // the time; returning true lets the draw go ahead.
        titleView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Hide the subtitle once the title wraps onto more than one line
                subtitleView.visibility = if (titleView.lineCount > 1) View.GONE else View.VISIBLE
                return true
            }
        })
    }

    fun bind(itemData: FeedItem, hasDivider: Boolean) {
        // The feed item's payload must be a ThreadInfo2, otherwise the cast throws.
        val thread = itemData.data as ThreadInfo2
        val videos = thread.videos
        // A video counts only if its index lies in 0 until videos.size. With two videos, index 1
        // qualifies, while index 2 or -1 falls back to images.
        val hasVideo = thread.coverVideoIndex >= 0 && null != videos && thread.coverVideoIndex < videos.size
        val images = thread.images
        val hasImages = images != null && images.isNotEmpty()
        titleView.text = thread.title
        subtitleView.text = thread.desc
        statsView.text = "${formatCount(thread.browseCount)}阅读 · ${formatCount(thread.commentCount)}评论"

        if (hasDivider) {
            dividerView.visibility = View.VISIBLE
        } else {
            dividerView.visibility = View.GONE
        }

        if (hasVideo) {
            contentLayout.visibility = View.VISIBLE
            coverView.visibility = View.GONE
            videoView.visibility = View.VISIBLE

            val video = videos?.get(thread.coverVideoIndex)!!

            var videoCover: String? = null
            if (null != video.previewImage) {
                videoCover = video.previewImage.url
            }

            // The holder may still carry a player from an earlier post, so that player is reset
            // and released before a new one is built onto the same view.
            videoView.onVideoReset()
            videoView.release()

            VideoPlayerBuilder()
                    .setTouchGestureEnabled(false)
                    .setThumbUrl(videoCover)
                    .setUrl(video.url)
                    .setCacheWithPlay(true)
                    .setVideoTitle(thread.title)
                    .setDismissControlTime(100)
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setShowFullAnimation(true)
                    .setPlayTag("" + position)
                    .setNeedLockFull(true).setNeedShowWifiTip(true).setPlayPosition(position).setVideoCallback(object : VideoCallbackAdapter() {
                // Outside full screen, a prepared video is forced to mute and element 15 is marked
                // to match.
                override fun onPrepared(player: String, vararg objects: Any?) {
                    super.onPrepared(player, *objects)
                    if (!videoView.isFullScreen()) {
                        VideoManager.instance().setMuted(true)
                        videoView.setUiSelected(
                                15,
                                VideoManager.instance().isMuted()
                        )
                    }
                }

                override fun onAutoComplete(player: String, vararg objects: Any?) {
                    VideoManager.exitFullScreen(
                            videoView.context,
                            R.id.full_id
                    )
                }

                override fun onPlayError(player: String, vararg objects: Any?) {
                    videoView.exitFullScreen(itemView.context, false)
                }

                // Back from full screen, the list state returns: muted, with controls dismissed
                // after 100 ms.
                override fun onQuitFullscreen(player: String, vararg objects: Any?) {
                    super.onQuitFullscreen(player, *objects)
                    VideoManager.instance().setMuted(true)
                    videoView.setUiSelected(
                            15,
                            VideoManager.instance().isMuted()
                    )
                    videoView.setDismissControlTime(100)
                }

                // Entering full screen unmutes and keeps the controls up for 3000 ms. Here
                // objects[0] must be a String, or the cast throws.
                override fun onEnterFullscreen(player: String, vararg objects: Any?) {
                    super.onEnterFullscreen(player, *objects)
                    VideoManager.instance().setMuted(false)
                    videoView.currentPlayer.setDismissControlTime(3000)
                    videoView.currentPlayer.setUiText(2, objects[0] as String)
                }
            })
                    .build(videoView)

            // A tap on element 15 flips the shared muted flag, and the element's selected state
            // follows it; the call below syncs that state right away.
            videoView.setUiOnClickListener(15, object : View.OnClickListener {
                override fun onClick(v: View) {
                    VideoManager.instance().setMuted(!VideoManager.instance().isMuted())
                    videoView.setUiSelected(15, VideoManager.instance().isMuted())
                }
            })

            videoView.setUiSelected(15, VideoManager.instance().isMuted())
            videoView.setShowFullAnimation(false)
        } else if (hasImages) {
            contentLayout.visibility = View.VISIBLE
            coverView.visibility = View.VISIBLE
            videoView.visibility = View.GONE

            // Only the first image is shown, with a size operation built from the cover view's
            // layout params appended to its url.
            FrescoImageLoader.loadImage(
                    coverView, ImageUrlBuilder.appendSizedImageOp(images!![0].url, coverView.layoutParams))
        } else {
            contentLayout.visibility = View.GONE
        }

        // Each bind sets a new listener in place of the previous one, so a reused holder always
        // opens the thread it now shows.
        itemView.setOnClickListener(PostClickListener(thread))
    }

    /**
     * Counts under 10000 are shown as they are. Larger ones are shown in units of 10000 with one
     * decimal, rounded half up from the hundreds digit: 12345 gives w 1, tail 2 and next digit 3,
     * so "1.2"; 19960 gives tail 9, which rounds to 10 and carries to "2.0".
     */
    private fun formatCount(i: Int): String {
        return if (i < 10000) {
            "$i"
        } else {
            var w = i / 10000
            val tail = i / 1000 - w * 10
            var roundedTail = if (i / 100 - w * 100 - tail * 10 >= 5) tail + 1 else tail
            // Carry into the integer part when the rounded tenths reach ten
            if (roundedTail == 10) {
                w += 1
                roundedTail = 0
            }
            "$w.$roundedTail" + "万"
        }
    }
}
