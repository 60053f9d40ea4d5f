/*
 * Picks one video player in a RecyclerView to start automatically once scrolling stops. The caller
 * passes layout info to updateRange from its scroll callbacks and forwards state changes to
 * onScrollStateChanged. On idle, checkAndPlay scans the visible children for the first player that
 * shows enough of its height. If that player is in its normal or error state, it posts a
 * PlayRunnable 400 ms later on the handler. At most one runnable is pending at a time, kept in
 * pendingPlay, so a newer scan cancels the earlier one.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;
import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;
import com.netease.ypw.android.business.videoplayer.video.base.VideoPlayer;

public class AutoPlayScroller {

    private int playerViewId;
    private int maxPlayY;
    private int minPlayY;
    private boolean playerScrolledAway;

    private int firstVisibleIndex = 0;
    private int visibleOffset = 0;
    private int searchLimit = 0;

    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so the
     * scroller must be created on the thread that owns the RecyclerView.
     */
    private Handler handler = new Handler();

    public AutoPlayScroller(int playerViewId, int minPlayY, int maxPlayY) {
        this.playerViewId = playerViewId;
        this.minPlayY = minPlayY;
        this.maxPlayY = maxPlayY;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
               checkAndPlay(recyclerView);
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }

    /**
     * searchLimit becomes visibleItemCount + 1, so one extra child is examined. Until this is
     * first called, searchLimit is 0 and checkAndPlay finds nothing.
     */
    public void updateRange(int firstVisibleItem, int visibleOffset, int visibleItemCount) {
        this.firstVisibleIndex = firstVisibleItem;
        this.visibleOffset = visibleOffset;
        this.searchLimit = visibleItemCount + 1;
    }

    // 滚动停止后，查找第一个显示足够大的播放器，并延迟启动播放
    void checkAndPlay(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Assumed true and cleared only when a child passes the visible-height test below.
        playerScrolledAway = true;
        BaseVideoPlayer baseVideoPlayer = null;
        boolean shouldStopAllPlayer = false;
        // Indexes are child positions within the LayoutManager, not adapter positions; null
        // children and children without a visible player view are skipped.
        for (int i = 0; i < searchLimit; i++) {
            if (layoutManager.getChildAt(i) == null) {
                continue;
            }
            if (layoutManager.getChildAt(i).findViewById(playerViewId) == null || layoutManager.getChildAt(i).findViewById(playerViewId).getVisibility() == View.GONE) {
                continue;
            }
            //找到最上方显示的视频播放器
            baseVideoPlayer = (BaseVideoPlayer) layoutManager.getChildAt(i).findViewById(playerViewId);
            //这个播放器显示不全
            Rect outRect = new Rect();
            baseVideoPlayer.getLocalVisibleRect(outRect);
            // A player whose visible rect ends at or above its own top has nothing on screen, so
            // the next child is tried.
            if (outRect.bottom <= 0) {
                continue;
            }
            //检查显示的高度是否足够
            if (outRect.bottom - outRect.top > DeviceUtils.getDisplayWidth(recyclerView.getContext()) * 9 / 32) {
                playerScrolledAway = false;
                if (baseVideoPlayer.getVideoController().getCurrentState() == VideoPlayer.STATE_NORMAL || baseVideoPlayer.getVideoController().getCurrentState() == VideoPlayer.STATE_ERROR) {
                    //播放器处于状态0或7时，需要启动播放
                    shouldStopAllPlayer = true;
                }
                // The scan stops at the first player that passes the height test, even when that
                // player is already in another state; in that case shouldStopAllPlayer stays false
                // and the method returns below without scheduling.
                break;
            }
        }
        // With no qualifying player left on screen, the pending player is told it scrolled away.
        // Its runnable is removed.
        if (playerScrolledAway && pendingPlay != null) {
            pendingPlay.player.onScrolledAway();
            handler.removeCallbacks(pendingPlay);
            pendingPlay = null;
        }
        // The stop happens only when the found player is in the normal or error state and autoplay
        // is off or Wi-Fi is absent; the runnable is still scheduled afterwards, and its run
        // method re-checks both conditions.
        if (!AppSettings.getInstance().isVideoAutoPlay() || !DeviceUtils.isWifiConnected(recyclerView.getContext())) {
            if (shouldStopAllPlayer) {
                VideoManager.stopAll();
            }
        }
        // Reached with a player only when it passed the height test and was in the normal or error
        // state.
        if (baseVideoPlayer == null || !shouldStopAllPlayer) {
            return;
        }
        // Cancels any earlier pending start so that only the newest chosen player can fire.
        if (pendingPlay != null) {
            BaseVideoPlayer tmpPlayer = pendingPlay.player;
            handler.removeCallbacks(pendingPlay);
            pendingPlay = null;
        }
        pendingPlay = new PlayRunnable(baseVideoPlayer);
        // A further idle scan within these 400 ms replaces this runnable before it runs.
        handler.postDelayed(pendingPlay, 400);
    }

    /**
     * The single scheduled start, or null; it is cleared when it is replaced or when the player
     * has scrolled away.
     */
    PlayRunnable pendingPlay;

    class PlayRunnable implements Runnable {
        BaseVideoPlayer player;

        public PlayRunnable(BaseVideoPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            // The autoplay setting and Wi-Fi are checked again at fire time because either can
            // change during the delay; when both hold, the player is moved to state 8.
            if (player != null && AppSettings.getInstance().isVideoAutoPlay() && NetworkUtils2.isWifi()) {
                ((StandardVideoPlayer) player).changeState(8);
            }
        }
    }

}
