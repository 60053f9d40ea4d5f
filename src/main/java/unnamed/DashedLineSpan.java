/*
 * Span that draws a dashed horizontal rule through the middle of each line it covers. On the line
 * where the span ends, it enlarges the font metrics so that line reaches at least 60dp below the
 * span's start. The paint is built once in the constructor and reused for every draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.text.style.LineHeightSpan;

public class DashedLineSpan implements LineBackgroundSpan, LineHeightSpan {
    private Paint paint;

    DashedLineSpan(int color) {
        this.paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔性质
        paint.setStrokeWidth(DensityUtil.dp2px(1));
        //画笔的宽度
        PathEffect effects = new DashPathEffect(new float[]{15, 5}, 0);
        //虚线的长度和虚线之间的间隔
        paint.setPathEffect(effects);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top,
                               int baseline, int bottom, CharSequence text, int start, int end,
                               int lnum) {
        // Integer division picks the vertical middle: top 10 and bottom 41 give y = 15 + 10 = 25.
        float y = (bottom - top) / 2 + top;
        Path path = new Path();
        path.reset();
        path.moveTo(left + 0, y);
        //设置虚线的左边
        path.lineTo(right - 0 - left, y);
        //设置虚线的长度
        c.drawPath(path, paint);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        // Assumes text is a Spanned that holds this span; the height change applies only to the
        // line whose end matches the span's end.
        int spanEnd = ((Spanned) text).getSpanEnd(this);
        if (end == spanEnd) {
            // Example at density 1: ascent -30, descent 10, lineHeight 100 and spanstartv 100
            // leave 40, so descent grows by 20 to reach 60. The same check is then repeated with
            // top and bottom.
            int spacing = DensityUtil.dp2px(60);
            int bottomRemaining = (fm.descent + lineHeight - fm.ascent) - spanstartv; // remaining height of line after start of span
            int spacingRemaining = spacing - bottomRemaining; // spacing that still needs to be allocated

            if (spacingRemaining > 0) { // add to descent if we need more
                fm.descent += spacingRemaining;
            }

            bottomRemaining = (fm.bottom + lineHeight - fm.top) - spanstartv;
            spacingRemaining = spacing - bottomRemaining;
            if (spacingRemaining > 0) { // add to bottom if we need more
                fm.bottom += spacingRemaining;
            }
        }
    }
}
