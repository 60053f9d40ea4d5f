/*
 * Builds a horizontal strip whose first child is a handle; its other children are gathered into a
 * side panel that opens and shuts by animating its width. On first attach, the children after the
 * first are moved into a new padded container, its natural width is measured and it is hidden.
 * toggle and setCollapsing start expand or collapse, which share one width animator; the animating
 * flag drops further requests until the running animation ends. A WordView handle toggles the
 * panel on click and is highlighted while it is open.
 */
package com.netease.gamecenter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.netease.gamecenter.R;

import unnamed.DensityUtil;

public class ExpandableLayout extends LinearLayout {
    private boolean animating;
    private LinearLayout contentLayout;
    private boolean isCollapsed;
    private HorizontalScrollView scrollView;
    private WordView wordView;
    /**
     * Unconstrained width of the panel, measured once at attach time; expand always animates up to
     * this value, so content changed afterwards is not re-measured.
     */
    private int contentWidth;

    public ExpandableLayout(Context context) {
        super(context);
        wordView = null;
        contentLayout = null;
        scrollView = null;
        contentWidth = 0;
        isCollapsed = true;
        animating = false;
        setup();
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordView = null;
        contentLayout = null;
        scrollView = null;
        contentWidth = 0;
        isCollapsed = true;
        animating = false;
        setup();
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        wordView = null;
        contentLayout = null;
        scrollView = null;
        contentWidth = 0;
        isCollapsed = true;
        animating = false;
        setup();
    }

    private void setup() {
        setOrientation(HORIZONTAL);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // contentLayout is only set at the end of this block, so a later reattach, for example
        // after the view is removed and added back, does not regroup the children again.
        if (!(contentLayout != null)) {
            // Moves every child after the first into a hidden container that expands horizontally
            final LinearLayout contentLayout;
            View[] viewsToBeMoved;
            int childCount = getChildCount();
            viewsToBeMoved = null;
            if (childCount > 1) {
                viewsToBeMoved = new View[childCount - 1];
                for (int i = 1; i < childCount; i++)
                    viewsToBeMoved[i - 1] = getChildAt(i);

                removeViews(1, childCount - 1);
            }
            contentLayout = new LinearLayout(getContext());
            contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            contentLayout.setOrientation(HORIZONTAL);
            int margin = DensityUtil.dpToPx(3);
            contentLayout.setPadding(margin, 0, margin, 0);
            addView(contentLayout);
            if (viewsToBeMoved != null) {
                View views[] = viewsToBeMoved;
                int count = views.length;
                for (int i = 0; i < count; i++) {
                    View vw = views[i];
                    contentLayout.addView(vw);
                }

            }
            contentLayout.setBackground(getResources().getDrawable(R.drawable.btn_richediter_expand_layout));
            // UNSPECIFIED specs let the panel report its full natural width, including the side
            // padding, before it is hidden. Example: two 40px children with 9px of padding per
            // side (3dp at 3x density) give a contentWidth of 98.
            contentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentWidth = contentLayout.getMeasuredWidth();
            contentLayout.setVisibility(View.GONE);
            this.contentLayout = contentLayout;
            // After the move there are exactly two children, the handle and the panel, whenever
            // the layout started with at least one child; so this check mostly tests whether the
            // handle is a WordView.
            if (getChildCount() == 2 && (getChildAt(0) instanceof WordView)) {
                wordView = (WordView) getChildAt(0);
                wordView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        toggle();
                    }
                });
            }
        }
    }

    public void setScrollView(HorizontalScrollView view) {
        scrollView = view;
    }

    public void toggle() {
        setCollapsing(!isCollapsed);
    }

    /**
     * isCollapsed flips at once, before the animation runs, so the next toggle reverses the new
     * state; requests made while animating are ignored, not queued.
     */
    public void setCollapsing(boolean collapsed) {
        if (animating)
            return;
        if (isCollapsed != collapsed) {
            isCollapsed = collapsed;
            animating = true;
            if (!collapsed)
                expand(contentLayout);
            else
                collapse(contentLayout);
            if (wordView != null)if (!collapsed)
                wordView.setHighlighted(true);
            else
                wordView.setHighlighted(false);
        }
    }

    private void expand(final LinearLayout view) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createWidthAnimator(view, 0, contentWidth);
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }
        });
        animator.start();
    }

    private void collapse(final LinearLayout view) {
        // Starts from the width currently on screen rather than from contentWidth, so the shrink
        // begins wherever the panel actually is.
        int finalWidth = view.getWidth();
        ValueAnimator animator = createWidthAnimator(view, finalWidth, 0);
        animator.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                animating = false;
            }

        });
        animator.start();
    }

    private ValueAnimator createWidthAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{
                start, end
        });
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = value;
                view.setLayoutParams(layoutParams);
                // Scrolling to this layout's left edge on every frame keeps the handle and the
                // growing or shrinking panel in view inside the scroll view.
                if (scrollView != null)
                    scrollView.scrollTo(getLeft(), 0);
            }

        });
        return animator;
    }

}
