/*
 * Drives the login button through a small state machine that swaps three animations: enter, then
 * either loading or success. playEnterAnimation moves from state 0 to 1. startLoadingAnimation
 * moves to 2 and playFinishAnimation to 3, but only from state 1. Each of those two only registers
 * a listener. The actual swap happens in the enter animation's repeat callback set up in
 * initViews, which starts the loading or success animation for states 2 and 3. Both end paths
 * return to state 0 so the cycle can start again, and calls made in any other state are ignored.
 */
package com.netease.gamecenter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.anim.LottieAnimator;

/**
 * 登录按钮View
 */
public class LoginView extends FrameLayout {

    public interface LoginBeginListener {
        void onBegin();
    }

    public interface LoginDoneListener {
        void onDone();
    }

    public interface LoginFinishListener {
        void onStart();
        void onFinish();
    }

    private TextView titleText;
    private LottieAnimator enterAnimator;
    private LottieAnimator loadingAnimator;
    private LottieAnimator successAnimator;
    private CharSequence originalText;

    /**
     * 0 idle, 1 enter playing, 2 loading requested, 3 success requested; changed only by the play
     * methods and the end callbacks.
     */
    private int state;

    public LoginView(Context context) {
        super(context);
        initViews(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        state = 0;

        LayoutInflater.from(context).inflate(R.layout.login_view, this);
        titleText = (TextView) findViewById(R.id.login_view_textView);
        enterAnimator = (LottieAnimator) findViewById(R.id.login_view_lottie1);
        loadingAnimator = (LottieAnimator) findViewById(R.id.login_view_lottie2);
        successAnimator = (LottieAnimator) findViewById(R.id.login_view_lottie3);

        if (attrs != null) {
            // Reads android:text from XML; the array holds just that one attribute, so it is at
            // index 0.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            originalText = array.getText(0);
            titleText.setText(originalText);
            array.recycle();
        }

        enterAnimator.setCustomAnimator(0.f, 1.f, 1200L, -1);
        loadingAnimator.setCustomAnimator(0.f, 1.f, 1200L, 1);
        successAnimator.setCustomAnimator(0.f, 1.f, 1200L, 1);

        enterAnimator.setVisibility(View.GONE);
        loadingAnimator.setVisibility(View.GONE);
        successAnimator.setVisibility(View.GONE);

        // Switching waits for the enter animation to reach a repeat, so a state set by the play
        // methods takes effect at the next loop boundary, not at once.
        enterAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (state == 2) {
                    enterAnimator.cancelAnimation();
                    enterAnimator.setVisibility(View.GONE);
                    loadingAnimator.setVisibility(View.VISIBLE);
                    loadingAnimator.start();
                } else if (state == 3) {
                    enterAnimator.cancelAnimation();
                    enterAnimator.setVisibility(View.GONE);
                    successAnimator.setVisibility(View.VISIBLE);
                    successAnimator.start();
                }
            }
        });
    }

    public void setText(CharSequence text) {
        originalText = text;
        titleText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleText.setEnabled(enabled);
    }

    public void playEnterAnimation(final LoginBeginListener listener) {
        // Ignored unless idle, so repeated taps do not stack listeners or restart the animation.
        if (state == 0) {
            enterAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onBegin();
                    }
                    // The listener removes itself so a later cycle does not call onBegin twice;
                    // the title is cleared once the animation has started.
                    enterAnimator.removeAnimatorListener(this);
                    titleText.setText("");
                }
            });
            enterAnimator.setVisibility(View.VISIBLE);
            enterAnimator.start();
            state = 1;
        }
    }

    /**
     * Only registers the end listener and sets state 2; the loading animation is started later by
     * the enter repeat callback.
     */
    public void startLoadingAnimation(final LoginDoneListener listener) {
        if (state == 1) {
            loadingAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onDone runs 200ms after the loading animation ends; the reset to state 0
                    // happens in the same delayed run, so a new cycle cannot start before it.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDone();
                            }
                            loadingAnimator.setVisibility(View.GONE);
                            state = 0;
                        }
                    }, 200L);
                    loadingAnimator.removeAnimatorListener(this);
                }
            });
            state = 2;
        }
    }

    public void playFinishAnimation(final LoginFinishListener listener) {
        // Also accepted only from state 1, so once loading or finish has been chosen for a cycle,
        // the other call is ignored.
        if (state == 1) {
            successAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    successAnimator.removeAnimatorListener(this);
                    successAnimator.setVisibility(View.GONE);
                    // Restores the title saved by setText or the XML attribute, since
                    // playEnterAnimation blanked it.
                    titleText.setText(originalText);
                    state = 0;
                }
            });
            state = 3;
        }
    }
}
