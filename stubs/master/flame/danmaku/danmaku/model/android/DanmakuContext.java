// Stand-in for DanmakuFlameMaster's DanmakuContext (shrunk names as the code calls them): the settings chain, ignored since nothing is drawn, and the item factory u.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;

import unnamed.DanmakuItem;
import unnamed.TextCacheRenderer;

public class DanmakuContext {
    public final Factory u = new Factory();

    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    public DanmakuContext a(boolean duplicateMerging) {
        return this;
    }

    public DanmakuContext a(float scaleTextSize) {
        return this;
    }

    public DanmakuContext a(TextCacheRenderer renderer, TextCacheRenderer.Listener listener) {
        return this;
    }

    public DanmakuContext a(HashMap<Integer, Integer> maxLines) {
        return this;
    }

    public DanmakuContext b(HashMap<Integer, Boolean> preventOverlapping) {
        return this;
    }

    public static class Factory {
        /** A new item for the known types (1 scrolling, 4 bottom, 5 top, 6 reverse, 7 special), else null. */
        public DanmakuItem a(int type) {
            return type == 1 || type >= 4 && type <= 7 ? new DanmakuItem() : null;
        }
    }
}
