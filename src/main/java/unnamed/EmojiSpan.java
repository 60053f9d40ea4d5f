/*
 * Draws a drawable resource in place of text, scaled to a given height with its aspect ratio kept.
 * getDrawable loads the resource on first use and fixes its bounds once. draw fetches the drawable
 * through a weak-reference cache and shifts the canvas so the image sits at the bottom of the line
 * or, for baseline alignment, centred between top and bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

/**
 * A span which displays a resource as an emoji.
 */
class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int drawableRes;
    private final int size;
    private final int lineHeight;
    /**
     * cachedSize, width and verticalOffset hold the height, scaled width and top inset used for
     * the bounds; width equals size until the drawable loads.
     */
    private int cachedSize;
    private Drawable drawable;
    private WeakReference<Drawable> drawableRef;
    private int verticalOffset;
    private int width;

    public EmojiSpan(Context context, int res, int size, int verticalAlignment, int lineHeight) {
        super(verticalAlignment);
        this.context = context;
        drawableRes = res;
        this.size = size;
        this.cachedSize = size;
        this.width = size;
        this.lineHeight = lineHeight;
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            try {
                //noinspection deprecation
                drawable = context.getResources().getDrawable(drawableRes);
                cachedSize = size;
                // Width keeps the resource's aspect ratio using integer division: size 40 and a
                // 72×64 resource give 40*72/64 = 45.
                width = cachedSize * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                // Centres the image in the line box: lineHeight 60 and size 40 give an offset of
                // 10, so the bounds become (0, 10, 45, 50).
                verticalOffset = (lineHeight - cachedSize) / 2;
                drawable.setBounds(0, verticalOffset, width, verticalOffset + cachedSize);
            } catch (Exception e) {
                // swallow
            }
        }
        return drawable;
    }

    @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // Subtracting verticalOffset cancels the offset already stored in the bounds. With top
            // 0, bottom 60, height 40 and offset 10, transY is 30 - 20 - 10 = 0, and the image
            // lands at 10..50.
            transY = (bottom - top) / 2 + top - ((b.getBounds().bottom - b.getBounds().top) / 2) - verticalOffset;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        // getDrawable also keeps the object in the drawable field, so this weak reference stays
        // filled while the span holds it.
        if (drawableRef == null || drawableRef.get() == null) {
            drawableRef = new WeakReference<>(getDrawable());
        }
        return drawableRef.get();
    }
}
