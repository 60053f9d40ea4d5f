/*
 * Shows one thread's detail block as a single-item section of a vlayout DelegateAdapter: title,
 * rich body, author card, coin-giver board, time and read count, and tags. bindThreadInfo stores
 * the data and asks for a rebind. onCreateViewHolder inflates the layout, and ThreadViewHolder
 * looks up its views once. onBindViewHolder records the holder as currentHolder and calls bindInfo
 * once data exists. updateMargins sends margins to whatever holder is current, and a global layout
 * listener keeps headerOffset equal to the author card's top.
 */
package unnamed

import com.alibaba.android.vlayout.LayoutHelper

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.jakewharton.rxbinding.view.RxView
import com.netease.gamecenter.R
import com.netease.gamecenter.data.User
import com.netease.gamecenter.domain.model.ThreadInfo
import com.netease.gamecenter.otheruser.OtherUserActivity
import com.netease.gamecenter.richwidget.widget.RichView
import com.netease.gamecenter.thread.ui.ThreadLifeBoardActivity
import com.netease.gamecenter.view.FollowView
import com.netease.gamecenter.view.KzFlowLayout
import com.netease.gamecenter.view.KzTextView
import com.netease.gamecenter.view.UserAvatarView
import com.netease.gamecenter.view.UserIdentityView

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import rx.functions.Func1

/**
 * There is always exactly one item. mErrorHandler is passed on to the body RichView of each holder
 * this adapter creates.
 */
class ThreadDetailAdapter(val mErrorHandler: ErrorHandler) : DelegateAdapter.ListAdapterItem<RecyclerView.ViewHolder>() {
    /**
     * Stays null until bindThreadInfo is called; while it is null, onBindViewHolder leaves the
     * holder unbound.
     */
    private var threadInfo: ThreadInfo? = null
    /**
     * Holds the last values given to updateMargins, in the same units the caller passed in.
     */
    private var leftMargin: Int = 0
    private var rightMargin: Int = 0
    /**
     * Created once in init; every onCreateLayoutHelper call returns this same instance.
     */
    private val viewHelper: DefaultLayoutRegistry

    /**
     * The holder most recently passed to onBindViewHolder. It is null before the first bind, and
     * updateMargins then only stores the values.
     */
    private var currentHolder: ThreadViewHolder? = null

    /**
     * Set to userWrapper.top, in pixels relative to its parent, on every global layout pass after
     * a thread with a user has been bound. Before that it stays 0.
     */
    var headerOffset: Int = 0

    init {
        viewHelper = DefaultLayoutRegistry()
    }

    /**
     * Replaces the current thread and triggers a full rebind of the single item through
     * notifyDataSetChanged.
     */
    fun bindThreadInfo(data: ThreadInfo) {
        threadInfo = data
        notifyDataSetChanged()
    }

    /**
     * Stores the margins and applies them at once through setUserWrapperMargins if a holder has
     * been bound. Otherwise only the stored fields change.
     */
    fun updateMargins(left: Int, right: Int) {
        leftMargin = left
        rightMargin = right
        currentHolder?.setUserWrapperMargins(leftMargin, rightMargin)
    }


    /**
     * Acts as the FollowView state listener, so follow-state text changes come back through
     * onTextChanged.
     */
    inner class ThreadViewHolder(view: View) : RecyclerView.ViewHolder(view), FollowView.UpdateStateListener {
        /**
         * Shows the shadow only when the text equals "关注TA" exactly. Any other state text hides
         * it.
         */
        override fun onTextChanged(stateString: String) {
            if (stateString == "关注TA") {
                shadowView.visibility = View.VISIBLE
            } else {
                shadowView.visibility = View.GONE
            }
        }

        private val titleView: TextView
        private val bodyView: RichView
        private val userWrapper: View
        private val avatarView: UserAvatarView
        private val nameView: TextView
        private val followView: FollowView
        private val normalIdentityView: UserIdentityView
        private val levelIdentityView: UserIdentityView
        private val signatureView: TextView
        private val topUsersView: View
        private var topUserAvatar0: SimpleDraweeView
        private val topUserAvatar1: SimpleDraweeView
        private val topUserAvatar2: SimpleDraweeView
        private val topUserAvatar3: SimpleDraweeView
        private val topUserAvatar4: SimpleDraweeView
        private val numbersView: TextView
        private val createReadLayout: RelativeLayout
        private val createReadView: TextView
        private var tagListShort: LinearLayout
        private var tagListLong: KzFlowLayout
        private var tagView1: TextView
        private var tagView2: TextView
        private var tagView3: TextView
        private val shadowView: View
        /**
         * Kept so that a rebind can remove the previous listener before it adds a new one. Without
         * that, listeners would pile up on the observer across rebinds.
         */
        private var headerOffsetListener: ViewTreeObserver.OnGlobalLayoutListener? = null
        /**
         * The author-card click subscription from the previous bind. bindInfo cancels it first, so
         * a click never opens an earlier thread's user.
         */
        private var userClickSubscription: Subscription? = null
        /**
         * A snapshot of the create/read row's inflated margins. bindTopUsers uses it to restore
         * the row after another bind has pushed it down.
         */
        private val createReadDefaultParams: ViewGroup.MarginLayoutParams

        /**
         * Views are looked up once per holder. Each `as` cast throws ClassCastException if the
         * inflated layout has a different view type at that id.
         */
        init {
            titleView = itemView.findViewById(R.id.title) as TextView
            // Passing the current typeface keeps its family and only adds the bold style.
            titleView.setTypeface(titleView.typeface, Typeface.BOLD)

            bodyView = itemView.findViewById(R.id.body) as RichView
            bodyView.setErrorHandler(mErrorHandler)
            bodyView.setTextIsSelectable(true)
            bodyView.isNestedScrollingEnabled = false
            bodyView.setTextSize(bodyView.resources.getDimension(R.dimen.SizeD))

            userWrapper = itemView.findViewById(R.id.user_wrapper)
            avatarView = itemView.findViewById(R.id.avatar_view) as UserAvatarView
            nameView = itemView.findViewById(R.id.user_name) as TextView
            followView = itemView.findViewById(R.id.follow_view) as FollowView
            // Registers this holder so that FollowView reports its state text to onTextChanged.
            followView.setOnUpdateState(this)
            normalIdentityView = itemView.findViewById(R.id.normal_identity_view) as UserIdentityView
            levelIdentityView = itemView.findViewById(R.id.uiv_level_thread) as UserIdentityView
            signatureView = itemView.findViewById(R.id.signature_text_view) as TextView

            topUsersView = itemView.findViewById(R.id.chunk_topk)
            topUserAvatar0 = itemView.findViewById(R.id.xm_user0) as SimpleDraweeView
            topUserAvatar1 = itemView.findViewById(R.id.xm_user1) as SimpleDraweeView
            topUserAvatar2 = itemView.findViewById(R.id.xm_user2) as SimpleDraweeView
            topUserAvatar3 = itemView.findViewById(R.id.xm_user3) as SimpleDraweeView
            topUserAvatar4 = itemView.findViewById(R.id.xm_user4) as SimpleDraweeView
            numbersView = itemView.findViewById(R.id.tv_numbers) as TextView


            createReadLayout = itemView.findViewById(R.id.rl_create_and_read) as RelativeLayout
            createReadView = itemView.findViewById(R.id.tv_create_and_read) as TextView
            // Built with the copy constructor, so later setMargins calls on the live params do not
            // change these saved defaults.
            createReadDefaultParams = ViewGroup.MarginLayoutParams(createReadLayout.layoutParams as ViewGroup.MarginLayoutParams)

            tagListShort = itemView.findViewById(R.id.ll_tag_list_short) as LinearLayout
            tagListLong = itemView.findViewById(R.id.tag_list_long) as KzFlowLayout
            tagView1 = itemView.findViewById(R.id.tv_tag_1) as TextView
            tagView2 = itemView.findViewById(R.id.tv_tag_2) as TextView
            tagView3 = itemView.findViewById(R.id.tv_tag_3) as TextView

            shadowView = itemView.findViewById(R.id.view_shadow) as View
        }

        /**
         * Rebinds every part of the holder from info. The holder is reused, so each branch sets
         * visibility and text for both the shown and the hidden case.
         */
        @SuppressLint("SetTextI18n")
        fun bindInfo(info: ThreadInfo) {
            // lifeType 0 greys both the title and the body. Otherwise the title uses the body
            // color, and the body turns blue only for category 4.
            if (info.lifeType == 0) {
                titleView.setTextColor(titleView.resources.getColor(R.color.ColorSubBody))
                bodyView.setTextColor(titleView.resources.getColor(R.color.ColorSubBody));
            } else {
                titleView.setTextColor(titleView.resources.getColor(R.color.ColorBody))
                when (info.category) {
                    4 -> bodyView.setTextColor(titleView.resources.getColor(R.color.ColorThreadBlue));
                    else -> bodyView.setTextColor(titleView.resources.getColor(R.color.ColorBody));
                }
            }
            val formatTitle = info.title
            val spanString = SpannableString(formatTitle)
            titleView.setText(spanString, TextView.BufferType.SPANNABLE)

            // Runs before the user check. A thread without a user therefore also drops the old
            // click handler, and none replaces it.
            userClickSubscription?.unsubscribe()
            if (info.user != null) {
                avatarView.setAvatarIdentity(info.user.avatar, info.user.identityType)
                val vto = userWrapper.viewTreeObserver
                // Removes the listener added by the previous bind before this one is added.
                headerOffsetListener?.let { vto.removeOnGlobalLayoutListener(it) }
                headerOffsetListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Writes the adapter-level field, so callers reading headerOffset see the
                        // card's position after the latest layout.
                        headerOffset = userWrapper.top
                    }

                }
                vto.addOnGlobalLayoutListener(headerOffsetListener)
                nameView.text = info.user.nickname

                // Common users get the level badge plus a signature line. Other identity types get
                // the level view with their title, and the signature is hidden.
                if (info.user.identityType == User.IDENTITY_TYPE_COMMON) {
                    normalIdentityView.visibility = View.VISIBLE
                    levelIdentityView.visibility = View.GONE
                    signatureView.visibility = View.VISIBLE

                    normalIdentityView.setValue(info.user.level, info.user.identityType)
                    // A null or empty intro falls back to defaultIntro.
                    signatureView.text = if (TextUtils.isEmpty(info.user.intro)) UserCardViewHolder.defaultIntro else info.user.intro
                } else {
                    normalIdentityView.visibility = View.GONE
                    levelIdentityView.visibility = View.VISIBLE
                    signatureView.visibility = View.GONE
                    levelIdentityView.setValue(info.user.level, info.user.identityType, info.user.title)
                }


                followView.bindWithSource(info.user, 1)

                // throttleFirst lets the first click in each 500 ms window through and drops the
                // rest. ThreadUserFilter then passes a click only if info.user is non-null, and
                // the click opens OtherUserActivity with the user id under "uid".
                userClickSubscription = RxView.clicks(userWrapper).throttleFirst(500, TimeUnit.MILLISECONDS).filter(ThreadUserFilter(info)).subscribe {
                    val participate_intent = Intent(userWrapper.context, OtherUserActivity::class.java)
                    participate_intent.putExtra("uid", info.user.id)
                    userWrapper.context.startActivity(participate_intent)
                }
            }

            bodyView.setContent(info)

            bindTopUsers(info)

            // created_at is multiplied by 1000 before formatting, so it is taken as seconds; for
            // example, 1000 becomes 1000000. The read count and the "阅读" suffix follow a middle
            // dot.
            createReadView.text = TimeFormatUtils.formatRelativeTime(info.created_at * 1000) + " · " + info.browseCount + "阅读"

            /**
             * 标签布局开始绑定了
             */
            tagListLong.removeAllViews()
            // With no tags, the short row is hidden. The flow layout was already emptied just
            // above.
            if (info.tags == null || info.tags.size <= 0) {
                tagListShort.visibility = View.GONE
            } else {
                // More than three tags always use the flow layout, with one generated view per
                // tag.
                if (info.tags.size > 3) {
                    /**
                     * 如果超过3个标签，直接显示流式布局
                     */
                    tagListLong.visibility = View.VISIBLE
                    tagListShort.visibility = View.GONE

                    // Adds one tag view per tag, in list order.
                    for (i in 0 until info.tags.size) {
                        tagListLong.addView(createTagView(tagListLong.context, info.tags[i].name))
                    }
                } else {
                    /**
                     * 如果标签不超过3个，看长度
                     */
                    tagListShort.visibility = View.VISIBLE
                    tagListLong.visibility = View.GONE
                    // Only the views for the present tags are made visible here. Unused views are
                    // hidden.
                    if (info.tags.size == 1) {
                        tagView1.visibility = View.VISIBLE
                        tagView2.visibility = View.GONE
                        tagView3.visibility = View.GONE
                        tagView1.setText("# " + info.tags[0].name)
                    } else if (info.tags.size == 2) {
                        // Two tags fill the first two slots, and the third slot is hidden.
                        tagView3.visibility = View.GONE
                        tagView2.visibility = View.VISIBLE
                        tagView1.visibility = View.VISIBLE
                        tagView1.setText("# " + info.tags[0].name)
                        tagView2.setText("# " + info.tags[1].name)

                    } else if (info.tags.size == 3) {
                        // Names containing "Steam" count as 5, whatever their real length; other
                        // names count their characters. For example, "Steam Sale", "RPG" and
                        // "Card" add up to 5+3+4=12, which fits the short row. "Steam Sale", "RPG"
                        // and "Indie" add up to 13, which moves all three to the flow layout.
                        var totalLength = 0
                        for (i in 0 until info.tags.size) {
                            if (info.tags[i].name.contains("Steam")) {
                                totalLength += 5
                            } else {
                                totalLength += info.tags[i].name.length
                            }
                        }
                        // Above 12, the three tags are too long for the fixed row, so the flow
                        // layout is used instead.
                        if (totalLength > 12) {
                            tagListLong.visibility = View.VISIBLE
                            tagListShort.visibility = View.GONE
                            for (i in 0 until info.tags.size) {
                                tagListLong.addView(createTagView(tagListLong.context, info.tags[i].name))
                            }
                        } else {
                            // All three slots are shown, and each gets its tag with the same "# "
                            // prefix used everywhere else.
                            tagView3.visibility = View.VISIBLE
                            tagView2.visibility = View.VISIBLE
                            tagView1.visibility = View.VISIBLE

                            tagView1.setText("# " + info.tags[0].name)
                            tagView2.setText("# " + info.tags[1].name)
                            tagView3.setText("# " + info.tags[2].name)
                        }
                    }

                }
            }

        }

        /**
         * Builds one tag for the flow layout: single line, centered, 8 dp horizontal padding, 20
         * dp tall and as wide as its content. The "# " prefix matches the short-row slots.
         */
        private fun createTagView(context: Context, name: String): KzTextView {
            val tagView = KzTextView(context)
            tagView.setSingleLine();
            tagView.setGravity(Gravity.CENTER);
            tagView.setBackgroundResource(R.drawable.shape_empty_color_6_radius_20dp)
            tagView.setTextColor(context.resources.getColorStateList(R.color.ColorSubWeakBody))
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.SizeB))

            // DensityUtil.dipToPx turns the 8 dp padding into pixels for setPadding.
            val padding = DensityUtil.dipToPx(8)
            tagView.setPadding(padding, 0, padding, 0)


            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.height = DensityUtil.dipToPx(20)

            tagView.setLayoutParams(layoutParams)

            tagView.setText("# " + name)
            return tagView
        }

        /**
         * 绑定投币用户的布局
         */
        private fun bindTopUsers(info: ThreadInfo) {
            // Fills the coin-giver board, or hides it and moves the create/read row down instead.
            val life = info.life
            // The board fills up to five avatar slots, from index 0 to 4. Slots past
            // topUserListSize are hidden and the others are shown.
            if (life.topUserListSize > 0) {
                // Restores the saved margins, because an earlier bind of this reused holder may
                // have taken the else branch and added the 38 dp shift.
                topUsersView.visibility = View.VISIBLE
                val defaultParams = createReadLayout.getLayoutParams() as LinearLayout.LayoutParams
                defaultParams.setMargins(createReadDefaultParams.leftMargin, createReadDefaultParams.topMargin, createReadDefaultParams.rightMargin, createReadDefaultParams.bottomMargin)
                createReadLayout.setLayoutParams(defaultParams)
                // Tapping the board opens ThreadLifeBoardActivity for this thread id. Repeated
                // taps within 500 ms are dropped.
                RxView.clicks(topUsersView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe({ _ ->
                    ThreadLifeBoardActivity.start(topUsersView.context, info.id)
                })

                //头像延迟加载。
                Observable.timer(20, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Slot 0 needs no visibility check, because this branch runs only when
                    // topUserListSize is at least 1.
                    ImageUtils.loadImage(topUserAvatar0, info.life.topUserList[0].avatar)
                })
                // Each further slot is shown and loaded only while the size exceeds its index. For
                // example, a size of 3 loads slots 0 to 2 and hides slots 3 and 4.
                if (info.life.topUserListSize > 1) {
                    topUserAvatar1.visibility = View.VISIBLE
                    Observable.timer(20, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        ImageUtils.loadImage(topUserAvatar1, info.life.topUserList[1].avatar)
                    })
                } else {
                    topUserAvatar1.visibility = View.GONE
                }
                if (info.life.topUserListSize > 2) {
                    topUserAvatar2.visibility = View.VISIBLE
                    Observable.timer(20, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        ImageUtils.loadImage(topUserAvatar2, info.life.topUserList[2].avatar)
                    })
                } else {
                    topUserAvatar2.visibility = View.GONE
                }
                if (info.life.topUserListSize > 3) {
                    topUserAvatar3.visibility = View.VISIBLE
                    Observable.timer(20, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        ImageUtils.loadImage(topUserAvatar3, info.life.topUserList[3].avatar)
                    })
                } else {
                    topUserAvatar3.visibility = View.GONE
                }
                if (info.life.topUserListSize > 4) {
                    topUserAvatar4.visibility = View.VISIBLE
                    Observable.timer(20, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        ImageUtils.loadImage(topUserAvatar4, info.life.topUserList[4].avatar)
                    })
                } else {
                    topUserAvatar4.visibility = View.GONE
                }
                // The count text comes from topUserNumber, which is a separate field from
                // topUserListSize; the size only decides how many slots are filled.
                numbersView.text = "共" + info.life.topUserNumber + "人投币"
            } else {
                // With no coin givers, the board is hidden and the create/read row gets a 38 dp
                // top margin with zero on its other sides.
                topUsersView.visibility = View.GONE

                //改变创建时间的位置
                val layoutParams = createReadLayout.getLayoutParams() as LinearLayout.LayoutParams
                layoutParams.setMargins(0, ScreenUtils.dipToPx(38.0f), 0, 0)
                createReadLayout.setLayoutParams(layoutParams)

            }
        }


        /**
         * Top is always 26 dp and bottom is 0. When left is at least 34 dp, left is capped at 34
         * dp and right at 44 dp; below that, both values are used as given. For example, 50 dp and
         * 30 dp give 34/26/30, and 20 dp and 60 dp give 20/26/60.
         */
        fun setUserWrapperMargins(left: Int, right: Int) {
            val layoutParams = userWrapper.getLayoutParams() as LinearLayout.LayoutParams
            if (left >= ScreenUtils.dipToPx(34.0f)) {
                if (right >= ScreenUtils.dipToPx(44.0f)) {
                    layoutParams.setMargins(ScreenUtils.dipToPx(34.0f), ScreenUtils.dipToPx(26.0f), ScreenUtils.dipToPx(44.0f), 0)
                } else {
                    layoutParams.setMargins(ScreenUtils.dipToPx(34.0f), ScreenUtils.dipToPx(26.0f), right, 0)
                }
            } else {
                layoutParams.setMargins(left, ScreenUtils.dipToPx(26.0f), right, 0)
            }
            // The params are changed in place and not set again, so requestLayout is needed to
            // apply them.
            userWrapper.requestLayout()
        }

        /**
         * Lets a click through only if the thread captured at bind time has a user.
         */
        internal inner class ThreadUserFilter(private val info: ThreadInfo) : Func1<Void?, Boolean> {

            /**
             * The click carries no data, so the decision rests on info.user alone.
             */
            override fun call(aVoid: Void?): Boolean {
                return info.user != null
            }

        }
    }

    /**
     * The view is inflated with attachToRoot false, because the RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.division_thread_detail, parent, false)

        return ThreadViewHolder(view)
    }

    /**
     * Fixed at 1, even before any data is set. The holder is then created but left unbound.
     */
    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Returns the same helper every time; it is never rebuilt.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return viewHelper
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Recorded before the null check, so updateMargins can reach the holder even before thread
        // data arrives. The cast holds because onCreateViewHolder only ever creates
        // ThreadViewHolder.
        currentHolder = holder as ThreadViewHolder

        if (threadInfo != null) {
            (holder as ThreadViewHolder).bindInfo(threadInfo!!)
        }
    }
}
