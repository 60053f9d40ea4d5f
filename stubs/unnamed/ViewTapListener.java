// Stand-in for PhotoDraweeView's OnViewTapListener, under the name the code uses: a tap on the view.
package unnamed;

import android.view.View;

public interface ViewTapListener {
    void onViewTap(View view, float x, float y);
}
