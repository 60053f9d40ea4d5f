/*
 * Draws a filled, anti-aliased background whose color comes from setBgColor and whose shape is
 * rebuilt each time the view's size changes.
 */
package com.netease.gamecenter.view

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View

class RoundCornerColoredView : View {

    private lateinit var shapeDrawable: ShapeDrawable

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    private fun initPaint() {
        shapeDrawable = ShapeDrawable()
        shapeDrawable.paint.style = Paint.Style.FILL
        shapeDrawable.paint.isAntiAlias = true
        background = shapeDrawable
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Radii go as x,y pairs in top-left, top-right, bottom-right, bottom-left order, so only
        // the right-hand corners are rounded, each with a radius equal to the full width.
        val radii = floatArrayOf(0f,
                0f,
                w.toFloat(),
                w.toFloat(),
                w.toFloat(),
                w.toFloat(),
                0f,
                0f)
        shapeDrawable.shape = RoundRectShape(radii, null, null)
    }

    fun setBgColor(color: Int) {
        shapeDrawable.paint.color = color
        // Changing the paint does not redraw the view by itself, hence the invalidate.
        invalidate()
    }
}
