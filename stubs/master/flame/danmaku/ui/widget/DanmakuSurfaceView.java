// Stand-in for DanmakuFlameMaster's DanmakuSurfaceView: keeps the danmakus added, the play clock and the shown state in its drawController; draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import unnamed.DanmakuDrawController;
import unnamed.DanmakuItem;
import unnamed.DanmakuParser;

public class DanmakuSurfaceView extends SurfaceView {
    public final DanmakuDrawController drawController = new DanmakuDrawController();

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The DanmakuContext is ignored here, so its settings change nothing; the library's view reads
     * its display settings from it.
     */
    public void prepare(DanmakuParser parser, DanmakuContext context) {
        drawController.prepare(parser);
    }

    public void setCallback(DanmakuDrawController.Callback callback) {
        drawController.setCallback(callback);
    }

    /**
     * Empty here; the library's view uses this to show or hide a frame-rate readout.
     */
    public void showFps(boolean show) {
    }

    public void enableDrawingCache(boolean enable) {
    }

    public boolean isPrepared() {
        return drawController.prepared;
    }

    public boolean isPaused() {
        return drawController.prepared && !drawController.timer.running;
    }

    public void pause() {
        drawController.timer.set(getCurrentTime(), false);
    }

    public void resume() {
        drawController.timer.set(getCurrentTime(), true);
    }

    public void release() {
        drawController.release();
    }

    @Override
    public boolean isShown() {
        return drawController.visible && super.isShown();
    }

    public void show() {
        drawController.visible = true;
    }

    public void hide() {
        drawController.visible = false;
    }

    public long getCurrentTime() {
        return drawController.timer.get();
    }

    public void seekTo(Long millis) {
        drawController.timer.set(millis, drawController.timer.running);
    }

    public void addDanmaku(DanmakuItem item) {
        drawController.danmakus.add(item);
    }
}
