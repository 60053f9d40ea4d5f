/*
 * Wraps CoverVideoView so that its children are drawn inside a rounded rectangle. The radii are
 * kept in an array, onSizeChanged turns them and the padded bounds into a clip path, and
 * dispatchDraw clips to that path before the superclass draws the children. The path is built only
 * on a size change, so radii set after the last layout show only at the next size change.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.view.CoverVideoView;

public class RoundCornerCoverVideoView extends CoverVideoView {

    /**
     * Eight values, an x and a y radius for each corner, in Path.addRoundRect order: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float[] cornerRadii = new float[8];
    private Path clipPath = new Path();

    public RoundCornerCoverVideoView(Context context, Boolean full) {
        super(context, full);
    }

    public RoundCornerCoverVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerCoverVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The clip area is the view minus its padding. For a 200x100 view with 10 px padding on
        // every side, it runs from (10, 10) to (190, 90).
        RectF rect = new RectF();
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
    }

    public void setCornersRadii(float radius) {
        for (int i = 0; i < cornerRadii.length; i++)
            cornerRadii[i] = radius;
    }

    public void setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornerRadii[0] = cornerRadii[1] = topLeft;
        cornerRadii[2] = cornerRadii[3] = topRight;
        cornerRadii[4] = cornerRadii[5] = bottomRight;
        cornerRadii[6] = cornerRadii[7] = bottomLeft;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Intersecting with the current clip keeps any clip that the parent already applied, and
        // limits child drawing to the rounded path.
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        super.dispatchDraw(canvas);
    }

    @Override
    public int getLayoutId() {
        // fullScreen is inherited from the superclass and picks between the full-screen layout and
        // the cover layout.
        return fullScreen ? R.layout.video_full_screen : R.layout.view_cover_video;
    }
}
