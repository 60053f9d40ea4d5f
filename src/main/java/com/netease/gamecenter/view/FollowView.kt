/*
 * Renders a pill-shaped follow button for one user and toggles that user's follow relation on
 * click. A bind method sets userId, source and followState, then refreshState picks visibility,
 * label, colour and background from followState and displayMode. A click changes followState
 * locally and fires an add or remove request plus a trace call. It then posts a FollowEvent on the
 * RxBus tag, which every attached FollowView receives through onFollow, so buttons for the same
 * user stay in step. Bus registration lasts only while the view is attached to a window.
 */
package com.netease.gamecenter.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.netease.gamecenter.R
import com.netease.gamecenter.api.ApiService
import com.netease.gamecenter.data.User
import com.netease.ypw.android.business.data.dto.Request
import rx.schedulers.Schedulers
import unnamed.AccountManager
import unnamed.LoginGuard
import unnamed.ScreenUtils
import unnamed.TraceManager

class FollowView : TextView {
    /**
     * Called at the end of every refreshState with the current label, even when the view has just
     * been hidden.
     */
    interface UpdateStateListener {
        fun onTextChanged(text: String)
    }

    private var updateStateListener: UpdateStateListener? = null
    private var lightTextColor = 0
    private var strongTextColor = 0
    private var subTextColor = 0
    /**
     * Filled background for the not-followed states 0 and 2 in display mode 1; strokeDrawable is
     * the outlined background for the followed states 1 and 3.
     */
    private lateinit var gradientDrawable: GradientDrawable
    private lateinit var strokeDrawable: GradientDrawable
    /**
     * -1 means unbound; while it or source is -1, clicks do nothing.
     */
    private var userId = -1
    private var followState = -1 // -1 hidden, 0 and 2 not followed, 1 followed, 3 mutual follow, 4 self
    /**
     * Passed to TraceManager on each follow change; bind() leaves it at -1, so a view bound that
     * way shows its state but ignores clicks.
     */
    private var source = -1 // 数据源
    /**
     * 1 selects gradient or outline backgrounds, 2 clears the background and uses bold text;
     * bindFromFriend keeps whatever value an earlier bind left.
     */
    private var displayMode = 1

    fun setOnUpdateState(updateState: UpdateStateListener) {
        updateStateListener = updateState
    }

    /**
     * Carries a user's new state to every attached FollowView; being inner, each event also holds
     * a reference to the view that posted it.
     */
    inner class FollowEvent(val userId: Int, val state: Int)

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Shared by all three constructors; it resolves colours once and ends with refreshState, which
     * hides the view because followState starts at -1.
     */
    private fun initView(context: Context) {
        gravity = Gravity.CENTER
        lightTextColor = context.resources.getColor(R.color.ColorLight)
        strongTextColor = context.resources.getColor(R.color.ColorStrong)
        subTextColor = context.resources.getColor(R.color.SubButton)
        val colors = intArrayOf(context.resources.getColor(R.color.skin_color_9), context.resources.getColor(R.color.skin_color_8))
        gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        strokeDrawable = GradientDrawable()
        strokeDrawable.setStroke(ScreenUtils.dipToPx(1f), context.resources.getColor(R.color.skin_color_11))
        // Transitions are 0 to 1 and 2 to 3 for follow, 1 to 0 and 3 to 2 for unfollow; states -1
        // and 4 do nothing. Following needs a passed login check, unfollowing does not, and the
        // view's context must be an Activity or the cast throws.
        setOnClickListener {
            if (userId == -1 || source == -1) {
                return@setOnClickListener
            }
            when (followState) {
                0 -> if (LoginGuard.checkLogin(it.context as Activity, 20)) {
                    addFollow(userId)
                    // State and label change before the request finishes; its callbacks are empty,
                    // so the server's answer never feeds back into followState.
                    followState = 1
                    refreshState()
                    // Every attached FollowView receives this, including this one, which ignores
                    // it because its state already matches.
                    RxBus.get().post("follow_user_event", FollowEvent(userId, followState))
                }
                1 -> {
                    removeFollow(userId)
                    followState = 0
                    refreshState()
                    RxBus.get().post("follow_user_event", FollowEvent(userId, followState))
                }
                2 -> if (LoginGuard.checkLogin(it.context as Activity, 20)) {
                    addFollow(userId)
                    followState = 3
                    refreshState()
                    RxBus.get().post("follow_user_event", FollowEvent(userId, followState))
                }
                3 -> {
                    removeFollow(userId)
                    followState = 2
                    refreshState()
                    RxBus.get().post("follow_user_event", FollowEvent(userId, followState))
                }
            }
        }
        refreshState()
    }

    /**
     * Registering here and unregistering on detach means only attached views react to follow
     * events.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RxBus.get().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RxBus.get().unregister(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the height gives fully round ends; for h = 60 each corner gets radius 30 in both x
        // and y, hence eight values per array.
        val radius = h / 2f
        gradientDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        strokeDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    }

    @Subscribe(
            tags = arrayOf(
                    Tag("follow_user_event")
            )
    )
    fun onFollow(event: Any) {
        if (event is FollowEvent) {
            // Only events for the bound user with a different state cause a redraw, which also
            // skips the echo of this view's own post.
            if (event.userId == userId && event.state != followState) {
                followState = event.state
                refreshState()
            }
        }
    }

    fun bind(user: User) {
        bindWithMode(user, -1, 1)
    }

    fun bindWithSource(user: User, source: Int) {
        bindWithMode(user, source, 1)
    }

    fun bindWithMode(user: User, source: Int, displayMode: Int) {
        userId = user.id
        this.source = source
        this.displayMode = displayMode
        // Checks run in order: the current user wins over friend status, and a friend maps to
        // mutual follow (3) even if isFollow is also set.
        followState = if (AccountManager.isCurrentUser(user)) {
            4
        } else if (user.isFriend) {
            3
        } else if (user.isFollow) {
            1
        } else {
            0
        }
        refreshState()
    }

    /**
     * Unlike bindWithMode, a friend maps to state 1 here, not 3, and displayMode is left
     * unchanged.
     */
    fun bindFromFriend(user: User, source: Int) {
        userId = user.id
        this.source = source
        followState = if (AccountManager.isCurrentUser(user)) {
            4
        } else if (user.isFriend) {
            1
        } else {
            0
        }
        refreshState()
    }

    private fun refreshState() {
        // States 0 and 2 share a label; they differ only in that following from 2 leads to 3.
        when (followState) {
            -1, 4 -> visibility = View.GONE
            0 -> {
                visibility = View.VISIBLE
                text = "关注TA"
            }
            1 -> {
                visibility = View.VISIBLE
                text = "已关注"
            }
            2 -> {
                visibility = View.VISIBLE
                text = "关注TA"
            }
            3 -> {
                visibility = View.VISIBLE
                text = "互相关注"
            }
        }

        // Colours and backgrounds are set only for states 0 to 3, so hidden states keep their
        // previous styling.
        when (displayMode) {
            1 -> {
                when (followState) {
                    0 -> {
                        setTextColor(lightTextColor)
                        background = gradientDrawable
                    }
                    1 -> {
                        setTextColor(strongTextColor)
                        background = strokeDrawable
                    }
                    2 -> {
                        setTextColor(lightTextColor)
                        background = gradientDrawable
                    }
                    3 -> {
                        setTextColor(strongTextColor)
                         background = strokeDrawable
                    }
                }
            }
            2 -> {
                background = null
                paint.isFakeBoldText = true
                when (followState) {
                    0 -> {
                        setTextColor(strongTextColor)
                    }
                    1 -> {
                        setTextColor(subTextColor)
                    }
                    2 -> {
                        setTextColor(subTextColor)
                    }
                    3 -> {
                        setTextColor(strongTextColor)
                    }
                }
            }
        }
        updateStateListener?.onTextChanged(text.toString())
    }

    private fun addFollow(uid: Int) {
        val request = Request()
        request.addProperties("uid", uid)
        // Runs on the IO scheduler, and both the result and any error are discarded.
        ApiService.getInstance().api
                .addFollow(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ }, { })
        // The first argument is 0 for a follow; removeFollow passes 1.
        TraceManager.getInstance().traceUserFollow(0, source, uid)
    }

    private fun removeFollow(uid: Int) {
        val request = Request()
        request.addProperties("uid", uid)
        ApiService.getInstance().api.removeFollow(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ }, { })
        TraceManager.getInstance().traceUserFollow(1, source, uid)
    }

    companion object
}
