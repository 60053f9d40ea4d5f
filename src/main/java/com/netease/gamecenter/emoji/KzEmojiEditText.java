/*
 * Edit field that re-applies emoji spans to its own editable text on every text change. The spans
 * use an emoji size, an alignment mode, the text size at load time and a system-default flag. The
 * one-argument constructor takes the text size for both sizes and leaves the mode at 0. The
 * attribute constructors read the KzEmoji styleable and then call setText(getText()), so the spans
 * are applied with the values just loaded.
 */
package com.netease.gamecenter.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;

import unnamed.EmojiSpans;
import unnamed.VideoStyleables;

public class KzEmojiEditText extends AppCompatEditText {

    private boolean useSystemDefault = true;

    private int emojiMode;

    private int emojiSize;

    private int originalTextSize;

    public KzEmojiEditText(Context context) {
        super(context);
        setTypeface(AppContext.getInstance().defaultFont);
        originalTextSize=(int) getTextSize();
        emojiSize = (int) getTextSize();
    }

    public KzEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor skips the default font, and only in the layout editor preview; the
        // other two always set it.
        if(!isInEditMode()){
            setTypeface(AppContext.getInstance().defaultFont);
        }
        loadAttributes(attrs);
    }

    public KzEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(AppContext.getInstance().defaultFont);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, VideoStyleables.Styleable.KzEmoji);
        // The size defaults to the text size, the mode to 1 and the system default to true.
        emojiSize = (int) a.getDimension(R.styleable.KzEmoji_emojiconSize, getTextSize());
        emojiMode = a.getInt(R.styleable.KzEmoji_emojiconAlignment, 1);
        useSystemDefault = a.getBoolean(R.styleable.KzEmoji_emojiconUseSystemDefault,true);
        a.recycle();
        originalTextSize=(int) getTextSize();
        // Re-setting the text fires onTextChanged, so any existing text gets spans built from the
        // attribute values just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Runs on every edit, so typed or pasted text gets spans as soon as it changes.
        applyEmoji();
    }

    public void setEmojiSize(int pixels) {
        emojiSize = pixels;
        // Re-applies at once to the current text with the new size.
        applyEmoji();
    }

    private void applyEmoji() {
        EmojiSpans.applySpans(getContext(), getText(), emojiSize, emojiMode,originalTextSize,useSystemDefault);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Nothing is re-applied here; the flag takes effect on the next text change.
        this.useSystemDefault = useSystemDefault;
    }

}
