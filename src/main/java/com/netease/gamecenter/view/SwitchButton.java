/*
 * A pill-shaped toggle between two options: two fixed-width labels are pinned to the left and
 * right edges over a translucent rounded background. A click anywhere on the view flips `type`
 * between 1 and 2, restyles both labels through `updateViews`, and then reports the new type to
 * the optional listener. The right label shows the text label in type 1 and a "count/total" string
 * in type 2. Both strings are cached, so a switch can restore whichever one applies. The rounded
 * shapes get their corner radii in `onSizeChanged`, so they follow the laid-out height.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

import java.util.Locale;

import unnamed.ScreenUtils;

public class SwitchButton extends FrameLayout {
    /**
     * Only ever set to 1 or 2. Type 1 highlights the left label and type 2 the right.
     */
    private int type;
    private TextView leftText;
    private TextView rightText;
    /**
     * A single drawable instance that `updateViews` moves between the two labels, so at most one
     * label carries the gradient at a time.
     */
    private GradientDrawable gradientBackground;
    private ShapeDrawable shapeBackground;
    private OnTypeChangeListener listener;
    /**
     * Cached right-label text for type 1. It is kept even while type 2 is shown, so switching back
     * can restore it.
     */
    private String textLabel;
    /**
     * Cached "count/total" text for type 2, restored into the right label whenever type 2 becomes
     * active.
     */
    private String countLabel;

    public SwitchButton(Context context) {
        super(context);
        init(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        leftText = new TextView(context);
        rightText = new TextView(context);
        leftText.setGravity(Gravity.CENTER);
        rightText.setGravity(Gravity.CENTER);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // Each label is 54dp wide. If the view is narrower than 108dp, the left- and right-gravity
        // labels overlap.
        int width = ScreenUtils.dipToPx(54);
        LayoutParams lParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        LayoutParams rParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        lParams.gravity = Gravity.LEFT;
        rParams.gravity = Gravity.RIGHT;

        addView(leftText, lParams);
        addView(rightText, rParams);

        int c1 = context.getResources().getColor(R.color.skin_color_9);
        int c2 = context.getResources().getColor(R.color.skin_color_8);
        gradientBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{c1, c2});

        shapeBackground = new ShapeDrawable();
        shapeBackground.getPaint().setColor(Color.parseColor("#B3FFFFFF"));
        shapeBackground.getPaint().setStyle(Paint.Style.FILL);
        shapeBackground.getPaint().setAntiAlias(true);
        // The ShapeDrawable has no shape until `onSizeChanged` assigns a `RoundRectShape`.
        setBackground(shapeBackground);

        // Starts on type 1. Because `textLabel` is still null here, the right label begins empty
        // until `setText` is called.
        type = 1;
        updateViews();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip between the two states. Any other value would be left unchanged.
                if (type == 1) {
                    type = 2;
                } else if (type == 2) {
                    type = 1;
                }
                updateViews();
                // The listener runs after the views are restyled, so calling `getType` inside the
                // callback already returns the new type.
                if (listener != null) {
                    listener.onTypeChanged(type);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the height gives semicircular ends. For example, h = 60 gives r = 30 for all eight
        // entries (an x and y radius per corner).
        float r = h * 0.5f;
        gradientBackground.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
        shapeBackground.setShape(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
    }

    /**
     * The left text is applied at once. The right text is stored always but only displayed now if
     * type 1 is active.
     */
    public void setText(String s1, String s2) {
        leftText.setText(s1);
        textLabel = s2;
        if (type == 1) {
            rightText.setText(textLabel);
        }
    }

    public void setCount(int count, int total) {
        // For example, count 3 and total 10 give "3/10". A fixed locale keeps the digit formatting
        // independent of the device locale.
        countLabel = String.format(Locale.CHINA, "%d/%d", count, total);
        if (type == 2) {
            rightText.setText(countLabel);
        }
    }

    /**
     * Returns to type 1 without notifying the listener.
     */
    public void reset() {
        type = 1;
        updateViews();
    }

    public int getType() {
        return type;
    }

    /**
     * Swaps text colours, moves the shared gradient to the active label, and puts the cached
     * string for the active type into the right label.
     */
    private void updateViews() {
        if (type == 1) {
            leftText.setTextColor(getResources().getColor(R.color.ColorLight));
            rightText.setTextColor(getResources().getColor(R.color.ColorBody));
            leftText.setBackground(gradientBackground);
            rightText.setBackground(null);
            rightText.setText(textLabel);
        } else if (type == 2) {
            leftText.setTextColor(getResources().getColor(R.color.ColorBody));
            rightText.setTextColor(getResources().getColor(R.color.ColorLight));
            leftText.setBackground(null);
            rightText.setBackground(gradientBackground);
            rightText.setText(countLabel);
        }
    }

    public void setOnTypeChangeListener(OnTypeChangeListener l) {
        listener = l;
    }

    public interface OnTypeChangeListener {
        void onTypeChanged(int type);
    }
}
