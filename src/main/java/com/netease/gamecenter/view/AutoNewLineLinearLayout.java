/*
 * Lays out children from left to right and wraps to a new row when the next one would not fit the
 * width, with set spacing between children on a row and between rows. onMeasure works out the
 * wrapped size from child sizes with margins, and onLayout repeats the row breaking to place each
 * child. Both skip GONE children. Children must carry MarginLayoutParams, which the
 * generateLayoutParams overrides supply.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

import unnamed.VideoStyleables;

public class AutoNewLineLinearLayout extends ViewGroup {

    /**
     * Pixel gaps read from XML. They are floats but are added into int sums, so fractions are
     * dropped.
     */
    protected float horizontalSpacing = 0f;
    protected float verticalSpacing = 0f;
    public AutoNewLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.AutoNewLineLinearLayout);
        horizontalSpacing = ta.getDimension(R.styleable.AutoNewLineLinearLayout_horizontalSpacing, 0f);
        verticalSpacing = ta.getDimension(R.styleable.AutoNewLineLinearLayout_verticalSpacing, 0f);
        ta.recycle();
    }

    public AutoNewLineLinearLayout(Context context) {
        this(context, null);
    }

    public AutoNewLineLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        // Children placed on the current row, so spacing is added only before the second and later
        // ones.
        int oncountW = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A GONE last child would skip the final-row step below, so the current row is closed
            // here instead.
            if(child.getVisibility() == View.GONE) {
                if (i == count -1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            float space = oncountW > 0 ? horizontalSpacing: 0f;

            // Wraps when the child plus its spacing would exceed the width inside the padding.
            // With width 300, no padding, children 100 wide and spacing 10, a row holds 100 then
            // 210, and the third child (320) starts a new row.
            if (lineWidth + childWidth + space > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                // The closed row adds its height plus the vertical gap, and the new row starts
                // with this child alone.
                height += lineHeight + verticalSpacing;
                //newline
                lineWidth = childWidth;
                lineHeight = childHeight;
                oncountW = 1;
            } else{
                //no newline
                lineWidth += childWidth + space;
                lineHeight = Math.max(lineHeight, childHeight);
                ++oncountW;
            }
            // The last row is never closed by a wrap, so its size is added here.
            if (i == count -1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // EXACTLY keeps the parent's size. Otherwise the content size plus padding is used, and it
        // is not capped under AT_MOST.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY? widthSize: getPaddingLeft() + width + getPaddingRight(),
                heightMode == MeasureSpec.EXACTLY? heightSize: getPaddingTop() + height + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changeed, int l, int t, int r, int b) {
        int width = r - l;

        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int height = getPaddingTop();
        int oncountW = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == View.GONE)
                continue;

            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            // lineWidth already includes the left padding and any spacing added after the previous
            // child, so it is compared with the full width minus only the right padding.
            if (lineWidth + childWidth + getPaddingRight() > width) {
                //newline
                lineWidth = getPaddingLeft();
                // Moves down by the tallest child (with margins) on the closed row plus the
                // vertical gap.
                height += lineHeight + verticalSpacing;
                lineHeight = 0;
                oncountW = 0;
            }

            //layout child
            child.layout(lineWidth + params.leftMargin, height + params.topMargin,
                    lineWidth + params.leftMargin + child.getMeasuredWidth(),
                    height + params.topMargin + child.getMeasuredHeight());
            lineWidth += oncountW != count - 1 ? childWidth + horizontalSpacing : childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            ++oncountW;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children from XML get MarginLayoutParams, which the casts in onMeasure and onLayout
        // need.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap-content MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
