/*
 * Callback a list row uses to report a click along with its bound group.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, GroupInfo2 item);
}
