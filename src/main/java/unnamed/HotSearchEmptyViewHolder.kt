/*
 * Holds a plain view with no content or binding logic.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View

class HotSearchEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
