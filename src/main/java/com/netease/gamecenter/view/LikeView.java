/*
 * Shows a like icon with a count, and keeps the icon plus text within a fixed space on the right
 * by shrinking this view's own right margin as the count text widens. setLikeCount sets the text,
 * colors and icon for the liked or not-liked look, records the starting right margin on its first
 * run, then recomputes the margin. increment adds one to the stored count with an animated text
 * change, applies the liked styling and recomputes the margin again.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.netease.gamecenter.R;

import unnamed.DrawableUtils;

public class LikeView extends FrameLayout {

    private ImageView iconView;
    private AnimationTextView countText;
    private int count;
    /**
     * -1 means the base margin is not yet captured; setLikeCount captures it once, using 0 when
     * the layout params carry no margins (including when they are null).
     */
    private int rightMarginBase = -1;

    public LikeView(Context context) {
        super(context);
        initView(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.like_view, this);
        iconView = (ImageView) findViewById(R.id.icon);
        countText = (AnimationTextView) findViewById(R.id.text);
    }

    public void setLikeCount(int likeCount, boolean liked) {
        // Zero or negative counts show a placeholder word instead of a number and store 0, so a
        // later increment shows 1.
        if (likeCount <= 0) {
            countText.setText("赞");
            count = 0;
        } else {
            countText.setText(String.valueOf(likeCount));
            count = likeCount;
        }
        if (liked) {
            countText.setTextColor(getContext().getResources().getColor(R.color.ColorTextSwitchOn));
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat
                    .a(getResources(), R.drawable.icon_60_game_praise_sel, null);
            VectorDrawableCompat.b left = (VectorDrawableCompat.b) vectorDrawableCompat.a("inner");
            left.a(getResources().getColor(R.color.skin_color_9));
            VectorDrawableCompat.b right = (VectorDrawableCompat.b) vectorDrawableCompat.a("outer");
            right.a(0xFF00A29A);
            iconView.setImageDrawable(vectorDrawableCompat);
        } else {
            countText.setTextColor(getContext().getResources().getColor(R.color.ColorWeak));
            iconView.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_60_game_praise, R.color
                    .ColorWeak));
        }
        // Captured only on the first call, so later margin changes made by updateMargin are never
        // read back as the base.
        if (rightMarginBase == -1) {
            if (getLayoutParams() instanceof MarginLayoutParams) {
                rightMarginBase = ((MarginLayoutParams) getLayoutParams()).rightMargin;
            } else {
                rightMarginBase = 0;
            }
        }
        updateMargin();
    }

    /**
     * Builds on the count stored by setLikeCount and always switches to the liked colors and icon.
     */
    public void increment() {
        count++;
        countText.setTextAnimated(String.valueOf(count));
        countText.setTextColor(getContext().getResources().getColor(R.color.ColorTextSwitchOn));
        iconView.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_60_game_praise_sel));
        updateMargin();
    }

    private void updateMargin() {
        // With a base of 0 or less the margin is left alone.
        if (rightMarginBase > 0) {
            int countTextWidth = countText.measureWidth(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int countTextMargin = ((MarginLayoutParams) countText.getLayoutParams()).leftMargin;
            // The text eats into the base margin: base 40px, text 18px wide and a 4px text margin
            // give 18px; once the text needs 44px or more, the result clamps to 0.
            int myMargin = rightMarginBase - countTextWidth - countTextMargin;
            if (myMargin < 0) {
                myMargin = 0;
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            // Only changing and relayouting when the value differs avoids a layout pass for counts
            // of equal width.
            if (layoutParams.rightMargin != myMargin) {
                layoutParams.rightMargin = myMargin;
                requestLayout();
            }
        }
    }
}
