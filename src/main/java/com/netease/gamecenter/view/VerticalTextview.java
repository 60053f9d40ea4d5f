/*
 * A TextSwitcher that cycles through a list of strings every 5 seconds. Each change slides the new
 * line in vertically while fading it in, and slides the old line out while fading it out.
 * `makeView` supplies the single-line TextViews the switcher alternates between. The rotation is a
 * chain of `postDelayed` runnables checked against `switchCount`. `setTextList` and detaching both
 * bump the counter, so a runnable posted for an earlier list or before detach does nothing.
 * `currentText` tracks the string most recently shown.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.gamecenter.R;

import java.util.List;

public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    private List<String> texts;
    /**
     * Position in `texts` of the string shown now, or of the next one once `scheduleNext` has
     * advanced it.
     */
    private int index;
    /**
     * A generation counter. A pending runnable acts only if the value it captured still matches.
     */
    private int switchCount;
    private FlipAnimation inAnimation;
    private FlipAnimation outAnimation;

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context c) {
        this.context = c;
        setFactory(this);
        setInAnimation(createInAnimation());
        setOutAnimation(createOutAnimation());
    }

    private AnimationSet createInAnimation() {
        inAnimation = createFlipAnimation(true, true);
        // With `true`, the set shares its interpolator with its children. The set's duration also
        // applies to both child animations.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AlphaAnimation(0f, 1.0f));
        animationSet.addAnimation(inAnimation);
        animationSet.setDuration(1000);
        return animationSet;
    }

    private AnimationSet createOutAnimation() {
        outAnimation = createFlipAnimation(false, true);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AlphaAnimation(1.0f, 0f));
        animationSet.addAnimation(outAnimation);
        animationSet.setDuration(1000);
        return animationSet;
    }

    private FlipAnimation createFlipAnimation(boolean isIn, boolean isUp) {
        FlipAnimation rotation = new FlipAnimation(isIn, isUp);
        rotation.setDuration(1000);
        // The animations move only along y; the Camera is used purely for translation.
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    class FlipAnimation extends Animation {
        private Camera camera;
        private float viewHeight, viewWidth;
        private final boolean isIn, isUp;

        public FlipAnimation(boolean isIn, boolean up) {
            this.isIn = isIn;
            this.isUp = up;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // These are the switcher's own dimensions, read through the enclosing view, not the
            // animated child's width and height arguments.
            viewHeight = getHeight();
            viewWidth = getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {

            final float width = viewWidth;
            final float height = viewHeight;
            final Camera camera = this.camera;

            int direction = isUp ? 1 : -1;
            final Matrix matrix = t.getMatrix();
            camera.save();
            if (isIn) {
                // The incoming offset runs from one full height at t = 0 to 0 at t = 1, and the
                // outgoing offset from 0 to one full height. Both use the same sign, so both texts
                // move the same way. For example, height 40 at t = 0.25 gives an incoming offset
                // of -30·direction and an outgoing offset of 10·direction.
                camera.translate(0.0f, direction * viewHeight * (interpolatedTime - 1), 0.0f);
            } else {
                camera.translate(0.0f, direction * viewHeight * (interpolatedTime), 0.0f);
            }
            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-width, -height);
            matrix.postTranslate(width, height);
        }
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setMaxLines(1);
        textView.setTextColor(getContext().getResources().getColor(R.color.ColorTip));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeD));
        return textView;
    }

    /**
     * The counter is bumped before the empty check. A null or empty list therefore stops any
     * running rotation while leaving the last text on screen.
     */
    public void setTextList(List<String> texts) {
        this.texts = texts;
        switchCount++;

        if (this.texts == null || this.texts.isEmpty()) {
            return;
        }

        index = 0;
        currentText = this.texts.get(index);
        setCurrentText(currentText);

        // Starts the rotation chain from the first item.
        scheduleNext();
    }

    private void scheduleNext() {
        // A single-item list shows one text with no rotation.
        if (texts == null || texts.size() <= 1) {
            return;
        }

        // Bumped again so that `expectedSwitch` is unique to this scheduled step.
        switchCount++;
        index++;
        // Wraps around: with 3 items the index goes 0, 1, 2, 0.
        if (index >= texts.size()) {
            index = 0;
        }
        final String next = texts.get(index);
        final int expectedSwitch = switchCount;
        // The runnable shows the captured string and schedules the step after it, forming the
        // chain.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // a changed counter means the list was replaced or the view was detached
                if (switchCount == expectedSwitch) {
                    currentText = next;
                    setText(next);
                    scheduleNext();
                }
            }
        }, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Invalidates any pending runnable. Reattaching does not restart the rotation until
        // `setTextList` is called again.
        switchCount++;
        super.onDetachedFromWindow();
    }

    private String currentText;

    public String getCurrentText() {
        return currentText;
    }
}
