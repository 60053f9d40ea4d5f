/*
 * Collects a six-digit SMS code for the phone number passed in the "phone" extra and submits it to
 * verify identity before a payment password is set. Six single-character inputs share one text
 * watcher that enables the submit view only when every box is filled. Submitting joins the digits
 * in order, locks the inputs and blocks back navigation until an error response unlocks them. A
 * Handler-based countdown disables the resend link for 60 seconds at creation and after each sent
 * SMS. A token login marks the activity verified and opens the password-setting screen; leaving
 * unverified reports a cancel to PaymentManager.
 */
package com.netease.gamecenter.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.AuthcodeEditText;
import com.netease.gamecenter.view.LoginView;
import com.netease.loginapi.expose.URSAPI;

import unnamed.PaymentManager;
import unnamed.ToastHelper;

public class VerifyPhoneActivity extends BaseLoginActivity {
    private String phoneNumber;
    private AuthcodeEditText digit1;
    private AuthcodeEditText digit2;
    private AuthcodeEditText digit3;
    private AuthcodeEditText digit4;
    private AuthcodeEditText digit5;
    private AuthcodeEditText digit6;
    private LoginView loginView;
    private TextView resendView;
    private Countdown countdown;
    /**
     * Set only in loginWithToken; onDestroy reads it to decide whether to report the verification
     * as canceled.
     */
    private boolean verified = false;
    /**
     * True from the start of a submission until handleUrsError's finish animation completes; while
     * true, back presses are ignored.
     */
    private boolean submitting = false;

    @Override
    public String getScreenName() {
        return "identity_verify_captcha";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; a missing or empty extra ends the activity after an error
        // toast.
        phoneNumber = getIntent().getStringExtra("phone");
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastHelper.showError(this, "未知号码", new ToastHelper.OnDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
            // Returning here skips setContentView and startCountdown, so the views stay unset and
            // countdown stays null; onDestroy's null check covers this path.
            return;
        }

        setContentView(R.layout.activity_verify_phone);
        digit1 = (AuthcodeEditText) findViewById(R.id.editText1);
        digit2 = (AuthcodeEditText) findViewById(R.id.editText2);
        digit3 = (AuthcodeEditText) findViewById(R.id.editText3);
        digit4 = (AuthcodeEditText) findViewById(R.id.editText4);
        digit5 = (AuthcodeEditText) findViewById(R.id.editText5);
        digit6 = (AuthcodeEditText) findViewById(R.id.editText6);
        loginView = (LoginView) findViewById(R.id.btn);
        resendView = (TextView) findViewById(R.id.textView1);
        TextView phoneHint = (TextView) findViewById(R.id.phone);
        phoneHint.setText(phoneNumber);

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One watcher instance is shared by all six digit inputs, and only afterTextChanged acts,
        // re-checking whether every box is filled.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        digit1.addTextChangedListener(watcher);
        digit2.addTextChangedListener(watcher);
        digit3.addTextChangedListener(watcher);
        digit4.addTextChangedListener(watcher);
        digit5.addTextChangedListener(watcher);
        digit6.addTextChangedListener(watcher);
        AuthcodeEditText.linkInputs(digit1, digit2, digit3, digit4, digit5, digit6);
        digit1.focusAndShowKeyboard(true);
        // Starts disabled because all inputs are empty; updateSubmitState enables it once each of
        // the six boxes has text.
        loginView.setEnabled(false);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code1 = digit1.getText().toString();
                final String code2 = digit2.getText().toString();
                final String code3 = digit3.getText().toString();
                final String code4 = digit4.getText().toString();
                final String code5 = digit5.getText().toString();
                final String code6 = digit6.getText().toString();
                // Repeats the all-filled check from updateSubmitState as a guard at click time.
                if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2) ||
                    TextUtils.isEmpty(code3) || TextUtils.isEmpty(code4) ||
                    TextUtils.isEmpty(code5) || TextUtils.isEmpty(code6)) {
                    ToastHelper.showError(VerifyPhoneActivity.this, "请输入6位验证码");
                    return;
                }

                // Digits join in box order, so boxes holding 4,0,7,1,9,2 give "407192".
                final String smsCode = code1+code2+code3+code4+code5+code6;
                loginView.playEnterAnimation(new LoginView.LoginBeginListener() {
                    @Override
                    public void onBegin() {
                        // The request goes out when the enter animation begins; the inputs stay
                        // disabled and back stays blocked until handleUrsError re-enables them.
                        verifySmsCode(phoneNumber, smsCode);
                        submitting = true;

                        digit1.setEnabled(false);
                        digit2.setEnabled(false);
                        digit3.setEnabled(false);
                        digit4.setEnabled(false);
                        digit5.setEnabled(false);
                        digit6.setEnabled(false);
                    }
                });
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode(phoneNumber);
            }
        });
        // The first countdown runs as soon as the screen is built, so resend is unavailable for
        // the first 60 seconds.
        startCountdown(60);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed entirely during a submission; otherwise the activity closes with the
        // right-slide transition.
        if (!submitting) {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdown != null) {
            // Drops pending tick messages so the Handler stops updating the destroyed activity's
            // resend view.
            countdown.removeCallbacksAndMessages(null);
        }

        // Any exit without a successful loginWithToken, including the missing-phone path, reports
        // a cancel.
        if (!verified) {
            PaymentManager.getInstance().onVerifyCanceled();
        }
    }

    /**
     * 启动倒计时
     * @param totalSeconds 总共秒数
     */
    private void startCountdown(int totalSeconds) {
        // Non-positive totals are ignored; one Countdown instance is created lazily and reused,
        // each start supplying a fresh listener.
        if (totalSeconds > 0) {
            if (countdown == null) {
                countdown = new Countdown();
            }
            // onStart disables and greys the resend view, onTick shows the remaining seconds such
            // as "60s", and onFinish re-enables it with the resend text and stronger color.
            countdown.start(totalSeconds, new CountdownListener() {
                @Override
                public void onStart() {
                    resendView.setEnabled(false);
                    resendView.setTextColor(getResources().getColor(R.color.ColorSubWeakBody));
                }

                @Override
                public void onTick(int remainedSeconds) {
                    resendView.setText(remainedSeconds + "s");
                }

                @Override
                public void onFinish() {
                    resendView.setEnabled(true);
                    resendView.setText("重新获取验证码");
                    resendView.setTextColor(getResources().getColor(R.color.ColorStrongBody));
                }
            });
        }
    }

    /**
     * Enables the submit view only when all six inputs are non-empty; a single empty box disables
     * it.
     */
    private void updateSubmitState() {
        final String code1 = digit1.getText().toString();
        final String code2 = digit2.getText().toString();
        final String code3 = digit3.getText().toString();
        final String code4 = digit4.getText().toString();
        final String code5 = digit5.getText().toString();
        final String code6 = digit6.getText().toString();
        if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2) ||
                TextUtils.isEmpty(code3) || TextUtils.isEmpty(code4) ||
                TextUtils.isEmpty(code5) || TextUtils.isEmpty(code6)) {
            loginView.setEnabled(false);
        } else {
            loginView.setEnabled(true);
        }
    }

    @Override
    protected void onSmsSent() {
        // Restarts the 60-second countdown after each SMS the base class reports as sent,
        // disabling resend again.
        startCountdown(60);
    }

    @Override
    protected void showMessage(String msg) {

    }

    @Override
    protected void loginWithToken(final String ursId, final String ursToken, final int loginType) {
        // Set before the animation so that onDestroy, which runs after finish, does not report a
        // cancel.
        verified = true;
        loginView.startLoadingAnimation(new LoginView.LoginDoneListener() {
            @Override
            public void onDone() {
                // Passes the login type, URS id and token on to the password-setting screen, then
                // returns RESULT_OK to the caller.
                SetPayPswdActivity.start(VerifyPhoneActivity.this, loginType, ursId, ursToken);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onLoginSucceeded() {

    }

    @Override
    protected void onLoginFailed() {

    }

    @Override
    protected void handleUrsError(URSAPI api, String error) {
        // The error toast appears when the finish animation starts; submitting is cleared and the
        // inputs unlocked only at its end, so back stays blocked during the animation.
        loginView.playFinishAnimation(new LoginView.LoginFinishListener() {
            @Override
            public void onStart() {
                ToastHelper.showError(VerifyPhoneActivity.this, error);
            }

            @Override
            public void onFinish() {
                submitting = false;

                digit1.setEnabled(true);
                digit2.setEnabled(true);
                digit3.setEnabled(true);
                digit4.setEnabled(true);
                digit5.setEnabled(true);
                digit6.setEnabled(true);
            }
        });
    }

    @Override
    protected boolean shouldSaveTokens() {
        return false;
    }

    /**
     * 用于倒计时
     */
    static class Countdown extends Handler {
        private CountdownListener listener;
        /**
         * Decreases by one per handled message and ends at -1 after onFinish, after which no
         * further message is queued.
         */
        private int remainedSeconds;

        private Countdown() {}

        private void start(int seconds, CountdownListener listener) {
            if (seconds <= 0 || listener == null) {
                return;
            }

            remainedSeconds = seconds;
            this.listener = listener;
            listener.onStart();
            // The first message is sent immediately, so onTick fires with the full count right
            // after onStart.
            sendMessage(obtainMessage(0));
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Guards against a message being handled with no listener set.
            if (listener == null) {
                return;
            }

            // With start(60), ticks show 60 down to 1 one second apart; the message handled once
            // the count reaches 0 calls onFinish and queues nothing, so finish comes about 60
            // seconds after start.
            if (remainedSeconds > 0) {
                listener.onTick(remainedSeconds);
                sendMessageDelayed(obtainMessage(0), 1000);
            } else {
                listener.onFinish();
            }
            remainedSeconds--;
        }
    }

    /**
     * 用于倒计时UI回调
     */
    interface CountdownListener {
        void onStart();
        void onTick(int remainedSeconds);
        void onFinish();
    }
}
