/*
 * Shows a comment's text, optionally prefixed by a highlighted reply marker, in one of two forms.
 * The collapsed form is cut to five lines and ends in a "[显示全部]" label; the expanded form keeps
 * all the text and ends in a "[收起]" label. Line fitting relies on StaticLayouts built at the width
 * given to setLayoutWidth, so that width must be set before any text. showCollapsed and
 * showExpanded store the text and the highlight range, and toggleExpand uses them to redraw in the
 * other form.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;

public class XExpandableTextView extends AppCompatTextView {

    /**
     * Pixel width that buildLayout uses for fitting, before padding is subtracted.
     */
    private int layoutWidth = 0;
    private boolean collapsed = false;
    /**
     * Line count of the untruncated text. It stays -1 until text is set, and toggleExpand ignores
     * any value up to 5.
     */
    private int lineCount = -1;
    private String fullText;
    private Context context;
    /**
     * Remembered so toggleExpand can reapply the same highlight without the CommentInfo.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;
    private int highlightColorId = -1;

    public XExpandableTextView(Context context) {
        super(context);
        this.context = context;
    }

    public XExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public XExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    /**
     * Renders the comment collapsed. The reply target is replyUser, or else the author of
     * replyComment.
     */
    public void setExpandText(CommentInfo comment) {
        if (comment != null) {
            User u = comment.replyUser;
            if (u == null) {
                if (comment.replyComment != null) {
                    u = comment.replyComment.user;
                }
            }

            int start = -1, end = -1;
            String rp = "";
            if (u != null) {
                String str = "";
                str += "回复";
                // start skips the two-character prefix, so only "@nickname " is highlighted.
                // Example: nickname "Tom" gives start 2 and end 7.
                start = str.length();
                str += "@" + u.nickname + " ";
                rp = str;
                end = str.length();
            }

            String buffer = rp + comment.getContent();

            // start stays -1 only when there is no reply target, so no highlight span is
            // requested.
            if (start < 0) {
                showCollapsed(buffer, -1, -1, -1);
            } else {
                showCollapsed(buffer, start, end, R.color.ColorCommentLevel1);
            }
        }
    }

    /**
     * Builds the same prefixed text as setExpandText but renders it expanded.
     */
    public void setCollapseText(CommentInfo comment) {
        if (comment != null) {
            User u = comment.replyUser;
            if (u == null) {
                if (comment.replyComment != null) {
                    u = comment.replyComment.user;
                }
            }

            int start = -1, end = -1;
            String rp = "";
            if (u != null) {
                String str = "";
                str += "回复";
                start = str.length();
                str += "@" + u.nickname + " ";
                rp = str;
                end = str.length();
            }

            String buffer = rp + comment.getContent();

            if (start < 0) {
                showExpanded(buffer, -1, -1, -1);
            } else {
                showExpanded(buffer, start, end, R.color.ColorCommentLevel1);
            }
        }
    }

    public void toggleExpand() {
        if (lineCount <= 5)
            return;
        if (collapsed) {
            showExpanded(fullText, highlightStart, highlightEnd, highlightColorId);
        }
        else {
            showCollapsed(fullText, highlightStart, highlightEnd, highlightColorId);
        }
    }

    private void showCollapsed(String text, int start, int end, int colorId) {
        highlightStart = start;
        highlightEnd = end;
        highlightColorId = colorId;
        // lineCount is recomputed only when the text changes.
        if (!TextUtils.equals(this.fullText, text)) {
            this.fullText = text;
            Layout layout = buildLayout(this.fullText);
            lineCount = layout.getLineCount();
        }

        SpannableString spannable = null;

        Layout layout = buildLayout(this.fullText);
        if (layout.getLineCount() > 5) {
            // getLineEnd(4) is the offset just after the fifth line, so this keeps the first five
            // lines.
            String buffer = this.fullText.substring(0, layout.getLineEnd(4)).trim();

            layout = buildLayout(buffer + "...[显示全部]");
            // Drops one character at a time until the text plus ellipsis and label fits in five
            // lines. An empty buffer stops the loop.
            while (layout.getLineCount() > 5) {
                int n = buffer.length() - 1;
                if (n == -1) {
                    break;
                }
                buffer = buffer.substring(0, n);
                layout = buildLayout(buffer + "...[显示全部]");
            }

            buffer += "...";
            // The span starts after "...", so only the label is recoloured and resized.
            int begin1 = buffer.length();

            buffer += "[显示全部]";
            int end1 = buffer.length();
            spannable = new SpannableString(buffer);
            int color = context.getResources().getColor(R.color.ColorTextStrong);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, begin1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int size = context.getResources().getDimensionPixelSize(R.dimen.SizeM);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
            spannable.setSpan(sizeSpan, begin1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spannable == null) {
            spannable = new SpannableString(this.fullText);
        }
        // A start of 0 counts as no highlight. The offsets index from the start of fullText, and
        // the truncated buffer shares that start.
        if (start > 0 && end > 0 && colorId > 0) {
            int color0 = context.getResources().getColor(colorId);
            ForegroundColorSpan span0 = new ForegroundColorSpan(color0);
            spannable.setSpan(span0, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(spannable);

        collapsed = true;
    }

    /**
     * If appending the label adds a line, '#' characters are appended until one more line appears,
     * and then they are swapped for the same number of spaces. Example: before 3 and after 4 give
     * limit 5, so '#' is added until the layout reaches 5 lines. When the label fits without a new
     * line, count stays 0.
     */
    private void showExpanded(String text, int start, int end, int colorId) {
        highlightStart = start;
        highlightEnd = end;
        highlightColorId = colorId;
        if (!TextUtils.equals(this.fullText, text)) {
            this.fullText = text;
            Layout layout = buildLayout(this.fullText);
            lineCount = layout.getLineCount();
        }
        String buffer = this.fullText.trim();

        int count = 0;
        int before = buildLayout(buffer).getLineCount();
        int after = buildLayout(buffer + "[收起]").getLineCount();

        int limit = after + 1;

        while (before < after && after < limit) {
            buffer += "#";
            after = buildLayout(buffer + "[收起]").getLineCount();
            count += 1;
        }

        // Removes exactly the count '#' characters added by the loop.
        buffer = buffer.substring(0, buffer.length() - count);

        StringBuilder sb = new StringBuilder(buffer);
        for (int i = 0; i < count; i++) {
            sb.append(" ");
        }
        buffer = sb.toString();

        // The label span starts after the padding spaces.
        int begin1 = buffer.length();

        buffer += "[收起]";
        int end1 = buffer.length();
        SpannableString spannable = new SpannableString(buffer);
        if (start > 0 && end > 0 && colorId > 0) {
            int color0 = context.getResources().getColor(colorId);
            ForegroundColorSpan span0 = new ForegroundColorSpan(color0);
            spannable.setSpan(span0, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int color1 = context.getResources().getColor(R.color.ColorTextStrong);
        ForegroundColorSpan span1 = new ForegroundColorSpan(color1);
        spannable.setSpan(span1, begin1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int size = context.getResources().getDimensionPixelSize(R.dimen.SizeM);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
        spannable.setSpan(sizeSpan, begin1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spannable);

        collapsed = false;
    }

    /**
     * Uses the view's own paint and line spacing, with the width reduced by horizontal padding, so
     * line counts follow the TextView's own layout.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(),
                layoutWidth - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                getLineSpacingExtra(), false);
    }
}
