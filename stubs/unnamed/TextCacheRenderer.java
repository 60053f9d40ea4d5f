// Stand-in for DanmakuFlameMaster's BaseCacheStuffer, under the name the code uses: draws danmaku text (the stand-in draws none).
package unnamed;

public class TextCacheRenderer {
    public interface Listener {
        void onPrepareDrawing(DanmakuItem danmaku, boolean fromWorkerThread);

        void onRelease(DanmakuItem danmaku);
    }
}
