/*
 * Feeds a list of posts to a RecyclerView. It inflates one game_post row per item and binds it
 * through PostViewHolder. Tapping a row opens ThreadDetailActivity with the post's id and the
 * adapter's TraceZone.
 */
package unnamed

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.netease.gamecenter.R
import com.netease.gamecenter.data.UnknowData
import com.netease.gamecenter.thread.ui.ThreadDetailActivity
import com.netease.ypw.android.business.trace.TraceZone

/**
 * Every item's data must be a ThreadInfo2, or the cast in onBindViewHolder throws.
 */
class PostAdapter(private val mContext: Activity, private val zone: TraceZone) : RecyclerView.Adapter<PostViewHolder>() {
    private var posts: List<UnknowData>? = null

    /**
     * Replaces the whole list and redraws every row; there are no per-item change notifications.
     */
    fun setPosts(posts: List<UnknowData>) {
        this.posts = posts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.game_post, parent, false)
        return PostViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val postAbstract = posts!![position].data as ThreadInfo2
        holder.bind(postAbstract)

        holder.itemView.setOnClickListener { ThreadDetailActivity.launch(mContext, postAbstract.id, zone) }
    }

    override fun getItemCount(): Int {
        // Reports 0 until setPosts is first called, so onBindViewHolder is not reached while posts
        // is null.
        return if (posts == null) 0 else posts!!.size
    }

}
