/*
 * Opens the post-detail route with the captured thread id, using the clicked view's context.
 */
package unnamed

import android.view.View

class PostClickListener(private val thread: ThreadInfo2) : View.OnClickListener {
    override fun onClick(v: View?) {
        val url = UrlRoutes.activityLink("post_detail").addIntParam("thread_id", thread.id).build()
        Navigator.open(v!!.context, url)
    }
}
