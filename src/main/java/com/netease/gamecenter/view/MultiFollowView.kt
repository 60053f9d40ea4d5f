/*
 * A pill-shaped button that follows every user in a selection list in one go. Callers add and
 * remove ids, and the label switches between two texts depending on whether the list is empty. A
 * click either notifies the listener (empty list), sends one follow request per id after a login
 * check, or waits for login through followAllDelayed. loading, totalCount and doneCount track the
 * batch: each response or error bumps doneCount, and when it reaches totalCount loading clears and
 * the listener gets false.
 */
package com.netease.gamecenter.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.gamecenter.R
import com.netease.gamecenter.activity.TopActivity
import com.netease.gamecenter.api.ApiService
import com.netease.ypw.android.business.data.dto.Request
import com.netease.ypw.android.business.data.dto.Response
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import unnamed.AccountManager
import unnamed.LoginGuard
import unnamed.TraceManager

class MultiFollowView : CardView {
    private lateinit var gradientDrawable: GradientDrawable
    private lateinit var textView: TextView
    private var listener: MultiFollowListener? = null
    /**
     * True while a batch is in flight; clicks are ignored meanwhile, so a second click cannot
     * reset the counters.
     */
    private var loading = false
    private var totalCount = 0
    private var doneCount = 0
    /**
     * addSelected does no duplicate check, and remove drops only the first matching entry.
     */
    private val selectedIds = mutableListOf<Int>()
    private var source = -1

    interface MultiFollowListener {
        fun onLoadingChanged(loading: Boolean)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        textView = TextView(context)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        addView(textView, layoutParams)
        textView.setTextColor(resources.getColor(R.color.ColorLight))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SizeE))
        val colors = intArrayOf(context.resources.getColor(R.color.skin_color_9), context.resources.getColor(R.color.skin_color_8))
        gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        background = gradientDrawable
        setOnClickListener {
            // Without a listener the button does nothing, even when ids are selected.
            if (listener == null || loading) {
                return@setOnClickListener
            }
            if (selectedIds.isEmpty()) {
                // With nothing selected, the listener is told loading = true and no request is
                // sent.
                listener!!.onLoadingChanged(true)
            } else if (LoginGuard.checkLogin(it.context as Activity, 20)) {
                loading = true
                // totalCount is fixed here, so ids added or removed during the batch do not change
                // when it ends.
                totalCount = selectedIds.size
                doneCount = 0
                for (id in selectedIds) {
                    addFollow(id)
                }
            } else {
                followAllDelayed()
            }
        }
        updateText()
    }

    /**
     * Retries every 2000 ms while TopActivity.paused is set. Once it is clear, it follows all
     * selected ids only if AccountManager reports a formal account; otherwise it stops without
     * retrying.
     */
    private fun followAllDelayed() {
        postDelayed({
            if (TopActivity.paused) {
                followAllDelayed()
            } else if (AccountManager.isFormalAccount()) {
                // Only this path shows the in-progress label.
                textView.text = "关注中..."
                loading = true
                totalCount = selectedIds.size
                doneCount = 0
                for (id in selectedIds) {
                    addFollow(id)
                }
            }
        }, 2000)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // h / 2 rounds both ends; for h = 48 each corner gets radius 24.
        val radius = h / 2f
        gradientDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    }

    fun setListener(listener: MultiFollowView.MultiFollowListener) {
        this.listener = listener
    }

    fun addSelected(id: Int) {
        selectedIds.add(id)
        updateText()
    }

    fun removeSelected(id: Int) {
        selectedIds.remove(id)
        updateText()
    }

    fun clearSelected() {
        selectedIds.clear()
        updateText()
    }

    private fun updateText() {
        textView.text = if (selectedIds.isEmpty()) "暂不关注，回到推荐" else "关注他们，开始游品位之旅"
    }

    private fun addFollow(uid: Int) {
        val request = Request()
        request.addProperties("uid", uid)
        ApiService.getInstance().api
                .addFollow(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Any> {
                    override fun call(response: Any) {
                        onFollowResponse(response as Response)
                    }

                    private fun onFollowResponse(response: Response) {
                        // Success and failure count the same: with three ids, the third callback
                        // of either kind ends the batch.
                        doneCount++
                        if (doneCount == totalCount) {
                            loading = false
                            listener?.onLoadingChanged(false)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(errorResponse: Throwable) {
                        onFollowError(errorResponse)
                    }

                    private fun onFollowError(throwable: Throwable) {
                        doneCount++
                        if (doneCount == totalCount) {
                            loading = false
                            listener?.onLoadingChanged(false)
                        }
                    }
                })

        // 0 marks a follow in the trace call, matching FollowView.addFollow.
        val follow = 0
        TraceManager.getInstance().traceUserFollow(follow, source, uid)
    }
}
