/*
 * Builds the payment SMS check from the shared phone-login layout, relabels it, and fixes the
 * phone field to the account's number. One button asks for a code and starts a resend countdown,
 * and the other sends the typed code through the base fragment. The confirm button is on only
 * while both fields are long enough. It is checked again on each code edit and on each API result.
 * verifiedDone links onSubmit to onDestroy: it is set just before SetPayPswdActivity starts, so
 * only a page destroyed before onSubmit reports a cancellation to PaymentManager.
 */
package com.netease.gamecenter.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Feature;
import com.netease.loginapi.expose.URSAPI;

import unnamed.CollectionUtils;
import unnamed.AccountManager2;
import unnamed.LoginManager;
import unnamed.PaymentManager;
import unnamed.SmsCodeHelper;
import unnamed.ToastUtils;

/**
 * Payment-password verification by an SMS code sent to the logged-in account's phone. On success
 * it opens SetPayPswdActivity; if the page is left before that, it cancels the pending
 * payment verification.
 */
public class VerifyPhoneFragment extends BaseAccountFragment {
    private EditText phoneNumberEdit;
    private EditText smsCodeEdit;
    private View deleteButton;
    private TextView sendSmsButton;
    private TextView loginButton;
    private TextView helpText;
    /**
     * Set only in onSubmit. While false, onDestroy cancels the pending verification, so it must be
     * true before the page closes.
     */
    private boolean verifiedDone = false;
    @Override
    public String getFragmentName() {
        return "LoginPhoneFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        final View view = inflater.inflate(R.layout.layout_login_phone, container, false);
        phoneNumberEdit = (EditText) view.findViewById(R.id.login_phone_num);
        smsCodeEdit = (EditText) view.findViewById(R.id.login_sms_code);
        deleteButton = view.findViewById(R.id.login_phone_delete);
        sendSmsButton = (TextView) view.findViewById(R.id.login_require_sms);
        loginButton = (TextView) view.findViewById(R.id.login_btn);
        helpText = (TextView) view.findViewById(R.id.login_help_text);

        // The confirm label and help text replace the labels the shared login layout carries.
        loginButton.setText("确认");
        helpText.setText("登录遇到问题？");
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginHelp();
            }
        });

        // The phone number comes from the logged-in account and cannot be edited
        String phone = LoginManager.getInstance().getAccount();
        phoneNumberEdit.setText(phone);
        phoneNumberEdit.setEnabled(false);
        // With the field disabled, hiding the delete button removes the last way to clear the
        // fixed number.
        deleteButton.setVisibility(View.INVISIBLE);




        // Only afterTextChanged acts, so each edit of the code, including a paste or a deletion,
        // checks the confirm button again.
        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is filled from the account and disabled, so this empty check trips
                // only when the account gave no number.
                final String phoneNumber = phoneNumberEdit.getText().toString();
                if (phoneNumber.isEmpty()) {
                    ToastUtils.showToast(getActivity(), "请输入手机号");
                    return;
                }
                // The request is recorded before the remaining seconds are read, so the countdown
                // length is read after the new request is stored; the network request follows.
                SmsCodeHelper.markSmsRequested();
                startCountdown(SmsCodeHelper.getRemainingSeconds());
                requestSmsCode(phoneNumber);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNumber = phoneNumberEdit.getText().toString();
                final String smsCode = smsCodeEdit.getText().toString();
                if (smsCode.isEmpty()) {
                    ToastUtils.showToast(getActivity(), "请填写验证码");
                    return;
                }

                // Confirm is turned off to block a second submit while the first is pending;
                // onApiResult calls updateLoginButtonState, which turns it back on if the fields
                // are still valid.
                loginButton.setEnabled(false);
                submitSmsCode(phoneNumber, smsCode);
            }
        });


        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginHelp();
            }
        });

        // The send button is reset to enabled first, so a countdown resumed just below can disable
        // it again.
        resetSmsButton();
        updateLoginButtonState();
        // Resume a countdown that is still running from an earlier request
        int sec = SmsCodeHelper.getRemainingSeconds();
        if (sec > 0) {
            startCountdown(sec);
        }
        CollectionUtils.showSoftInput(smsCodeEdit);
        return view;
    }

    /**
     * onStart disables the send button and onTick shows the seconds left. onFinish enables it
     * again and clears the helper's stored countdown, so a later onCreateView does not resume a
     * countdown that has ended.
     */
    private void startCountdown(int sec) {
        runCountdown(sec, new CountdownListener() {
            @Override
            public void onStart() {
                sendSmsButton.setEnabled(false);
            }

            @Override
            public void onTick(int newSec) {
                sendSmsButton.setText("重试(" + newSec + "s)");
            }

            @Override
            public void onFinish() {
                sendSmsButton.setEnabled(true);
                sendSmsButton.setText("获取验证码");
                SmsCodeHelper.clearCountdown();
            }
        });
    }

    private void resetSmsButton() {
        sendSmsButton.setEnabled(true);
        sendSmsButton.setText("获取验证码");
    }

    private void updateLoginButtonState() {
        final String phoneNumber = phoneNumberEdit.getText().toString();
        // A phone value counts only at 11 characters or more; an empty or shorter value keeps
        // confirm off whatever the code holds.
        boolean phoneValid = !CollectionUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11;

        String smsCodeText = smsCodeEdit.getText().toString();
        Feature feature = AccountManager2.getInstance().getFeature();
        // Required code length comes from the server features, defaulting to 6
        Object smsNumValue = feature == null ? null : feature.getAdditionalProperty("sms_num");
        // A missing, non-numeric or non-positive sms_num becomes 6. With sms_num 4 a
        // four-character code enables confirm, and a Double 4.7 is cut to 4 by intValue.
        int smsNum = smsNumValue instanceof Number ? ((Number) smsNumValue).intValue() : 0;
        if (smsNum <= 0) {
            smsNum = 6;
        }
        if (!CollectionUtils.isEmpty(smsCodeText) && smsCodeText.length() >= smsNum && phoneValid) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!verifiedDone) {
            PaymentManager.getInstance().onVerifyCanceled();
        }
    }

    @Override
    protected void onSubmit(String email, String code, int type) {
        // The flag is set before the next activity starts and the page closes, so the later
        // onDestroy does not report a cancellation.
        verifiedDone = true;
        SetPayPswdActivity.start(getActivity(),type,email,code);
        closePage();
    }

    /**
     * Re-enables confirm after a submit attempt if the fields still pass, since the click handler
     * turned it off.
     */
    @Override
    protected void onApiResult(URSAPI api) {
        updateLoginButtonState();
    }

    @Override
    protected void onSessionStart() {

    }

    @Override
    protected void onStateRefreshed() {

    }

    /**
     * Both flow checks answer false, marking this page to the base fragment as neither the
     * register nor the login flow.
     */
    @Override
    protected boolean isRegisterFlow() {
        return false;
    }

    @Override
    protected boolean isLoginFlow() {
        return false;
    }


}
