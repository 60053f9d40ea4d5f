package unnamed;

import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;
import com.netease.gamecenter.data.Video;

/** Sets a list item's player up for a post's cover video (muted inline, no gestures, landscape full screen). */
public class VideoCoverLoader {

    public static void load(ThreadInfo2 info, StandardVideoPlayer player, VideoPlayerBuilder builder) {
        int index = info.coverVideoIndex >= 0 && info.coverVideoIndex < info.videos.size() ? info.coverVideoIndex : 0;
        Video video = info.videos.get(index);
        player.release();
        builder.setUrl(video.url)
                .setThumbUrl(video.previewImage != null ? video.previewImage.url : null)
                .setVideoTitle(info.title)
                .setPlayTag(String.valueOf(info.id))
                .setCacheWithPlay(true)
                .setTouchGestureEnabled(false)
                .setDismissControlTime(100)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setNeedLockFull(true)
                .build(player);
    }

    public static void bindVideo(ThreadInfo2 info, StandardVideoPlayer player, VideoPlayerBuilder builder) {
        load(info, player, builder);
    }

    public static void setupVideo(ThreadInfo2 info, StandardVideoPlayer player, VideoPlayerBuilder builder) {
        load(info, player, builder);
    }
}
