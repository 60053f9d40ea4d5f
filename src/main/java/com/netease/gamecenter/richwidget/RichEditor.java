/*
 * Edits rich text in a plain EditText: formatting is held as spans, and content is converted to
 * and from HTML through android.text.Html. getHtml and setHtml pass mentions and game cards
 * through numbered private-use marks, so their original HTML survives the round trip. toggle adds
 * or removes a decoration span on the selection, and onSelectionChanged reports the decorations
 * under the selection to the decoration listener. Every text change goes through the TextWatcher
 * to notifyContentChanged, which hands the current HTML to the event listener. Many of the public
 * methods are aliases mapped onto EditText focus, hint and colour calls.
 */
package com.netease.gamecenter.richwidget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rich text editor on an EditText: content goes in and out as HTML (android.text.Html), images are
 * image spans whose source is the picture's uri, decorations are spans on the selection.
 */
public class RichEditor extends EditText {

    public enum Type {BOLD, ITALIC, STRIKETHROUGH, H1, H2, BLOCKQUOTE}

    public interface OnEventListener {
        default void onContentChanged(String html) {}
        default void onTextChanged(String html) {}
        default void onActionEvent(String action, String value) {}
        default void onStateEvent(String action, String value) {}
        default void onFocusChange(boolean focus) {}
        default void onFocusChanged(boolean focus) {}
        default void onEditorReady(boolean firstReady) {}
        default void onTagClick(String tag, String param) {}
        default void onTagLongClick(String tag, String param) {}
        default void onError(String code, String message) {}
        default void onLinkClick(String url, String title) {}
    }

    public interface OnClickEventListener {
        boolean onEditorClick();
    }

    public interface OnDecorationChangeListener {
        void onStateChanged(String text, List<Type> types);
    }

    private OnEventListener eventListener;
    private OnClickEventListener clickListener;
    private OnDecorationChangeListener decorationListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every edit ends in notifyContentChanged, including setText and the insert methods.
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                notifyContentChanged();
            }
        });
        // Installs the wrapper with no extra listener, so focus changes reach the event listener
        // even when nobody sets a focus listener.
        setOnFocusChangeListener(null);
    }

    /**
     * Html.toHtml writes characters past ASCII as numeric entities; they are written back as text.
     * Each inserted widget goes through it as a mark and comes out as the html it was inserted with.
     */
    public String getHtml() {
        if (getText().length() == 0) return "";
        // Works on a copy, so swapping widgets for marks leaves the shown text and its spans
        // untouched.
        SpannableStringBuilder text = new SpannableStringBuilder(getText());
        // The index i written into each mark is the widget's position in this array, and it is
        // used later to look up that widget's html.
        Widget[] widgets = text.getSpans(0, text.length(), Widget.class);
        for (int i = 0; i < widgets.length; i++) {
            int start = text.getSpanStart(widgets[i]), end = text.getSpanEnd(widgets[i]);
            // Spans wholly inside the widget are removed so the mark carries no styling into the
            // HTML. Spans reaching past the widget are kept and simply cover the mark.
            for (Object span : text.getSpans(start, end, Object.class)) {
                if (text.getSpanStart(span) >= start && text.getSpanEnd(span) <= end) text.removeSpan(span);
            }
            text.replace(start, end, "\uE000" + i + "\uE001");
        }
        // The entity pass has to come first. toHtml writes the U+E000 and U+E001 marks as the
        // entities &#57344; and &#57345;, and WIDGET_MARK can only find them once they are
        // characters again.
        Matcher m = ENTITY.matcher(Html.toHtml(text));
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, new String(Character.toChars(Integer.parseInt(m.group(1)))));
        m = WIDGET_MARK.matcher(m.appendTail(sb));
        sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(widgets[Integer.parseInt(m.group(1))].html));
        return m.appendTail(sb).toString();
    }

    /**
     * Three or more digits, so only code points of 100 and up are turned back into characters.
     */
    private static final Pattern ENTITY = Pattern.compile("&#(\\d{3,});");
    private static final Pattern WIDGET_MARK = Pattern.compile("\uE000(\\d+)\uE001");

    /** An inserted piece of html (a mention, a game card): its text shows in the editor, its html is kept as given. */
    private static final class Widget {
        final String html;

        Widget(String html) {
            this.html = html;
        }
    }

    /** The .at-user links and game cards in html come back as the widgets insertHtml(id, html) makes. */
    public void setHtml(String html) {
        // Null html counts as empty. Pretty printing is off so Jsoup adds no indentation or line
        // breaks to the body it hands to Html.fromHtml.
        Document doc = Jsoup.parseBodyFragment(html == null ? "" : html);
        doc.outputSettings().prettyPrint(false);
        // Each mention link or game card is swapped for a numbered mark before Html.fromHtml,
        // which would reduce it to plain styled text. Afterwards it is put back as a widget that
        // carries its outerHtml.
        Elements pieces = doc.body().select(".at-user, div.game-widget");
        for (int i = 0; i < pieces.size(); i++) pieces.get(i).replaceWith(new TextNode("\uE000" + i + "\uE001", ""));
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(doc.body().html(), new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                // Images show as 100-pixel grey squares; the pictures themselves are not loaded
                // here.
                return placeholder(100);
            }
        }, null));
        for (int i = 0; i < pieces.size(); i++) {
            String mark = "\uE000" + i + "\uE001";
            // The mark is found by its text, because Html.fromHtml shifts offsets.
            int at = TextUtils.indexOf(text, mark);
            text.replace(at, at + mark.length(), widget(pieces.get(i).outerHtml()));
        }
        setText(text);
        // The cursor goes to the end of the loaded content.
        setSelection(getText().length());
    }

    public void insertText(String text) {
        // A negative selection, meaning no cursor yet, counts as position 0, and a selected range
        // is replaced.
        getText().replace(Math.max(getSelectionStart(), 0), Math.max(getSelectionEnd(), 0), text);
    }

    public void insertHtml(String html) {
        getText().replace(Math.max(getSelectionStart(), 0), Math.max(getSelectionEnd(), 0), Html.fromHtml(html));
    }

    public void insertHtml(String id, String html) {
        // The html shows as its rendered text, but getHtml writes it back exactly as given.
        getText().replace(Math.max(getSelectionStart(), 0), Math.max(getSelectionEnd(), 0), widget(html));
    }

    private static CharSequence widget(String html) {
        SpannableStringBuilder widget = new SpannableStringBuilder(Html.fromHtml(html));
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the widget, so it is not
        // swallowed into the widget's html.
        widget.setSpan(new Widget(html), 0, widget.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return widget;
    }

    public void insertBlockHtml(String id, String html) {
        insertHtml(id, html);
    }

    public void insertImage(String url, String alt, String width, String height, boolean fixed) {
        // A width like "240px" makes a 240-pixel placeholder; any other form gives 100.
        int size = width.endsWith("px") ? Integer.parseInt(width.substring(0, width.length() - 2)) : 100;
        int at = Math.max(getSelectionStart(), 0);
        // The U+FFFC object character holds the image. The ImageSpan's source is the url, which
        // Html.toHtml writes as the img src.
        getText().insert(at, "\uFFFC");
        getText().setSpan(new ImageSpan(placeholder(size), url), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void insertRotatedImage(String url, String alt, String width, String height, String offset, int degree, boolean fixed) {
        insertImage(url, alt, width, height, fixed);
    }

    public void insertLink(String url, String title) {
        // Both url and title are escaped, so quotes or angle brackets in them cannot break the
        // generated tag.
        insertHtml("<a href=\"" + Html.escapeHtml(url) + "\">" + Html.escapeHtml(title) + "</a>");
    }

    public void updateLink(String url, String title) {
        // Inserts a fresh link at the selection, replacing the selected text.
        insertLink(url, title);
    }

    public void requestLink() {
        // Reports the first link overlapping the selection, or an empty url when there is none,
        // together with the selected text.
        URLSpan[] links = getText().getSpans(getSelectionStart(), getSelectionEnd(), URLSpan.class);
        if (eventListener != null) {
            eventListener.onLinkClick(links.length > 0 ? links[0].getURL() : "",
                    getText().subSequence(getSelectionStart(), getSelectionEnd()).toString());
        }
    }

    /** Deletes the character (or the selection) before the cursor. */
    public void deleteBackward() {
        int start = getSelectionStart(), end = getSelectionEnd();
        if (start == end && start > 0) {
            // Steps back one code point, so an emoji stored as a surrogate pair is deleted whole.
            start = Character.offsetByCodePoints(getText(), start, -1);
        }
        // start is -1 when there is no cursor, and then nothing is deleted.
        if (start >= 0 && start < end) {
            getText().delete(start, end);
        }
    }

    public void deleteText() {
        deleteBackward();
    }

    public void setBold() {
        toggle(new StyleSpan(Typeface.BOLD));
    }

    public void setItalic() {
        toggle(new StyleSpan(Typeface.ITALIC));
    }

    public void setStrikeThrough() {
        toggle(new StrikethroughSpan());
    }

    public void setHeading(String heading) {
        // Any heading other than "h1" gets the h2 size. onSelectionChanged tells the two apart by
        // its 1.3 cut, which falls between 1.5 and 1.25.
        toggle(new RelativeSizeSpan("h1".equals(heading) ? 1.5f : 1.25f));
    }

    public void setBlockquote() {
        toggle(new QuoteSpan());
    }

    public void setHr() {
        insertText("\n");
    }

    private void toggle(Object span) {
        int start = getSelectionStart(), end = getSelectionEnd();
        boolean removed = false;
        // Removes every matching span that overlaps the selection. For StyleSpan only the same
        // style counts, so toggling italic leaves bold in place. For size spans any heading
        // counts, so setting h2 on an h1 range only removes the h1.
        for (Object old : getText().getSpans(start, end, span.getClass())) {
            if (!(old instanceof StyleSpan) || ((StyleSpan) old).getStyle() == ((StyleSpan) span).getStyle()) {
                getText().removeSpan(old);
                removed = true;
            }
        }
        // A new span is added only when nothing was removed and the selection is not empty. The
        // inclusive end lets text typed right after the range take the decoration.
        if (!removed && start < end) {
            getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // Reports the new decoration state at once, since the selection itself did not move.
        onSelectionChanged(start, end);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // With no decoration listener the span scan is skipped.
        if (decorationListener == null) return;
        List<Type> types = new ArrayList<>();
        // Any span overlapping the selection counts, so one type can be listed more than once. A
        // StyleSpan that is not bold is reported as ITALIC, and a size of 1.5 gives H1 while 1.25
        // gives H2.
        for (Object span : getText().getSpans(selStart, selEnd, Object.class)) {
            if (span instanceof StyleSpan) {
                types.add(((StyleSpan) span).getStyle() == Typeface.BOLD ? Type.BOLD : Type.ITALIC);
            } else if (span instanceof StrikethroughSpan) {
                types.add(Type.STRIKETHROUGH);
            } else if (span instanceof RelativeSizeSpan) {
                types.add(((RelativeSizeSpan) span).getSizeChange() > 1.3f ? Type.H1 : Type.H2);
            } else if (span instanceof QuoteSpan) {
                types.add(Type.BLOCKQUOTE);
            }
        }
        // Passes the plain text along with the types, not the html.
        decorationListener.onStateChanged(getText().toString(), types);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A click listener that returns true consumes the finger lift, and the EditText's own
        // handling of that lift is skipped.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && clickListener.onEditorClick()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Brings the cursor into view at once. The post editor's body fills a NestedScrollView under a folding header, so each
     * layout of the screen measures it anew and it asks again; asked with animation, the header restarted its fold on every
     * frame and never folded while the cursor lay below what the unfolded header leaves on screen. */
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle) {
        return requestRectangleOnScreen(rectangle, true);
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener l) {
        // The event listener is told first, through both of its focus callbacks, and then the
        // listener passed in.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (eventListener != null) {
                    eventListener.onFocusChange(hasFocus);
                    eventListener.onFocusChanged(hasFocus);
                }
                if (l != null) l.onFocusChange(v, hasFocus);
            }
        });
    }

    /** A listener that asks for this again while it is being told is not told twice. */
    public void notifyContentChanged() {
        if (eventListener != null && !notifying) {
            notifying = true;
            try {
                // Each callback gets freshly built HTML, so a change made inside the first one
                // shows in the second.
                eventListener.onContentChanged(getHtml());
                eventListener.onTextChanged(getHtml());
            } finally {
                notifying = false;
            }
        }
    }

    /**
     * True only while notifyContentChanged is calling the event listener.
     */
    private boolean notifying;

    public void focus() {
        requestFocus();
    }

    public void requestEditorFocus() {
        requestFocus();
    }

    public void focusElement(long index) {
        requestFocus();
    }

    public void updateFocusState() {
        // Sends the decoration state for the current selection again without moving it.
        onSelectionChanged(getSelectionStart(), getSelectionEnd());
    }

    public void blur() {
        clearFocus();
    }

    public void unfocus() {
        clearFocus();
    }

    public void releaseEditorFocus() {
        clearFocus();
    }

    /** The text is always current in the view, nothing is pending. */
    public void flushInput() {
    }

    public void setKeyBoardStatus(boolean shown) {
    }

    public void destroy() {
        // Drops only the event listener, so later edits and a pending ready call reach no one; the
        // click and decoration listeners stay.
        eventListener = null;
    }

    public void setEditorHeight(int height) {
        // Sets only a minimum height.
        setMinHeight(height);
    }

    public void setPlaceholder(String text) {
        setHint(text);
    }

    public void setPlaceholderColor(int color) {
        setHintTextColor(color);
    }

    public void setEditorFontColor(int color) {
        setTextColor(color);
    }

    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setOnEventListener(final OnEventListener l) {
        eventListener = l;
        // onEditorReady comes on a later pass of the UI thread, and only if l is still the
        // listener by then. Setting another listener or calling destroy first cancels it.
        post(new Runnable() {
            public void run() {
                if (eventListener == l && l != null) l.onEditorReady(true);
            }
        });
    }

    public void setOnClickEventListener(OnClickEventListener l) {
        clickListener = l;
    }

    public void setOnDecorationChangeListener(OnDecorationChangeListener l) {
        decorationListener = l;
    }

    private static Drawable placeholder(int size) {
        // A light grey square of the given size in pixels stands in for a picture.
        Drawable d = new ColorDrawable(0xFFDDDDDD);
        d.setBounds(0, 0, size, size);
        return d;
    }
}
