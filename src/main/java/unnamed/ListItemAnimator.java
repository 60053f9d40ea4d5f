/*
 * Default RecyclerView item animator, except changed rows are rebound without a cross-fade.
 */
package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

public class ListItemAnimator extends DefaultItemAnimator {
    public ListItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
