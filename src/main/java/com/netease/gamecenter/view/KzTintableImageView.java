/*
 * Applies a colour state list as a colour filter. It picks the colour that matches the view's
 * current drawable state and reapplies it each time that state changes, as on press or selection.
 * The list comes from the tint attribute or from setColorFilter(ColorStateList).
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.netease.gamecenter.R;

import unnamed.VideoStyleables;

public class KzTintableImageView extends AppCompatImageView {
    private ColorStateList tintColor;

    public KzTintableImageView(Context context) {
        super(context);
    }

    public KzTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public KzTintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.KzTintableImageView, defStyleAttr, 0);
        if (a.hasValue(R.styleable.KzTintableImageView_tint)) {
            tintColor = a.getColorStateList(R.styleable.KzTintableImageView_tint);
            if (tintColor != null) {
                refreshTint();
            }
        }
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A list that is not stateful holds one colour, so it needs no reapplying.
        if (tintColor != null && tintColor.isStateful()) {
            refreshTint();
        }
    }

    /**
     * Stores the list for later state changes, so it must be non-null, since it is read straight
     * away for the current state.
     */
    public void setColorFilter(ColorStateList tintColor) {
        this.tintColor = tintColor;
        super.setColorFilter(tintColor.getColorForState(getDrawableState(), 0));
    }

    private void refreshTint() {
        // Goes to the int overload of setColorFilter, not the ColorStateList one. A state that
        // matches no entry gives 0, which is fully transparent.
        setColorFilter(tintColor.getColorForState(getDrawableState(), 0));
    }
}
