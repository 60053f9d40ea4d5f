// Stand-in for DanmakuFlameMaster's IDanmakus, under the name the code uses: a set of danmakus.
package unnamed;

import java.util.Collection;

public interface DanmakuCollection extends Collection<DanmakuItem> {
}
