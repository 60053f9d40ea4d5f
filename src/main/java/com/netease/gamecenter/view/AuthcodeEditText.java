/*
 * Builds a row of numeric boxes for entering a code one character per box. linkInputs wires a
 * group together. Typing one character moves focus to the next box. Delete in an empty box erases
 * the last character of the box before it and focuses that box. A paste into the first box spreads
 * the other pasted characters over the remaining boxes. Only the box flagged first handles touches
 * and the text menu normally; the others just take focus and show the keyboard when tapped.
 */
package com.netease.gamecenter.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AuthcodeEditText extends AppCompatEditText {
    public interface OnPasteListener {
        void onPaste(String data);
    }

    public interface OnKeyDelListener {
        void onKeyDel(View view);
    }
    
    private boolean first = false;
    private OnPasteListener pasteListener;
    private OnKeyDelListener keyDelListener;

    /**
     * Null or empty input does nothing. The listeners keep a reference to the inputs array and
     * read its elements each time they run.
     */
    public static void linkInputs(final AuthcodeEditText... inputs) {
        if (inputs != null && inputs.length != 0) {
            inputs[0].setFirst(true);
            inputs[0].setOnPasteListener(new OnPasteListener() {
                @Override
                public void onPaste(String data) {
                    // The first box gets the whole paste through the normal paste action, and
                    // character i goes to box i. For example, "1234" over 4 boxes puts 2, 3 and 4
                    // into boxes 1 to 3, and characters beyond the box count are dropped.
                    if (data != null && data.length() > 1) {
                        for (int i = 1; i < inputs.length; ++i) {
                            if (i < data.length()) {
                                inputs[i].setText(data.substring(i, i + 1));
                            }
                        }
                    }
                }
            });

            OnKeyDelListener listener = new OnKeyDelListener() {
                @Override
                public void onKeyDel(View view) {
                    // Starts at 1 because the first box has no box before it, so a delete there is
                    // ignored.
                    for (int i = 1; i < inputs.length; ++i) {
                        if (inputs[i] == view) {
                            Editable text = inputs[i - 1].getText();
                            if (text.length() > 0) {
                                text.delete(text.length() - 1, text.length());
                            }
                            inputs[i - 1].focusAndShowKeyboard(false);
                            break;
                        }
                    }
                }
            };

            for (AuthcodeEditText e : inputs) {
                e.setKeyDelListener(listener);
            }

            for (int i = 0; i < inputs.length; ++i) {
                final AuthcodeEditText current = inputs[i];
                final AuthcodeEditText next = i == inputs.length - 1 ? null : inputs[i + 1];
                current.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Focus moves only when the length is exactly 1, so deleting to empty does
                        // not move it. The last box refocuses itself, which puts its cursor at the
                        // end.
                        if (editable.length() == 1) {
                            if (next == null) current.focusAndShowKeyboard(false);
                            else next.focusAndShowKeyboard(false);
                        }
                    }
                });
            }
        }
    }

    public AuthcodeEditText(Context context) {
        super(context);
        init();
    }

    public AuthcodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);

        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Fires only on key-down of delete in an empty box, since a non-empty box handles
                // the delete itself; returning false lets normal key handling go on.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && AuthcodeEditText.this.getText().length() == 0) {
                    if (keyDelListener != null)
                        keyDelListener.onKeyDel(AuthcodeEditText.this);
                }
                return false;
            }
        });

        setBackground(null);
    }

    /**
     * Puts the cursor at the end before focusing so typing appends. The keyboard is shown only on
     * request, and the automatic focus moves pass false.
     */
    public void focusAndShowKeyboard(boolean showKeyboard) {
        setSelection(getText().length());
        requestFocus();

        if (showKeyboard) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) inputMethodManager.showSoftInput(this, 0);
        }
    }

    public void setOnPasteListener(OnPasteListener l) {
        pasteListener = l;
    }

    public void setKeyDelListener(OnKeyDelListener l) {
        keyDelListener = l;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Non-first boxes consume every touch without passing it to the framework, so no selection
        // or text menu opens there, and a tap only focuses them with the keyboard. The first box
        // keeps normal handling but moves the cursor to the end on release.
        boolean ret = true;
        if (first) {
            ret = super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setSelection(getText().length());
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                focusAndShowKeyboard(true);
            }
        }
        return ret;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returns true for every item, so non-first boxes, and any item other than paste on the
        // first box, are consumed with no effect. The paste runs first, then the clipboard's first
        // item is read and forwarded to the paste listener.
        boolean ret = true;
        if (id == android.R.id.paste && first) {
            ret = super.onTextContextMenuItem(id);
            ClipboardManager m = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = m != null ? m.getPrimaryClip() : null;
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                String data = clip.getItemAt(0).getText().toString();
                if (pasteListener != null) {
                    pasteListener.onPaste(data);
                }
            }
        }
        return ret;
    }
}
