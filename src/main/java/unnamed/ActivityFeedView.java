/*
 * A SquareFeedView that also implements ExtendedFeedView. Its getCurrentCredits returns the
 * content adapter's item count.
 */
package unnamed;

import android.app.Activity;

import com.netease.ypw.android.business.trace.TraceZone;

public class ActivityFeedView extends SquareFeedView implements ExtendedFeedView {

    public ActivityFeedView(Activity activity, TraceZone zone) {
        super(activity, zone);
    }

    public int getCurrentCredits() {
        return contentAdapter.getCount();
    }
}
