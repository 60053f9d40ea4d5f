package unnamed;

import android.widget.MediaController;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/** A danmaku overlay and the presenter that feeds it the server's danmaku on the video's clock. */
public interface DanmakuContract {

    interface Presenter {
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        void setCallback(DanmakuDrawController.Callback callback);

        void prepare(DanmakuParser parser, DanmakuContext context);

        void showFps(boolean show);

        void enableDrawingCache(boolean enable);

        boolean isPrepared();

        boolean isPaused();

        void pause();

        void resume();

        void release();

        boolean isShown();

        void show();

        void hide();

        long getCurrentTime();

        void seekTo(Long millis);

        void addDanmaku(DanmakuItem item);

        /** The video the danmaku follow, when one is attached; its clock then wins. */
        default MediaController.MediaPlayerControl getVideoController() {
            return null;
        }

        default void onDanmakuDrawingFinished() {
        }
    }
}
