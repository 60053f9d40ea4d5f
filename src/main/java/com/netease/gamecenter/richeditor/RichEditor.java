/*
 * Keeps the old rich editor's method names and listener types on top of the richwidget editor.
 * Each legacy method forwards to its current form, and the listener setters wrap the legacy
 * callbacks in an OnEventListener.
 */
package com.netease.gamecenter.richeditor;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Older face of the rich editor, kept by the first comment screens: the same editor under the
 * method names they call.
 */
public class RichEditor extends com.netease.gamecenter.richwidget.RichEditor {

    public interface OnTextChangeListener {
        void onTextChange(String html);
    }

    public interface RichEditorEventListener {
        void onReady(boolean ready);

        void onTextChange(String html);

        void onImageClick(String url, String id);

        void onImageUpload(String url, String id);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers through setOnEventListener, so it replaces any event listener set before,
     * including one set by the other overload. Only content changes are passed on.
     */
    public void setOnTextChangeListener(final OnTextChangeListener l) {
        setOnEventListener(new OnEventListener() {
            public void onContentChanged(String html) {
                l.onTextChange(html);
            }
        });
    }

    public void setOnEventListener(final RichEditorEventListener l) {
        setOnEventListener(new OnEventListener() {
            // The ready call is forwarded with the flag the base editor sends.
            public void onEditorReady(boolean firstReady) {
                l.onReady(firstReady);
            }

            public void onContentChanged(String html) {
                l.onTextChange(html);
            }
        });
    }

    public void insertImage(String url, String alt, String width, String height) {
        insertImage(url, alt, width, height, false);
    }

    /**
     * Places the image the same way as the four-argument form, without the fixed flag.
     */
    public void insertImage(String url, String alt, String width, String height, int degree) {
        insertImage(url, alt, width, height, false);
    }

    public void focusEditor() {
        focus();
    }

    public void blurEditor() {
        blur();
    }

    /**
     * Same as blurEditor: focus is cleared.
     */
    public void clearFocusEditor() {
        blur();
    }

    public void finishInput() {
    }
}
