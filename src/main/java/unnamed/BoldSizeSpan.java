/*
 * An absolute-size text span that also replaces the paint's typeface with the default family in
 * bold or normal style.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

public class BoldSizeSpan extends AbsoluteSizeSpan {

    private boolean bold;

    public BoldSizeSpan(int size, boolean dip, boolean bold) {
        super(size, dip);
        this.bold = bold;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // Applied in both draw and measure so text is measured with the typeface it is drawn in;
        // bold false forces normal even if surrounding text was bold.
        if (bold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        if (bold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }
}
