/*
 * Builds a floating button's background from tinted shape, ripple and optional border layers,
 * wraps them in a ShadowDrawable and hands that to the Backdrop delegate. The constructor
 * registers one animator per drawable state in a DrawableStateSelector that setState drives.
 * Pressed and focused animate toward elevation plus pressedTranslationZ, enabled toward elevation,
 * and the empty state toward zero. Each animator runs 100 ms over a fraction from 0 to 1, and its
 * ShadowAnimatorBase interpolates from the drawable's shadow size at start to the target and
 * applies the value with setCornerRadius. hide and show play 200 ms view animations and track
 * visibilityState so repeated calls are skipped. setBackground must run before getPadding or the
 * animators use shadowDrawable.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.animation.Animation;

/**
 * 悬浮按钮
 */
public class ShadowFabImpl extends FloatingActionButtonImpl2 {

    /**
     * Holds one animator per drawable state; setState and stopState only forward to it.
     */
    private final DrawableStateSelector stateAnimator;

    /**
     * Created in setBackground and null before that. setDimensions checks for null, but getPadding
     * and the shadow animators do not.
     */
    ShadowDrawable shadowDrawable;

    public ShadowFabImpl(VisibilityAwareImageButton view,
                         Backdrop shadowViewDelegate, AnimatorCompat.AnimatorProvider animatorProvider) {
        super(view, shadowViewDelegate, animatorProvider);

        stateAnimator = new DrawableStateSelector();

        // Elevation state, shown when pressed
        stateAnimator.addState(STATE_PRESSED_ENABLED, createAnimator(
                new FullShadowAnimator()));

        // Focused Elevation State, shown when focused.
        stateAnimator.addState(STATE_FOCUSED_ENABLED, createAnimator(
                new FullShadowAnimator()));
        // Elevation state, default state...
        stateAnimator.addState(STATE_ENABLED, createAnimator(
                new BaseShadowAnimator()));

        // Disabled state, default state...
        stateAnimator.addState(EMPTY_STATE, createAnimator(
                new HiddenShadowAnimator()));
    }

    @Override
    void setBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                       int rippleColor, int borderWidth) {
        // Tint the original background with the tint
        shapeDrawable = DrawableCompat.wrap(createBorderDrawable());
        // The tint mode is set only when one is given, so a null mode leaves the wrapper's
        // existing mode.
        DrawableCompat.setTintList(shapeDrawable, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, backgroundTintMode);
        }

        // Now we created a mask Drawable which will be used for touch feedback.
        rippleDrawable = DrawableCompat.wrap(createBorderDrawable());
        // The ripple layer takes rippleColor while focused or pressed and is transparent
        // otherwise.
        DrawableCompat.setTintList(rippleDrawable, createColorStateList(rippleColor));

        // We then combine the tinted background and ripple Drawables into a LayerDrawable
        final Drawable[] layers;
        // LayerDrawable draws its array in order, so the stroke sits at the bottom and the ripple
        // on top. A width of zero or less drops the stroke and nulls strokeDrawable, so
        // setBackgroundTintList skips it.
        if (borderWidth > 0) {
            strokeDrawable = createBorder(borderWidth, backgroundTint);
            layers = new Drawable[] {
                    strokeDrawable,
                    shapeDrawable,
                    rippleDrawable,
            };
        } else {
            strokeDrawable = null;
            layers = new Drawable[] {
                    shapeDrawable,
                    rippleDrawable,
            };
        }
        borderDrawable = new LayerDrawable(layers);

        // Now create the ShadowDrawable with the borderDrawable, setting it as the background.
        shadowDrawable = new ShadowDrawable(view.getContext(), borderDrawable,
                shadowViewDelegate.getOpacity(),
                elevation, elevation + pressedTranslationZ);
        shadowDrawable.setAddPaddingEnabled(false);
        shadowViewDelegate.setBackdrop(shadowDrawable);
    }

    @Override
    void setBackgroundTintList(ColorStateList tint) {
        // Before setBackground these drawables are null and the call changes nothing.
        if (shapeDrawable != null) {
            DrawableCompat.setTintList(shapeDrawable, tint);
        }
        if (strokeDrawable != null) {
            strokeDrawable.setBorderTint(tint);
        }
    }

    @Override
    void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (shapeDrawable != null) {
            DrawableCompat.setTintMode(shapeDrawable, tintMode);
        }
    }

    @Override
    void setRippleColor(int rippleColor) {
        if (rippleDrawable != null) {
            DrawableCompat.setTintList(rippleDrawable, createColorStateList(rippleColor));
        }
    }

    @Override
    float getElevation() {
        return elevation;
    }

    @Override
    void setDimensions(float size, float maxImageSize) {
        if (shadowDrawable != null) {
            // The button size is passed as the shadow size, with size + pressedTranslationZ as the
            // second value, and then the shadow bounds are recomputed.
            shadowDrawable.setShadowSize(size, size + pressedTranslationZ);
            updateShadowBounds();
        }
    }

    @Override
    void setState(final int[] state) {
        stateAnimator.setState(state);
    }

    @Override
    void stopState() {
        stateAnimator.stop();
    }

    @Override
    void onCompatShadowChanged() {
    }

    @Override
    void hide(final ShadowListener listener, final boolean fromUser) {
        if (isOrWillBeHidden()) {
            // We either are or will soon be hidden, skip the call
            return;
        }

        // Set before the animation starts, so later hide calls see the hiding state and return
        // early.
        visibilityState = 1; // hiding

        final Animation anim = android.view.animation.AnimationUtils.loadAnimation(view.getContext(),
                DesignRes.anim.design_fab_out);
        anim.setInterpolator(FabAnimations.FAST_OUT_LINEAR_IN);
        anim.setDuration(200L);
        anim.setAnimationListener(new FabAnimations.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                visibilityState = 0; // idle
                // A user-initiated hide ends as GONE and any other hide as INVISIBLE; fromUser is
                // also passed on to the button.
                view.internalSetVisibility(fromUser ? VisibilityAwareImageButton.GONE :
                        VisibilityAwareImageButton.INVISIBLE, fromUser);
                if (listener != null) {
                    listener.onHidden();
                }
            }
        });

        view.startAnimation(anim);
    }

    @Override
    void show(final ShadowListener listener, final boolean fromUser) {
        if (isOrWillBeShown()) {
            // We either are or will soon be visible, skip the call
            return;
        }

        visibilityState = 2; // showing
        // The button becomes visible before the animation starts, so the entrance animation can be
        // seen.
        view.internalSetVisibility(VisibilityAwareImageButton.VISIBLE, fromUser);

        final Animation anim = android.view.animation.AnimationUtils.loadAnimation(view.getContext(),
                DesignRes.anim.design_fab_in);
        anim.setDuration(200L);
        anim.setInterpolator(FabAnimations.LINEAR_OUT_SLOW_IN);
        anim.setAnimationListener(new FabAnimations.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                visibilityState = 0; // idle
                if (listener != null) {
                    listener.onShown();
                }
            }
        });

        view.startAnimation(anim);
    }

    @Override
    void getPadding(Rect rect) {
        shadowDrawable.getPadding(rect);
    }

    /**
     * One object serves as both listener and per-frame action, so onEnd and perform share its
     * start and target sizes.
     */
    private AnimatorCompat createAnimator(final ShadowAnimatorBase shadowAnimator) {
        final AnimatorCompat animator = provider.getAnimator();
        animator.setInterpolator(ANIM_INTERPOLATOR);
        animator.setDuration(100L);
        animator.setListener(shadowAnimator);
        animator.setAction(shadowAnimator);
        animator.setFloatValues(0f, 1f);
        return animator;
    }

    private static ColorStateList createColorStateList(int selectedColor) {
        // ColorStateList uses the first entry that matches, so the empty state set must come last
        // as the default: focused or pressed get selectedColor, and everything else is
        // transparent.
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        states[i] = ShadowFabImpl.STATE_FOCUSED_ENABLED;
        colors[i] = selectedColor;
        i++;

        states[i] = ShadowFabImpl.STATE_PRESSED_ENABLED;
        colors[i] = selectedColor;
        i++;

        // Default enabled state
        states[i] = new int[0];
        colors[i] = Color.TRANSPARENT;
        i++;

        return new ColorStateList(states, colors);
    }


    /**
     * The animating flag makes the first perform of a run capture the start and target sizes;
     * onEnd clears it so the next run captures them again.
     */
    abstract class ShadowAnimatorBase extends AnimatorCompat.AnimatorListenerAdapter2
            implements AnimatorCompat.AnimatorAction {
        private boolean animating;
        private float startSize, endSize;

        private ShadowAnimatorBase() {
        }

        @Override
        public void onEnd(AnimatorCompat animator) {
            // Make sure we have the expected end shadow size
            shadowDrawable.setCornerRadius(endSize);
            animating = false;
        }

        @Override
        public void perform(AnimatorCompat animator) {
            if (!animating) {
                // Capture the start and target sizes on the first update
                startSize = shadowDrawable.getShadowSize();
                endSize = getTargetSize();
                animating = true;
            }
            // With a start of 6, a target of 12 and a fraction of 0.5, the applied value is 9.
            shadowDrawable.setCornerRadius(startSize +
                    ((endSize - startSize) * animator.getAnimatedFraction()));
        }

        /**
         * Each subclass supplies only the target size for its state.
         */
        protected abstract float getTargetSize();
    }

    /**
     * Used for the pressed and focused states.
     */
    class FullShadowAnimator extends ShadowAnimatorBase {
        @Override
        protected float getTargetSize() {
            return elevation + pressedTranslationZ;
        }
    }

    class BaseShadowAnimator extends ShadowAnimatorBase {
        @Override
        protected float getTargetSize() {
            return elevation;
        }
    }

    /**
     * Used for the empty state set, which covers the disabled button.
     */
    class HiddenShadowAnimator extends ShadowAnimatorBase {
        @Override
        protected float getTargetSize() {
            return 0f;
        }
    }
}
