/*
 * Fills one post row from a ThreadInfo2: title, abstract, a read/comment count line, and a cover
 * area that shows a video player, the first image, or nothing. A pre-draw listener, set up once
 * per holder, hides the abstract whenever the title wraps. For a video, bind resets the recycled
 * player and builds a new one through VideoPlayerBuilder. Its callbacks keep inline playback muted
 * and turn sound on in full screen. UI element 15's selected state mirrors the mute flag held by
 * VideoManager.instance().
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.gamecenter.R
import com.netease.gamecenter.view.RoundCornerCoverVideoView

class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById<View>(R.id.textView1) as TextView
    private val contentView: TextView = itemView.findViewById<View>(R.id.textView2) as TextView
    private val replyCountView: TextView = itemView.findViewById<View>(R.id.textView3) as TextView
    private val containerLayout: View = itemView.findViewById(R.id.layout2)
    private val coverImage: SimpleDraweeView = itemView.findViewById<View>(R.id.imageView1) as SimpleDraweeView
    private val videoView: RoundCornerCoverVideoView = itemView.findViewById<View>(R.id.video_view) as RoundCornerCoverVideoView

    init {
        // The corner radius is 10dp converted to pixels.
        videoView.setCornersRadii(ScreenUtils.dipToPx(10f).toFloat())

        // hide the abstract when the title wraps onto more than one line
        titleView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // lineCount is only known after layout, so this check runs before each draw;
                // returning true lets the draw proceed.
                if (titleView.lineCount > 1) {
                    contentView.visibility = View.GONE
                } else {
                    contentView.visibility = View.VISIBLE
                }
                return true
            }
        })

    }

    fun bind(postAbstract: ThreadInfo2) {
        // A video counts only when coverVideoIndex points inside videos; a negative or too-large
        // index falls through to the image check.
        val hasVideo = postAbstract.coverVideoIndex >= 0 && postAbstract.videos != null &&
                postAbstract.coverVideoIndex < postAbstract.videos.size
        val hasImage = postAbstract.images != null && postAbstract.images.size != 0
        titleView.text = postAbstract.title
        contentView.text = postAbstract.abstractText
        Log.i("hhhhhhhhhhhhhh", postAbstract.abstractText)
        // For example, 12345 reads and 8 comments give "1.2万阅读 · 8评论".
        replyCountView.text = formatCount(postAbstract.browseCount) + "阅读" + " · " + formatCount(postAbstract.commentCount) + "评论"
        if (hasVideo) {
            containerLayout.visibility = View.VISIBLE
            coverImage.visibility = View.GONE
            videoView.visibility = View.VISIBLE

            val video = postAbstract.videos[postAbstract.coverVideoIndex]
            var coverUrl: String? = null
            if (video.previewImage != null) {
                coverUrl = video.previewImage.url
            }

            // The holder may be recycled from another post, so the previous player state is
            // released and reset before a new one is built.
            videoView.release()
            videoView.onVideoReset()

            VideoPlayerBuilder()
                    .setTouchWidget(false)
                    .setCoverUrl(coverUrl)
                    .setUrl(video.url)
                    .setLazySetup(true)
                    .setVideoTitle(postAbstract.title)
                    .setDismissControlTime(100)
                    .setCacheWithPlay(true)
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setPlayTag("" + position)
                    .setShowFullAnimation(true)
                    .setNeedLockFull(true)
                    .setPlayPosition(position)
                    .setVideoCallback(object : VideoCallbackAdapter() {

                        override fun onStart(url: String, vararg objects: Any?) {
                            super.onStart(url, *objects)
                            // A start while inline is forced to muted; a start while already in
                            // full screen keeps the current sound setting.
                            if (!videoView.isInFullScreen()) {
                                val videoManager = VideoManager.instance()
                                videoManager.setMuted(true)
                                videoView.setUiSelected(15, videoManager.isMuted())
                            }
                        }

                        override fun onAutoComplete(url: String, vararg objects: Any?) {
                            VideoManager.handleFullScreen(videoView.context, R.id.full_id)
                        }

                        // A playback error drops the player out of full screen.
                        override fun onPlayError(url: String, vararg objects: Any?) {
                            videoView.exitFullScreen(itemView.context, false)
                        }

                        // Back inline, sound goes off again and the controls hide after 100ms,
                        // undoing what onEnterFullscreen set.
                        override fun onQuitFullscreen(url: String, vararg objects: Any?) {
                            super.onQuitFullscreen(url, *objects)
                            val videoManager = VideoManager.instance()
                            videoManager.setMuted(true)
                            videoView.setUiSelected(15, videoManager.isMuted())
                            videoView.setDismissControlTime(100)
                        }

                        // In full screen, sound is turned back on for all players and the
                        // controls stay visible for 3000ms. objects[0] must be a String, or the
                        // cast throws.
                        override fun onEnterFullscreen(url: String, vararg objects: Any?) {
                            super.onEnterFullscreen(url, *objects)
                            val videoManager = VideoManager.instance()
                            videoManager.setMuted(false)
                            val baseVideoPlayer = videoView.currentPlayer
                            baseVideoPlayer.setDismissControlTime(3000)
                            videoView.currentPlayer.setUiText(2, objects[0] as String)
                        }
                    })
                    .build(videoView)

            videoView.setUiOnClickListener(15, object : View.OnClickListener {

                // Tapping element 15 flips the mute flag and updates its selected state to match.
                override fun onClick(v: View) {
                    val videoManager = VideoManager.instance()
                    videoManager.setMuted(!videoManager.isMuted())
                    videoView.setUiSelected(15, videoManager.isMuted())
                }
            })

            val videoManager = VideoManager.instance()
            // Sets the element's starting state from the current mute flag, because the flag is
            // read from VideoManager and not stored per row.
            videoView.setUiSelected(15, videoManager.isMuted())

            videoView.setShowFullAnimation(false)
        } else if (hasImage) {
            containerLayout.visibility = View.VISIBLE
            coverImage.visibility = View.VISIBLE
            videoView.visibility = View.GONE

            // Loads only the first image, with a size operation appended from the cover view's
            // layout params.
            FrescoImageLoader.loadImage(coverImage,
                    ImageUrlBuilder.appendSizedImageOp(
                            postAbstract.images[0].url, coverImage.layoutParams))
        } else {
            // With neither a video nor an image, the whole cover area is hidden.
            containerLayout.visibility = View.GONE
        }
    }

    private fun formatCount(count: Int): String {
        val dp: String
        // ge is the thousands digit and bai the hundreds digit of count; for example, 12345 gives
        // ge 2 and bai 3.
        val ge = count / 1000 - count / 10000 * 10
        val bai = count / 100 - count / 1000 * 10

        if (count < 10000) {
            // Counts below 10000 are shown in full, for example 9999.
            dp = count.toString()
        } else {
            var wan = count / 10000
            // Rounds half up on the hundreds digit: 12345 becomes 1.2万, and 12550 becomes 1.3万.
            var decimal = if (bai >= 5) ge + 1 else ge
            // rounding up a 9 carries over into the next ten-thousand
            if (decimal == 10) {
                // For example, 19950 gives ge 9 and bai 9, so decimal reaches 10 and the result is
                // 2.0万.
                wan += 1
                decimal = 0
            }
            dp = wan.toString() + "." + decimal.toString() + "万"
        }

        return dp
    }

}
