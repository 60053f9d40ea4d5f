/*
 * A panel that pages through two emoji grids and writes the chosen item into a bound EditText,
 * taking turns with the soft keyboard. initViews inflates the pager, setActivity builds its
 * adapter, and setEditText and setEmojiButton each rebind listeners through bindControls.
 * keyboardEnabled and keyboardShown are set through setKeyBorardEnable, which shows the panel
 * after a delay through keyHandler and hides it at once. setKeyBorardEnable uses toggleButton
 * without a null check, so the button must be set first.
 */
package com.netease.gamecenter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.gamecenter.R;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.activity.BaseActivity;

import java.util.Arrays;
import java.util.List;

import unnamed.EmojiItem;
import unnamed.KaomojiPackOne;
import unnamed.KaomojiPackTwo;
import unnamed.KeyboardUtils;

public class EmojiKeyboard extends LinearLayout implements KzEmojiGridFragment.OnEmojiClickListener {
    private EditText inputEditText;
    private BaseActivity activity;

    private ViewPager pager;
    private ViewPagerIndicator indicator;

    private PagerAdapter pagerAdapter;

    private View toggleButton;

    private boolean keyboardShown = false;

    private boolean keyboardEnabled = false;

    /**
     * Message 1 shows the panel and message 2 clears focus and hides the soft keyboard; other
     * codes, such as the 0 sent on touch, do nothing.
     */
    private Handler keyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setVisibility(VISIBLE);
                    break;
                case 2:
                    inputEditText.clearFocus();
                    KeyboardUtils.hideKeyboard(inputEditText);
                    break;
            }
        }
    };

    public EmojiKeyboard(Context context) {
        super(context);
        initViews(context);
    }

    public EmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EmojiKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmojiKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.emoji_keyboard, this, true);
        pager = (ViewPager) findViewById(R.id.emoji_pager);
        indicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        // Attaches the adapter only if setActivity has already built one; otherwise setActivity
        // attaches it later.
        if (pagerAdapter != null) {
            pager.setAdapter(pagerAdapter);
            indicator.setViewPager(pager);
        }
        bindControls();
    }

    public void setEditText(EditText editText) {
        inputEditText = editText;
        // Each setter rebinds both listeners, replacing any set earlier on the same views.
        bindControls();
    }

    public void setEmojiButton(View button) {
        toggleButton = button;
        bindControls();
    }

    /** Hides the panel, as when the screen comes back. */
    public void refresh() {
        if (toggleButton != null) {
            // Keeps the enabled flag but marks the panel not shown, which hides it and deselects
            // the button.
            setKeyBorardEnable(keyboardEnabled, false);
        }
    }

    private void bindControls() {
        if (toggleButton != null) {
            toggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleKeyboard();
                }
            });
        }
        if (inputEditText != null) {
            inputEditText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the text field hides the panel; returning false lets the EditText
                    // handle the touch itself, such as taking focus.
                    setKeyBorardEnable(true, false);
                    keyHandler.sendEmptyMessageDelayed(0, 50);
                    return false;
                }
            });
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        if (this.activity != null) {
            // Two pages, with this view registered as the click listener on both.
            pagerAdapter = new EmojiPagerAdapter(
                    this.activity.getSupportFragmentManager(),
                    Arrays.asList(
                            KzEmojiGridFragment.newInstance(KaomojiPackOne.items).setOnEmojiClickListener(this),
                            KzEmojiGridFragment.newInstance(KaomojiPackTwo.items).setOnEmojiClickListener(this)
                    ));
            if (pager != null) {
                pager.setAdapter(pagerAdapter);
                indicator.setViewPager(pager);
            }
        }
    }

    /**
     * The first press enables and shows the panel; later presses flip whether it is shown. The
     * soft keyboard then goes the opposite way, so only one of the two is up: pressing while the
     * panel is shown hides it and opens the soft keyboard.
     */
    private void toggleKeyboard() {
        if (!keyboardEnabled) {
            setKeyBorardEnable(true, true);
        } else {
            setKeyBorardEnable(true, !keyboardShown);
        }

        if (!keyboardShown) {
            KeyboardUtils.showKeyboard(inputEditText);
        } else {
            KeyboardUtils.hideKeyboard(inputEditText);
        }
    }

    public void setKeyBorardEnable(boolean enabled, boolean shown) {
        this.keyboardEnabled = enabled;
        this.keyboardShown = shown;
        if (keyboardEnabled && keyboardShown) {
            // Showing waits 250 ms, while hiding is immediate and cancels a pending show, so a
            // quick show then hide leaves the panel hidden.
            keyHandler.sendEmptyMessageDelayed(1, 250);
            toggleButton.setSelected(true);
        } else {
            keyHandler.removeMessages(1);
            setVisibility(GONE);
            toggleButton.setSelected(false);
        }
    }

    @Override
    public void onEmojiClick(EmojiItem emoji) {
        // code point of the entry that acts as the delete key
        String deleteShortcut = EmojiItem.fromCodePoint(128281);
        // The delete entry sends a KEYCODE_DEL down event to the EditText, as a backspace press
        // would, instead of inserting text.
        if (emoji.getText().equals(deleteShortcut)) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        } else {
            int start = inputEditText.getSelectionStart();
            int end = inputEditText.getSelectionEnd();

            // A selection start of -1 means there is no cursor, so the item is appended at the
            // end.
            if (start == -1) {
                inputEditText.append(emoji.getText());
            } else {
                Editable s = inputEditText.getText();
                if (end == -1) {
                    s.insert(start, emoji.getText());
                } else {
                    // A backwards selection has start after end, so min and max order the range; a
                    // plain cursor (start equal to end) turns into an insert.
                    s.replace(Math.min(start, end), Math.max(start, end), emoji.getText());
                }
            }
        }
    }

    /**
     * Serves the fixed list of grid fragments in the order given.
     */
    class EmojiPagerAdapter extends FragmentStatePagerAdapter {

        private List<KzEmojiGridFragment> fragments;

        public EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
