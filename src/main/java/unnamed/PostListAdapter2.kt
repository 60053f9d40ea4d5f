/*
 * Supplies the hot-posts section: a title row at position 0, followed by posts that only ever grow
 * through addPosts. A footer flag, set through setShowFooter, removes the divider under the last
 * post. Both mutators notify the section.
 */
package unnamed

import com.alibaba.android.vlayout.LayoutHelper

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.gamecenter.R

class PostListAdapter2 : DelegateAdapter.ListAdapterItem<RecyclerView.ViewHolder>() {
    private val layoutHelper = DefaultLayoutRegistry()
    private val posts = ArrayList<FeedItem>()
    private var showFooter = false

    fun setShowFooter(showFooter: Boolean) {
        this.showFooter = showFooter
        notifyChanged()
    }

    fun addPosts(data: List<FeedItem>) {
        posts.addAll(data)
        notifyChanged()
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getCount(): Int {
        // With no posts the section has no rows, so the title appears only with the first batch.
        return if (posts.isEmpty()) 0 else posts.size + 1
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
                vh = HotTitleViewHolder(root)
            }
            1 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.search_feed_item_image, parent, false)
                vh = PostItemViewHolder(root)
            }
            else -> {
                vh = PostEmptyViewHolder(View(parent.context))
            }
        }
        return vh
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PostItemViewHolder) {
            // The divider is dropped only on the last row while the footer is on. With 3 posts the
            // count is 4, so position 3 loses its divider.
            holder.bind(posts[position - 1], !showFooter || position != getCount() - 1)
        }
    }
}
