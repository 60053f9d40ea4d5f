/*
 * Verifies an email account by having the user re-enter its password, then hands off to
 * SetPayPswdActivity. The email field is fixed to the current account. Typing a password enables
 * the button and shows the visibility toggle. A tap plays the button's enter animation and then
 * calls loginWithUrs. Success arrives in loginWithToken, which sets loginSucceeded and starts
 * SetPayPswdActivity with the returned credentials. Failure arrives in handleUrsError, which
 * re-enables input. onDestroy reports a cancel to PaymentManager unless loginSucceeded is set.
 */
package com.netease.gamecenter.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.LoginView;
import com.netease.loginapi.expose.URSAPI;

import unnamed.ImageHelper;
import unnamed.LoginErrorHelper;
import unnamed.PaymentManager;
import unnamed.ToastHelper;
import unnamed.AccountManager;

public class VerifyEmailActivity extends BaseLoginActivity {

    private EditText emailField;
    private EditText passwordField;
    private LoginView loginButton;
    private ImageView passwordToggle;
    /**
     * True from the start of a login attempt until handleUrsError's animation finishes. While it
     * is set, back is blocked and the password field is disabled.
     */
    private boolean submitting;

    /**
     * Set in loginWithToken before this screen finishes, so that onDestroy does not report a
     * cancel.
     */
    private boolean loginSucceeded;

    @Override
    public String getScreenName() {
        return "identity_verify_email";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        submitting = false;
        super.onCreate(savedInstanceState);
        loginSucceeded = false;
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        setContentView(R.layout.activity_verify_email);
        emailField = (EditText) findViewById(R.id.editText1);
        passwordField = (EditText) findViewById(R.id.editText2);
        passwordToggle = (ImageView) findViewById(R.id.toggle);
        loginButton = (LoginView) findViewById(R.id.btn);
        ImageHelper.tintWithMask(passwordToggle);
        // Hidden until the password field has text. afterTextChanged switches it on and off from
        // then on.
        passwordToggle.setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.textView1)).setText(LoginErrorHelper.getPayPasswordHint(type));
        emailField.setEnabled(false);
        emailField.setText(AccountManager.getCurrentUser().getAccount());

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the password only when the input type is exactly password text. Any
                // other type falls to the else branch and hides it. The cursor is then moved to
                // the end of any existing text.
                if(passwordField.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT)) {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    passwordToggle.setImageResource(R.drawable.icon_36_unignore);
                    if(passwordField.length() > 0) {
                        passwordField.setSelection(passwordField.length());
                    }
                }
                else {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    passwordToggle.setImageResource(R.drawable.icon_36_ignore);
                    if(passwordField.length() > 0) {
                        passwordField.setSelection(passwordField.length());
                    }
                }
            }
        });

        // Focus and the soft keyboard are requested after a 100 ms delay, and only when the input
        // service is available.
        passwordField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    passwordField.requestFocus();
                    imm.showSoftInput(passwordField, 0);
                }
            }
        }, 100);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the toggle and the button follow the field, so an empty field hides the
                // toggle and disables the button.
                passwordToggle.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                updateLoginButtonState();
            }
        });

        // Starts disabled because the password field is empty on creation. updateLoginButtonState
        // enables it once text is typed.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = emailField.getText().toString();
                final String password = passwordField.getText().toString();
                // Also guards against an empty password if the button is clicked while the field
                // is empty.
                if(TextUtils.isEmpty(password)) {
                    ToastHelper.showError(VerifyEmailActivity.this, "请输入邮箱密码");
                }
                else {
                    loginButton.playEnterAnimation(new LoginView.LoginBeginListener() {
                        @Override
                        public void onBegin() {
                            // The login starts only once the enter animation begins. The field is
                            // then locked until handleUrsError re-enables it.
                            loginWithUrs(username, password);
                            submitting = true;
                            passwordField.setEnabled(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a login is running, back does nothing.
        if(!submitting) {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishing after a successful login leaves loginSucceeded true, so the cancel is reported
        // only when the user leaves without verifying.
        if(!loginSucceeded) {
            PaymentManager.getInstance().onVerifyCanceled();
        }
    }

    private void updateLoginButtonState() {
        if(TextUtils.isEmpty(passwordField.getText().toString())) {
            loginButton.setEnabled(false);
        }
        else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    protected void onSmsSent() {

    }

    @Override
    protected void showMessage(String message) {

    }

    /**
     * Receives the URS credentials after a successful password login. They are forwarded to
     * SetPayPswdActivity.start once the loading animation completes.
     */
    @Override
    protected void loginWithToken(final String ursId, final String ursToken, final int loginType) {
        // Set before the animation so that the later finish(), and the onDestroy it leads to, do
        // not report a cancel.
        loginSucceeded = true;
        loginButton.startLoadingAnimation(new LoginView.LoginDoneListener() {
            @Override
            public void onDone() {
                SetPayPswdActivity.start(VerifyEmailActivity.this,
                        loginType, ursId, ursToken);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected boolean shouldSaveTokens() {
        return false;
    }

    @Override
    protected void onLoginSucceeded() {

    }

    /**
     * The error toast is shown when the finish animation starts, and input is restored when it
     * ends. When the message equals the wrong-password text, the password is switched to visible
     * so the user can check what was typed.
     */
    @Override
    protected void handleUrsError(URSAPI feature, final String message) {
        loginButton.playFinishAnimation(new LoginView.LoginFinishListener() {
            @Override
            public void onStart() {
                ToastHelper.showError(VerifyEmailActivity.this, message);
            }

            @Override
            public void onFinish() {
                submitting = false;
                passwordField.setEnabled(true);
                if(message.equals("密码不正确")) {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordToggle.setImageResource(R.drawable.icon_36_unignore);
                    if(passwordField.length() > 0) {
                        passwordField.setSelection(passwordField.length());
                    }
                }
            }
        });
    }

    @Override
    protected void onLoginFailed() {

    }
}
