/*
 * Gathers a video player's settings through chained setters that each store one value and return
 * the builder, then build copies every stored value onto a given StandardVideoPlayer. Nothing
 * reaches a player before build is called. Any field left unset goes over with its initial value.
 * setCoverUrl and setTouchWidget only forward to setThumbUrl and setTouchGestureEnabled, so each
 * pair writes the same field.
 */
package unnamed;

import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;

/** Collects a list item's player settings and applies them to its player in one go. */
public class VideoPlayerBuilder {
    private String url;
    private String title;
    private String coverUrl;
    /**
     * playTag starts as an empty string and playPosition as -1, so build hands the player defined
     * values even when neither setter is called.
     */
    private String playTag = "";
    private int playPosition = -1;
    private boolean cacheWithPlay;
    private boolean touchGestureEnabled = true;
    private boolean rotateViewAuto = true;
    private boolean lockLand;
    private boolean showFullAnimation = true;
    private boolean needLockFull;
    private boolean needShowWifiTip = true;
    /**
     * Passed to the player's setDismissControlTime unchanged. No check is made on it, so zero or a
     * negative number goes through as given.
     */
    private int dismissControlTime = 2500;
    /**
     * Stays null unless setVideoCallback is called, and build passes it on as stored.
     */
    private PlayerHost callback;

    public VideoPlayerBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public VideoPlayerBuilder setVideoTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoPlayerBuilder setThumbUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public VideoPlayerBuilder setCoverUrl(String coverUrl) {
        return setThumbUrl(coverUrl);
    }

    public VideoPlayerBuilder setPlayTag(String playTag) {
        this.playTag = playTag;
        return this;
    }

    public VideoPlayerBuilder setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        return this;
    }

    public VideoPlayerBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    /** Setting a player up only stores the url here, so lazy set-up changes nothing. */
    public VideoPlayerBuilder setLazySetup(boolean lazySetup) {
        // The argument is ignored and no field changes; returning the builder keeps a chain
        // through this call working.
        return this;
    }

    public VideoPlayerBuilder setTouchGestureEnabled(boolean enabled) {
        this.touchGestureEnabled = enabled;
        return this;
    }

    public VideoPlayerBuilder setTouchWidget(boolean enabled) {
        return setTouchGestureEnabled(enabled);
    }

    public VideoPlayerBuilder setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public VideoPlayerBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public VideoPlayerBuilder setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
        return this;
    }

    public VideoPlayerBuilder setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }

    public VideoPlayerBuilder setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
        return this;
    }

    public VideoPlayerBuilder setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    public VideoPlayerBuilder setVideoCallback(PlayerHost callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Every setting is applied before setUp, so setUp is the last call on the player; build can
     * run again on another player with the same values.
     */
    public void build(StandardVideoPlayer player) {
        player.setCoverImageUrl(coverUrl);
        player.setPlayTag(playTag);
        player.setPlayPosition(playPosition);
        player.setTouchGestureEnabled(touchGestureEnabled);
        player.setRotateViewAuto(rotateViewAuto);
        player.setLockLand(lockLand);
        player.setShowFullAnimation(showFullAnimation);
        player.setNeedLockFull(needLockFull);
        player.setNeedShowWifiTip(needShowWifiTip);
        player.setDismissControlTime(dismissControlTime);
        player.setVideoCallBack(callback);
        // url and title go through as stored, so if setUrl or setVideoTitle was never called,
        // setUp receives null for that value.
        player.setUp(url, cacheWithPlay, title);
    }
}
