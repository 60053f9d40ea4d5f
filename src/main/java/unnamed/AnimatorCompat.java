/*
 * Wraps an animation backend behind a public API. Every public method forwards to the AnimatorImpl
 * given at construction. setAction and setListener adapt callbacks into the backend's own callback
 * types. The backend reports start, end and cancel through ImplListener and runs an
 * ActionRunnable; the wrappers turn these into AnimatorListener and AnimatorAction calls that
 * receive this AnimatorCompat rather than the backend. Values are set with setIntValues or
 * setFloatValues and read back through the matching getter, while AnimatorListenerAdapter2
 * supplies no-op callbacks and AnimatorProvider lets another object hand out an animator.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AnimatorCompat {
    /**
     * Backend that does the actual animating; it is fixed for the life of this wrapper.
     */
    private final AnimatorImpl impl;

    /**
     * Package-private, so instances are created only inside this package, each paired with its own
     * backend.
     */
    AnimatorCompat(AnimatorImpl impl) {
        this.impl = impl;
    }


    public void start() {
        impl.start();
    }

    public boolean isRunning() {
        return impl.isRunning();
    }

    public void setInterpolator(Interpolator interpolator) {
        impl.setInterpolator(interpolator);
    }

    /**
     * A non-null action is wrapped so the backend's argument-less run call reaches action.perform
     * with this wrapper as its argument; null clears the backend's action.
     */
    public void setAction(final AnimatorAction action) {
        if (action != null) {
            impl.setAction(new AnimatorImpl.ActionRunnable() {
                @Override
                public void run() {
                    action.perform(AnimatorCompat.this);
                }
            });
        } else {
            impl.setAction((AnimatorImpl.ActionRunnable) null);
        }
    }

    /**
     * Wraps the listener so each of the three backend callbacks is forwarded with this wrapper as
     * the animation argument; passing null removes the backend listener.
     */
    public void setListener(final AnimatorListener listener) {
        if (listener != null) {
            impl.setListener(new AnimatorImpl.ImplListener() {
                @Override
                public void onEnd() {
                    listener.onEnd(AnimatorCompat.this);

                }

                @Override
                public void onStart() {
                    listener.onStart(AnimatorCompat.this);
                }

                @Override
                public void onCancel() {
                    listener.onCancel(AnimatorCompat.this);
                }
            });
        } else {
            impl.setListener((AnimatorImpl.ImplListener) null);

        }
    }

    public void setIntValues(int start, int end) {
        impl.setIntValues(start, end);
    }

    public int getAnimatedIntValue() {
        return impl.getAnimatedIntValue();
    }

    public void setFloatValues(float start, float end) {
        impl.setFloatValues(start, end);
    }

    public float getAnimatedFloatValue() {
        return impl.getAnimatedFloatValue();
    }

    public void setDuration(long duration) {
        impl.setDuration(duration);
    }

    public void cancel() {
        impl.cancel();
    }

    public float getAnimatedFraction() {
        return impl.getAnimatedFraction();
    }

    public void end() {
        impl.end();
    }

    public long getDuration() {
        return impl.getDuration();
    }


    /**
     * Backend contract that each concrete animator implements; it deals only in its own callback
     * types and never sees AnimatorCompat.
     */
    abstract static class AnimatorImpl {
        abstract void start();

        abstract boolean isRunning();

        abstract void setInterpolator(Interpolator interpolator);

        abstract void setAction(ActionRunnable interpolator);

        abstract void setIntValues(int start, int end);

        abstract int getAnimatedIntValue();

        abstract void setFloatValues(float start, float end);

        abstract float getAnimatedFloatValue();

        abstract void setDuration(long duration);

        abstract void cancel();

        abstract float getAnimatedFraction();

        abstract long getDuration();

        abstract void end();

        abstract void setListener(ImplListener impl);

        interface ImplListener {

            void onEnd();

            void onStart();

            void onCancel();
        }

        interface ActionRunnable {
            void run();
        }
    }

    public interface AnimatorProvider {
        AnimatorCompat getAnimator();
    }

    /**
     * Empty implementations of all three callbacks, so a subclass overrides only the ones it
     * needs; the protected constructor means it is used through subclasses.
     */
    public static class AnimatorListenerAdapter2 implements AnimatorListener {

        protected AnimatorListenerAdapter2() {

        }


        @Override
        public void onEnd(AnimatorCompat animation) {

        }

        @Override
        public void onStart(AnimatorCompat animation) {

        }

        @Override
        public void onCancel(AnimatorCompat animation) {

        }


    }

    public interface AnimatorAction {
        void perform(AnimatorCompat animator);
    }

    public interface AnimatorListener {

        void onStart(AnimatorCompat animation);

        void onEnd(AnimatorCompat animation);

        void onCancel(AnimatorCompat animation);

    }

}
