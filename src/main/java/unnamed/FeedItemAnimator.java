package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Feed rows are rebound in place (life, comments), so changes are not cross-faded.
 */
public class FeedItemAnimator extends DefaultItemAnimator {
    public FeedItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
