/*
 * Opens the post detail page for one thread when a view is clicked, building an activity link that
 * carries the thread's id as thread_id.
 */
package com.netease.gamecenter.activity

import android.view.View
import unnamed.Navigator
import unnamed.ThreadInfo2
import unnamed.UrlRoutes

internal class PostClickListener(private val threadInfo: ThreadInfo2) : View.OnClickListener {

    override fun onClick(v: View) {
        val url = UrlRoutes.activityLink("post_detail")
                .addIntParam("thread_id", threadInfo.id)
                .build()
        Navigator.open(v.context, url)
    }
}
