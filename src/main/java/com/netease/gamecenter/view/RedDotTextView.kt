/*
 * Shows a count badge: a centered TextView over a red ShapeDrawable background, and hides itself
 * for counts of zero or less. setNumber picks the label and sets singleDigit. onMeasure reads that
 * flag to make the view square for one digit, or to widen it by half its height otherwise.
 * onSizeChanged reads the flag again to give the background a circle or a pill whose corner radius
 * is half the height.
 */
package com.netease.gamecenter.view

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.gamecenter.R

class RedDotTextView : FrameLayout {

    private lateinit var textView: TextView

    private lateinit var bgDrawable: ShapeDrawable

    /**
     * True only while the shown count is 1 to 9. Both onMeasure and onSizeChanged read it, so the
     * two shapes follow the last setNumber call.
     */
    private var singleDigit = false

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        textView = TextView(context)
        textView.setTextColor(context.resources.getColor(R.color.ColorLight))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SizeB))
        textView.includeFontPadding = false
        val textParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // A 1px top margin nudges the text slightly down inside the badge.
        textParams.topMargin = 1
        textParams.gravity = Gravity.CENTER
        addView(textView, textParams)

        bgDrawable = ShapeDrawable()
        bgDrawable.paint.color = context.resources.getColor(R.color.RedDot)
        bgDrawable.paint.style = Paint.Style.FILL
        bgDrawable.paint.isAntiAlias = true

        background = bgDrawable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (singleDigit) {
            // Width is forced to the measured height, so a 20px-high badge becomes 20x20 and the
            // OvalShape below draws a circle.
            setMeasuredDimension(measuredHeight, measuredHeight)
        } else {
            // Adds half the height as horizontal padding, so content measuring 30x20 becomes
            // 40x20.
            setMeasuredDimension(measuredWidth + measuredHeight / 2, measuredHeight)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (singleDigit) {
            bgDrawable.shape = OvalShape()
        } else {
            // Every corner radius is h/2, so the short ends are full semicircles and the badge
            // reads as a pill.
            val radii = floatArrayOf(h / 2f, h / 2f, h / 2f, h / 2f, h / 2f, h / 2f, h / 2f, h / 2f)
            bgDrawable.shape = RoundRectShape(radii, null, null)
        }
    }

    fun setNumber(number: Int) {
        if (number <= 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // Counts above 99 are capped at the three-character label "99+", which still uses the
            // pill shape.
            if (number > 99) {
                singleDigit = false
                textView.text = "99+"
            } else if (number >= 10) {
                singleDigit = false
                textView.text = number.toString()
            } else {
                singleDigit = true
                textView.text = number.toString()
            }
        }
    }
}
