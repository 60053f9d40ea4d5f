/*
 * Collects a six-character payment password through a hidden EditText and mirrors its length in
 * six dot views. The text watcher copies the field into pswd and redraws the dots while input is
 * enabled. Once six characters are reached it disables input, waits 200 ms and passes that exact
 * string to the InputListener, then re-enables input. The copy and paste action menus on the
 * hidden field are suppressed. Callers reset the entry with clearInput, for example after a wrong
 * password.
 */
package com.netease.gamecenter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.netease.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.KeyboardUtils;
import unnamed.Logger2;

public class PayPswdView extends RelativeLayout {
    public PayPswdView(Context context) {
        super(context);
        initView(context);
    }

    public PayPswdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PayPswdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public PayPswdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private View editGroup;

    /**
     * Dot views in left-to-right order; updateDots shows dot i only when i is less than the
     * current input length.
     */
    private List<View> dotViews = new ArrayList<>();

    private EditText fakeEdit;

    /**
     * Latest text of the hidden field; null before any input and after clearInput.
     */
    private String pswd;

    /**
     * Shared by the watcher and the delayed callback: false from the moment six characters are
     * reached until the listener has been called, and while false, edits update neither pswd nor
     * the dots.
     */
    private boolean enabled = true;

    // Suppresses the copy/paste action menus on the hidden input field
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    private void initView(Context context) {
        // Inflated without a parent and added at the end of initView, so the layout's root becomes
        // this view's only child.
        View root = inflate(context, R.layout.view_pay_pswd, null);

        editGroup = root.findViewById(R.id.set_pswd_edit_group);
        dotViews.add(root.findViewById(R.id.set_pswd_edit_1));
        dotViews.add(root.findViewById(R.id.set_pswd_edit_2));
        dotViews.add(root.findViewById(R.id.set_pswd_edit_3));
        dotViews.add(root.findViewById(R.id.set_pswd_edit_4));
        dotViews.add(root.findViewById(R.id.set_pswd_edit_5));
        dotViews.add(root.findViewById(R.id.set_pswd_edit_6));

        fakeEdit = root.findViewById(R.id.set_pswd_fake_edit);
        fakeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (enabled) {
                    Logger2.log("SetPswd", "onTextChanged: length=" + s.length());
                    pswd = s.toString();
                    updateDots();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled check lets one completed entry be delivered only once, so a further
                // keystroke inside the 200 ms window does not schedule a second callback.
                if (pswd.length() >= 6) {
                    if (enabled) {
                        Logger2.log("SetPswd", "afterTextChanged: length=" + s.length());
                        enabled = false;
                        // Captured so that the callback delivers the six characters seen now, even
                        // if the field changes before the delay ends.
                        final String copy = pswd;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onPswdInput(copy);
                                }
                                enabled = true;
                            }
                        }, 200);
                    }
                }
            }
        });
        // Insertion action modes can only be customised from API 23, so the paste-handle menu is
        // suppressed only there; the selection menu is suppressed on every version.
        fakeEdit.setCustomSelectionActionModeCallback(actionCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fakeEdit.setCustomInsertionActionModeCallback(actionCallback);
        }
        editGroup.setEnabled(false);
        KeyboardUtils.showKeyboard(fakeEdit);

        addView(root);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private InputListener listener;

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    public void clearInput() {
        // Clearing the field runs the watcher; if input is enabled it sees empty text. Setting
        // pswd to null afterwards still hides all six dots.
        fakeEdit.getText().clear();
        pswd = null;
        updateDots();
    }

    private void updateDots() {
        int length = pswd == null ? 0 : pswd.length();
        for (int i = 0; i < dotViews.size(); i++) {
            View dot = dotViews.get(i);
            if (i < length) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.GONE);
            }
        }
    }

    public interface InputListener {
        void onPswdInput(String pswd);
    }
}
