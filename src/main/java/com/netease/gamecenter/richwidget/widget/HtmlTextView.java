/*
 * Shows HTML as styled, clickable text. Every setHtml overload ends in setHtml(String,
 * ImageGetter), which builds a fresh HtmlTagHandler, prepares and parses the markup, and passes
 * the result through replaceUrlAndSizeSpans. That step routes each link through defaultTagListener
 * and swaps two relative font sizes for fixed dimensions. The text is then optionally trimmed of
 * trailing newlines, and LinkMovementMethod is installed. The table span, table-link drawer and
 * trim flag are read only inside setHtml, so set them before it. The touch overrides let taps that
 * miss a link fall through to the parent and clear any selection when a new touch starts.
 */
package com.netease.gamecenter.richwidget.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.richwidget.widget.htmltextview.JellyBeanSpanFixTextView;

import java.io.InputStream;
import java.util.Scanner;

import android.text.method.LinkMovementMethod;
import unnamed.HtmlTagHandler;
import unnamed.HtmlTextUtils;
import unnamed.LinkSpan;
import unnamed.OutlineSpan;
import unnamed.TagClickListener;
import unnamed.ValueClickableSpan;

public class HtmlTextView extends JellyBeanSpanFixTextView {
    private TagClickListener tagListener;
    private boolean removeFromHtmlSpace = true;
    private ValueClickableSpan clickableTableSpan;
    private OutlineSpan drawTableLinkSpan;

    /**
     * Every link span gets this listener. tagListener is read at click time, so a listener set
     * after setHtml still takes effect. Without one, the URL opens with ACTION_VIEW, and a link no
     * installed app can handle does nothing.
     */
    private TagClickListener defaultTagListener = new TagClickListener() {
        @Override
        public void onTagClick(Context context, String url) {
            if (tagListener == null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link.
                }
            } else {
                tagListener.onTagClick(context, url);
            }
        }
    };

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads html from a raw resource.
     *
     * @param rawResId id of the raw resource
     */
    public void setHtml(int rawResId) {
        setHtml(rawResId, null);
    }

    /**
     * Loads html.
     *
     * @param html html
     */
    public void setHtml(String html) {
        setHtml(html, null);
    }

    /**
     * Loads html from the raw resource.
     *
     * @param rawResId  id of the raw resource
     * @param imgGetter custom ImageGetter for getting drawables for images
     */
    public void setHtml(int rawResId, HtmlTextUtils.ImageGetter imgGetter) {
        // The whole raw resource is read into one string before parsing.
        setHtml(readStream(getContext().getResources().openRawResource(rawResId)), imgGetter);
    }

    /**
     * Loads html.
     *
     * @param html      html
     * @param imgGetter custom ImageGetter for getting drawables for images
     */
    public void setHtml(String html, HtmlTextUtils.ImageGetter imgGetter) {
        // A new handler is built on each call and given the current table span and drawer, so a
        // later change to either needs another setHtml call.
        HtmlTagHandler htmlTagHandler = new HtmlTagHandler(getContext(), getPaint());
        htmlTagHandler.setClickableTableSpan(clickableTableSpan);
        htmlTagHandler.setDrawTableLinkSpan(drawTableLinkSpan);
        SpannableString span = replaceUrlAndSizeSpans(HtmlTextUtils.fromHtml(htmlTagHandler.prepareHtml(html),
                63, imgGetter, htmlTagHandler));
        if (removeFromHtmlSpace) {
            setText(trimTrailingNewlines(span));
        } else {
            setText(span);
        }
        // Without a movement method, clickable spans receive no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString replaceUrlAndSizeSpans(Spanned initialSpan) {
        // The copy is mutable, so spans can be removed and re-added at the same range.
        SpannableString span = new SpannableString(initialSpan);

        for (URLSpan urlSpan : span.getSpans(0, span.length(), URLSpan.class)) {
            final int start = span.getSpanStart(urlSpan);
            final int end = span.getSpanEnd(urlSpan);
            final int flags = span.getSpanFlags(urlSpan);
            final String url = urlSpan.getURL();

            // The URL span is removed first, so only the LinkSpan covers the range, with the
            // original start, end and flags.
            span.removeSpan(urlSpan);

            final LinkSpan urlTagHandler = new LinkSpan(getContext(), url);
            urlTagHandler.setTagListener(defaultTagListener);
            span.setSpan(urlTagHandler, start, end, flags);
        }

        for (RelativeSizeSpan relativeSpan : span.getSpans(0, span.length(), RelativeSizeSpan.class)) {

            final int start = span.getSpanStart(relativeSpan);
            final int end = span.getSpanEnd(relativeSpan);
            final int flags = span.getSpanFlags(relativeSpan);
            float sizeChange = relativeSpan.getSizeChange();
            span.removeSpan(relativeSpan);
            AbsoluteSizeSpan absoluteSizeSpan = null;
            // Only exact factors of 1.5 and 1.4 map to fixed pixel sizes. Any other factor, such
            // as 1.2, is set back as the same RelativeSizeSpan.
            if (sizeChange == 1.5f) {
                absoluteSizeSpan = new AbsoluteSizeSpan(AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.skin_font_G));
            } else if (sizeChange == 1.4f) {
                absoluteSizeSpan = new AbsoluteSizeSpan(AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.SizeXL));
            }
            // The relative span was removed above, so it must be re-added whenever no absolute
            // size replaces it.
            span.setSpan(absoluteSizeSpan != null ? absoluteSizeSpan : relativeSpan, start, end, flags);
        }
        return span;
    }

    /**
     * If true (default) trailing line breaks are not displayed.
     *
     * @param remove remove or not
     */
    public void setRemoveFromHtmlSpace(boolean remove) {
        this.removeFromHtmlSpace = remove;
    }

    /**
     * Provides table span and link clicks callback.
     *
     * @param clickableTableSpan listener
     */
    public void setClickableTableSpan(ValueClickableSpan clickableTableSpan) {
        this.clickableTableSpan = clickableTableSpan;
    }

    /**
     * Provides a custom drawer for the table link background
     *
     * @param drawTableLinkSpan drawer
     */
    public void setDrawTableLinkSpan(OutlineSpan drawTableLinkSpan) {
        this.drawTableLinkSpan = drawTableLinkSpan;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When a selection exists and a new touch begins, setting the same text again drops the
        // selection.
        if (getSelectionStart() != getSelectionEnd()
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final CharSequence text = getText();
            setText(null);
            setText(text);
        }

        return super.dispatchTouchEvent(event);
    }

    /** Only a link (or selectable text) takes a touch: a tap elsewhere on the text goes on to what holds it (a comment row
     * opens its detail). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This maps the touch to a character offset: y gives a line and x gives an offset, each
        // adjusted for padding and scroll. Returning false on ACTION_DOWN sends the rest of the
        // gesture to the parent as well.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isTextSelectable() && getLayout() != null && getText() instanceof Spanned) {
            int line = getLayout().getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
            int at = getLayout().getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
            // A zero-width query at the offset returns the clickable spans that cover that
            // character.
            if (((Spanned) getText()).getSpans(at, at, android.text.style.ClickableSpan.class).length == 0) return false;
        }
        return super.onTouchEvent(event);
    }

    private static String readStream(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // stream, and an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        try {
            return s.hasNext() ? s.next() : "";
        } finally {
            s.close();
        }
    }

    /**
     * For example, "ab\n\n" gives end 2 and returns "ab". Only '\n' is trimmed. Text with no
     * trailing newline comes back as the same object, and null comes back as null.
     */
    private static CharSequence trimTrailingNewlines(CharSequence source) {
        if (source == null)
            return null;
        int end = source.length();
        while (end > 0 && source.charAt(end - 1) == '\n') {
            end--;
        }
        if (end == source.length())
            return source;
        return source.subSequence(0, end);
    }

    /**
     * A non-null listener replaces the default browser launch; passing null restores it.
     */
    public void setOnTagListener(TagClickListener listener) {
        this.tagListener = listener;
    }
}
