/*
 * Gives a floating action button its background and elevation on API 21 and up, using the
 * platform's RippleDrawable, elevation and StateListAnimator. updateBackground builds the tinted
 * shape, an optional border and a ripple, and installs them through the shadow delegate.
 * setPaddingRect then wraps that ripple in an inset when compat padding is on, so it relies on
 * updateBackground having run first. setElevation either sets values directly on API 21 or
 * attaches per-state animators, and the view then drives state changes itself, so the enabled and
 * state hooks are empty.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopFabImpl extends HoneycombFabImpl {

    /**
     * Inset wrapper around the ripple, rebuilt by each setPaddingRect call while compat padding is
     * on.
     */
    private InsetDrawable shadowInset;

    public LollipopFabImpl(VisibilityAwareImageButton view,
                    Backdrop shadowViewDelegate, AnimatorCompat.AnimatorProvider animatorProvider) {
        super(view, shadowViewDelegate, animatorProvider);
    }

    /**
     * Each call rebuilds the whole background: a tinted shape, an optional border beneath it, and
     * a ripple over both. The ripple is stored as both rippleDrawable and backgroundDrawable.
     */
    @Override
    void updateBackground(
            ColorStateList backgroundTintList, PorterDuff.Mode backgroundTintMode,
            int rippleColor,
            int borderWidth) {
        // Now we'll manually create our FAB drawable so that we can tint it
        shapeDrawable = DrawableCompat.wrap(createBorderDrawable());
        // Tint goes on the wrapped drawable; a null mode keeps the default tint mode.
        DrawableCompat.setTintList(shapeDrawable, backgroundTintList);
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, backgroundTintMode);
        }

        // Now we'll use our FAB drawable as the content of a RippleDrawable
        final Drawable contentDrawable;
        // A width of zero or less clears borderDrawable, so a border from an earlier call does not
        // linger.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, backgroundTintList);
            // The layers draw in array order, so the border sits under the shape.
            contentDrawable = new LayerDrawable(new Drawable[] {borderDrawable, shapeDrawable});
        } else {
            borderDrawable = null;
            contentDrawable = shapeDrawable;
        }

        // With a null mask, the ripple is bounded by its content drawable.
        rippleDrawable = new RippleDrawable(
                ColorStateList.valueOf(rippleColor), contentDrawable, null);
        backgroundDrawable = rippleDrawable;
        shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
    }

    /**
     * Recolors the existing ripple in place; when none has been built, the instanceof test fails
     * and the parent handles it.
     */
    @Override
    void setRippleColor(int rippleColor) {
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable) rippleDrawable).setColor(ColorStateList.valueOf(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    void setElevation(float elevation, final float pressedTranslationZ) {
        // On API 21, the values are set once from the current enabled, focused and pressed state
        // instead of through an animator; a disabled view gets zero for both.
        if (Build.VERSION.SDK_INT == 21) {
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isFocused() || view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else {
                    view.setTranslationZ(0);
                }
            } else {
                view.setElevation(0);
                view.setTranslationZ(0);
            }
        } else {
            // Elevation jumps to its value at once while translationZ eases over 100 ms.
            StateListAnimator stateListAnimator = new StateListAnimator();

            // Animate elevation and translationZ to our values when pressed
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedTranslationZ)
                            .setDuration(100));
            set.setInterpolator(ANIM_INTERPOLATOR);
            // A StateListAnimator uses the first state set that matches, so pressed and focused
            // must be added before enabled, and the empty set, which matches any state, must come
            // last.
            stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, set);

            // Same deal for when we're focused
            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedTranslationZ)
                            .setDuration(100));
            set.setInterpolator(ANIM_INTERPOLATOR);
            stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, set);

            // Same deal for when we're enabled
            set = new AnimatorSet();
            // Enabled but idle: elevation is set at once, then translationZ moves to the value it
            // had when this method ran, then to 0, each step taking 100 ms.
            List<Animator> animations = new ArrayList<>();
            animations.add(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0));
            animations.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z,
                    view.getTranslationZ()).setDuration(100));
            animations.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f).setDuration(100));
            set.playSequentially(animations.toArray(
                    new Animator[animations.size()]));
            set.setInterpolator(ANIM_INTERPOLATOR);
            stateListAnimator.addState(ENABLED_STATE_SET, set);

            // Animate everything to 0 when disabled
            set = new AnimatorSet();
            // Fallback for all other states, such as disabled: both values drop to zero with no
            // animation.
            set.play(ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0).setDuration(0));
            set.setInterpolator(ANIM_INTERPOLATOR);
            stateListAnimator.addState(EMPTY_STATE_SET, set);

            view.setStateListAnimator(stateListAnimator);
        }

        // Shadow bounds only need updating when compat padding is on.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updateShadowBounds();
        }
    }

    @Override
    public float getElevation() {
        return view.getElevation();
    }

    @Override
    void onEnabledChange() {
        // No-op
    }

    @Override
    void onStateChange(int[] state) {
        // No-op
    }

    /**
     * Refreshing here only recomputes shadow bounds.
     */
    @Override
    void refreshState() {
        updateShadowBounds();
    }

    /**
     * Returns false, in line with the empty state hooks above.
     */
    @Override
    boolean shouldAddListener() {
        return false;
    }

    @Override
    ShadowDrawableDelegate createShadowDrawable() {
        return new ShadowDelegateImpl();
    }

    /**
     * Returns a gradient that always reports itself as stateful.
     */
    @Override
    GradientDrawable createGradientDrawable() {
        return new StatefulGradientDrawable();
    }

    /**
     * With compat padding, the ripple is inset by the given padding before it is installed;
     * otherwise the bare ripple is installed.
     */
    @Override
    void setPaddingRect(Rect contentPadding) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            shadowInset = new InsetDrawable(rippleDrawable,
                    contentPadding.left, contentPadding.top,
                    contentPadding.right, contentPadding.bottom);
            shadowViewDelegate.setBackgroundDrawable(shadowInset);
        } else {
            shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
        }
    }

    /**
     * Reserves room for the largest shadow: resting elevation plus pressed translationZ. For
     * example, elevation 6 and pressedTranslationZ 6 give a maxShadowSize of 12, which is passed
     * on with the radius. With compat padding off, the padding is zero.
     */
    @Override
    void getPadding(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            final float radius = shadowViewDelegate.getRadius();
            // pressedTranslationZ here is the field, not the setElevation parameter of the same
            // name.
            final float maxShadowSize = getElevation() + pressedTranslationZ;

            // Rounded up, so fractional padding is never truncated.
            final int hPadding = (int) Math.ceil(
                    ShadowDrawable.computeHorizontalPadding(maxShadowSize, radius, false));
            final int vPadding = (int) Math.ceil(
                    ShadowDrawable.computeVerticalPadding(maxShadowSize, radius, false));
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    /**
     * Reports itself stateful even with no state-dependent colors, so the view keeps passing state
     * changes to it.
     */
    static class StatefulGradientDrawable extends GradientDrawable {
        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
