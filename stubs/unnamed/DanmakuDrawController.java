// Stand-in for DanmakuFlameMaster's DrawHandler, under the name the code uses: a danmaku view's clock, state and the danmakus added (nothing is drawn).
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class DanmakuDrawController {
    public final DanmakuList danmakus = new DanmakuList();
    public final PlaybackTimer timer = new PlaybackTimer();
    public boolean prepared;
    public boolean visible = true;
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void prepare(DanmakuParser parser) {
        danmakus.addAll(parser.parse());
        prepared = true;
        timer.set(0, true);
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onPrepared);
    }

    public void release() {
        prepared = false;
        danmakus.clear();
        timer.set(0, false);
    }

    public interface Callback {
        void onTimerUpdate(PlaybackTimer timer);

        void onPrepared();

        void onItemShown(DanmakuItem danmaku);

        void onDrawingFinished();
    }
}
