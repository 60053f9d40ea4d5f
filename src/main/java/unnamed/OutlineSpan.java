/*
 * Replacement span that hides the characters it covers and draws its own text string as outlined,
 * anti-aliased glyphs instead. getSize measures that string with the host paint and records the
 * host's text size, and draw then uses the size recorded by the most recent getSize call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class OutlineSpan extends ReplacementSpan {

    private static float DEFAULT_SIZE = 80;
    private static int DEFAULT_COLOR = Color.BLUE;

    protected String text = "";
    protected float textSize = DEFAULT_SIZE;
    protected int color = DEFAULT_COLOR;

    /**
     * Copies text, size and color into a new span, so the copy can change its state apart from
     * this one.
     */
    public OutlineSpan copy() {
        OutlineSpan span = new OutlineSpan();
        span.setText(text);
        span.setTextSize(textSize);
        span.setColor(color);
        return span;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width comes from this.text, not from the covered characters; fm is left untouched, so
        // line height follows the host text.
        int totalWidth = (int) paint.measureText(this.text, 0,
                this.text.length());
        this.textSize = paint.getTextSize();
        return totalWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setAntiAlias(true);
        p.setTextSize(textSize);
        // Drawn at the line's bottom coordinate rather than at the baseline y.
        canvas.drawText(this.text, x, bottom, p);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
