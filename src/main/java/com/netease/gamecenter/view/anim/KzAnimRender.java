/*
 * Base for looping animations drawn into a KzAnimDrawable. A linear animator repeats from 0 to 100
 * forever; each frame passes that progress to computeRender and then asks the drawable to redraw,
 * where draw paints the computed state. Subclasses set size and duration in initParams. It runs
 * from this constructor, before the subclass's own field initialisers.
 */
package com.netease.gamecenter.view.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import unnamed.DensityUtils;

public abstract class KzAnimRender {
    protected long mDuration;
    protected int mWidth;
    protected int mHeight;
    /**
     * Progress runs from 0 to 100, not from 0 to 1.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 100f);
    private Drawable.Callback mCallback;

    public KzAnimRender(Context context) {
        initParams(context);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                computeRender((Float) animation.getAnimatedValue());
                if (mCallback != null) mCallback.invalidateDrawable(null);
            }
        });
    }

    protected void initParams(Context context) {
        mDuration = 1000;
        mWidth = DensityUtils.dpToPx(context, 40.0f);
        mHeight = mWidth;
    }

    protected abstract void reset();

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilter(ColorFilter colorFilter);

    protected abstract void draw(Canvas canvas, Rect rect);

    protected abstract void computeRender(float progress);

    protected void addRenderListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    void setCallback(Drawable.Callback callback) {
        mCallback = callback;
    }

    /**
     * reset runs before every start, so each run begins from a fresh state. The duration is
     * applied here, so a value set in initParams takes effect.
     */
    void start() {
        reset();
        mAnimator.setDuration(mDuration);
        mAnimator.start();
    }

    void stop() {
        mAnimator.cancel();
    }

    boolean isRunning() {
        return mAnimator.isRunning();
    }
}
