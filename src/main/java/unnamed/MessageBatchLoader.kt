package unnamed

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 *
 * 1. 维护每个发送者（account）的消息队列
 * 2. 加载时按各队列队首消息的时间对account排序，取出最新的一条
 * 3. 队列为空时，从本地历史中查询该account更早的消息
 * 4. 通知监听者加入这批数据
 * 5. 直到取满20条为止，或者所有account的消息都已取完
 */
class MessageBatchLoader(private val mode: Int) {

    /**
     * Each relevant account has a queue of its already-fetched messages that are not yet handed
     * out. Queues are created only in register.
     */
    private val queuesByAccount = HashMap<String, Queue<IMMessage>>()
    private val userInfoByAccount = HashMap<String, NimUserInfo>()
    private val accounts = arrayListOf<String>()
    private val pendingBatch = arrayListOf<IMMessage>()
    private val result = arrayListOf<IMMessage>()
    private val lastMessageByAccount = HashMap<String, IMMessage>()
    /**
     * This becomes true only once every account has been dropped after an empty or failed history
     * query.
     */
    private var exhausted = false
    private var listener: MessageListener? = null

    interface MessageListener {
        fun onMessages(messages: List<IMMessage>)
    }

    fun register(listener: MessageListener) {
        this.listener = listener
        // All state is reset, so a new registration starts paging from scratch.
        userInfoByAccount.clear()
        queuesByAccount.clear()
        pendingBatch.clear()
        result.clear()
        accounts.clear()
        lastMessageByAccount.clear()
        observeMessages(true)

        val manager = ImManager.getInstance()
        manager.cachedUserInfos?.forEach {
            // Only users whose extension "type" fits the mode get a queue. The like mode accepts
            // both "comment_like" and "life_extend".
            if (isRelevantUser(it)) {
                userInfoByAccount[it.account] = it
                accounts.add(it.account)
                queuesByAccount[it.account] = ConcurrentLinkedQueue()
            }
        }
    }

    fun stop() {
        observeMessages(false)
    }


    private val messageObserver = object : Observer<MutableList<IMMessage>?> {
        override fun onEvent(messages: MutableList<IMMessage>?) {
            if (messages.isNullOrEmpty()) return
            // The reversed comparator gives oldest first. Inserting each message at index 0 then
            // leaves the newest at the front. For times 1, 3 and 2 the sort gives 1, 2, 3 and the
            // list ends as 3, 2, 1.
            Collections.sort(messages, Collections.reverseOrder(messageComparator))
            var hasChange = false
            for (message in messages) {
                if (matchesMode(message)) {
                    result.add(0, message)
                    hasChange = true
                }
            }
            if (hasChange) {
                listener?.onMessages(result)
            }
        }
    }

    private fun matchesMode(message: IMMessage): Boolean {
        return when (mode) {
            MODE_COMMENT -> MessageUtils.isCommentMessage(message)
            MODE_LIKE -> MessageUtils.isLikeMessage(message) || MessageUtils.isLifeExtendMessage(message)
            else -> false
        }
    }

    private fun isRelevantUser(info: NimUserInfo?): Boolean {
        return when (mode) {
            MODE_COMMENT -> info != null && (MessageUtils.getUserExtensionValue(info, "type") as String?) == "comment"
            MODE_LIKE -> info != null && (MessageUtils.getUserExtensionValue(info, "type") as String?).let {
                it == "comment_like" || it == "life_extend"
            }
            else -> false
        }
    }

    private fun observeMessages(observe: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserver, observe)
    }

    fun getCachedCount(): Int {
        return if (mode == MODE_COMMENT) {
            ImManager.getInstance().unreadCommentCount
        } else if (mode == MODE_LIKE) {
            // Like mode shows like and life-extend messages together, so their counts are summed.
            ImManager.getInstance().unreadLikeCount + ImManager.getInstance().unreadLifeExtendCount
        } else {
            0
        }
    }

    /**
     * Takes the next batch of up to LOAD_COUNT messages from the account queues
     * and notifies the listener.
     */
    fun loadNext() {
        while (pendingBatch.size < LOAD_COUNT && accounts.isNotEmpty()) {
            // An empty queue peeks as Long.MAX_VALUE and sorts first. Its account is therefore
            // refilled before any other account's message is taken.
            Collections.sort(accounts, accountComparator)
            val account = accounts[0]
            val queue = queuesByAccount[account]
            val msg = queue?.poll()
            if (msg == null) {
                // The fetch is asynchronous. Its callback calls loadNext again. Messages gathered
                // before this break are still published below, and the next call starts a fresh
                // count toward LOAD_COUNT.
                queryHistory(account)
                break
            }
            // Non-matching messages are consumed but do not count toward the batch.
            if (matchesMode(msg)) {
                pendingBatch.add(msg)
            }
        }

        if (accounts.isEmpty()) {
            exhausted = true
        }

        result.addAll(pendingBatch)
        pendingBatch.clear()
        listener?.onMessages(result)
        updateCounters()
    }

    // Check if all local caches are exhausted
    fun isExhausted(): Boolean {
        return exhausted
    }

    private fun queryHistory(account: String) {
        val anchor = lastMessageByAccount[account]
            ?: MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0)
        NIMClient.getService(MsgService::class.java)
            .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, LOAD_COUNT * 2, false)
            .setCallback(object : RequestCallback<MutableList<IMMessage>?> {
                override fun onSuccess(messages: MutableList<IMMessage>?) {
                    if (messages.isNullOrEmpty()) {
                        // An empty page, a failure or an exception all drop the account, which
                        // guarantees the loop ends.
                        accounts.remove(account)
                    } else {
                        queuesByAccount[account]?.addAll(messages)
                        lastMessageByAccount[account] = messages[messages.size - 1]
                    }
                    loadNext()
                }

                override fun onFailed(code: Int) {
                    accounts.remove(account)
                    loadNext()
                }

                override fun onException(exception: Throwable) {
                    accounts.remove(account)
                    loadNext()
                }
            })
    }

    private fun updateCounters() {
        var commentUnread = 0
        var likeUnread = 0
        var lifeUnread = 0
        for (msg in result) {
            if (MessageUtils.isCommentMessage(msg) && ImManager.getInstance().hasUnreadComment(msg))
                commentUnread++
            if (MessageUtils.isLikeMessage(msg) && ImManager.getInstance().hasUnreadLike(msg))
                likeUnread++
            if (MessageUtils.isLifeExtendMessage(msg) && ImManager.getInstance().hasUnreadLifeExtend(msg))
                lifeUnread++
        }
        // Counters are only raised, never lowered. If 3 unread comments are loaded while the
        // stored count is 5, the stored 5 stays.
        if (mode == MODE_COMMENT && commentUnread > ImManager.getInstance().unreadCommentCount)
            ImManager.getInstance().unreadCommentCount = commentUnread
        if (mode == MODE_LIKE) {
            if (likeUnread > ImManager.getInstance().unreadLikeCount)
                ImManager.getInstance().unreadLikeCount = likeUnread
            if (lifeUnread > ImManager.getInstance().unreadLifeExtendCount)
                ImManager.getInstance().unreadLifeExtendCount = lifeUnread
        }
    }

    private val accountComparator: Comparator<String> = object : Comparator<String> {
        override fun compare(left: String, right: String): Int {
            return compareOldest(left, right)
        }

        private fun compareOldest(left: String, right: String): Int {
            val leftQueue = queuesByAccount[left]
            val rightQueue = queuesByAccount[right]
            val leftMessage = leftQueue?.peek()
            val rightMessage = rightQueue?.peek()
            val leftTime = leftMessage?.time ?: Long.MAX_VALUE
            val rightTime = rightMessage?.time ?: Long.MAX_VALUE
            val result = leftTime - rightTime
            return when {
                result == 0L -> 0
                result > 0 -> -1
                else -> 1
            }
        }

    }

    private val messageComparator = MessageTimeComparator

    private object MessageTimeComparator : Comparator<IMMessage> {
        override fun compare(left: IMMessage, right: IMMessage): Int = compareTime(left, right)

        private fun compareTime(left: IMMessage?, right: IMMessage?): Int {
            val leftTime = left?.time ?: Long.MAX_VALUE
            val rightTime = right?.time ?: Long.MAX_VALUE
            val result = leftTime - rightTime
            return when {
                result == 0L -> 0
                result > 0 -> -1
                else -> 1
            }
        }
    }

    companion object {
        const val LOAD_COUNT = 20

        const val MODE_COMMENT = 0
        const val MODE_LIKE = 1
    }
}
