/*
 * Draws a vector drawable centered in the bounds, then rotated, scaled, tinted and faded according
 * to the current rotation, scaleX, scaleY, tint and alpha fields. At each start, initialize
 * rebuilds three keyframe tracks. The scale track dips to 0.75 and returns, the rotation track
 * swings to -30, then 15, then back to 0, and the color track moves between two loading colors.
 * alpha is set only through setAlpha, which LoadingDrawable forwards.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VectorAnimation extends LoadingAnimation {
    private static final Interpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    private static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private int tint;
    private int alpha;
    private float scaleX;
    private float scaleY;
    private float rotation;
    private List<RotationKeyframe> rotationKeyframes = new ArrayList<RotationKeyframe>();
    private List<ScaleKeyframe> scaleKeyframes = new ArrayList<ScaleKeyframe>();
    private List<ColorKeyframe> colorKeyframes = new ArrayList<ColorKeyframe>();
    private int vectorWidth;
    private int vectorHeight;
    private VectorDrawableCompat vectorDrawable;

    @Override
    protected void initialize() {
        // Each list is cleared first because initialize runs on every start; without clearing,
        // each restart would append a duplicate set of keyframes.
        scaleKeyframes.clear();
        // Scale holds at 1.0 until time 168, shrinks to 0.75 at 462 and is back to 1.0 at 588,
        // with the x and y scale equal in every keyframe.
        scaleKeyframes.add(new ScaleKeyframe(0L, 1.0F, 1.0F));
        scaleKeyframes.add(new ScaleKeyframe(168L, 1.0F, 1.0F));
        scaleKeyframes.add(new ScaleKeyframe(462L, 0.75F, 0.75F));
        scaleKeyframes.add(new ScaleKeyframe(588L, 1.0F, 1.0F));

        rotationKeyframes.clear();
        // Rotation holds at 0 until time 168, reaches -30 at 462, overshoots to 15 at 588 and
        // settles at 0 at 714, which is the latest keyframe of all three tracks.
        rotationKeyframes.add(new RotationKeyframe(0L, 0.0F));
        rotationKeyframes.add(new RotationKeyframe(168L, 0.0F));
        rotationKeyframes.add(new RotationKeyframe(462L, -30.0F));
        rotationKeyframes.add(new RotationKeyframe(588L, 15.0F));
        rotationKeyframes.add(new RotationKeyframe(714L, 0.0F));

        colorKeyframes.clear();
        // Color goes from ColorIconSecondary at time 0 to ColorIconPrimary at 588.
        colorKeyframes.add(new ColorKeyframe(0L, LoadingColors.Attr.ColorIconSecondary));
        colorKeyframes.add(new ColorKeyframe(588L, LoadingColors.Attr.ColorIconPrimary));
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect bounds) {

        int count = canvas.save();
        // Moves the origin to the top-left corner of a vectorWidth by vectorHeight box centered in
        // the bounds. For bounds 0 to 100 and a vector 32 wide, the x offset is 50 - 16 = 34;
        // integer division drops the half pixel for odd sizes.
        canvas.translate(bounds.centerX() - vectorWidth / 2, bounds.centerY() - vectorHeight / 2);
        // Rotation and scale both pivot on (16, 33) in the vector's own coordinates, after the
        // translate, so the pivot moves with the centered vector.
        canvas.rotate(this.rotation, 16.0F, 33.0F);
        canvas.scale(scaleX, scaleY, 16.0F, 33.0F);
        // A tint of 0 is treated as no tint, so the drawable keeps whatever tint it already had.
        if (tint != 0) {
            vectorDrawable.setTint(tint);
        }
        vectorDrawable.setAlpha(alpha);
        // The bounds are always the vector's own size at the origin; the translate above handles
        // placement.
        vectorDrawable.setBounds(new Rect(0, 0, vectorWidth, vectorHeight));
        vectorDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Color filters are ignored; only tint and alpha change how the vector looks.
     */
    @Override
    protected void setColorFilter(ColorFilter cf) {
    }

}
