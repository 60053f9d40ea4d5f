package unnamed;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.videoplayer.BaseAdDetailActivity;

/** The ad player's side of a detail page's lifecycle; the ad plays through the shared VideoManager. */
public class PlayerLifecycleHelper {
    public static boolean handleBackPressed(BaseAdDetailActivity<?, ?> activity) {
        return VideoManager.exitFullScreen(activity, R.id.ad_full_id);
    }

    public static void pause() {
        VideoManager.pause();
    }

    public static void resume() {
        VideoManager.resume();
    }

    public static void release() {
        VideoManager.releaseAllVideos();
    }
}
