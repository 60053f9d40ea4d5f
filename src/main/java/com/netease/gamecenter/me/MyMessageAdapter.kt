/*
 * Shows recent chat contacts in a RecyclerView, mixed with up to two synthetic helper rows for
 * comments and support, all held in one list ordered newest first. Callers supply ordinary
 * contacts through setMessages and the helper rows through the update methods. Each helper sits in
 * messageList as a SpecialContract, and a non-zero time marks it as present. Every rebuild
 * re-sorts with the shared comparator and then refreshes the whole list. getItemViewType reads the
 * SpecialContract type to choose a holder subclass; all holders inflate the same row layout and
 * override bind and the click handling.
 */
package com.netease.gamecenter.me

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.gamecenter.R
import com.netease.gamecenter.view.RedDotTextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import unnamed.DialogUtils
import unnamed.FrescoImageLoader
import unnamed.ImManager
import unnamed.ImageUtils
import unnamed.MessageUtils
import unnamed.TimeFormatUtils
import java.util.Collections

class MyMessageAdapter(private var itemClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds both real contacts and the helper instances, and is the only data source for
     * positions, view types and binding.
     */
    private val messageList = ArrayList<RecentContact>()

    // view type 2: comment helper, view type 3: support helper
    private var commentHelper = SpecialContract(2, "", 0, 0)
    /**
     * A helper with time 0 counts as absent: setMessages skips it, and the update methods do not
     * try to remove it.
     */
    private var supportHelper = SpecialContract(3, "", 0, 0)

    // newest first
    private val comparator = Comparator<RecentContact> { o1, o2 ->
        val timeTag = o1.time - o2.time
        if (timeTag == 0L) 0 else if (timeTag > 0) -1 else 1
    }

    /**
     * Builds a new SpecialContract because its name and time are immutable, so the old instance
     * must leave the list first.
     */
    fun updateCommentHelper(name: String, time: Long, unreadNumber: Int) {
        if (commentHelper.time != 0L) {
            // Removal matches by object equality, so the instance currently held in commentHelper
            // is the one dropped.
            messageList.remove(commentHelper)
        }
        commentHelper = SpecialContract(2, name, time, unreadNumber)
        messageList.add(commentHelper)
        // The new helper is appended, so the list is re-sorted to move it to its time slot before
        // the full refresh.
        Collections.sort(messageList, comparator)
        notifyDataSetChanged()
    }

    fun getCommentHelperTime() = commentHelper.time

    /**
     * Same steps as updateCommentHelper, applied to the support helper with view type 3.
     */
    fun updateSupportHelper(name: String, time: Long, unreadNumber: Int) {
        if (supportHelper.time != 0L) {
            messageList.remove(supportHelper)
        }
        supportHelper = SpecialContract(3, name, time, unreadNumber)
        messageList.add(supportHelper)
        Collections.sort(messageList, comparator)
        notifyDataSetChanged()
    }

    fun getSupportHelperTime() = supportHelper.time

    fun setCommentUnreadNumber(count: Int) {
        // Changes the count on the same instance already in the list, so its position stays the
        // same and only that row is redrawn.
        commentHelper.setUnreadNumber(count)
        notifyItemChanged(messageList.indexOf(commentHelper))
    }

    fun setSupportUnreadNumber(count: Int) {
        supportHelper.setUnreadNumber(count)
        notifyItemChanged(messageList.indexOf(supportHelper))
    }

    /**
     * Replaces every ordinary contact, then re-adds only those helpers that have a non-zero time,
     * so helper rows survive a reload.
     */
    fun setMessages(commentInfoList: List<RecentContact>) {
        messageList.clear()
        messageList.addAll(commentInfoList)
        if (commentHelper.time != 0L) {
            messageList.add(commentHelper)
        }
        if (supportHelper.time != 0L) {
            messageList.add(supportHelper)
        }

        Collections.sort(messageList, comparator)

        notifyDataSetChanged()
    }

    /**
     * Swaps the entry in place without re-sorting, so a contact with a newer time keeps its old
     * position. Positions at or past the end are ignored.
     */
    fun replaceItem(contact: RecentContact, position: Int) {
        if (position < messageList.size) {
            messageList.removeAt(position)
            messageList.add(position, contact)
            notifyItemChanged(position)
        }
    }

    /**
     * Every view type uses the same row layout; only the holder class changes. Unknown types fall
     * back to an ordinary contact row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_contact, parent, false)
        return when (viewType) {
            1 -> RecentContactViewHolder(view)
            2 -> CommentHelperViewHolder(view)
            3 -> SupportHelperViewHolder(view)
            else -> RecentContactViewHolder(view)
        }

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The helper holders subclass RecentContactViewHolder, so this check covers every row, and
        // the virtual bind call reaches their overrides.
        if (holder is RecentContactViewHolder) {
            val contact = messageList[position]
            holder.bind(contact)
        }
    }

    override fun getItemCount(): Int = messageList.size

    override fun getItemViewType(position: Int): Int {
        // Ordinary contacts get type 1, and helpers report their own mType of 2 or 3, which
        // onCreateViewHolder maps back to a holder class.
        return when (messageList[position]) {
            is SpecialContract -> {
                (messageList[position] as SpecialContract).getType()
            }
            else -> 1
        }
    }

    open inner class RecentContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val portrait = itemView.findViewById(R.id.portrait) as SimpleDraweeView
        val nickname = itemView.findViewById(R.id.nickname) as TextView
        val time = itemView.findViewById(R.id.time) as TextView
        val badge = itemView.findViewById(R.id.badge) as RedDotTextView
        val latestMsg = itemView.findViewById(R.id.latest_msg) as TextView

        /**
         * Set on every bind because holders are recycled; the click and delete listeners read it
         * when the click happens, not when they are created.
         */
        private var contactId: String? = null

        init {
            ImageUtils.tintWithMask(portrait)
            itemView.setOnClickListener { view -> itemClickListener.onItemClicked(view, contactId) }
            // Long press opens a one-entry list dialog that deletes this P2P recent contact
            // through the IM message service. The dialog is placed at the row's window
            // coordinates. Returning true consumes the press.
            itemView.setOnLongClickListener { v ->
                val contents = ArrayList<String>()
                contents.add("删除")
                val onClickListeners = ArrayList<View.OnClickListener>()
                onClickListeners.add(View.OnClickListener { NIMClient.getService(MsgService::class.java).deleteRecentContact2(contactId, SessionTypeEnum.P2P) })
                val dialog = DialogUtils.showListDialog(v.context, contents, onClickListeners)
                val location = IntArray(2)
                dialog.window!!.setGravity(56)
                v.getLocationInWindow(location)
                val params = dialog.window!!.attributes
                params.x = location[0]
                params.y = location[1]
                dialog.window!!.attributes = params
                true
            }
        }

        open fun bind(recent: RecentContact) {
            contactId = recent.contactId
            // Nickname and portrait are only filled in for P2P sessions. For other session types
            // they keep whatever the recycled view last showed.
            if (recent.sessionType == SessionTypeEnum.P2P) {
                // 查询用户信息
                val info = ImManager.getInstance().getUserInfo(contactId)
                // 头像
                if (info == null) {
                    nickname.text = "未知用户"
                    portrait.setImageURI(null as String?)
                } else {
                    FrescoImageLoader.loadImage(portrait, info.getAvatar())
                    nickname.text = info.name
                }
            }

            // 未读消息数
            badge.setNumber(recent.unreadCount)

            // 消息摘要
            latestMsg.text = MessageUtils.getRecentDisplayText(recent)

            // 消息时间
            time.text = TimeFormatUtils.formatRelativeTime(recent.time)
        }
    }

    inner class CommentHelperViewHolder(itemView: View) : RecentContactViewHolder(itemView) {

        init {
            // Replaces the parent's click listener, so helper rows never reach onItemClicked with
            // their null contact id.
            itemView.setOnClickListener { view -> itemClickListener.onCommentHelperClicked(view) }
            // Returning false leaves the long press unconsumed and shows no delete dialog.
            itemView.setOnLongClickListener { false }
        }

        /**
         * The parent constructor already ran, so the portrait tint from RecentContactViewHolder
         * still applies. Summary text comes from SpecialContract.getContent.
         */
        override fun bind(recent: RecentContact) {
            portrait.setActualImageResource(R.drawable.comment_helper)
            nickname.text = "评论小助手"
            badge.setNumber(recent.unreadCount)
            latestMsg.text = recent.content
            time.text = TimeFormatUtils.formatRelativeTime(recent.time)
        }
    }

    inner class SupportHelperViewHolder(itemView: View) : RecentContactViewHolder(itemView) {

        init {
            // Same override pattern as CommentHelperViewHolder, routed to the support callback.
            itemView.setOnClickListener { view -> itemClickListener.onSupportHelperClicked(view) }
            itemView.setOnLongClickListener { false }
        }

        override fun bind(recent: RecentContact) {
            portrait.setActualImageResource(R.drawable.support_helper)
            nickname.text = "支持小助手"
            badge.setNumber(recent.unreadCount)
            latestMsg.text = recent.content
            time.text = TimeFormatUtils.formatRelativeTime(recent.time)
        }
    }

    // 评论小助手，支持小助手
    inner class SpecialContract(val mType: Int,
                                private val summary: String,
                                private val mTime: Long,
                                private var number: Int): RecentContact {

        override fun getContactId(): String? {
            return null
        }

        override fun setMsgStatus(msgStatus: MsgStatusEnum?) {

        }

        override fun getContent(): String? {
            return summary
        }

        override fun getAttachment(): MsgAttachment? {
            return null
        }

        override fun getExtension(): MutableMap<String, Any>? {
            return null
        }

        override fun getFromAccount(): String? {
            return null
        }

        override fun setExtension(extension: MutableMap<String, Any>?) {
        }

        override fun setTag(tag: Long) {
        }

        override fun getTag(): Long {
            return 0
        }

        override fun getMsgType(): MsgTypeEnum? {
            return null
        }

        override fun getSessionType(): SessionTypeEnum? {
            return null
        }

        override fun getFromNick(): String? {
            return null
        }

        override fun getTime(): Long {
            return mTime
        }

        override fun getRecentMessageId(): String? {
            return null
        }

        override fun getUnreadCount(): Int {
            return number
        }

        override fun getMsgStatus(): MsgStatusEnum? {
            return null
        }

        fun setUnreadNumber(unreadNumber: Int) {
            this.number = unreadNumber
        }

        fun getType(): Int {
            return mType
        }
    }

    companion object

    interface OnItemClickListener {
        fun onCommentHelperClicked(v: View)
        /**
         * contactId is whatever the bound RecentContact reported and may be null.
         */
        fun onItemClicked(v: View, contactId: String?)
        fun onSupportHelperClicked(v: View)
    }
}
