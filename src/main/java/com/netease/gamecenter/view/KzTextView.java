/*
 * Shows text with optional extra spacing between characters and a highlighted keyword. The plain
 * string and keyword live in fields, and the styled text on screen is rebuilt from them. Both
 * setText variants and setLetterSpacing store their input and then call applySpans, which is the
 * only path that hands text to the superclass. getText returns the stored string, not the styled
 * one. Above API N_MR1, a single-line, end-ellipsized view with a length filter has its text
 * shortened before display.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;

import unnamed.VideoStyleables;

public class KzTextView extends AppCompatTextView {
    private float letterSpacing = 0.0f;
    /**
     * Has no initializer, so a value stored by a setText call made during the superclass
     * constructor survives field initialization, while letterSpacing and keyword are reset to
     * their declared values afterwards.
     */
    private String text;
    /**
     * The plain setText overload leaves this as it is, so a keyword given once keeps highlighting
     * later texts until it is replaced.
     */
    private String keyword = "";

    public KzTextView(Context context) {
        super(context);
        setTypeface(AppContext.getInstance().defaultFont);
    }

    public KzTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppContext.getInstance() != null) {
            setTypeface(AppContext.getInstance().defaultFont);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.KzTextView);
        boolean isBold = a.getBoolean(R.styleable.KzTextView_textBold, false);
        setBold(isBold);
        float letterSpacing = a.getDimension(R.styleable.KzTextView_kzLetterSpacing, 0.0f);
        setLetterSpacing(letterSpacing);
        a.recycle();
    }

    public KzTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(AppContext.getInstance().defaultFont);
    }

    @Override
    public CharSequence getText() {
        return this.text;
    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applySpans();
    }

    public void setBold(boolean isBold) {
        getPaint().setFakeBoldText(isBold);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (text != null) {
            this.text = text.toString();
        } else {
            this.text = "";
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            truncateText();
        }
        applySpans();
    }

    public void setText(CharSequence text, CharSequence keyword) {
        if (text != null) {
            this.text = text.toString();
        } else {
            this.text = "";
        }
        if (keyword != null) {
            this.keyword = keyword.toString();
        } else {
            this.keyword = "";
        }
        applySpans();
    }

    private void applySpans() {
        if (text == null) {
            return;
        }
        if (letterSpacing <= 0) {
            if (keyword == null || keyword.isEmpty()) {
                super.setText(text, TextView.BufferType.NORMAL);
            } else {
                // Case-insensitive match on the first occurrence only: "Game" in "my game" is
                // found at 3, so indices 3 to 7 are coloured.
                int index = text.toLowerCase().indexOf(keyword.toLowerCase());
                if (index >= 0) {
                    SpannableString span = new SpannableString(text);
                    span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ColorSearchTipHighlight)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    super.setText(span, TextView.BufferType.SPANNABLE);
                } else {
                    super.setText(text, TextView.BufferType.NORMAL);
                }
            }
        } else {
            // Puts a no-break space between each pair of characters, so "abc" becomes a, space, b,
            // space, c, and original character k sits at index 2k.
            final StringBuilder text2Build = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                text2Build.append(text.charAt(i));
                if (i + 1 < text.length()) {
                    text2Build.append("\u00A0");
                }
            }
            SpannableString text2 = new SpannableString(text2Build.toString());
            // set letter spacing
            if (text2Build.toString().length() > 1) {
                for (int i = 1; i < text2Build.toString().length(); i += 2) {
                    // Only the odd indices, the inserted spaces, are scaled; a spacing of 4 gives
                    // a horizontal scale of 0.5.
                    text2.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // set keyword text color
            if (keyword != null && !keyword.isEmpty()) {
                // Case-sensitive here, unlike the unspaced branch. The indices are doubled to
                // match the spaced text: keyword "bc" in "abcd" starts at 1 and covers 2 to 5, so
                // b, the space and c are coloured but not the space that follows.
                int index = text.indexOf(keyword);
                if (index >= 0) {
                    text2.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ColorTextStrong)), index * 2, (index + keyword.length()) * 2 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            super.setText(text2, TextView.BufferType.SPANNABLE);
        }
    }

    private void truncateText() {
        // Only single-line views ellipsized at the end are shortened.
        if (TextUtils.TruncateAt.END != getEllipsize() || this.getMaxLines() != 1) return;

        InputFilter[] filters = getFilters();
        int maxLength = -1;
        // The first LengthFilter found sets the limit; with none, maxLength stays -1 and the text
        // is left as it is.
        for (InputFilter inputFilter : filters) {
            if (inputFilter instanceof InputFilter.LengthFilter) {
                InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) inputFilter;
                maxLength = lengthFilter.getMax();
                break;
            }
        }
        if (maxLength != -1) {
            int textLength = text.length();
            if (maxLength < textLength) {
                // Text longer than the filter's maximum becomes its first three characters plus
                // "...", whatever the maximum: with a limit of 10, "abcdefghijklmn" becomes
                // "abc...".
                StringBuilder builder = new StringBuilder(text.substring(0, 3));
                builder.append("...");
                this.text = builder.toString();
            }
        }
    }
}
