/*
 * Animates a praise icon as a keyframe timeline of scale, rotation and tint. reset fills three
 * keyframe lists. computeRender turns a percent progress into a time on that timeline and writes
 * interpolated values into the mCurrent fields. draw reads those fields to transform, tint and
 * fade the vector drawable, centred in the given rect. The lists must be filled before
 * computeRender runs, because it indexes their last two entries.
 */
package com.netease.gamecenter.view.anim.render;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.content.Context;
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

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.anim.KzAnimRender;
import com.netease.gamecenter.view.anim.render.info.RotateAnimInfo;
import com.netease.gamecenter.view.anim.render.info.ScaleAnimInfo;
import com.netease.gamecenter.view.anim.render.info.TintAnimInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.DrawableUtils;

public class PraiseRenderer extends KzAnimRender {

    private static final Interpolator MATERIAL_INTERPOLATOR = new FastOutSlowInInterpolator();
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator FASTOUTLINEARIN_INTERPOLATOR = new FastOutLinearInInterpolator();
    private static final ArgbEvaluator ARGB_EVALUATOR = new ArgbEvaluator();

    /**
     * Each list must be sorted by ascending mStart and hold at least two entries, because
     * computeRender relies on both.
     */
    private final List<ScaleAnimInfo> mScaleAnim = new ArrayList<>();
    private final List<RotateAnimInfo> mRotateAnim = new ArrayList<>();
    private final List<TintAnimInfo> mTintAnim = new ArrayList<>();

    /**
     * Values written by computeRender and read by draw; the defaults draw the icon untransformed
     * and opaque, and a tint of 0 means none is set.
     */
    private float mCurrentScaleX = 1;
    private float mCurrentScaleY = 1;
    private float mCurrentRotate = 0;
    private int mCurrentTint = 0;
    private int mCurrentAlpha = 255;

    private VectorDrawableCompat mDrawable = DrawableUtils.getVectorDrawable(R.drawable.icon_60_game_praise);
    private int mDrawableWidth = mDrawable.getIntrinsicWidth();
    private int mDrawableHeight = mDrawable.getIntrinsicHeight();

    /**
     * reset copies these into tint keyframes, so they must be set before reset runs.
     */
    private int mColorPrimary;
    private int mColorSecondary;

    private PraiseRenderer(Context context) {
        super(context);
        mColorPrimary = context.getResources().getColor(R.color.ColorIconPrimary);
        mColorSecondary = context.getResources().getColor(R.color.ColorIconSecondary);
        addRenderListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
    }

    @Override
    protected void reset() {
        // Clearing first keeps repeated resets from stacking duplicate keyframes. Scale holds 1.0
        // until 168, shrinks to 0.75 by 462 and returns to 1.0 at 588.
        mScaleAnim.clear();
        mScaleAnim.add(new ScaleAnimInfo(0, 1.0f, 1.0f));
        mScaleAnim.add(new ScaleAnimInfo(168, 1.0f, 1.0f));
        mScaleAnim.add(new ScaleAnimInfo(462, 0.75f, 0.75f));
        mScaleAnim.add(new ScaleAnimInfo(588, 1.0f, 1.0f));

        // Rotation holds 0 until 168, swings to -30 degrees by 462, overshoots to 15 by 588 and
        // settles at 0 at 714.
        mRotateAnim.clear();
        mRotateAnim.add(new RotateAnimInfo(0, 0.0f));
        mRotateAnim.add(new RotateAnimInfo(168, 0.0f));
        mRotateAnim.add(new RotateAnimInfo(462, -30.0f));
        mRotateAnim.add(new RotateAnimInfo(588, 15.0f));
        mRotateAnim.add(new RotateAnimInfo(714, 0.0f));

        // Tint fades from the secondary to the primary color between 0 and 588, then holds.
        mTintAnim.clear();
        mTintAnim.add(new TintAnimInfo(0, mColorSecondary));
        mTintAnim.add(new TintAnimInfo(588, mColorPrimary));
    }

    @Override
    protected void initParams(Context context) {
        super.initParams(context);
        // Keyframe starts use the same units as mDuration, so the last keyframe at 714 is followed
        // by a short hold.
        mDuration = 756;
        mWidth = DensityUtils.dpToPx(context, 20.0f);
        mHeight = DensityUtils.dpToPx(context, 20.0f);
    }

    @Override
    protected void setAlpha(int alpha) {
        mCurrentAlpha = alpha;
    }

    @Override
    protected void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    protected void draw(Canvas canvas, Rect rect) {

        // Restoring to this count undoes the translate, rotate and scale, which leaves the
        // caller's canvas as it was.
        int save = canvas.save();

        // Centres the drawable's intrinsic box in rect; integer division drops half a pixel for
        // odd sizes.
        canvas.translate(rect.centerX() - mDrawableWidth/2, rect.centerY() - mDrawableHeight/2);
        // Rotation and scale pivot on the fixed point (16, 33) in drawable coordinates rather than
        // on the box centre.
        canvas.rotate(mCurrentRotate, 16, 33);
        canvas.scale(mCurrentScaleX, mCurrentScaleY, 16, 33);
        // A zero tint skips setTint; once a tint is set, it stays on the drawable for later draws.
        if (mCurrentTint != 0) {
            mDrawable.setTint(mCurrentTint);
        }
        mDrawable.setAlpha(mCurrentAlpha);
        mDrawable.setBounds(new Rect(0, 0, mDrawableWidth, mDrawableHeight));
        mDrawable.draw(canvas);

        canvas.restoreToCount(save);
    }

    // progress is given in percent of mDuration
    @Override
    protected void computeRender(float progress) {
        // At or past 100 the fields keep the values from the last call below 100.
        if (progress >= 100) {
            return;
        }

        long time = (long)(mDuration * progress / 100);

        ScaleAnimInfo lastScale = mScaleAnim.get(mScaleAnim.size() - 1);
        if (time >= lastScale.mStart) {
            mCurrentScaleX = lastScale.mScaleX;
            mCurrentScaleY = lastScale.mScaleY;
        } else {
            // Scans back from the second-to-last keyframe, stopping at index 0, so that before and
            // behind bracket time. At progress 50, time is 756 * 50 / 100 = 378, so the scan
            // passes 462 and stops at 168.
            int index = mScaleAnim.size() - 2;
            while(index > 0 && mScaleAnim.get(index).mStart > time) {
                --index;
            }
            ScaleAnimInfo before = mScaleAnim.get(index);
            ScaleAnimInfo behind = mScaleAnim.get(index + 1);
            // Offset and span are both in percent of mDuration, and the linear interpolator
            // returns progress unchanged. At progress 50 the offset is 50 - 22.22 = 27.78 and the
            // span is 38.89, a fraction of 0.714, so the scale is 1.0 - 0.25 * 0.714 ≈ 0.82.
            float scaleProgress = LINEAR_INTERPOLATOR.getInterpolation(progress) - ((float) before.mStart * 100 / mDuration);
            float scaleSpan = ((float) (behind.mStart - before.mStart)) * 100 / mDuration;
            mCurrentScaleX = before.mScaleX + (behind.mScaleX - before.mScaleX) * scaleProgress / scaleSpan;
            mCurrentScaleY = before.mScaleY + (behind.mScaleY - before.mScaleY) * scaleProgress / scaleSpan;
        }

        RotateAnimInfo lastRotate = mRotateAnim.get(mRotateAnim.size() - 1);
        if (time >= lastRotate.mStart) {
            mCurrentRotate = lastRotate.mDegree;
        } else {
            // Uses the same bracketing as scale; at progress 50 the pair is 168 and 462, giving 0
            // + (-30) * 0.714 ≈ -21.4 degrees.
            int index = mRotateAnim.size() - 2;
            while(index > 0 && mRotateAnim.get(index).mStart > time) {
                --index;
            }
            RotateAnimInfo before = mRotateAnim.get(index);
            RotateAnimInfo behind = mRotateAnim.get(index + 1);
            float rotateProgress = LINEAR_INTERPOLATOR.getInterpolation(progress) - ((float) before.mStart * 100 / mDuration);
            float rotateSpan = ((float) (behind.mStart - before.mStart)) * 100 / mDuration;
            mCurrentRotate = before.mDegree + (behind.mDegree - before.mDegree) * rotateProgress / rotateSpan;
        }

        TintAnimInfo lastTint = mTintAnim.get(mTintAnim.size() - 1);
        if (time >= lastTint.mStart) {
            mCurrentTint = lastTint.mColor;
        } else {
            // With two tint keyframes, index starts at 0 and the loop never runs, so the pair is
            // always the first and second keyframe.
            int index = mTintAnim.size() - 2;
            while(index > 0 && mTintAnim.get(index).mStart > time) {
                --index;
            }
            TintAnimInfo before = mTintAnim.get(index);
            TintAnimInfo behind = mTintAnim.get(index + 1);
            float tintProgress = LINEAR_INTERPOLATOR.getInterpolation(progress) - ((float) before.mStart * 100 / mDuration);
            float tintSpan = ((float) (behind.mStart - before.mStart)) * 100 / mDuration;
            // ArgbEvaluator blends each channel separately; at progress 50 the fraction is 50 /
            // 77.78 ≈ 0.64 of the way from secondary to primary.
            mCurrentTint = (int) ARGB_EVALUATOR.evaluate(tintProgress / tintSpan, before.mColor, behind.mColor);
        }
    }
}
