/*
 * Search box with a clear button that reports typing and submissions to one SearchListener. A
 * TextWatcher toggles the clear button on every change and forwards edits, while setSearchText
 * uses the suppressCallback flag to keep its own change from being forwarded. The keyboard action
 * submits the typed text, or the hint when the box is empty, and then hides the keyboard.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

import unnamed.KeyboardUtils;

public class SearchBannerView extends FrameLayout {
    public SearchBannerView(Context context) {
        super(context);
        initView(context);
    }

    public SearchBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private EditText editText;
    private View clearView;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_banner_view, this);
        editText = (EditText) findViewById(R.id.editText1);
        clearView = findViewById(R.id.clear);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs before the suppress check, so the clear button also follows text
                // placed by setSearchText.
                setClearVisible(editable.toString().isEmpty() == false);

                // setSearchText sets the flag to false just before its own setText. This branch
                // swallows exactly that one change and then re-arms the flag, so programmatic text
                // never reaches onTextChanged.
                if (suppressCallback == false) {
                    suppressCallback = true;
                    return;
                }

                if (searchListener != null) {
                    searchListener.onTextChanged(editable.toString());
                }
            }
        });

        // 搜索键监听
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                String text = editText.getText().toString();

                // An empty box falls back to the hint, which is written into the box with the
                // caret at the end. Because the flag is true at this point, writing the hint also
                // reports it through onTextChanged.
                if (text.isEmpty()) {
                    CharSequence hint = editText.getHint();

                    text = text.isEmpty() ? hint.toString() : text;

                    if (text.isEmpty() == false) {
                        editText.setText(text);
                        editText.setSelection(text.length());
                    }
                }

                // When both the box and the hint are empty, nothing is submitted and the keyboard
                // stays open.
                if (text.isEmpty() == false) {
                    if (searchListener != null) {
                        searchListener.onSearchSubmitted(text);
                    }
                    KeyboardUtils.hideKeyboard(editText);
                }

                return true;
            }
        });

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true here, so clearing the box does report an empty string through
                // onTextChanged.
                editText.setText("");
                KeyboardUtils.showKeyboard(editText);
            }
        });

        setClearVisible(false);
    }

    private void setClearVisible(boolean visible) {
        if (visible) {
            clearView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the text field does not
            // shift as the button appears and disappears.
            clearView.setVisibility(View.INVISIBLE);
        }
    }

    private SearchListener searchListener;

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setSearchHint(String searchHint) {
        // A null hint is ignored and the previous hint stays.
        if (searchHint != null) {
            SpannableString s = new SpannableString(searchHint);
            // The size is 16 dip because the second argument is true. The span covers the whole
            // hint, so it sets the hint's size apart from the size of typed text.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
            s.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(s);
        }
    }

    /**
     * True means text changes are forwarded to the listener. setSearchText sets it false for
     * exactly one change.
     */
    private boolean suppressCallback = true;

    public void setSearchText(String text) {
        suppressCallback = false;

        // Empty text clears the box and opens the keyboard for typing. Other text is placed with
        // the caret at its end, and the keyboard is closed.
        if (TextUtils.isEmpty(text)) {
            editText.setText("");
            KeyboardUtils.showKeyboard(editText);
        } else {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
            KeyboardUtils.hideKeyboard(editText);
        }
    }

    public interface SearchListener {
        void onTextChanged(String text);

        void onSearchSubmitted(String text);
    }
}
