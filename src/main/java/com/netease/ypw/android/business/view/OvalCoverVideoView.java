/*
 * Clips all CoverVideoView content to a rectangle with 4dp rounded corners that ends 4dp above the
 * view's bottom edge.
 */
package com.netease.ypw.android.business.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

public class OvalCoverVideoView extends CoverVideoView {

    public OvalCoverVideoView(Context context) {
        super(context);
    }

    public OvalCoverVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    // The path is rebuilt on every draw from the measured size, and the clip is applied before
    // super so the children draw inside it.
    Path path = new Path();
    path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight() - dpToPx(4)), dpToPx(4), dpToPx(4), Path.Direction.CW);
    canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    /**
     * Uses the system display density plus 0.5; at density 3, 4dp gives 12.5.
     */
    private float dpToPx(float dp) {
        return (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
    }
}
