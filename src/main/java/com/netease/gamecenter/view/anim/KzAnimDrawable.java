/*
 * Drawable front end for a KzAnimRender. Drawing, alpha, colour filter, size and the Animatable
 * calls are all passed to the renderer. The renderer's invalidate and schedule requests are routed
 * back through this drawable to whatever view hosts it.
 */
package com.netease.gamecenter.view.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class KzAnimDrawable extends Drawable implements Animatable {
    private final KzAnimRender mRender;

    public KzAnimDrawable(KzAnimRender render) {
        mRender = render;
        // The callback lets each animator frame redraw this drawable; the renderer passes null as
        // the drawable, which is ignored here.
        mRender.setCallback(new Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing until bounds are set, so the renderer never gets an empty rect.
        if (!getBounds().isEmpty()) mRender.draw(canvas, getBounds());
    }

    @Override
    public void setAlpha(int alpha) {
        mRender.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRender.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mRender.mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mRender.mHeight;
    }

    @Override
    public void start() {
        mRender.start();
    }

    @Override
    public void stop() {
        mRender.stop();
    }

    @Override
    public boolean isRunning() {
        return mRender.isRunning();
    }
}
