/*
 * Draws a short string one glyph at a time and can animate a change to a new string: a glyph that
 * changes slides up and fades out while its replacement slides up from below and fades in. Each
 * glyph is an AnimatedChar in the chars list, keyed by its position counted from the right, so
 * strings of different lengths stay right-aligned on the same slots. setText rewrites the list in
 * place. animateTextChange adds entering and exiting entries and runs a ValueAnimator that moves
 * them, and cleanupChars drops the exited ones when it ends. The view is measured two text lines
 * tall, and glyphs rest on the second baseline.
 */
package com.netease.gamecenter.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.netease.gamecenter.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.VideoStyleables;

/**
 * Custom textview that supports characters animations
 */
public class AnimationTextView extends View {
    /**
     * Shared by measuring and drawing. Its size and its ascent and descent fix every Y used below,
     * and onDraw overwrites its color and alpha for each glyph.
     */
    private Paint paint;
    /**
     * One entry per drawn glyph. During an animation a slot can hold two entries: the exiting old
     * glyph and the entering new one.
     */
    protected List<AnimatedChar> chars = new ArrayList<AnimatedChar>();
    /**
     * The last text given to setText or animateTextChange; measureWidth and getCharWidth measure
     * it.
     */
    private String text = "";
    /**
     * Color for glyphs created by setText; animateTextChange uses its own target color instead.
     */
    private int textColor;

    /**
     * Set from the start of animateTextChange until the animator reaches its last value. While it
     * is set, setTextColor and further animateTextChange calls are ignored, so the entries being
     * moved are left alone.
     */
    private boolean animating = false;

    public AnimationTextView(Context context) {
        super(context);
        init(null);
    }

    /**
     * paint is null only before init runs, hence the guard; the new typeface shows at the next
     * measure or draw.
     */
    public void setTypeface(Typeface typeface) {
        if (paint != null) paint.setTypeface(typeface);
    }

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AnimationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Creates the paint, then applies size and color either from XML attributes or from defaults;
     * text is only taken from XML.
     */
    private void init(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Provisional size; the setTextSize call below replaces it in both branches.
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.ColorTextSwitchOff));

        if(attrs != null) {
            //Styleable attributes
            TypedArray a = getContext().obtainStyledAttributes(attrs, VideoStyleables.Styleable.AnimationTextView);
            setTextSize(a.getDimensionPixelSize(
                    R.styleable.AnimationTextView_animTextSize,
                    DensityUtil.dp2px(12)));
            setTextColor(a.getColor(
                    R.styleable.AnimationTextView_animTextColor,
                    getResources().getColor(R.color.ColorTextSwitchOff)));
            // A missing attribute yields null, which setText ignores, so the text stays empty.
            setText((String) a.getText(R.styleable.AnimationTextView_animText));

            // Returns the TypedArray to the framework; it must not be read after this.
            a.recycle();
        } else {
            //Defaults
            setTextSize(DensityUtil.dp2px(12));
            setTextColor(getResources().getColor(R.color.ColorTextSwitchOff));
        }
    }

    /**
     * Sets the text size property
     * @param size Size in pixels
     */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        // The size changes glyph width and line height, so both layout and redraw are requested.
        requestLayout();
        postInvalidate();
    }

    /**
     * Sets the text color property
     * @param color Integer ARGB color
     */
    public void setTextColor(int color) {
        // Ignored during an animation, so the target color given to animateTextChange stays on the
        // moving glyphs.
        if (!animating) {
            textColor = color;
            // Existing entries are recolored too, so the change shows without resetting the text.
            for (AnimatedChar c : chars) {
                c.color = color;
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = measureWidth(widthMeasureSpec);
        int desiredHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Measure the view and its content to determine the width of the view.
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    public int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY uses the parent's size. Otherwise the width is the measured text plus horizontal
        // padding, capped at specSize under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big we had to be
            result = specSize;
        } else {
            //Determine content width
            result = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                //We can't be bigger than this size
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Measure the view and its content to determine the height of the view.
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Outside EXACTLY the content height is two line heights. The cast binds before the
        // doubling: ascent -10.5 and descent 3 give (int) 13.5 = 13, times 2 = 26, plus padding.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big we had to be
            result = specSize;
        } else {
            //Determine content height
            result = (int) (-paint.ascent() + paint.descent()) * 2 + getPaddingTop() + getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                //We can't be bigger than this size
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Sets the view's label text without animations
     * @param text String value of the text to show
     */
    public void setText(String text) {
        // Null is ignored. Slots are matched from the right, so pos 1 is the last character. An
        // entry already at a slot just takes the new character and keeps its x and y; missing
        // slots get a new entry at rest.
        if (text != null) {
            this.text = text;
            // Slots beyond the new length no longer exist, so they are removed before the lookup
            // below. Empty text removes every entry.
            removeCharsBeyond(text.length());

            int i = text.length() - 1;
            int pos = 1;
            while (i >= 0) {
                boolean found = false;
                for (AnimatedChar c : chars) {
                    // Entries moving out are skipped, as cleanup drops them.
                    if (c.position == pos && !(c.endY > 0 && !c.entering)) {
                        c.character = text.charAt(i);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // New glyphs are fully opaque and at rest. They have no start or end Y, so the
                    // animator leaves them alone.
                    AnimatedChar newC = new AnimatedChar();
                    newC.character = text.charAt(i);
                    newC.color = textColor;
                    newC.alpha = 255;
                    newC.y = getRestY();
                    newC.position = pos;
                    chars.add(newC);
                }

                --i;
                ++pos;
            }

            for (AnimatedChar c : chars) {
                // Every entry's x is recomputed because a length change shifts all slots. With 3
                // characters of average width 10, position 1 sits at paddingLeft + 20 and position
                // 3 at paddingLeft.
                c.x = (int) (getPaddingLeft() + getCharWidth() * (this.text.length() - c.position));
            }

            // The width depends on the text, so a new layout is requested as well as a redraw.
            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Baseline of a third text line, below the measured height, where entering glyphs start before
     * sliding up.
     */
    private float getEnterStartY() {
        return (getPaddingTop() + (-paint.ascent() * 3) + (paint.descent() * 2));
    }

    /**
     * Baseline of the second text line, where glyphs rest. With ascent -10, descent 3 and no
     * padding it is 20 + 3 = 23.
     */
    private float getRestY() {
        return (getPaddingTop() + (-paint.ascent() * 2) + (paint.descent() * 1));
    }

    /**
     * Baseline of the first text line, the target of exiting glyphs.
     */
    private float getExitY() {
        return (getPaddingTop() + (-paint.ascent() * 1));
    }

    /**
     * Drops entries whose position lies beyond the given text length.
     */
    private void removeCharsBeyond(int length) {
        Iterator<AnimatedChar> iterator = chars.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().position > length) iterator.remove();
        }
    }

    /**
     * Average width per character of the whole text, so slots are evenly spaced even with a
     * proportional font. Its callers reach it only while chars is non-empty, which after
     * removeCharsBeyond implies the text is non-empty.
     */
    private float getCharWidth() {
        return paint.measureText(text) / text.length();
    }

    /**
     * Sets the view's label text with animations
     * @param text String value of the text to show
     */
    public void setTextAnimated(String text) {
        // Uses the switch-on color from resources as the color of the animated glyphs.
        animateTextChange(text, getContext().getResources().getColor(R.color.ColorTextSwitchOn));
    }

    /**
     * Does nothing for null or while a previous change is still animating. Slots are walked from
     * the right. A differing character gets an entering entry that rises from below to the old
     * glyph's Y, while the old glyph rises to the exit row and fades out. An equal character is
     * only recolored. For example, "12" to "13" animates only the last slot and recolors the '1'.
     */
    public void animateTextChange(String newValue, final int targetColor) {
        if (newValue != null && !animating) {
            text = newValue;
            animating = true;
            // Slots beyond the new length are dropped at once, not animated out.
            removeCharsBeyond(newValue.length());

            int i = newValue.length() - 1;
            int pos = 1;
            while (i >= 0) {
                boolean found = false;
                for (AnimatedChar c : chars) {
                    if (c.position == pos) {
                        // The break after chars.add leaves the foreach before its iterator
                        // advances again, so adding to chars here does not raise
                        // ConcurrentModificationException.
                        if (c.character != newValue.charAt(i)) {
                            AnimatedChar newC = new AnimatedChar();
                            newC.character = newValue.charAt(i);
                            newC.color = targetColor;
                            newC.startAlpha = 0;
                            newC.alpha = 0;
                            newC.endAlpha = 255;
                            newC.y = getEnterStartY();
                            newC.startY = getEnterStartY();
                            // Lands on the old glyph's current Y, which is the rest row after the
                            // last cleanup.
                            newC.endY = c.y;
                            newC.x = c.x;
                            newC.position = pos;
                            newC.entering = true;
                            found = true;
                            chars.add(newC);

                            // The old entry keeps entering false, and with endY now set,
                            // cleanupChars removes it when the animation ends.
                            c.endY = getExitY();
                            c.startY = c.y;
                            c.startAlpha = 255;
                            c.alpha = 255;
                            c.endAlpha = 0;

                            break;
                        } else {
                            // There is no break here, so later entries at this slot are still
                            // checked.
                            c.color = targetColor;
                            found = true;
                        }
                    }
                }

                // A slot with no entry (the text grew) gets a glyph rising from below to rest,
                // with nothing exiting.
                if (!found) {
                    AnimatedChar newC = new AnimatedChar();
                    newC.character = newValue.charAt(i);
                    newC.color = targetColor;
                    newC.startAlpha = 0;
                    newC.alpha = 0;
                    newC.endAlpha = 255;
                    newC.y = getEnterStartY();
                    newC.startY = getEnterStartY();
                    newC.endY = getRestY();
                    newC.position = pos;
                    newC.entering = true;

                    chars.add(newC);
                }

                --i;
                ++pos;
            }

            // Entering entries copied c.x above, but every x is reset here to the slot layout of
            // the new text.
            for (AnimatedChar c : chars) {
                c.x = (int) (getPaddingLeft() + getCharWidth() * (this.text.length() - c.position));
            }

            // Counts 1 to 100 over 500 ms, and each step becomes a fraction from 0.01 to 1.00.
            final ValueAnimator animator = ValueAnimator.ofInt(1, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private IntEvaluator evaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    float factor = ((float) value) / 100f;

                    for (AnimatedChar c : chars) {
                        if (c.startY != -1) { //Only characters with a start position are animated
                            // IntEvaluator truncates to int: factor 0.5 from 40 to 20 gives 30.
                            c.y = evaluator.evaluate(factor, (int) c.startY, (int) c.endY);
                            c.alpha = evaluator.evaluate(factor, c.startAlpha, c.endAlpha);
                        }
                    }

                    // At the final value the flag is cleared and cleanup runs, so a later
                    // animateTextChange can start.
                    if (value == 100) {
                        animating = false;
                        cleanupChars();
                    }

                    invalidate();
                }
            });
            animator.setDuration(500).start();
        }
    }

    /**
     * Runs when an animation ends. Exiting entries (endY set, entering false) are removed. All
     * others, including the new glyphs, go back to rest with startY -1, so the next animation
     * moves them only if it sets them up again.
     */
    private void cleanupChars() {
        Iterator<AnimatedChar> iterator = chars.iterator();
        while (iterator.hasNext()) {
            AnimatedChar c = iterator.next();
            // Characters that moved out are dropped, the rest are reset to rest state
            if (c.endY > 0 && !c.entering) iterator.remove(); else {
                c.startY = -1;
                c.endY = -1;
                c.y = getRestY();
                c.alpha = 255;
                c.entering = false;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Entries are drawn in list order, so an entering glyph added later is drawn over an
        // exiting one at the same slot.
        for (int i = 0; i < chars.size(); ++i) {
            AnimatedChar c = chars.get(i);

            // setColor replaces the alpha with the color's own, so setAlpha must come after it.
            paint.setColor(c.color);
            paint.setAlpha(c.alpha);
            canvas.drawText(c.character + "", c.x, c.y, paint);
        }
    }

    /**
     * State of one drawn glyph. startY -1 means it is not animated, and endY above 0 with entering
     * false marks a glyph that is moving out.
     */
    class AnimatedChar {
        public char character;
        public int position;
        /**
         * x is the left edge and y the baseline handed to drawText.
         */
        public float x;
        public float y;

        public int color;

        /**
         * Values from 0 to 255 handed to Paint.setAlpha.
         */
        public int alpha;
        public int endAlpha;
        public int startAlpha;

        public float endY = -1;
        public float startY = -1;
        public boolean entering = false;

        private AnimatedChar() {}
    }
}
