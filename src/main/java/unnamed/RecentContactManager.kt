/*
 * Keeps an in-memory list of one-to-one recent conversations from the NIM SDK, split into
 * contacts, which the listener sees, and otherContacts, which isVisible rejects, while
 * p2pContactsById indexes both lists by contact id. loadRecentContacts rebuilds everything from a
 * single query. After register, the SDK observers and a user-info listener patch the lists in
 * place. Changes are reported either as the whole visible list, re-sorted newest first, or as one
 * row by index. Until register sets a listener, these reports go nowhere, and unregister detaches
 * the observers but keeps the listener reference.
 */
package unnamed

import android.text.TextUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import java.util.Collections
import java.util.Comparator
import java.util.HashMap

class RecentContactManager {

    /**
     * Holds at most one entry per P2P contact id. putContact keeps it in step with both lists, so
     * a newer RecentContact replaces the old object everywhere.
     */
    private val p2pContactsById = HashMap<String, RecentContact>()
    /**
     * The visible list is handed to the listener directly, so the listener sees later in-place
     * changes to it.
     */
    private val contacts = mutableListOf<RecentContact>()
    private val otherContacts = mutableListOf<RecentContact>()
    private var listener: RecentContactListener? = null
    private val timeComparator: Comparator<RecentContact> = RecentTimeComparator

    interface RecentContactListener {
        fun onContactsChanged(contacts: List<RecentContact>)
        fun onContactChanged(contact: RecentContact, index: Int)
    }

    /**
     * Must run before loadRecentContacts if the first query result should reach the listener,
     * because handleResult only notifies through the nullable listener field.
     */
    fun register(listener: RecentContactListener) {
        this.listener = listener
        registerObservers(true)
    }

    fun unregister() {
        registerObservers(false)
    }

    /**
     * Returns at once. The lists change later, when the SDK callback runs handleResult.
     */
    fun loadRecentContacts() {
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<Any?>() {
                override fun onResult(code: Int, result: Any?, exception: Throwable?) {
                    // The result is cast without a check, so a non-list result would throw here.
                    handleResult(code, result as List<RecentContact>?, exception)
                }
            })
    }

    private fun handleResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
        // Returns for any code other than 200, or for a null list, so the previous contents stay
        // untouched.
        if (code != 200 || result == null) return
        contacts.clear()
        otherContacts.clear()
        p2pContactsById.clear()
        // Non-P2P sessions are dropped completely and never enter either list or the map.
        for (recent in result) {
            if (recent.sessionType == SessionTypeEnum.P2P) {
                putContact(recent)
                if (isVisible(recent)) {
                    contacts.add(recent)
                } else {
                    otherContacts.add(recent)
                }
            }
        }
        Collections.sort(contacts, timeComparator)
        listener?.onContactsChanged(contacts)
    }

    private fun isVisible(recent: RecentContact): Boolean {
        // Visibility depends on ImManager and MessageUtils state as well as on the contact itself,
        // which is why imListener re-checks both lists after user info changes.
        return !ImManager.systemAccounts.contains(recent.contactId)
                && recent.sessionType == SessionTypeEnum.P2P
                && (MessageUtils.isTypeMessage(recent.contactId) || MessageUtils.isTypeNormal(recent.contactId))
    }

    private val recentContactObserver = object : Observer<List<RecentContact>> {
        override fun onEvent(messages: List<RecentContact>) {
            Logger2.log("IM_TAG", "recentContact Observer on Event")
            var hasChange = false
            for (message in messages) {
                if (message.sessionType != SessionTypeEnum.P2P) continue
                // The size is taken before putContact, which may remove an older copy of this
                // contact from contacts.
                val size = contacts.size
                putContact(message)
                if (isVisible(message)) {
                    contacts.add(message)
                } else {
                    otherContacts.add(message)
                }
                // A change is counted if the new item went into contacts, or if putContact shrank
                // contacts. For example, with 5 visible rows where the contact now fails
                // isVisible, the old copy is removed, the size drops to 4 and hasChange becomes
                // true. A hidden contact that was already hidden leaves the size at 5 and is
                // skipped.
                if (!contacts.contains(message) && size == contacts.size) {
                    continue
                } else {
                    hasChange = true
                }
            }
            if (!hasChange) return
            Collections.sort(contacts, timeComparator)
            listener?.onContactsChanged(contacts)
        }
    }

    private val revokeObserver = object : Observer<RevokeMsgNotification> {
        override fun onEvent(notification: RevokeMsgNotification) {
            // A notification without a message is ignored.
            val message = notification.message ?: return
            val tipMessage = MessageBuilder.createTipMessage(message.sessionId, message.sessionType)
            // The tip text names a different party depending on whether the current user sent the
            // revoked message, and team sessions get no subject prefix.
            val tip = if (message.sessionType == SessionTypeEnum.P2P) {
                if (message.fromAccount == AccountManager.getCurrentUser().imAccid) "你" else "对方"
            } else ""
            tipMessage.content = "${tip}撤回了一条消息"
            tipMessage.status = MsgStatusEnum.success
            val config = CustomMessageConfig()
            // The local tip is saved with the revoked message's time and does not add to the
            // unread count.
            config.enableUnreadCount = false
            tipMessage.config = config
            NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(tipMessage, true, message.time)
        }
    }

    private val deletedObserver = object : Observer<RecentContact?> {
        override fun onEvent(recent: RecentContact?) {
            // A null event clears all three collections and sends an empty list.
            if (recent == null) {
                p2pContactsById.clear()
                otherContacts.clear()
                contacts.clear()
                listener?.onContactsChanged(contacts)
                return
            }
            // Hidden contacts are not looked up, so the copies in otherContacts and
            // p2pContactsById stay in place.
            if (!isVisible(recent)) return
            val iterator = contacts.iterator()
            while (iterator.hasNext()) {
                val existing = iterator.next()
                if (TextUtils.equals(existing.contactId, recent.contactId) && existing.sessionType == recent.sessionType) {
                    // Removing through the list is only safe here because the method returns
                    // straight away, before the iterator is used again.
                    contacts.remove(existing)
                    listener?.onContactsChanged(contacts)
                    return
                }
            }
        }
    }

    private val msgStatusObserver = object : Observer<IMMessage> {
        override fun onEvent(message: IMMessage) {
            Logger2.log("IM_TAG", "status Observer on Event")
            var index = -1
            for (i in contacts.indices) {
                // Only a visible contact whose latest message has this uuid is matched, and the
                // first match wins.
                if (TextUtils.equals(contacts[i].recentMessageId, message.uuid)) {
                    index = i
                    break
                }
            }
            if (index >= 0 && index < contacts.size) {
                val contact = contacts[index]
                // The status is written onto the shared RecentContact object, and then only that
                // row is reported.
                contact.msgStatus = message.status
                listener?.onContactChanged(contacts[index], index)
            }
        }
    }

    private val imListener = object : ImManager.UserInfoListener {
        override fun onUserInfoUpdated(accounts: MutableList<String>?) {
            // A null or empty account list causes no re-check at all.
            if (accounts == null || accounts.isEmpty()) return
            var hasChange = false
            // Move otherContacts that are now visible into contacts
            val iterator = otherContacts.iterator()
            while (iterator.hasNext()) {
                val recent = iterator.next()
                if (isVisible(recent)) {
                    iterator.remove()
                    contacts.add(recent)
                    hasChange = true
                }
            }
            // Move contacts that are no longer visible into otherContacts
            val visibleIterator = contacts.iterator()
            while (visibleIterator.hasNext()) {
                val recent = visibleIterator.next()
                if (!isVisible(recent)) {
                    visibleIterator.remove()
                    otherContacts.add(recent)
                    hasChange = true
                }
            }
            // Any move between the lists leads to a full re-sort and list notification. Otherwise
            // each updated account's first P2P row in contacts is reported by its index.
            if (hasChange) {
                Collections.sort(contacts, timeComparator)
                listener?.onContactsChanged(contacts)
            } else {
                // Notify each updated P2P contact individually
                for (account in accounts) {
                    for (i in contacts.indices) {
                        val recent = contacts[i]
                        if (recent.sessionType == SessionTypeEnum.P2P && recent.contactId == account) {
                            listener?.onContactChanged(contacts[i], i)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * The same flag registers or unregisters all four SDK observers and the user-info listener, so
     * they are always attached or detached together.
     */
    private fun registerObservers(register: Boolean) {
        val service = NIMClient.getService(MsgServiceObserve::class.java)
        service.observeRecentContact(recentContactObserver, register)
        service.observeMsgStatus(msgStatusObserver, register)
        service.observeRecentContactDeleted(deletedObserver, register)
        service.observeRevokeMessage(revokeObserver, register)
        if (register) {
            ImManager.getInstance().addUserInfoListener(imListener)
        } else {
            ImManager.getInstance().removeUserInfoListener(imListener)
        }
    }

    /**
     * Returns the replaced entry, or null when the contact id is new or the session is not P2P.
     * Only P2P items are stored.
     */
    private fun putContact(item: RecentContact): RecentContact? {
        if (item.sessionType == SessionTypeEnum.P2P) {
            val removed = if (p2pContactsById.containsKey(item.contactId)) {
                val old = p2pContactsById.remove(item.contactId)
                contacts.remove(old)
                otherContacts.remove(old)
                old
            } else null
            p2pContactsById[item.contactId] = item
            return removed
        } else if (item.sessionType == SessionTypeEnum.Team) {
            return null
        }
        return null
    }

    private object RecentTimeComparator : Comparator<RecentContact> {
        override fun compare(left: RecentContact, right: RecentContact): Int {
            return compareTime(left, right)
        }

        private fun compareTime(left: RecentContact, right: RecentContact): Int {
            val leftTime = left.time
            val rightTime = right.time
            // Comparing the sign of the Long difference avoids converting it to Int. For example,
            // left time 2000 and right time 1000 give a difference of 1000, which returns -1, so
            // the newer contact sorts first.
            val result = leftTime - rightTime
            return when {
                result == 0L -> 0
                result > 0 -> -1
                else -> 1
            }
        }
    }
}
