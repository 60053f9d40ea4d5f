/*
 * Shows a string in two colours when it begins with the given prefix: ColorBody for the prefix and
 * ColorSubWeakBody for the rest; otherwise the text is shown plain.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.netease.gamecenter.R;

public class EmailTextView extends AppCompatTextView {

    public EmailTextView(Context context) {
        super(context);
    }

    public EmailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(CharSequence text, CharSequence prefix) {
        // Both arguments must be non-null, since toString is called on each.
        String content = text.toString();
        String prefixText = prefix.toString();
        if (content.startsWith(prefixText)) {
            Spannable span = new SpannableString(content);
            // Example: prefix "ab" on "abcd" colours range [0, 2) and range [2, 4).
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ColorBody)), 0, prefixText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ColorSubWeakBody)), prefixText.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(span);
        } else {
            setText(content);
        }
    }

}
