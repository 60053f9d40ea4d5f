package unnamed;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;

/** Lays a section out as a grid of spanCount columns. */
public class GridItemStyle extends GridLayoutHelper {

    public GridItemStyle(int spanCount, int itemCount) {
        super(spanCount, itemCount);
    }
}
