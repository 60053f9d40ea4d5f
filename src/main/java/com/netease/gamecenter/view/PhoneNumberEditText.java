/*
 * Phone-number input that inserts separating spaces as digits are typed, so the digits fall into
 * groups of three and four, and keeps the cursor at the end. All formatting happens in one text
 * watcher that rewrites the text with setText, and each rewrite re-enters the same watcher.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import unnamed.PhoneNumberFormatter;

public class PhoneNumberEditText extends AppCompatEditText {
    public PhoneNumberEditText(Context context) {
        super(context);
        initFormatter();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFormatter();
    }

    private void initFormatter() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                int nowLength = str.length();
                // Deleting the digit after a separator leaves a trailing space, as in "138 "
                // (length 4) or "138 1234 " (length 9), so that space is cut off as well.
                if (count == 0) {
                    if (nowLength == 4) {
                        CharSequence t = s.subSequence(0, 3);
                        setText(t);
                    }
                    if (nowLength == 9) {
                        CharSequence t = s.subSequence(0, 8);
                        setText(t);
                    }

                }
                // A single typed character that makes the text 4 or 9 long gets a space in front
                // of it, e.g. "1381" becomes "138 1".
                if (count == 1) {
                    if (nowLength == 4) {
                        CharSequence t1 = s.subSequence(0, 3);
                        CharSequence t2 = s.subSequence(3, nowLength);
                        String k = t1.toString() + " " + t2.toString();
                        setText(k);
                    }
                    if (nowLength == 9) {
                        CharSequence t1 = s.subSequence(0, 8);
                        CharSequence t2 = s.subSequence(8, nowLength);
                        String k = t1.toString() + " " + t2.toString();
                        setText(k);
                    }
                } else {
                    // Deletions, pastes, multi-character changes and the re-entrant calls caused
                    // by setText go through the formatter; the equality check ends the re-entry
                    // once the text is stable.
                    String formatted = PhoneNumberFormatter.formatMobile(s);
                    if (!s.toString().equals(formatted)) {
                        setText(formatted);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Puts the cursor after the last character after every change, including the
                // rewrites above.
                setSelection(getText().toString().length());
            }
        });
    }
}
