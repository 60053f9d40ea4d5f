/*
 * Binds one hot-search entry's name and description to a row and reports throttled taps to a
 * shared action holder.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.netease.gamecenter.R
import rx.functions.Action2
import java.util.concurrent.TimeUnit

class HotSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView = itemView.findViewById<TextView>(R.id.textView1)
    private val subtitleView = itemView.findViewById<TextView>(R.id.textView2)
    private val imageView = itemView.findViewById<View>(R.id.imageView1)

    fun bind(itemData: NamedItem, position: Int, actionHolder: ItemActionHolder?) {
        titleView.text = itemData.name
        subtitleView.text = itemData.description

        // The first two entries (index 0 and 1) get the strong title colour and the marker image;
        // the rest get the body colour, with the image removed from layout.
        if (position < 2) {
            titleView.setTextColor(titleView.resources.getColor(R.color.ColorStrong))
            imageView.visibility = View.VISIBLE
        } else {
            titleView.setTextColor(titleView.resources.getColor(R.color.ColorBody))
            imageView.visibility = View.GONE
        }

        // Only the first tap in each 500 ms window passes. The action is read from the holder at
        // tap time, so one set after binding still fires.
        RxView.clicks(itemView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe({
                    actionHolder?.action?.call(itemView, itemData)
                })
    }

    class ItemActionHolder {
        var action: Action2<View, NamedItem>? = null
    }
}
