/*
 * Draws a solid bar strokeHeight pixels tall along the bottom of each line, in its own color, as
 * wide as that line's text measured with the text paint p.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class LineHighlightSpan implements LineBackgroundSpan {
    private final int color;
    private final int strokeHeight;
    private final Paint paint;

    public LineHighlightSpan(int color, int strokeHeight){
        this.color = color;
        this.strokeHeight = strokeHeight;
        paint = new Paint();
        paint.setColor(this.color);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
        // Example: left 10, bottom 50, text width 120 and strokeHeight 4 give the rectangle from
        // (10, 46) to (130, 50).
        int width = (int) p.measureText(text, start, end);
        c.drawRect(left, bottom-strokeHeight, width + left, bottom, paint);
    }
}
