/*
 * Adapts a LoadingAnimation to the Drawable and Animatable interfaces so it can be shown in views.
 * It gives the animation a callback that sends invalidate and schedule requests back through this
 * drawable, and it copies each bounds change into the animation. Drawing, alpha, color filter and
 * start/stop are all forwarded to the animation. The intrinsic size comes from the animation's
 * width and height, truncated to int.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 支持两种风格 vector 和 particle
 */
public class LoadingDrawable extends Drawable implements Animatable{

    private final LoadingAnimation animation;

    /**
     * Sends requests from the animation through this drawable's own invalidate and schedule
     * methods, so the host view sees them as coming from this drawable.
     */
    private final Callback callback = new Callback() {

        @Override
        public void invalidateDrawable(Drawable d) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
            unscheduleSelf(what);
        }

    };

    public LoadingDrawable(LoadingAnimation animation) {
        this.animation = animation;
        this.animation.setCallback(callback);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        animation.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn while the bounds are empty, for example before layout or when the width
        // or height is 0.
        if (!getBounds().isEmpty()) {
            animation.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        animation.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        animation.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reports TRANSLUCENT, whatever the animation draws.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        animation.start();
    }

    @Override
    public void stop() {
        animation.stop();
    }

    @Override
    public boolean isRunning() {
        return animation.isRunning();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) animation.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) animation.width;
    }

}
