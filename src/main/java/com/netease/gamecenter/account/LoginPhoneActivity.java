/*
 * Runs the SMS-code step of phone sign-in. It reads the phone number from the launching intent,
 * collects a code split across six input fields, and submits the joined code through
 * verifySmsCode. A handler-driven countdown keeps the resend button disabled for 60 seconds; it is
 * started in onCreate and restarted from onSmsSent. The isSubmitting flag is set when the submit
 * animation begins and blocks back navigation and resending. The failure callbacks clear it and
 * re-enable the inputs, while success returns RESULT_OK and finishes after the loading animation.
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

import unnamed.NotificationPopup;

public class LoginPhoneActivity extends BaseLoginActivity {

  @Override
  public String getScreenName() {
    return "login_phone";
  }

  private String phoneNumber;
  private AuthcodeEditText codeEdit1;
  private AuthcodeEditText codeEdit2;
  private AuthcodeEditText codeEdit3;
  private AuthcodeEditText codeEdit4;
  private AuthcodeEditText codeEdit5;
  private AuthcodeEditText codeEdit6;
  private LoginView loginButton;
  private TextView resendButton;
  private CountdownHandler countdownHandler;
  /**
   * Set when verification starts; only handleUrsError and onLoginFailed clear it.
   */
  private boolean isSubmitting = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    phoneNumber = getIntent().getStringExtra("phone");
    // With no phone number the layout is never set and every view field stays null; the activity
    // closes once the error popup is dismissed.
    if (TextUtils.isEmpty(phoneNumber)) {
      NotificationPopup.showError(this, "未知号码", new NotificationPopup.OnDismissListener() {
        @Override
        public void onDismiss() {
          finish();
        }
      });
    } else {
      setContentView(R.layout.activity_login_phone);
      codeEdit1 = (AuthcodeEditText) findViewById(R.id.editText1);
      codeEdit2 = (AuthcodeEditText) findViewById(R.id.editText2);
      codeEdit3 = (AuthcodeEditText) findViewById(R.id.editText3);
      codeEdit4 = (AuthcodeEditText) findViewById(R.id.editText4);
      codeEdit5 = (AuthcodeEditText) findViewById(R.id.editText5);
      codeEdit6 = (AuthcodeEditText) findViewById(R.id.editText6);
      loginButton = (LoginView) findViewById(R.id.btn);
      resendButton = (TextView) findViewById(R.id.textView1);
      ((TextView) findViewById(R.id.phone)).setText(phoneNumber);
      findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
      // One shared watcher re-checks all six fields after any of them changes.
      TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          updateLoginButton();
        }
      };
      codeEdit1.addTextChangedListener(textWatcher);
      codeEdit2.addTextChangedListener(textWatcher);
      codeEdit3.addTextChangedListener(textWatcher);
      codeEdit4.addTextChangedListener(textWatcher);
      codeEdit5.addTextChangedListener(textWatcher);
      codeEdit6.addTextChangedListener(textWatcher);
      AuthcodeEditText.linkInputs(codeEdit1, codeEdit2, codeEdit3, codeEdit4, codeEdit5, codeEdit6);
      codeEdit1.postDelayed(new Runnable() {
        @Override
        public void run() {
          codeEdit1.focusAndShowKeyboard(true);
        }
      }, 100);
      loginButton.setEnabled(false);
      loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String e1 = codeEdit1.getText().toString();
          String e2 = codeEdit2.getText().toString();
          String e3 = codeEdit3.getText().toString();
          String e4 = codeEdit4.getText().toString();
          String e5 = codeEdit5.getText().toString();
          String e6 = codeEdit6.getText().toString();
          if (TextUtils.isEmpty(e1) || TextUtils.isEmpty(e2) || TextUtils.isEmpty(e3)
              || TextUtils.isEmpty(e4) || TextUtils.isEmpty(e5) || TextUtils.isEmpty(e6)) {
            NotificationPopup.showError(LoginPhoneActivity.this, "请输入6位验证码");
          } else {
            // The code is the six texts joined in field order: fields holding 4, 0, 7, 1, 9, 2
            // give 407192.
            final String code = e1 + e2 + e3 + e4 + e5 + e6;
            // Verification starts only when the enter animation begins. The fields are then locked
            // until a failure callback unlocks them.
            loginButton.playEnterAnimation(new LoginView.LoginBeginListener() {
              @Override
              public void onBegin() {
                verifySmsCode(phoneNumber, code);
                isSubmitting = true;
                codeEdit1.setEnabled(false);
                codeEdit2.setEnabled(false);
                codeEdit3.setEnabled(false);
                codeEdit4.setEnabled(false);
                codeEdit5.setEnabled(false);
                codeEdit6.setEnabled(false);
              }
            });
          }
        }
      });
      resendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps are ignored during verification; during the countdown the button itself is
          // disabled.
          if (!isSubmitting) {
            requestSmsCode(phoneNumber);
          }
        }
      });
      // The resend button starts disabled for 60 seconds.
      startCountdown(60);
    }
  }

  @Override
  public void onBackPressed() {
    // While verification runs, back presses are dropped; otherwise the exit uses the right-slide
    // animation pair.
    if (!isSubmitting) {
      super.onBackPressed();
      overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Still null when the phone number was missing. Removing all callbacks stops pending tick
    // messages once the activity is destroyed.
    if (countdownHandler != null) {
      countdownHandler.removeCallbacksAndMessages(null);
    }
  }

  private void startCountdown(int seconds) {
    // Non-positive durations do nothing. The handler is created once and reused; its no-argument
    // Handler constructor binds it to the looper of the thread making the first call, which is the
    // main thread when reached from onCreate.
    if (seconds > 0) {
      if (countdownHandler == null) {
        countdownHandler = new CountdownHandler();
      }
      countdownHandler.start(seconds, new CountdownListener() {
        @Override
        public void onStart() {
          resendButton.setEnabled(false);
          resendButton.setTextColor(getResources().getColor(R.color.ColorSubWeakBody));
        }

        @Override
        public void onTick(int remaining) {
          // remaining runs from the start value down to 1.
          resendButton.setText(remaining + "s");
        }

        @Override
        public void onFinish() {
          resendButton.setEnabled(true);
          resendButton.setText("重新获取验证码");
          resendButton.setTextColor(getResources().getColor(R.color.ColorStrongBody));
        }
      });
    }
  }

  /**
   * Enables the button only when all six fields are non-empty.
   */
  private void updateLoginButton() {
    String e1 = codeEdit1.getText().toString();
    String e2 = codeEdit2.getText().toString();
    String e3 = codeEdit3.getText().toString();
    String e4 = codeEdit4.getText().toString();
    String e5 = codeEdit5.getText().toString();
    String e6 = codeEdit6.getText().toString();
    if (TextUtils.isEmpty(e1) || TextUtils.isEmpty(e2) || TextUtils.isEmpty(e3)
        || TextUtils.isEmpty(e4) || TextUtils.isEmpty(e5) || TextUtils.isEmpty(e6)) {
      loginButton.setEnabled(false);
    } else {
      loginButton.setEnabled(true);
    }
  }

  @Override
  protected void onSmsSent() {
    // Each call restarts the 60-second resend lockout.
    startCountdown(60);
  }

  @Override
  protected void showMessage(String message) {
  }

  @Override
  protected void loginWithToken(String phone, String token, int type) {
    // Passes the same arguments straight to loginWithServer.
    loginWithServer(phone, token, type);
  }

  @Override
  protected void handleUrsError(URSAPI error, final String message) {
    // Shows the error as the finish animation starts and unlocks the fields when it ends.
    loginButton.playFinishAnimation(new LoginView.LoginFinishListener() {
      @Override
      public void onStart() {
        NotificationPopup.showError(LoginPhoneActivity.this, message);
      }

      @Override
      public void onFinish() {
        isSubmitting = false;
        codeEdit1.setEnabled(true);
        codeEdit2.setEnabled(true);
        codeEdit3.setEnabled(true);
        codeEdit4.setEnabled(true);
        codeEdit5.setEnabled(true);
        codeEdit6.setEnabled(true);
      }
    });
  }

  @Override
  protected void onLoginSucceeded() {
    // isSubmitting stays true, so back and resend stay blocked until the activity finishes.
    loginButton.startLoadingAnimation(new LoginView.LoginDoneListener() {
      @Override
      public void onDone() {
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
  }

  @Override
  protected void onLoginFailed() {
    loginButton.playFinishAnimation(new LoginView.LoginFinishListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onFinish() {
        isSubmitting = false;
        codeEdit1.setEnabled(true);
        codeEdit2.setEnabled(true);
        codeEdit3.setEnabled(true);
        codeEdit4.setEnabled(true);
        codeEdit5.setEnabled(true);
        codeEdit6.setEnabled(true);
      }
    });
  }

  @Override
  protected boolean shouldSaveTokens() {
    return true;
  }

  /**
   * Counts down in whole seconds by re-posting message 0 to itself once a second. For start(3):
   * onTick(3) fires at once, onTick(2) after 1 s, onTick(1) after 2 s and onFinish after 3 s.
   * After that remainingSeconds is -1 and nothing more is posted.
   */
  static class CountdownHandler extends Handler {

    private CountdownListener listener;
    private int remainingSeconds;

    private CountdownHandler() {
    }

    private void start(int seconds, CountdownListener listener) {
      // A null listener or a non-positive count leaves the handler untouched.
      if (seconds > 0 && listener != null) {
        remainingSeconds = seconds;
        this.listener = listener;
        listener.onStart();
        // The first message is sent with no delay, so the first tick shows immediately.
        sendMessage(obtainMessage(0));
      }
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (listener != null) {
        if (remainingSeconds > 0) {
          listener.onTick(remainingSeconds);
          sendMessageDelayed(obtainMessage(0), 1000);
        } else {
          listener.onFinish();
        }
        // Decremented after the tick, so each onTick reports the count before that second elapses.
        remainingSeconds -= 1;
      }
    }
  }

  /**
   * Called on the handler's thread: onStart once per start, onTick once a second, and onFinish
   * when the count is used up.
   */
  interface CountdownListener {

    void onStart();

    void onTick(int seconds);

    void onFinish();
  }
}
