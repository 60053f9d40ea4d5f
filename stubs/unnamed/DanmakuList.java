// Stand-in for DanmakuFlameMaster's Danmakus, under the name the code uses: a list of danmakus.
package unnamed;

import java.util.ArrayList;

public class DanmakuList extends ArrayList<DanmakuItem> implements DanmakuCollection {
}
