/*
 * Arranges child views left to right in rows that wrap when the next child would overrun the
 * content width, and optionally lets the user drag a child to a new position. onMeasure groups the
 * children into ChildRow objects in the shared rows list and sums their heights. onLayout walks
 * that same list to position each row, stretching children over the leftover width. When a drag
 * helper exists, touches go through ViewDragHelper, whose callback captures a child, moves an
 * optional placeholder as the dragged view crosses other children, and on release reorders the
 * children or hands the move to a DragListener. onMeasure must have rebuilt rows before onLayout
 * or findTargetIndex read it.
 */
package com.netease.gamecenter.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import unnamed.DensityUtils;
import unnamed.Logger2;
import unnamed.VideoStyleables;

public class DragFlowLayout extends ViewGroup {
    /**
     * Gap in pixels between neighbouring children of a row; it is also counted into a row's width
     * when deciding whether the next child still fits.
     */
    private int horizontalSpacing;

    private int verticalSpacing;

    /**
     * Rebuilt from scratch on every onMeasure; the view being dragged is kept out of it, so the
     * rest reflow as if it were gone.
     */
    private List<ChildRow> rows = new ArrayList<>();

    private boolean stretchItems = true;
    private int minStretchCount = 0;
    /**
     * Negative means no limit. onMeasure caps the counted height only for a positive value, while
     * onLayout hides every row whose index is at least this value whenever it is zero or more.
     */
    private int maxRows = -1;

    /**
     * Center of the dragged view, which onLayout uses to place it outside the row flow.
     */
    private int dragCenterX;
    private int dragCenterY;
    private int dragWidth;
    private int dragHeight;
    /**
     * Child index of the dragged view at capture time, before the placeholder is inserted there.
     */
    private int dragIndex;
    /**
     * Null while no drag is in progress; tryCaptureView refuses a new capture until it is cleared
     * again.
     */
    private View dragView;

    /**
     * Width written into children's layout params when they are re-measured during a drag.
     */
    private int dragItemWidth = LayoutParams.WRAP_CONTENT;
    private ViewDragHelper dragHelper;

    private static final int MODE_FIXED = 1;

    /**
     * MODE_FIXED is the only mode declared, so the placeholder branches in the callback are the
     * ones that run.
     */
    private int dragMode = MODE_FIXED;

    private DragListener dragListener;

    /**
     * Stands in the dragged child's slot; it stays null when there is no listener or the listener
     * returns null, and then the drag runs without one.
     */
    View placeholderView;

    /**
     * When true and dragging is off, onTouchEvent reports every event as consumed.
     */
    private boolean passThroughTouch = false;

    /**
     * Ancestor, such as a scrolling container, that is told to stop intercepting while a drag
     * moves and allowed again when it ends.
     */
    private ViewGroup interceptViewGroup;

    public void setInterceptViewGroup(ViewGroup interceptViewGroup) {
        this.interceptViewGroup = interceptViewGroup;
    }

    public DragFlowLayout(Context context) {
        this(context, null);
    }

    public DragFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before readAttributes so that an attribute missing from XML keeps the 10dp default
        // spacing.
        initDimens(context);
        readAttributes(context, attrs);
    }

    private void initDimens(Context context) {
        // In the layout editor preview both spacings stay 0 and DensityUtils is not called.
        if (!isInEditMode()) {
            horizontalSpacing = DensityUtils.dpToPx(10);
            verticalSpacing = DensityUtils.dpToPx(10);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.KzFlowLayout);
        // Only attributes actually set in XML are iterated, so unset ones leave the field defaults
        // untouched.
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            applyAttribute(attr, ta);
        }
        ta.recycle();
    }

    /**
     * The drag helper exists only when dragEnabled is true. Without it, touch handling falls back
     * to the plain ViewGroup behaviour.
     */
    private void applyAttribute(int attr, TypedArray ta) {
        if (attr == R.styleable.KzFlowLayout_horizontalSpacing) {
            setHorizontalSpacing(ta.getDimensionPixelOffset(attr, horizontalSpacing));
        } else if (attr == R.styleable.KzFlowLayout_verticalSpacing) {
            verticalSpacing = ta.getDimensionPixelOffset(attr, verticalSpacing);
        } else if (attr == R.styleable.KzFlowLayout_stretchItems) {
            stretchItems = ta.getBoolean(attr, stretchItems);
        } else if (attr == R.styleable.KzFlowLayout_maxRows) {
            setMaxRows(ta.getInteger(attr, maxRows));
        } else if (attr == R.styleable.KzFlowLayout_dragEnabled) {
            // A false value does not create the helper, so touch handling keeps the ViewGroup
            // defaults.
            if (ta.getBoolean(attr, false)) {
                dragHelper = ViewDragHelper.create(this, dragCallback);
            }
        } else if (attr == R.styleable.KzFlowLayout_minStretchCount) {
            setMinStretchCount(ta.getInt(attr, 0));
        }
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * Stretch the children in the last row only when it holds at least
     * this many views.
     *
     * @param minStretchCount 0 means the last row is always stretched
     */
    public void setMinStretchCount(int minStretchCount) {
        this.minStretchCount = minStretchCount;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Children are measured against the parent's specs, packed into rows, and the height is taken
     * from the visible rows unless the parent fixes it.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Log.d("test", "onMeasure=" + widthMeasureSpec + "," + heightMeasureSpec);
        // The width size is used whatever its mode, so the layout claims the full width offered.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("test", "   onMeasure,size=" + widthSize + "," + heightSize);
        Log.d("test", "   onMeasure,view=" + getWidth() + "," + getHeight());
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        rows.clear();

        ChildRow row = new ChildRow(widthSize);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The dragged view is measured so onLayout can centre it, then skipped so it takes no
            // slot in any row.
            if (dragView == child) {
                dragWidth = dragView.getMeasuredWidth();
                dragHeight = dragView.getMeasuredHeight();
                Logger2.logPlain("onMeasure=" + dragWidth + "," + dragHeight);
                continue;
            }
            Log.d("test", "onMeasure" + widthMeasureSpec + ":[" + widthSize + "," + heightSize + "]" + i + ",[" + child.getMeasuredWidth() + "," + child.getMeasuredHeight());
            // When the child doesn't fit, the current row is closed and a fresh row is started
            // with it.
            if (!row.tryAddView(child)) {
                rows.add(row);
                row = new ChildRow(widthSize);
                row.tryAddView(child);
            }
        }

        // Adds the last row that is still open; with no children this is an empty row of height 0.
        if (!rows.contains(row)) {
            rows.add(row);
        }

        int rows2Show = rows.size();

        // Only a positive maxRows limits the rows counted toward height.
        if (maxRows > 0 && rows2Show > maxRows) {
            rows2Show = maxRows;
        }

        // Example: two rows of heights 40 and 50 with 10 spacing give 100; no spacing follows the
        // last row.
        int tmpHeight = 0;
        for (int i = 0; i < rows2Show; i++) {
            tmpHeight += rows.get(i).rowHeight;
            if (i != rows2Show - 1) {
                tmpHeight += verticalSpacing;
            }
        }
        // EXACTLY keeps the parent's height; AT_MOST or UNSPECIFIED get padding plus the content
        // height, even above an AT_MOST bound.
        int h = heightMode == MeasureSpec.EXACTLY ? heightSize : (getPaddingTop() + tmpHeight + getPaddingBottom());

        setMeasuredDimension(widthSize, h);
    }

    /**
     * Places the rows measured in onMeasure top to bottom, then puts the dragged view back at its
     * recorded center.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("test", "onLayout");
        final int rowCount = rows.size();
        int y = getPaddingTop();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            ChildRow row = rows.get(rowIndex);
            boolean display = true;
            if (maxRows >= 0) {
                display = rowIndex < maxRows;
            }
            // Rows other than the last follow stretchItems; the last is stretched only when it
            // holds at least minStretchCount views, so with 0 it always is.
            if (rowIndex != rowCount - 1) {
                row.layoutViews(stretchItems, y, display);
            } else {
                if (row.getViewCount() >= minStretchCount) {
                    row.layoutViews(stretchItems, y, display);
                } else {
                    row.layoutViews(false, y, display);
                }
            }

            // Hidden rows still advance y, but their children are GONE.
            y += row.rowHeight + verticalSpacing;
        }

        // Laying the dragged view out at dragCenter keeps it where the finger is when the rows are
        // relaid out. Example: center (100, 50) and size 60x30 give bounds (70, 35, 130, 65).
        if (dragView != null) {
            dragWidth = dragView.getMeasuredWidth();
            dragHeight = dragView.getMeasuredHeight();
            dragView.layout(dragCenterX - dragWidth / 2, dragCenterY - dragHeight / 2,
                    dragCenterX + dragWidth / 2, dragCenterY + dragHeight / 2);
        }
    }

    /**
     * With a drag helper the helper decides whether this layout takes the gesture from its
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragHelper == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drag helper the plain ViewGroup handling is used, and passThroughTouch can
        // force the event to count as consumed.
        if (dragHelper == null) {
            boolean superHandled = super.onTouchEvent(event);
            Logger2.logError("touch:" + superHandled);
            if (passThroughTouch) {
                return true;
            }
            return super.onTouchEvent(event);
        }

        if (interceptViewGroup != null) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // On each move the ancestor is barred from intercepting so it cannot take over
                    // the drag midway.
                    interceptViewGroup.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The lift from tryCaptureView is undone here: scale eases back to 1 over 300
                    // ms and alpha returns to 1. This runs before processTouchEvent, so dragView
                    // is already null when onViewReleased runs. It only runs when an ancestor was
                    // set.
                    if (dragView != null) {
                        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(dragView, "scaleX", 1.0f);
                        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(dragView, "scaleY", 1.0f);
                        AnimatorSet set = new AnimatorSet();
                        set.play(xAnimator).with(yAnimator);
                        set.setDuration(300);
                        set.start();
                        dragView.setAlpha(1f);
                        dragView = null;
                    }
                    interceptViewGroup.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Exceptions from the helper are printed and dropped, and the event is still reported as
        // consumed so the rest of the gesture keeps arriving.
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * With a listener the reorder is left to it, for example to update its data set; either way
     * dragView is cleared so a new capture is possible.
     */
    private void moveChild(int indexFrom, int indexTo) {
        if (dragListener == null) {
            View v = getChildAt(indexFrom);
            addView(v, indexTo);
            removeView(v);
        } else {
            dragListener.onItemMoved(indexFrom, indexTo);
        }
        dragView = null;
    }

    /**
     * Resets child widths to dragItemWidth and measures at once within the current size, so rows
     * reflects the new order before findTargetIndex reads it again; requestLayout then repositions
     * the children.
     */
    protected void relayoutChildren(boolean exceptDragView) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (!exceptDragView || v != dragView) {
                v.getLayoutParams().width = dragItemWidth;
            }
        }
        int widthMeasure = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightMeasure = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        measure(widthMeasure, heightMeasure);
        requestLayout();
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        // Both clamps return the proposed position unchanged, so the view follows the finger with
        // no bounds.
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        public boolean tryCaptureView(View child, int pointerId) {
            // No capture with a single child or while another drag is active.
            if (getChildCount() <= 1 || dragView != null) {
                return false;
            }

            dragView = child;
            // The child stays invisible until showDragView runs; its center is recorded so
            // onLayout keeps it in place.
            dragView.setVisibility(View.INVISIBLE);
            dragIndex = indexOfChild(dragView);
            dragCenterY = (dragView.getTop() + dragView.getBottom()) / 2;
            dragCenterX = (dragView.getLeft() + dragView.getRight()) / 2;
            dragView.setBackgroundResource(R.drawable.shape_color_5_radius_20dp);
            // Lifts the view by scaling to 1.2 over 200 ms with raised elevation; the cast below
            // requires any captured child to be a TextView.
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(dragView, "scaleX", 1.2f);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(dragView, "scaleY", 1.2f);
            dragView.setElevation(6);
            ((TextView) dragView).setTextColor(getResources().getColor(R.color.ColorStrongBody));
            AnimatorSet set = new AnimatorSet();
            set.play(xAnimator).with(yAnimator);
            set.setDuration(200);
            set.start();
            return true;
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            // Re-measures the dragged view at dragItemWidth within the layout's size, and its
            // measured size is what onLayout centres on dragCenter.
            dragView.getLayoutParams().width = dragItemWidth;
            measureChild(dragView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            dragWidth = dragView.getMeasuredWidth();
            dragHeight = dragView.getMeasuredHeight();
            Logger2.logPlain("drag=" + dragWidth + "," + dragHeight);
            switch (dragMode) {
                case MODE_FIXED: {
                    if (dragListener != null) {
                        placeholderView = dragListener.createPlaceholder(capturedChild);
                    }
                    if (placeholderView != null) {
                        // The placeholder copies the dragged view's current laid-out size and
                        // takes its index, shifting the dragged view one index later.
                        placeholderView.getLayoutParams().width = dragView.getWidth();
                        placeholderView.getLayoutParams().height = dragView.getHeight();
                        addView(placeholderView, dragIndex);
                    }
                    break;
                }
            }
            // Moves the dragged view to the end of the child list so it is drawn above the others.
            dragView.bringToFront();
            // After about 20 ms showDragView runs on the main thread; if the drag has already been
            // cleared by then it does nothing.
            Observable.timer(20, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(timer -> showDragView(timer));
        }

        public void showDragView(Long timer) {
            if (dragView != null) {
                dragView.setVisibility(VISIBLE);
                if (dragListener != null) {
                    // The listener's onDragFinished is called here, once the view is shown after
                    // capture, not on release.
                    dragListener.onDragFinished(dragView);
                }
            }
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (getChildCount() <= 1) {
                return;
            }

            // Target is computed from where the view was dropped, counting the placeholder as a
            // slot.
            int dstIndex = findTargetIndex(releasedChild);

            switch (dragMode) {
                case MODE_FIXED: {
                    if (placeholderView != null) {
                        // Removing the placeholder shifts later children down by one, so a target
                        // after it is reduced. Example: placeholder at 2 and target 4 give 3.
                        if (dstIndex > indexOfChild(placeholderView)) {
                            dstIndex--;
                        }
                        removeView(placeholderView);
                        placeholderView = null;
                    }
                    break;
                }
            }
            moveChild(dragIndex, dstIndex);
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            switch (dragMode) {
                case MODE_FIXED: {
                    // Every move recomputes the target, but the placeholder is moved and the
                    // layout redone only when the slot changes.
                    int targetIndex = findTargetIndex(changedView);
                    Log.d("test", "index=" + targetIndex);
                    if (placeholderView == null) {
                        return;
                    }
                    int phIndex = indexOfChild(placeholderView);
                    // Same shift as on release: the placeholder's own slot is taken out of the
                    // count before the indexes are compared.
                    if (targetIndex > phIndex) targetIndex--;

                    if (targetIndex != phIndex) {
                        // dragCenter is updated to the view's current position first, so the
                        // relayout below leaves the dragged view under the finger instead of
                        // snapping it back.
                        dragCenterY = (dragView.getTop() + dragView.getBottom()) / 2;
                        dragCenterX = (dragView.getLeft() + dragView.getRight()) / 2;
                        removeView(placeholderView);
                        addView(placeholderView, targetIndex);
                        relayoutChildren(true);
                    }
                }
            }
        }
    };

    // Index among the other children at which the moved view's center currently lies.
    private int findTargetIndex(View movedView) {
        // This local center shadows the fields and is computed from the view's current bounds.
        int dragCenterY = (movedView.getTop() + movedView.getBottom()) / 2;
        int dragCenterX = (movedView.getLeft() + movedView.getRight()) / 2;
        // Starting half a gap above zero puts each row boundary in the middle of the gap below it.
        // Example: rows 40 high with 10 spacing end at 45 and 95.
        int offsetY = -verticalSpacing / 2;
        int index = 0;
        if (dragCenterY < 0) {
            return 0;
        }

        // Rows fully above the center add their view counts to the index. In the matching row the
        // result is the first other child whose horizontal midpoint is at or right of the center,
        // or the slot after that row. Example: a child spanning 100 to 160 has midpoint 130, so a
        // center at x 120 takes that child's index.
        for (ChildRow row : rows) {
            offsetY += row.rowHeight + verticalSpacing;
            if (dragCenterY < offsetY) {
                int offsetX = horizontalSpacing;
                for (int i = 0; i < row.views.size(); i++) {
                    View child = row.views.get(i);
                    if (child == dragView) {
                        continue;
                    }
                    int currentLeft = child.getLeft();
                    int middleLeft = (child.getRight() + currentLeft) / 2;
                    if (dragCenterX <= middleLeft) {
                        return index;
                    }
                    index++;
                }
                return index;
            } else {
                index += row.views.size();
            }
        }

        // Below all rows the target is the slot after every child other than the dragged view and
        // the placeholder.
        if (placeholderView != null) {
            return getChildCount() - 2;
        }
        return getChildCount() - 1;
    }

    /**
     * One row of views, with the width they use including spacing and the height of its tallest
     * child.
     */
    class ChildRow {
        private List<View> views = new ArrayList<>();

        private int rowHeight;
        private int usedWidth;
        /**
         * Set by wouldOverflow and committed by tryAddView, so the check must run just before the
         * add.
         */
        private int trialWidth;
        private int maxWidth;

        public ChildRow(int containerWidth) {
            // The content width, inside the horizontal padding.
            maxWidth = containerWidth - getPaddingLeft() - getPaddingRight();
        }

        public int getViewCount() {
            return views.size();
        }

        /**
         * Try to add a view in this row
         *
         * @param child the view to add
         * @return true if the view is added
         */
        public boolean tryAddView(View child) {
            // Example: maxWidth 300, used 250 and spacing 10 give 310 for a 50 px child, so it is
            // refused.
            if (wouldOverflow(child.getMeasuredWidth())) {
                return false;
            }
            views.add(child);
            usedWidth = trialWidth;

            int childHeight = child.getMeasuredHeight();
            rowHeight = rowHeight >= childHeight ? rowHeight : childHeight;
            return true;
        }

        private boolean wouldOverflow(int childWidth) {
            if (views.size() == 0) {
                // The first view of a row is not preceded by spacing.
                trialWidth = usedWidth + childWidth;
            } else {
                trialWidth = usedWidth + horizontalSpacing + childWidth;
            }
            return trialWidth > maxWidth;
        }

        public void layoutViews(boolean stretchItems, int y, boolean display) {
            int viewCount = views.size();
            if (viewCount == 0) {
                return;
            }

            final int startX = getPaddingLeft();


            // The leftover width is shared equally among the views; the integer remainder stays
            // empty at the right. Example: 300 available, 280 used and 3 views give 6 each and 2
            // px unused.
            final int widthOffset = (maxWidth - usedWidth) / viewCount;

            int childLeft = startX;

            for (int i = 0; i < viewCount; i++) {
                View childView = views.get(i);
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                if (stretchItems) {
                    childWidth += widthOffset;
                    // The stretched width is also written into the layout params, so the next
                    // measureChild measures the child exactly at that width; relayoutChildren
                    // resets it during a drag.
                    childView.getLayoutParams().width = childWidth;
                    // A zero offset leaves the measured size as it is, so no re-measure is needed.
                    if (widthOffset > 0) {
                        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                        final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                        childView.measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
                // Centres the child vertically, rounding half up. Example: row 40 and child 33
                // give a top offset of 4.
                int childTop = (int) ((rowHeight - childHeight) / 2.0 + 0.5);
                childView.layout(childLeft, y + childTop, childLeft + childWidth, y + childTop + childHeight);
                childLeft += childWidth + horizontalSpacing;

                // Rows beyond maxRows still get positions but are hidden as GONE.
                if (display) {
                    childView.setVisibility(View.VISIBLE);
                } else {
                    childView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Returns the width just stored.
     */
    public int setDragItemWidth(int w) {
        dragItemWidth = w;
        return dragItemWidth;
    }

    /**
     * createPlaceholder is asked at capture and may return null for no placeholder; onItemMoved
     * replaces the default child reorder on release; onDragFinished is called when the dragged
     * view is shown about 20 ms after capture.
     */
    public interface DragListener {

        View createPlaceholder(View child);

        void onItemMoved(int fromIndex, int toIndex);

        void onDragFinished(View child);
    }
}
