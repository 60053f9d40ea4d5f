// Stand-in for DanmakuFlameMaster's BaseDanmakuParser, under the name the code uses: the source of a view's first danmakus; its displayer gives the text scale.
package unnamed;

import android.content.res.Resources;

public abstract class DanmakuParser {
    protected abstract DanmakuCollection parse();

    public Displayer getDisplayer() {
        return () -> Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public interface Displayer {
        float getScaleFactor();
    }
}
