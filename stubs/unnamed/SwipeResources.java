// Stand-in for the SwipeListView library's resource names: its styleable, declared in res/values/attrs.xml.
package unnamed;

import com.netease.gamecenter.R;

public final class SwipeResources {
    public static final class Styleable {
        public static final int[] SwipeListView = R.styleable.SwipeListView;
    }
}
