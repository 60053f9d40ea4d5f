/*
 * Sets a fixed heading text on the inflated title layout once, at construction, and never rebinds
 * it.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.netease.gamecenter.R

class HotTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    init {
        itemView.findViewById<TextView>(R.id.textView1).text = "热帖"
    }
}
