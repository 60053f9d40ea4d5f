/*
 * Base for a floating action button's behaviour. It holds the button, a Backdrop that receives
 * shadow padding, and the elevation and pressed-translation values. Subclasses supply drawables,
 * tinting, padding, state handling and the show and hide animations. updateShadowBounds collects
 * padding through getPadding and the onGetPadding hook, then passes it to the Backdrop. A pre-draw
 * listener that calls onPreDraw2 is registered on attach only when shouldAddListener returns true.
 * visibilityState, where 1 means hiding and 2 means showing, is combined with the view's
 * visibility to answer isOrWillBeShown and isOrWillBeHidden.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

public abstract class FloatingActionButtonImpl2 {

    static final Interpolator ANIM_INTERPOLATOR = FabAnimations.FAB_INTERPOLATOR;

    /**
     * Drawable state sets, each requiring the enabled state except the empty set, which matches
     * any state.
     */
    static final int[] STATE_PRESSED_ENABLED = new int[]{
            android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] STATE_FOCUSED_ENABLED = new int[]{
            android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] STATE_ENABLED = new int[]{
            android.R.attr.state_enabled};
    static final int[] EMPTY_STATE = new int[]{};

    final VisibilityAwareImageButton view;
    /**
     * Receives the padding computed in updateShadowBounds.
     */
    final Backdrop shadowViewDelegate;

    float elevation;

    /**
     * 按住时的Z坐标
     */
    float pressedTranslationZ;
    Drawable rippleDrawable;
    Drawable shapeDrawable;
    Drawable borderDrawable;

    ShadowDrawableDelegate shadowDrawable;

    final AnimatorCompat.AnimatorProvider listener;
    /**
     * 0, the initial value, matches neither animation; 1 marks a running hide and 2 a running
     * show.
     */
    int visibilityState = 0;

    /**
     * Reused by updateShadowBounds so that no new Rect is made per call. Its contents are
     * overwritten on each call.
     */
    private final Rect tmpRect = new Rect();
    /**
     * Created lazily and set to null on detach, so the next attach builds a new one.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public interface ShadowListener {
        void onShown();

        void onHidden();
    }

    FloatingActionButtonImpl2(VisibilityAwareImageButton view,
                              Backdrop shadowViewDelegate, AnimatorCompat.AnimatorProvider listener) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;
        this.listener = listener;
    }

    /**
     * Equal values return early, so updateShadowParams runs only on a real change and receives the
     * current pressedTranslationZ with it.
     */
    public final void setElevation(float elevation) {
        if (this.elevation != elevation) {
            this.elevation = elevation;
            updateShadowParams(elevation, pressedTranslationZ);
        }
    }

    public final void setPressedTranslationZ(float pressedTranslationZ) {
        if (this.pressedTranslationZ != pressedTranslationZ) {
            this.pressedTranslationZ = pressedTranslationZ;
            updateShadowParams(elevation, pressedTranslationZ);
        }
    }

    /**
     * Called when the view is attached to a window.
     */
    public void onAttachedToWindow() {
        // shouldAddListener returns false in this class, so only subclasses that override it get
        // onPreDraw2 callbacks.
        if (shouldAddListener()) {
            ensurePreDrawListener();
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Called when the view is detached from a window.
     */
    public void onDetachedFromWindow() {
        // The null check makes detach do nothing when no listener was registered.
        if (preDrawListener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    boolean shouldAddListener() {
        return false;
    }

    /**
     * Sets four stroke colours from design resources in the order top outer, top inner, end inner,
     * end outer. Then it sets the main colour and the tint list.
     */
    ShadowDrawableDelegate createStrokeShadowDrawable(int color, ColorStateList backgroundTint) {
        final Context context = view.getContext();
        ShadowDrawableDelegate drawable = createShadowDrawable();
        drawable.setColors(
                ContextCompat.getColor(context, DesignResources.color.design_fab_stroke_top_outer_color),
                ContextCompat.getColor(context, DesignResources.color.design_fab_stroke_top_inner_color),
                ContextCompat.getColor(context, DesignResources.color.design_fab_stroke_end_inner_color),
                ContextCompat.getColor(context, DesignResources.color.design_fab_stroke_end_outer_color)
        );
        drawable.setColor(color);
        drawable.setColorList(backgroundTint);
        return drawable;
    }

    ShadowDrawableDelegate createShadowDrawable() {
        return new ShadowDrawableDelegate();
    }

    public abstract void setBackgroundDrawable(ColorStateList backgroundTint,
                                               PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth);

    abstract float getElevation();

    abstract void updateShadowParams(float elevation, float pressedTranslationZ);

    public abstract void setBackgroundColor(int color);

    public abstract void setBackgroundTintList(ColorStateList tint);

    public abstract void setBackgroundTintMode(PorterDuff.Mode tintMode);

    abstract void getPadding(Rect rect);

    public abstract void setState(final int[] state);

    public abstract void jumpDrawableToCurrentState();

    public abstract void hide(final ShadowListener listener, final boolean fromUser);

    public abstract void show(final ShadowListener listener, final boolean fromUser);

    void onPreDraw2() {
    }

    public abstract void refreshDrawableState();

    /**
     * getPadding fills the rect first, then onGetPadding may adjust it before the Backdrop
     * receives it.
     */
    public final void updateShadowBounds() {
        final Rect padding = tmpRect;
        getPadding(padding);
        onGetPadding(padding);
        shadowViewDelegate.
                setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    void onGetPadding(Rect rect) {
    }

    private void ensurePreDrawListener() {
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    onPreDraw2();
                    // Returning true lets the current draw pass go ahead.
                    return true;
                }
            };
        }
    }

    /**
     * Builds a white-filled oval through createGradientDrawable, so a subclass can supply the
     * instance.
     */
    GradientDrawable createBorderDrawable() {
        GradientDrawable gradientDrawable = createGradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.WHITE);
        return gradientDrawable;
    }

    GradientDrawable createGradientDrawable() {
        return new GradientDrawable();
    }

    /**
     * Whether the Floating Action Button should be considered as shown.
     *
     * @return true if the FAB is either shown (or in the process of showing)
     */
    boolean isOrWillBeShown() {
        // Example: a VISIBLE view with visibilityState 1 gives false, and a GONE view with state 2
        // gives true.
        if (view.getVisibility() != View.VISIBLE) {
            // If we not currently visible, return true if we are animating to be shown
            if (visibilityState != 2) {
                return false;
            }
        } else {
            // Otherwise if we're visible, return true if we are not animating to be hidden
            if (visibilityState == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the Floating Action Button should be considered as hidden.
     *
     * @return true if the FAB is either hidden (or in the process of hiding)
     */
    boolean isOrWillBeHidden() {
        // For any visibility and state this returns the negation of isOrWillBeShown; for example,
        // VISIBLE with state 0 gives false here and true there.
        if (view.getVisibility() == View.VISIBLE) {
            // If we are currently visible, return true if we are animating to be hidden
            if (visibilityState != 1) {
                return false;
            }
        } else {
            // Otherwise if we're not visible, return true if we are not animating to be shown
            if (visibilityState == 2) {
                return false;
            }
        }
        return true;
    }
}
