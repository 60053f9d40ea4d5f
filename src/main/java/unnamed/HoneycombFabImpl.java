/*
 * Drives a floating action button's show and hide on API 14 and later with the view's property
 * animator. It scales and fades the view between full and zero over 200 ms. visibilityState
 * records a hide (1) or show (2) in progress and returns to idle (0) when one ends. On each
 * pre-draw pass it compares the view's rotation with the last one seen. When the rotation changed,
 * it rotates the shadow drawable and the shadow delegate the opposite way.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.view.ViewCompat;
import android.view.View;

@TargetApi(14)
public class HoneycombFabImpl extends FloatingActionButtonImpl {

    public HoneycombFabImpl(VisibilityAwareImageButton view, Backdrop shadowDrawable,
            AnimatorCompat.AnimatorProvider animatorProvider) {
        super(view, shadowDrawable, animatorProvider);

        // Remember the view's current rotation so later changes can be detected
        lastRotation = view.getRotation();
    }

    @Override
    boolean shouldAddListener() {
        return true;
    }

    @Override
    void onPreDraw2() {
        final float rotation = view.getRotation();
        // The comparison is exact, so any fractional change reapplies the rotation.
        if (lastRotation != rotation) {
            lastRotation = rotation;
            // The view rotated on us, so update the layer type and drawable rotation
            applyRotation();
        }
    }

    @Override
    void animateHide(@Nullable final FloatingActionButtonImpl2.ShadowListener listener, final boolean fromUser) {
        if (isOrWillBeHidden()) {
            // A hide animation is in progress, don't start a new one.
            return;
        }

        // Stops any running view animation, such as a show in progress, so the hide starts from
        // the current scale and alpha.
        view.animate().cancel();

        if (canAnimate()) {
            // Set before starting. onAnimationEnd returns it to idle whether the animation
            // finished or was cancelled.
            visibilityState = 1; // hiding
            view.animate()
                    .scaleX(0)
                    .scaleY(0)
                    .alpha(0)
                    .setDuration(200)
                    .setInterpolator(FabAnimations.hideInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        // Lets an interrupted hide skip hiding the view and skip calling onHidden.
                        private boolean cancelled;

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Keeps the view shown while it shrinks, and clears cancelled so the
                            // flag reflects only this run.
                            view.internalSetVisibility(View.VISIBLE, fromUser);
                            cancelled = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            visibilityState = 0; // idle
                            if (!cancelled) {
                                // A user-requested hide uses GONE, which frees layout space.
                                // Otherwise INVISIBLE keeps the space. fromUser is passed on to
                                // the view either way.
                                view.internalSetVisibility(fromUser ? View.GONE : View.INVISIBLE, fromUser);
                                if (listener != null) {
                                    listener.onHidden();
                                }
                            }
                        }
                    });
        } else {
            // If the view isn't laid out, or we're in the editor, don't run the animation
            view.internalSetVisibility(fromUser ? View.GONE : View.INVISIBLE, fromUser);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    @Override
    void animateShow(final FloatingActionButtonImpl2.ShadowListener listener, final boolean fromUser) {
        if (isOrWillBeShown()) {
            // A show animation is in progress, don't start a new one.
            return;
        }

        // Stops a running hide, whose listener then sees itself cancelled and leaves the view as
        // it is.
        view.animate().cancel();

        if (canAnimate()) {
            // Marks a show in progress until onAnimationEnd sets it back to idle.
            visibilityState = 2; // showing
            if (view.getVisibility() != View.VISIBLE) {
                // If the view isn't visible currently, start from zero scale and alpha
                view.setAlpha(0f);
                view.setScaleY(0f);
                view.setScaleX(0f);
            }

            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(FabAnimations.showInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The view must be visible from the first frame, or the growing scale
                            // and alpha would not be seen.
                            view.internalSetVisibility(View.VISIBLE, fromUser);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // This listener has no cancel check, so onShown runs even when the
                            // show is cut short.
                            visibilityState = 0; // idle
                            if (listener != null) {
                                listener.onShown();
                            }
                        }
                    });
        } else {
            // If the view isn't laid out, or we're in the editor, don't run the animation
            view.internalSetVisibility(View.VISIBLE, fromUser);
            // Without animation the view jumps straight to full alpha and scale, so a partly
            // finished hide leaves nothing behind.
            view.setAlpha(1f);
            view.setScaleY(1f);
            view.setScaleX(1f);
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    private boolean canAnimate() {
        // Both animate methods take the immediate path when this returns false.
        return ViewCompat.isLaidOut(view) && !view.isInEditMode();
    }

    private void applyRotation() {
        // The layer type changes only on API 19. Software rendering is used while the rotation is
        // not a multiple of 90, for example 45, and no layer is used at 0, 90, 180 or 270.
        if (android.os.Build.VERSION.SDK_INT == 19) {
            if ((lastRotation % 90) != 0) {
                if (view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } else {
                if (view.getLayerType() != View.LAYER_TYPE_NONE) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
        if (shadowDrawable != null) {
            // The shadow parts get the negated rotation, so a view at 30 degrees sets -30 on each.
            shadowDrawable.setRotation(-lastRotation);
        }
        if (shadowViewDelegate != null) {
            shadowViewDelegate.setRotation(-lastRotation);
        }
    }

    /**
     * Last rotation seen, in degrees as returned by getRotation. onPreDraw2 compares against it
     * and applyRotation reads it.
     */
    private float lastRotation;

}
