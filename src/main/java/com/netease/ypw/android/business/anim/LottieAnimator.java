/*
 * Keeps its own list of animator listeners so they can follow whichever animator drives the view.
 * Before a custom animator exists they sit on the Lottie view, and setCustomAnimator moves every
 * recorded listener onto the new animator. Cancel and pause reach both the view's own animation
 * and the custom animator. addValueCallback maps a key-path colour request onto layer colour
 * filters.
 */
package com.netease.ypw.android.business.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import com.airbnb.lottie.LottieAnimationView;

import unnamed.AnimationKeyPath;
import unnamed.AnimationProperty;
import unnamed.AnimationValueCallback;

/**
 * Lottie view that can run on its own animator (setCustomAnimator); start and stop drive that
 * animator, and the animator listeners are moved onto it.
 */
public class LottieAnimator extends LottieAnimationView {

    /**
     * When set, this animator's values are passed straight to setProgress on every frame.
     */
    private ValueAnimator customAnimator;

    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();

    public LottieAnimator(Context context) {
        super(context);
    }

    public LottieAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * from and to are progress values; repeatCount takes ValueAnimator counts such as INFINITE.
     */
    public void setCustomAnimator(float from, float to, long duration, int repeatCount) {
        customAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        customAnimator.setRepeatCount(repeatCount);
        customAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        // Listeners added earlier leave the view's animator, so they hear only the custom one.
        for (Animator.AnimatorListener listener : listeners) {
            super.removeAnimatorListener(listener);
            customAnimator.addListener(listener);
        }
    }

    /**
     * Without a custom animator, the view plays its own composition.
     */
    public void start() {
        if (customAnimator != null) {
            customAnimator.start();
        } else {
            playAnimation();
        }
    }

    public void stop() {
        cancelAnimation();
    }

    @Override
    public void cancelAnimation() {
        super.cancelAnimation();
        if (customAnimator != null) customAnimator.cancel();
    }

    @Override
    public void pauseAnimation() {
        super.pauseAnimation();
        if (customAnimator != null) customAnimator.pause();
    }

    @Override
    public void addAnimatorListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        if (customAnimator != null) {
            customAnimator.addListener(listener);
        } else {
            super.addAnimatorListener(listener);
        }
    }

    @Override
    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        listeners.remove(listener);
        if (customAnimator != null) customAnimator.removeListener(listener);
        // Also removes from the view, since the listener may have been added there before a custom
        // animator existed.
        super.removeAnimatorListener(listener);
    }

    /** Only COLOR_FILTER is known: "**" tints every layer, a key names one layer. */
    public void addValueCallback(AnimationKeyPath keyPath, int property, AnimationValueCallback<?> callback) {
        if (property != AnimationProperty.COLOR_FILTER) return;
        ColorFilter filter = (ColorFilter) callback.value;
        // Only the first key of the path is read.
        if ("**".equals(keyPath.keys[0])) {
            addColorFilter(filter);
        } else {
            addColorFilterToLayer(keyPath.keys[0], filter);
        }
    }
}
