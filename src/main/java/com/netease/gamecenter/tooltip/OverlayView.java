/*
 * Draws a translucent black layer over the whole view and cuts a fully transparent hole around the
 * anchor view, enlarged by padding on every side and shaped as a rectangle or an oval. The layer
 * is painted once into a cached bitmap by buildMask, and dispatchDraw only blits that bitmap. The
 * bitmap is rebuilt lazily on the next draw after onLayout marks it dirty. setAnchorView only
 * invalidates, so a changed anchor moves the hole only after a later layout.
 */
package com.netease.gamecenter.tooltip;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import unnamed.ViewUtils;

@SuppressLint("ViewConstructor")
public class OverlayView extends View {

    private View anchorView;

    /**
     * Set on every layout and cleared only when buildMask finishes, so a rebuild that bails out on
     * zero size is retried on the next draw.
     */
    private boolean maskDirty;
    private Bitmap maskBitmap;

    private float padding;
    private int shapeType;

    public OverlayView(android.content.Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maskDirty = true;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        invalidate();
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (maskDirty) {
            buildMask();
        }
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    private void buildMask() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Before the view has been measured there is nothing to paint; the previous bitmap, if
        // any, is left untouched.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Frees the old bitmap's pixel memory right away instead of waiting for garbage
        // collection, since a full-screen ARGB_8888 bitmap costs width × height × 4 bytes.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);

        RectF rectF = new RectF(0, 0, width, height);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        // An alpha of 120 out of 255 dims the content underneath to about 47% opacity.
        paint.setAlpha(120);
        canvas.drawRect(rectF, paint);

        paint.setColor(Color.TRANSPARENT);
        // With SRC_OUT, the result keeps the source only where the destination is absent; a
        // transparent source therefore clears the dim layer wherever the shape is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        RectF anchorRect = ViewUtils.getViewRect(anchorView);
        RectF rect = ViewUtils.getViewRect(this);
        // Subtracting this view's rect converts the anchor into overlay-local coordinates; an
        // anchor at (300, 500) over an overlay starting at (0, 100) gives a hole at (300, 400).
        float left = anchorRect.left - rect.left;
        float top = anchorRect.top - rect.top;
        // The hole spans the anchor's measured size plus padding on each side; a 100×40 anchor
        // with padding 8 yields a 116×56 cut-out.
        RectF pathRectF = new RectF(left - padding, top - padding, left + anchorView.getMeasuredWidth() + padding,
                top + anchorView.getMeasuredHeight() + padding);

        // shape type 1 cuts a rectangular hole, any other value an oval one
        if (shapeType == 1) {
            canvas.drawRect(pathRectF, paint);
        } else {
            canvas.drawOval(pathRectF, paint);
        }

        maskDirty = false;
    }
}
