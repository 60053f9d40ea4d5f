/*
 * Declares a ViewPager subclass that adds nothing to ViewPager itself, plus two CoordinatorLayout
 * behaviors for sibling views that depend on it. Whenever the pager changes and the sibling's top
 * is 0, both behaviors set the sibling's top margin so that its bottom lines up with the parent's
 * bottom. BottomBehavior also follows vertical nested scrolling. Scrolling by positive dy slides
 * the sibling down by its own height and then sets it GONE, while negative dy slides it back and
 * makes it VISIBLE. Its hide and show animations start each other when cancelled.
 */
package com.netease.gamecenter.view;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class AutoHeightViewPager extends ViewPager {

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class PagerBehavior extends CoordinatorLayout.Behavior<View> {
        public PagerBehavior() {
            super();
        }

        public PagerBehavior(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
            // Only a pager of this class counts, so CoordinatorLayout lays the sibling out after
            // it and notifies the behavior when the pager changes.
            return dependency instanceof AutoHeightViewPager;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // A top of 0 means the child has not been placed yet. For example, a parent bottom of
            // 1920 and a child height of 150 give a topMargin of 1770.
            if (child.getTop() == 0) {
                final CoordinatorLayout.MarginLayoutParams lp = (CoordinatorLayout.MarginLayoutParams) child.getLayoutParams();
                lp.topMargin = parent.getBottom() - child.getHeight();
            }
            // False tells CoordinatorLayout that this call did not change the child's size or
            // position.
            return false;
        }
    }

    public static class BottomBehavior extends CoordinatorLayout.Behavior<View> {
        private static final Interpolator interpolator = new FastOutSlowInInterpolator();

        /**
         * Running sum of dy since the last change of direction. It is positive after
         * downward-content scrolls and negative after upward ones.
         */
        private int scrollOffset;

        public BottomBehavior() {
            super();
        }

        public BottomBehavior(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
            return dependency instanceof AutoHeightViewPager;
        }

        @Override
        public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final View child, final View directTargetChild, final View target, final int nestedScrollAxes) {
            // Only scrolls whose axes include vertical are accepted, so a horizontal-only nested
            // scroll never reaches onNestedPreScroll.
            return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final View child, final View target, final int dx, final int dy, final int[] consumed) {
            // A change of direction cancels the running animation and restarts the sum at zero.
            // For example, an offset of -5 followed by dy +3 resets to 0 and then becomes 3, so
            // the child hides if it is visible. Cancelling also runs the current listener's
            // onAnimationCancel, which starts the opposite animation.
            if (((dy > 0) && scrollOffset < 0) || ((dy < 0) && scrollOffset > 0)) {
                child.animate().cancel();
                scrollOffset = 0;
            }

            // consumed is left untouched, so the scrolling target still receives the full dy.
            scrollOffset += dy;

            // The visibility checks let hiding start only while the child is shown, and showing
            // start only after a finished hide has set it GONE.
            if (scrollOffset > 0 && child.getVisibility() == View.VISIBLE) {
                hideView(child);
            } else if (scrollOffset < 0 && child.getVisibility() == View.GONE) {
                showView(child);
            }
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            if (child.getTop() == 0) {
                final CoordinatorLayout.MarginLayoutParams lp = (CoordinatorLayout.MarginLayoutParams) child.getLayoutParams();
                lp.topMargin = parent.getBottom() - child.getHeight();
            }
            return false;
        }

        private void hideView(final View view) {
            // Translation moves the drawing but not the layout, so the view keeps its space for
            // 200 ms until onAnimationEnd sets GONE.
            ViewPropertyAnimator animator = view.animate().setListener(null).translationY(view.getHeight()).setInterpolator(interpolator).setDuration(200);

            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // An interrupted hide falls back to showing, so the view heads to a complete
                    // end state instead of stopping partway.
                    showView(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        }

        private void showView(final View view) {
            ViewPropertyAnimator animator = view.animate().setListener(null).translationY(0).setInterpolator(interpolator).setDuration(200);

            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Mirrors hideView: a cancelled show turns into a hide.
                    hideView(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        }
    }
}
