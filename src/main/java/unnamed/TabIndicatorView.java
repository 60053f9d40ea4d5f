/*
 * Horizontal tab strip that draws a colored bar under the selected tab and slides and blends it
 * toward the next tab as a pager scrolls. onPageScrolled stores the position and offset and
 * invalidates; onDraw interpolates the bar's left edge, right edge and color between the selected
 * tab and the next one. Colors come from the custom colorizer when one is set, otherwise from the
 * built-in SimpleTabColorizer. Children must be SlidingTabLayout.TabView instances, because onDraw
 * casts them to read their edges.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.SlidingTabLayout;

public class TabIndicatorView extends LinearLayout {
    private int indicatorThickness;
    private int underlineThickness;

    private final Paint paint;
    private final SimpleTabColorizer defaultColorizer;

    private int selectedPosition;
    private float positionOffset;

    private SlidingTabLayout.TabColorizer colorizer;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; clearing this flag lets the bar be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        int themeForegroundColor = new TypedValue().data;

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setColors(getResources().getColor(R.color.ColorTabIndicator));
        defaultColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x20));

        // Thicknesses are given in dp and converted to pixels, e.g. 6 dp at density 2.0 is 12 px.
        indicatorThickness = (int) (6 * density);

        underlineThickness = (int) (2 * density);

        paint = new Paint();
    }

    public void setCustomColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        colorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        colorizer = null;
        // Colors cycle by position, so with three colors the tab at position 4 uses colors[1].
        defaultColorizer.setColors(colors);
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void setUnderlineThickness(int underlineThickness) {
        this.underlineThickness = underlineThickness;
        // The bottom padding covers both thicknesses, which keeps the children clear of the band
        // that onDraw paints into.
        setPadding(0, 0, 0, indicatorThickness + this.underlineThickness);
    }

    public void setIndicatorThickness(int indicatorThickness) {
        this.indicatorThickness = indicatorThickness;
        setPadding(0, 0, 0, this.indicatorThickness + underlineThickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // A custom colorizer takes precedence; setSelectedIndicatorColors clears it to go back to
        // the default one.
        final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer : defaultColorizer;


        // Thick colored underline below the current selection
        if (childCount > 0) {
            SlidingTabLayout.TabView selectedTitle = (SlidingTabLayout.TabView) getChildAt(selectedPosition);
            int left = selectedTitle.getLeftPosition();
            int right = selectedTitle.getRightPosition();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolates only while scrolling toward a following tab; at offset 0, or on the
            // last tab, the bar sits exactly on the selected tab.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the ratio, so the color moves
                    // fully to the next tab's color as the offset approaches 1.
                    color = blendColors(nextColor, color, positionOffset);
                }

                SlidingTabLayout.TabView nextTitle = (SlidingTabLayout.TabView) getChildAt(selectedPosition + 1);
                // Linear interpolation of each edge, e.g. left 0, next left 200 and offset 0.25
                // give 50.
                left = (int) (positionOffset * nextTitle.getLeftPosition() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRightPosition() + (1.0f - positionOffset) * right);
            }

            paint.setColor(color);
            // The bar is underlineThickness tall and ends indicatorThickness above the bottom
            // edge: with height 100, underline 4 and indicator 12 it covers y 84 to 88.
            canvas.drawRect(left, height - underlineThickness - indicatorThickness,
                    right, height - indicatorThickness, paint);
        }

    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        // Example: red channels 200 and 100 at ratio 0.25 give 50 + 75 = 125; alpha is dropped, so
        // the result is opaque.
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // The position is taken modulo the color count, so any non-negative position maps to a
            // color.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
