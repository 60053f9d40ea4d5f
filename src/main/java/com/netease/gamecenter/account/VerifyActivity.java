/*
 * Routes identity verification by the current account's type, and for phone accounts shows a
 * screen that requests an SMS code for that account. The SMS code opens VerifyPhoneActivity under
 * request code 10032. A RESULT_OK returned there finishes this screen as well. requestPending
 * blocks repeated requests and back navigation until onSmsSent or showMessage clears it.
 */
package com.netease.gamecenter.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.LoginView;
import com.netease.loginapi.expose.URSAPI;

import unnamed.LoginErrorHelper;
import unnamed.AccountManager;
import unnamed.ToastHelper;

public class VerifyActivity extends BaseLoginActivity {

    private EditText accountField;
    private LoginView loginButton;
    private String account;
    private boolean requestPending;

    /**
     * Checks third-party, then phone, then email, and starts only the first match. An account
     * matching none of them starts nothing. Only the phone and email screens get a custom
     * transition.
     */
    public static void startVerify(Activity activity, int from) {
        if(AccountManager.getCurrentUser().isThirdPartAccount()) {
            Intent intent = new Intent(activity, VerifyThirdPartActivity.class);
            intent.putExtra("type", from);
            activity.startActivity(intent);
        }
        else if(AccountManager.getCurrentUser().isPhoneAccount()) {
            Intent intent = new Intent(activity, VerifyActivity.class);
            intent.putExtra("type", from);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
        }
        else if(AccountManager.getCurrentUser().isEmailAccount()) {
            Intent intent = new Intent(activity, VerifyEmailActivity.class);
            intent.putExtra("type", from);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        }
    }

    @Override
    public String getScreenName() {
        // 验证页面
        return "identity_verify";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10032 is the request code onSmsSent uses for VerifyPhoneActivity. Finishing here closes
        // this screen once the phone step reports success.
        if(resultCode == RESULT_OK && requestCode == 10032) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate, so the flag is already false when any base-class setup
        // runs.
        requestPending = false;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The entry point passes this value as "type". It selects the hint text shown in
        // textView1, and 0 is used when the extra is absent.
        int from = intent.getIntExtra("type", 0);
        setContentView(R.layout.activity_verify);
        account = AccountManager.getCurrentUser().getAccount();
        accountField = (EditText) findViewById(R.id.editText);
        loginButton = (LoginView) findViewById(R.id.btn);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.textView1)).setText(LoginErrorHelper.getPayPasswordHint(from));
        // The field only displays the account. The SMS request uses the account field read from
        // AccountManager, not the EditText's text.
        accountField.setEnabled(false);
        accountField.setText(account);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is in flight. The flag is cleared again by
                // onSmsSent or showMessage.
                if(!requestPending) {
                    requestSmsCode(account);
                    requestPending = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While an SMS request is pending, back is ignored entirely.
        if(!requestPending) {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
        }
    }

    @Override
    protected void onSmsSent() {
        requestPending = false;
        Intent intent = new Intent(this, VerifyPhoneActivity.class);
        intent.putExtra("phone", account);
        startActivityForResult(intent, 10032);
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }


    /**
     * Failures from the base class arrive here. Clearing the flag lets the user retry or leave.
     */
    @Override
    protected void showMessage(String message) {
        requestPending = false;
        ToastHelper.showError(this, message);
    }

    @Override
    protected void loginWithToken(String id, String token, int type) {

    }

    @Override
    protected void handleUrsError(URSAPI api, String message) {

    }

    @Override
    protected void onLoginSucceeded() {

    }

    @Override
    protected void onLoginFailed() {

    }

    /**
     * Returning false tells BaseLoginActivity not to save tokens for this verification screen.
     */
    @Override
    protected boolean shouldSaveTokens() {
        return false;
    }

}
