/*
 * Animates a view's height between 0 and 48 dp over 200 ms, tracking the last requested state in
 * one static flag shared by every view.
 */
package unnamed;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

public class HeightAnimationHelper {
    /**
     * Starts true, so a first setExpanded(view, true) does nothing; a call repeating the current
     * state is ignored.
     */
    private static boolean expanded = true;


    public static void setExpanded(View targetView, boolean on){
        if (expanded != on) {
            expanded = on;
            if (on){
                animateHeight(targetView, 0, DensityUtil.dpToPx(48), 200);
            }
            else {
                animateHeight(targetView, DensityUtil.dpToPx(48), 0, 200);
            }
        }
    }

    private static void  animateHeight(final View view, final int start, final int end, int duration) {
        // Counts 1 to 100 and maps each value to a fraction; if 48 dp is 144 px, value 50 gives
        // 0.5 and height 72 px, and the first frame is already 1% along.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                float percent = value / 100f;
                int intEvaluator = evaluator.evaluate(percent, start, end);
                view.getLayoutParams().height = intEvaluator;
                view.requestLayout();
            }
        });
        valueAnimator.setDuration(duration).start();
    }

}
