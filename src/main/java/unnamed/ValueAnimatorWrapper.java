/*
 * Implements AnimatorCompat.AnimatorImpl on one platform ValueAnimator created with the wrapper,
 * forwarding start, cancel, end, timing, interpolation and value calls to it. Callers set an int
 * or float range, attach a per-frame action and a lifecycle listener, then start. The current
 * value is read back with the typed getter that matches the range that was set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class ValueAnimatorWrapper extends AnimatorCompat.AnimatorImpl {
    private final ValueAnimator animator = new ValueAnimator();

    ValueAnimatorWrapper() {
    }

    @Override
    public void start() {
        this.animator.start();
    }

    @Override
    public boolean isRunning() {
        return this.animator.isRunning();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.animator.setInterpolator(interpolator);
    }

    @Override
    public void setAction(AnimatorCompat.AnimatorImpl.ActionRunnable action) {
        // Each call adds another update listener instead of replacing the previous one, so calling
        // it twice runs both actions on every frame.
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                action.run();
            }
        });
    }

    @Override
    public void setListener(AnimatorCompat.AnimatorImpl.ImplListener impl) {
        // Like setAction, each call adds a listener. Only start, end and cancel reach impl; repeat
        // events are not forwarded.
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                impl.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                impl.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                impl.onCancel();
            }
        });
    }

    @Override
    public void setIntValues(int from, int to) {
        // Sets two keyframes, from then to. getAnimatedIntValue depends on this call because it
        // casts the animated value to Integer, and that cast fails if float values were set
        // instead.
        this.animator.setIntValues(new int[]{from, to});
    }

    @Override
    public int getAnimatedIntValue() {
        return ((Integer) this.animator.getAnimatedValue()).intValue();
    }

    @Override
    public void setFloatValues(float from, float to) {
        this.animator.setFloatValues(new float[]{from, to});
    }

    @Override
    public float getAnimatedFloatValue() {
        // Needs setFloatValues to have been called; with int values set, the Float cast fails.
        return ((Float) this.animator.getAnimatedValue()).floatValue();
    }

    @Override
    public void setDuration(long duration) {
        this.animator.setDuration(duration);
    }

    @Override
    public void cancel() {
        this.animator.cancel();
    }

    @Override
    public float getAnimatedFraction() {
        return this.animator.getAnimatedFraction();
    }

    @Override
    public void end() {
        this.animator.end();
    }

    @Override
    public long getDuration() {
        return this.animator.getDuration();
    }
}
