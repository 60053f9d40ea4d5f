/*
 * Base for loading animations driven by one ValueAnimator that runs from 0 to 1; a LoadingDrawable
 * starts and stops it and forwards bounds, alpha and color filter to it. Subclasses prepare their
 * state in initialize, which runs at every start, and draw either by overriding draw or through
 * the deprecated drawFrame, which receives the stored bounds.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 动画基类
 */
public abstract class LoadingAnimation {

    private ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Drawable.Callback callback;
    protected float width;
    protected float height;
    protected long duration;
    protected Rect bounds;

    @Deprecated
    protected void drawFrame(Canvas canvas, Rect bounds) {
    }

    protected void draw(Canvas canvas) {
        drawFrame(canvas, bounds);
    }

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilter(ColorFilter cf);

    protected abstract void initialize();

    /**
     * initialize runs before the listener is attached and the animator starts, so subclass state
     * is ready for the first update. The duration is whatever the subclass set, or 0 if it set
     * none.
     */
    void start() {
        initialize();
        animator.addUpdateListener(updateListener);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Setting the repeat count and duration to zero before end makes the animator finish at once
     * without repeating. The listener is removed first so that the final jump to the end value
     * does not reach it.
     */
    void stop() {
        animator.removeUpdateListener(updateListener);
        animator.setRepeatCount(0);
        animator.setDuration(0);
        animator.end();
    }

    boolean isRunning() {
        return animator.isRunning();
    }

    void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    void setBounds(Rect bounds) {
        this.bounds.set(bounds);
    }
}
