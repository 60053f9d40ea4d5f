package com.netease.gamecenter.me

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.netease.gamecenter.R
import com.netease.gamecenter.activity.P2PMessageActivity
import com.netease.gamecenter.im.CustomMessage.CommentAttachment
import com.netease.gamecenter.im.CustomMessage.LikeAttachment
import com.netease.gamecenter.view.KzBlankView
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.ypw.android.business.activity.BaseActivity

import unnamed.ImManager
import unnamed.MessageBatchLoader
import unnamed.MessageUtils
import unnamed.RecentContactManager

/**
 * Message box that lists recent contacts together with two helper rows, one for comments and one
 * for likes, each fed by its own loader.
 */
class MyMessageActivity : BaseActivity() {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: MyMessageAdapter
    private lateinit var mContractPresenter: RecentContactManager
    private lateinit var mCommentPresenter: MessageBatchLoader
    private lateinit var mLikePresenter: MessageBatchLoader
    private var titleView: TextView? = null
    private lateinit var blankView: KzBlankView

    override fun getScreenName(): String = "message_box"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        titleView = findViewById(R.id.tv_title) as TextView

        blankView = findViewById(R.id.empty) as KzBlankView
        blankView.setImageDrawableId(R.drawable.blankpage07)
        blankView.setText("你还没收到消息哟~")

        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }

        mRecyclerView = findViewById(R.id.recycler_view) as RecyclerView

        mAdapter = MyMessageAdapter(object : MyMessageAdapter.OnItemClickListener {
            override fun onItemClicked(view: View, id: String?) {
                if (id != null) {
                    // 聊天窗口
                    val intent = Intent(this@MyMessageActivity, P2PMessageActivity::class.java)
                    intent.putExtra("contactId", id)
                    // Input is enabled only for session ids that MessageUtils treats as regular.
                    intent.putExtra("enable_input", MessageUtils.isRegularSessionId(id))
                    startActivity(intent)
                }
            }

            override fun onCommentHelperClicked(view: View) {
                // 跳转到评论列表
                val intent = Intent(this@MyMessageActivity, MyCommentActivity::class.java)
                intent.putExtra("type", 2)
                // Request code 1 must match the comment branch in onActivityResult.
                startActivityForResult(intent, 1)
                ImManager.getInstance().markAllCommentRead(mAdapter.getCommentHelperTime())
            }

            override fun onSupportHelperClicked(view: View) {
                // 跳转到评论列表
                val intent = Intent(this@MyMessageActivity, MyCommentActivity::class.java)
                intent.putExtra("type", 3)
                // Request code 2 must match the like branch in onActivityResult.
                startActivityForResult(intent, 2)
                ImManager.getInstance().markAllLikeRead(mAdapter.getSupportHelperTime())
                ImManager.getInstance().markAllLifeExtendRead(mAdapter.getSupportHelperTime())
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter

        // Pending notifications are cleared on entry because this screen already lists the
        // messages.
        ImManager.getInstance().cancelNotification()

        mContractPresenter = RecentContactManager()
        mContractPresenter.register(object : RecentContactManager.RecentContactListener {
            override fun onContactsChanged(data: List<RecentContact>) {
                mAdapter.setMessages(data)

                // Three sources fill this adapter, so each callback re-checks the blank view after
                // its own update.
                if (mAdapter.itemCount > 0) {
                    blankView.visibility = View.GONE
                } else {
                    blankView.visibility = View.VISIBLE
                }
            }

            override fun onContactChanged(item: RecentContact, index: Int) {
                mAdapter.replaceItem(item, index)
            }
        })
        mContractPresenter.loadRecentContacts()

        mCommentPresenter = MessageBatchLoader(MessageBatchLoader.MODE_COMMENT)
        mCommentPresenter.register(object : MessageBatchLoader.MessageListener {
            override fun onMessages(data: List<IMMessage>) {
                // An empty batch leaves the helper row and the blank view as they were.
                if (!data.isEmpty()) {
                    // Only the first message of a batch drives the helper row. The cast throws if
                    // that message is not a comment attachment.
                    val attachment = data[0].attachment as CommentAttachment
                    val cameComment = attachment.cameComment
                    val title = if (cameComment?.user != null) {
                        cameComment.user.nickname + "评论了你"
                    } else {
                        "未知用户评论了你"
                    }
                    // publishTime is taken as seconds and scaled to milliseconds for the adapter;
                    // for example, 1500000000 becomes 1500000000000.
                    val time = if (cameComment != null) cameComment.publishTime * 1000 else data[0].time
                    val unreadCount = mCommentPresenter.getCachedCount()
                    mAdapter.updateCommentHelper(title, time, unreadCount)

                    if (mAdapter.itemCount > 0) {
                        blankView.visibility = View.GONE
                    } else {
                        blankView.visibility = View.VISIBLE
                    }
                }
            }
        })
        mCommentPresenter.loadNext()

        mLikePresenter = MessageBatchLoader(MessageBatchLoader.MODE_LIKE)
        mLikePresenter.register(object : MessageBatchLoader.MessageListener {
            override fun onMessages(data: List<IMMessage>) {
                if (!data.isEmpty()) {
                    // 你的评论被16号选手赞了
                    var cameLikes = data[0].attachment as LikeAttachment
                    val user = cameLikes.user
                    val title: String
                    title = if (user != null) {
                        user.nickname + "赞了你的评论"
                    } else {
                        "未知用户赞了你的评论"
                    }
                    cameLikes = data[0].attachment as LikeAttachment
                    // The like time is scaled by 1000 as well, so both helper rows share one time
                    // unit.
                    val time = cameLikes.time * 1000
                    val unreadCount = mLikePresenter.getCachedCount()
                    mAdapter.updateSupportHelper(title, time, unreadCount)

                    if (mAdapter.itemCount > 0) {
                        blankView.visibility = View.GONE
                    } else {
                        blankView.visibility = View.VISIBLE
                    }
                }
            }
        })
        mLikePresenter.loadNext()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Without a "number" extra the unread count stays unchanged, so the default of 0
                // is never applied.
                if (data != null && data.hasExtra("number")) {
                    val number = data.getIntExtra("number", 0)
                    mAdapter.setCommentUnreadNumber(number)
                }
            } else if (requestCode == 2) {
                if (data != null && data.hasExtra("number")) {
                    val number = data.getIntExtra("number", 0)
                    mAdapter.setSupportUnreadNumber(number)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Notifications are suppressed only while this screen is in the foreground. onPause turns
        // them back on.
        ImManager.getInstance().setNotificationEnabled(false)
    }

    override fun onPause() {
        super.onPause()
        ImManager.getInstance().setNotificationEnabled(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are detached here so that later loader callbacks do not touch this activity's
        // views after it is destroyed.
        mContractPresenter.unregister()
        mCommentPresenter.stop()
        mLikePresenter.stop()
    }

    companion object
}
