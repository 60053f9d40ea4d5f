package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.netease.gamecenter.R

/**
 * Header of the hot search grid; its text is fixed.
 */
class HotSearchTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    init {
        itemView.findViewById<TextView>(R.id.textView1).text = "热门搜索"
    }
}
