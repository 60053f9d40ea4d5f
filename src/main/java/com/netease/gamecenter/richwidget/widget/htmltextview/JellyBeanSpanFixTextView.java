/*
 * A TextView that recovers when the platform throws IndexOutOfBoundsException while measuring
 * spanned text. After a failed measure, the text is copied into a SpannableStringBuilder, and
 * spaces are inserted around spans one span at a time until a measure succeeds. Each inserted
 * space is then tried for removal, and any whose removal breaks measuring again is put back. If no
 * span's spacing helps, or the text has no spans, the plain string is measured instead, losing all
 * styling. Each measurement attempt calls setText, so the displayed text becomes the spaced or
 * plain version.
 */
package com.netease.gamecenter.richwidget.widget.htmltextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class JellyBeanSpanFixTextView extends AppCompatTextView {

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JellyBeanSpanFixTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            measureWithFallback(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureWithFallback(int widthMeasureSpec, int heightMeasureSpec) {
        final CharSequence text = getText();

        if (text instanceof Spanned) {
            // Spaces are inserted into this copy; the view's text changes only when
            // measureSequence sets it.
            measureWithSpanFix(new SpannableStringBuilder(text), widthMeasureSpec, heightMeasureSpec);
        } else {
            measureString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureWithSpanFix(SpannableStringBuilder seq, int widthMeasureSpec, int heightMeasureSpec) {
        long currentTime = System.currentTimeMillis();
        SpanFixResult fixResult = findSpacedSpans(seq, widthMeasureSpec, heightMeasureSpec);

        if (fixResult.success) {
            removeInsertedSpaces(widthMeasureSpec, heightMeasureSpec, seq, fixResult);
        } else {
            measureString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private SpanFixResult findSpacedSpans(SpannableStringBuilder seq, int widthMeasureSpec, int heightMeasureSpec) {
        Object[] spans = seq.getSpans(0, seq.length(), Object.class);
        List<Object> spacedBeforeSpans = new ArrayList<Object>(spans.length);
        List<Object> spacedAfterSpans = new ArrayList<Object>(spans.length);

        int i = 0, len = spans.length;

        // Spaces from earlier spans stay in place while later spans are tried. Span positions are
        // read after those insertions, and the first successful measure stops the loop.
        while (i < len) {
            Object span = spans[i];

            int spanStart = seq.getSpanStart(span);
            // A span at index 0 checks index -1, which counts as needing a space, so a space is
            // inserted before the first character.
            if (needsSpaceAt(seq, spanStart - 1)) {
                seq.insert(spanStart, " ");
                spacedBeforeSpans.add(span);
            }

            int spanEnd = seq.getSpanEnd(span);
            if (needsSpaceAt(seq, spanEnd)) {
                seq.insert(spanEnd, " ");
                spacedAfterSpans.add(span);
            }

            try {
                measureSequence(seq, widthMeasureSpec, heightMeasureSpec);
                return SpanFixResult.createSuccess(spacedBeforeSpans, spacedAfterSpans);
            } catch (IndexOutOfBoundsException e) {
                ++i;
            }
        }

        return SpanFixResult.createFailure();
    }

    private boolean needsSpaceAt(CharSequence seq, int i) {
        // An out-of-range index counts as lacking a space, which covers spans touching either end
        // of the text.
        return i < 0 || i >= seq.length() || seq.charAt(i) != ' ';
    }

    @SuppressLint("WrongCall")
    private void measureSequence(CharSequence seq, int widthMeasureSpec, int heightMeasureSpec) {
        // The candidate text is set before measuring, and super.onMeasure is called directly to
        // avoid re-entering the retry logic in onMeasure.
        setText(seq);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("WrongCall")
    private void removeInsertedSpaces(int widthMeasureSpec, int heightMeasureSpec, SpannableStringBuilder seq, SpanFixResult fixResult) {
        // Each trailing space sits just after its span's end. It is removed, remeasured, and
        // reinserted if the measure throws.
        for (Object span : fixResult.spacedAfterSpans) {
            int pos = seq.getSpanEnd(span);
            seq.delete(pos, pos + 1);
            try {
                measureSequence(seq, widthMeasureSpec, heightMeasureSpec);
            } catch (IndexOutOfBoundsException e) {
                seq.insert(pos, " ");
            }
        }

        // Stays set unless the last removal before a span measured successfully
        boolean needsFallback = true;

        for (Object span : fixResult.spacedBeforeSpans) {
            int pos = seq.getSpanStart(span);
            // Each leading space sits one character before its span's start.
            seq.delete(pos - 1, pos);
            try {
                measureSequence(seq, widthMeasureSpec, heightMeasureSpec);
                needsFallback = false;
            } catch (IndexOutOfBoundsException e) {
                seq.insert(pos - 1, " ");
                needsFallback = true;
            }
        }

        // This remeasures when the last removal failed or there were no leading spaces. In either
        // case the most recent measure may have ended in an exception.
        if (needsFallback) {
            setText(seq);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureString(int widthMeasureSpec, int heightMeasureSpec) {
        // toString drops every span, including links, so only the plain characters are measured
        // and shown.
        measureSequence(getText().toString(), widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A failure result carries null lists, which are read only when success is true.
     */
    static class SpanFixResult {
        public final boolean success;
        public final List<Object> spacedBeforeSpans;
        public final List<Object> spacedAfterSpans;

        public static SpanFixResult createSuccess(List<Object> spacedBeforeSpans, List<Object> spacedAfterSpans) {
            return new SpanFixResult(true, spacedBeforeSpans, spacedAfterSpans);
        }

        public static SpanFixResult createFailure() {
            return new SpanFixResult(false, null, null);
        }

        private SpanFixResult(boolean success, List<Object> spacedBeforeSpans, List<Object> spacedAfterSpans) {
            this.success = success;
            this.spacedBeforeSpans = spacedBeforeSpans;
            this.spacedAfterSpans = spacedAfterSpans;
        }
    }
}
