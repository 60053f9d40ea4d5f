/*
 * Centres a button's text together with its right compound drawable by setting equal left and
 * right padding before each draw, and puts the original horizontal padding back once the right
 * drawable is gone.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class DrawableRightCenterButton extends AppCompatButton {
    private int rightPaddingSaved = 0;
    private int leftPaddingSaved = 0;
    private boolean paddingSaved = false;

    public DrawableRightCenterButton(Context context) {
        super(context);
    }

    public DrawableRightCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableRightCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs before every draw, so the padding follows changes to the text or the drawable.
     */
    protected void onDraw(Canvas canvas) {
        centerDrawable();
        super.onDraw(canvas);
    }

    public void centerDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Compound drawables come in left, top, right, bottom order, so index 2 is the right
            // one.
            Drawable drawableRight = drawables[2];
            if (drawableRight != null) {
                final float textWidth = this.getPaint().measureText(getText().toString());
                int padding = this.getCompoundDrawablePadding();
                float drawableWidth = drawableRight.getIntrinsicWidth();
                float bodyWidth = textWidth + padding + drawableWidth; //计算内容宽度
                // Example: width 200, text 80, drawable padding 8 and drawable 24 give a body of
                // 112 and 44 px of padding on each side.
                int offset = (int) ((this.getWidth() - bodyWidth) / 2.f);
                // The original padding is saved only once, so later calls do not store the
                // centring padding in its place.
                if (!paddingSaved) {
                    rightPaddingSaved = this.getPaddingRight();
                    leftPaddingSaved = this.getPaddingLeft();
                    paddingSaved = true;
                }
                this.setPadding(offset, this.getPaddingTop(), offset, this.getPaddingBottom());
            } else if (paddingSaved) {
                this.setPadding(leftPaddingSaved, this.getPaddingTop(),
                        rightPaddingSaved, this.getPaddingBottom());
                rightPaddingSaved = 0;
                leftPaddingSaved = 0;
                paddingSaved = false;
            }
        }
    }
}
