/*
 * Feeds a titled two-column grid of hot-search entries into a vlayout DelegateAdapter section.
 * setItems replaces the list and notifies the section. getCount, getItemViewType and
 * onBindViewHolder share one layout: position 0 is the title row, and positions 1..n map to
 * items[position - 1]. Taps are forwarded through the ItemActionHolder given to setItemAction.
 */
package unnamed

import com.alibaba.android.vlayout.LayoutHelper

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.netease.gamecenter.R

class HotSearchAdapter : DelegateAdapter.ListAdapterItem<RecyclerView.ViewHolder>() {
    private var items: List<NamedItem>? = null
    private var actionHolder: HotSearchViewHolder.ItemActionHolder? = null
    private val layoutHelper = GridLayoutHelper(2)

    init {
        layoutHelper.setAutoExpand(false)
        // Position 0 is the title and fills both columns, and every entry takes one, so four items
        // give the rows {title}, {0,1}, {2,3}.
        layoutHelper.setSpanSizeLookup(object : GridLayoutHelper.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) 2 else 1
            }
        })
        layoutHelper.setGap(ScreenUtils.dipToPx(8f))
    }

    fun setItems(items: List<NamedItem>?) {
        this.items = items
        notifyChanged()
    }

    fun setItemAction(action: HotSearchViewHolder.ItemActionHolder) {
        actionHolder = action
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getCount(): Int {
        // A null or empty list gives no rows, so the title shows only when there is at least one
        // entry; otherwise the count is the items plus one for the title.
        return if (items.isNullOrEmpty()) {
            0
        } else {
            items!!.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.search_bold_title, parent, false)
                vh = HotSearchTitleViewHolder(root)
            }
            1 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.search_hot_search_item, parent, false)
                vh = HotSearchViewHolder(root)
            }
            else -> {
                vh = HotSearchEmptyViewHolder(View(parent.context))
            }
        }
        return vh
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HotSearchViewHolder) {
            // Only entry holders are bound. The adapter position drops by one for the title row,
            // and bind uses that shifted index to decide highlighting.
            holder.bind(items!![position - 1], position - 1, actionHolder)
        }
    }
}
