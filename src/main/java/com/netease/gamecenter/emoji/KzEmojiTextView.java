/*
 * Text view that turns every non-empty text it is given into a SpannableStringBuilder with emoji
 * spans before passing it to the superclass. The spans cover a start and a maximum count read from
 * attributes. Every constructor ends in loadAttributes, which re-sets the current text so the
 * spans are rebuilt with the values just loaded rather than those in place when the text was first
 * set.
 */
package com.netease.gamecenter.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.gamecenter.R;

import unnamed.EmojiSpans;
import unnamed.VideoStyleables;

public class KzEmojiTextView extends AppCompatTextView {

    private int emojiStyle = 0;

    private int emojiMode;

    private int emojiSize;

    /**
     * -1 is the value kept when no attribute sets a length.
     */
    private int emojiMaxCount = -1;

    private int originalTextSize;

    private boolean useSystemDefault = false;


    public KzEmojiTextView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public KzEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public KzEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        originalTextSize=(int) getTextSize();
        // Without attributes only the emoji size is set; mode, start, count and the system-default
        // flag keep their field values (0, 0, -1, false).
        if (attrs == null) {
            emojiSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, VideoStyleables.Styleable.KzEmoji);
            emojiSize = (int) a.getDimension(R.styleable.KzEmoji_emojiconSize, getTextSize());
            emojiMode = a.getInt(R.styleable.KzEmoji_emojiconAlignment, 1);
            useSystemDefault = a.getBoolean(R.styleable.KzEmoji_emojiconUseSystemDefault, false);
            emojiStyle = a.getInteger(R.styleable.KzEmoji_emojiconTextStart, 0);
            emojiMaxCount = a.getInteger(R.styleable.KzEmoji_emojiconTextLength, -1);
            useSystemDefault = a.getBoolean(R.styleable.KzEmoji_emojiconUseSystemDefault, false);
            a.recycle();
        }

        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null or empty text goes to the superclass unchanged, with no builder.
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiSpans.applySpansRange(getContext(), builder, emojiSize, emojiMode,originalTextSize,emojiStyle,emojiMaxCount, useSystemDefault);
            text = builder;
        }
        super.setText(text, type);
    }

    public void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
        // The single-argument setText reaches the overridden two-argument form, so the spans are
        // rebuilt at the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // The new flag is not applied until the next setText.
        this.useSystemDefault = useSystemDefault;
    }
}
