/*
 * Shows a fixed header above a content area that animates open and closed by height, for use as a
 * list row. With attributes, construction inflates a two-frame shell, adds the header and content
 * layouts named in XML attributes, and hides the content. expand and collapse run height
 * animations through expandView and collapseView, guarded by isAnimating, which a delayed Handler
 * post clears after the configured duration. hideContent and showContent change state instantly
 * without animation. The listener is told of each kind of change, and touching the header while
 * expanded collapses the item.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.gamecenter.R;

import unnamed.VideoStyleables;

public class ExpandableLayoutItem extends RelativeLayout {

    public interface OnExpandableListener {

        public void onExpand(ExpandableLayoutItem expandablelayoutitem);

        public void onCollapse(ExpandableLayoutItem expandablelayoutitem);

        public void onShow(ExpandableLayoutItem expandablelayoutitem);

        public void onHide(ExpandableLayoutItem expandablelayoutitem);
    }

    private Integer animDuration;
    private FrameLayout ct;
    /**
     * Whether the content is open. Each animation sets it at its start, not its end, so while an
     * animation runs it already holds the target state.
     */
    private Boolean expanded;
    private FrameLayout hd;
    private Boolean isAnimating;
    private OnExpandableListener listener;
    /**
     * True unless the last collapse came from code: collapse sets it to false, and only the header
     * touch handler and setCloseByuser set it back. The list view reads it to decide whether a row
     * scrolled back into view may reopen.
     */
    private Boolean closeByUser;

    public ExpandableLayoutItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isAnimating = Boolean.valueOf(false);
        expanded = Boolean.valueOf(false);
        closeByUser = Boolean.valueOf(true);
        listener = null;
        init(context, attrs);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        isAnimating = Boolean.valueOf(false);
        expanded = Boolean.valueOf(false);
        closeByUser = Boolean.valueOf(true);
        listener = null;
        init(context, attrs);
    }

    /**
     * Skips init, so no header or content is inflated and animDuration is never set.
     */
    public ExpandableLayoutItem(Context context) {
        super(context);
        isAnimating = Boolean.valueOf(false);
        expanded = Boolean.valueOf(false);
        closeByUser = Boolean.valueOf(true);
        listener = null;
    }

    public void setOnExpandableListener(OnExpandableListener listener) {
        this.listener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_expandable, this);
        hd = (FrameLayout) view.findViewById(R.id.view_expandable_headerlayout);
        // The duration defaults to config_shortAnimTime. A missing header or content throws.
        TypedArray typedarray = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.ExpandableLayout);
        int headerId = typedarray.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, -1);
        int contentId = typedarray.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, -1);
        ct = (FrameLayout) view.findViewById(R.id.view_expandable_contentLayout);


        if (headerId == -1 || contentId == -1) {
            typedarray.recycle();
            throw new IllegalArgumentException("HeaderLayout and ContentLayout cannot be null!");
        } else {
            // In the layout editor preview only the empty shell is shown; the duration, header,
            // content and touch handling are not set up.
            if (!isInEditMode()) {
                animDuration = Integer.valueOf(typedarray.getInt(R.styleable.ExpandableLayout_el_duration, getContext().getResources().getInteger(
                  android.R.integer.config_shortAnimTime)));

                View headView = inflate(context, headerId, null);
                headView.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                hd.addView(headView);
                // Using the class name as the tag lets the list view find this item inside any row
                // with findViewWithTag.
                setTag(com.netease.gamecenter.view.ExpandableLayoutItem.class.getName());

                View contentView = inflate(context, contentId, null);
                contentView.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                ct.addView(contentView);
                ct.setVisibility(View.GONE);

                hd.setOnTouchListener(new OnTouchListener() {

                    // Touches are handled only while expanded. ACTION_UP collapses; collapse() sets
                    // closeByUser to false, so it must be set back to true after the call.
                    // Returning true on ACTION_DOWN keeps the gesture so the UP arrives.
                    public boolean onTouch(View v, MotionEvent event) {
                        if (getExpanded()) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                collapse();
                                closeByUser=true;
                            }
                            if (getExpanded())
                                return event.getAction() == MotionEvent.ACTION_DOWN;
                        }
                        return false;
                    }
                });
            }
            typedarray.recycle();
            return;
        }
    }

    private void expandView(final View v) {
        expanded = true;
        // The raw values -1 and -2 are passed as measure specs; the height this measure yields
        // becomes the animation's target.
        v.measure(-1, -2);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int height;
                // On the final frame the height goes back to WRAP_CONTENT (-2) so the content can
                // resize later. Before that it grows linearly: with a 200px target it is 50px a
                // quarter of the way through.
                if (interpolatedTime == 1)
                    height = -2;
                else
                    height = (int) (targetHeight * interpolatedTime);
                v.getLayoutParams().height = height;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };
        a.setDuration(animDuration.intValue());
        v.startAnimation(a);
    }

    private void collapseView(final View v) {
        expanded = false;
        // Starts from the last measured height, so the view should already have been laid out.
        // Example: from 200px, halfway gives 200 - 100 = 100px.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The height is left at its last computed value rather than reset; expandView
                    // and showContent set it again before the view is shown.
                    v.setVisibility(View.GONE);
                    expanded = false;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };
        a.setDuration(animDuration.intValue());
        v.startAnimation(a);
    }

    /**
     * Reports onHide only if the content was open, then closes it at once without animation; the
     * list view calls this on rows scrolled away from the clicked position.
     */
    public void hideContent() {
        if (listener != null && expanded)
            listener.onHide(this);
        ct.getLayoutParams().height = 0;
        ct.invalidate();
        ct.setVisibility(View.GONE);
        expanded = false;
    }

    public void showContent() {
        if (!getExpanded()) {
            ct.setVisibility(View.VISIBLE);
            expanded = true;
            ct.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            ct.invalidate();
            if (listener != null)
                listener.onShow(this);
        }
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void expand() {
        // A request made during a running animation is dropped. new Handler() binds to the calling
        // thread's Looper, so this must run on a thread that has one, such as the main thread.
        if (!isAnimating.booleanValue()) {
            expandView(ct);
            isAnimating = Boolean.valueOf(true);
            (new Handler()).postDelayed(new Runnable() {

                public void run() {
                    isAnimating = Boolean.valueOf(false);
                }

            }, animDuration.intValue());
            if (listener != null)
                listener.onExpand(this);
        }
    }

    public void collapse() {
        if (!isAnimating.booleanValue()) {
            // onCollapse fires only if the item was open, but the collapse animation still runs on
            // a closed item and ends with the content hidden.
            if (listener != null && expanded)
                listener.onCollapse(this);
            collapseView(ct);
            isAnimating = Boolean.valueOf(true);
            (new Handler()).postDelayed(new Runnable() {

                public void run() {
                    isAnimating = Boolean.valueOf(false);
                }

            }, animDuration.intValue());
        }
        // Set even when the call was dropped because an animation was running.
        closeByUser=false;
    }
    public Boolean getCloseByUser(){
        return closeByUser;
    }
    public void setCloseByuser(boolean close){
        closeByUser=close;
    }
}
