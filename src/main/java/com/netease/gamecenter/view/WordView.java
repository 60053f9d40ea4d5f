/*
 * Shows one fixed drawable centred in the view and, while highlighted, paints a small filled right
 * triangle just past the drawable's lower-right corner. All three constructors share their setup
 * through refreshTint. setHighlighted changes a flag that onDraw reads after the image has been
 * drawn.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.gamecenter.R;

import unnamed.DensityUtil;

public class WordView extends KzTintableImageView {

    private Paint paint;
    private Path path;
    private int drawableWidth;
    private int drawableHeight;
    private int offsetX;
    private int offsetY;
    private int arrowSize;
    private boolean highlighted;

    public WordView(Context context) {
        super(context);
        refreshTint();
    }

    public WordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshTint();
    }

    public WordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTint();
    }

    /**
     * Caches the drawable's intrinsic size so onDraw can find where the centred image ends. It
     * also builds the paint and path once, so drawing allocates nothing.
     */
    private void refreshTint() {
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.btn_richediter_word);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_richediter_word);
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
        offsetX = 0;
        offsetY = 0;

        arrowSize = DensityUtil.dpToPx(5);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.ColorIconSecondary));
        path = new Path();
        path.setFillType(Path.FillType.WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlighted) {
            path.reset();
            // The corner is found as centre plus half the drawable. Example: view width 100 and
            // drawable width 40 give x = 70, the right edge of the image spanning 30 to 70. This
            // holds only while CENTER_INSIDE leaves the drawable unscaled.
            int x = (getWidth() + drawableWidth) / 2 + offsetX;
            int y = (getHeight() + drawableHeight) / 2 + offsetY;
            // The triangle has legs of arrowSize, with its right angle at (x + arrowSize, y) and
            // its tip rising to y - arrowSize.
            path.moveTo(x, y);
            path.lineTo(x + arrowSize, y);
            path.lineTo(x + arrowSize, y - arrowSize);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public void setHighlighted(boolean highlighted) {
        // Redraws only when the value actually changes.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            invalidate();
        }
    }
}
