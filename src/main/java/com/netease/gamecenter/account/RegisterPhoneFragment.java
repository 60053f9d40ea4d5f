/*
 * Runs a registration screen that takes a phone number and an SMS code and mirrors the login
 * screen, without the account tip list. Edits to either field rerun updateSmsButton and
 * updateRegisterButton, which enable controls from field lengths. Requesting a code records it in
 * SmsCodeHelper and starts a countdown, which resumes on rebuild if time remains. Register passes
 * the phone and code to the inherited submitSmsCode. When onSessionStart runs it flags success,
 * reports RESULT_OK to the hosting activity and closes the page, and onDestroy then removes the
 * cached number instead of saving it.
 */
package com.netease.gamecenter.account;

import android.app.Activity;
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

import unnamed.ConfigCache;
import unnamed.AccountManager2;
import unnamed.CollectionUtils;
import unnamed.LoginErrorHelper;
import unnamed.SmsCodeHelper;
import unnamed.ToastUtils;

public class RegisterPhoneFragment extends BaseAccountFragment
{

    private EditText phoneInput;
    private EditText smsCodeInput;
    private View clearPhoneButton;
    private TextView requestSmsButton;
    private TextView registerButton;
    private TextView helpText;

    /**
     * Set only in onSessionStart. It decides whether onDestroy clears or saves the
     * register_phone_cache entry.
     */
    private boolean registerSucceeded = false;

    @Override
    public String getFragmentName()
    {
        return "LoginPhoneFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);

        phoneInput = (EditText) view.findViewById(R.id.login_phone_num);
        smsCodeInput = (EditText) view.findViewById(R.id.login_sms_code);

        clearPhoneButton = view.findViewById(R.id.login_phone_delete);

        requestSmsButton = (TextView) view.findViewById(R.id.login_require_sms);

        registerButton = (TextView) view.findViewById(R.id.login_btn);
        helpText = (TextView) view.findViewById(R.id.login_help_text);
        registerButton.setText("注册");
        helpText.setText("新用户送20Yo币");

        // Uses its own cache key, separate from the login screen's key. It is restored before the
        // watcher is attached, so no updates run while the text is filled in.
        String phone = ConfigCache.get("register_phone_cache");
        if (!CollectionUtils.isEmpty(phone))
        {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }

        phoneInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSmsButton();
                updateRegisterButton();
            }
        });
        smsCodeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateRegisterButton();
            }
        });

        clearPhoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing fires the phone watcher as well. The direct calls then leave both
                // buttons disabled and hide the clear button for the empty text.
                phoneInput.getText().clear();

                updateSmsButton();
                updateRegisterButton();

                CollectionUtils.showKeyboard(phoneInput);
            }
        });
        requestSmsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = phoneInput.getText().toString();
                if (phone.isEmpty())
                {
                    ToastUtils.show(getActivity(), "请输入手机号");
                    return;
                }

                // Marking the request first gives getRemainingSeconds the new countdown length.
                // The button locks before the inherited requestSmsCode runs.
                SmsCodeHelper.markSmsRequested();
                startSmsCountdown(SmsCodeHelper.getRemainingSeconds());

                requestSmsCode(phone);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = phoneInput.getText().toString();
                String smsCode = smsCodeInput.getText().toString();

                LoginErrorHelper.saveLoginHistory(phone);

                if (phone.isEmpty())
                {
                    ToastUtils.show(getActivity(), "请输入手机号");
                }
                else if (smsCode.isEmpty())
                {
                    ToastUtils.show(getActivity(), "请填写验证码");
                }
                else
                {
                    // The button is disabled during the check, and onApiResult or onStateRefreshed
                    // re-enable it through updateRegisterButton when the fields still pass.
                    registerButton.setEnabled(false);

                    submitSmsCode(phone, smsCode);
                }
            }
        });

        updateSmsButton();
        updateRegisterButton();

        int remainingSecs = SmsCodeHelper.getRemainingSeconds();
        if (remainingSecs > 0)
        {
            startSmsCountdown(remainingSecs);
        }

        // The keyboard opens on the phone field each time the view is created.
        CollectionUtils.showKeyboard(phoneInput);

        return view;
    }

    /**
     * Locks the request button for secs seconds and shows the seconds left on each tick. On finish
     * it restores the button and clears SmsCodeHelper's countdown so a rebuilt view does not
     * resume it.
     */
    private void startSmsCountdown(int secs)
    {
        runCountdown(secs, new CountdownListener()
        {
            @Override
            public void onStart()
            {
                requestSmsButton.setEnabled(false);
            }

            @Override
            public void onTick(int secs)
            {
                requestSmsButton.setText("重试(" + secs + "s)");
            }

            @Override
            public void onFinish()
            {
                requestSmsButton.setEnabled(true);
                requestSmsButton.setText("获取验证码");
                SmsCodeHelper.clearCountdown();
            }
        });
    }

    /**
     * Enables the request button for 11 or more characters only when no countdown is running, so a
     * running countdown keeps its seconds label. The clear button shows only while the field has
     * text.
     */
    private void updateSmsButton()
    {
        String phone = phoneInput.getText().toString();

        boolean smsReady = (!CollectionUtils.isEmpty(phone) && phone.length() >= 11);

        if (SmsCodeHelper.getRemainingSeconds() <= 0)
        {
            requestSmsButton.setEnabled(smsReady);
            requestSmsButton.setText("获取验证码");
        }

        clearPhoneButton.setVisibility(CollectionUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
    }

    private void updateRegisterButton()
    {
        String phone = phoneInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();

        boolean phoneOkay = (!CollectionUtils.isEmpty(phone) && phone.length() >= 11);

        Feature f = AccountManager2.getInstance().getFeature();
        Object smsNum = f == null ? null : f.getAdditionalProperty("sms_num");
        // Only an Integer sms_num counts here. A missing feature, another type or a value of 0 or
        // less falls back to 6; sms_num 5 means five typed digits enable the button.
        int smsLen = smsNum instanceof Integer ? (Integer) smsNum : 0;
        if (smsLen <= 0)
        {
            smsLen = 6;
        }
        boolean codeOkay = (!CollectionUtils.isEmpty(smsCode) && smsCode.length() >= smsLen);

        if (phoneOkay && codeOkay)
        {
            registerButton.setEnabled(true);
        }
        else
        {
            registerButton.setEnabled(false);
        }

    }

    /**
     * Keeps the typed number for the next visit unless registration succeeded, in which case the
     * cached entry is removed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (registerSucceeded)
        {
            ConfigCache.remove("register_phone_cache");
        }
        else
        {
            String s = phoneInput.getText().toString();
            ConfigCache.put("register_phone_cache", s);
        }
    }

    @Override
    protected void onSubmit(String name, String credential, int type)
    {
        completeAuth(name, credential, type);
    }

    @Override
    protected void onApiResult(URSAPI api)
    {
        updateRegisterButton();
    }

    /**
     * RESULT_OK lets the activity that started registration see that it succeeded. The flag is set
     * first so that onDestroy, which can follow closePage, removes the cached number.
     */
    @Override
    protected void onSessionStart()
    {
        registerSucceeded = true;
        getActivity().setResult(Activity.RESULT_OK);
        closePage();
    }

    @Override
    protected void onStateRefreshed()
    {
        updateRegisterButton();
    }

    @Override
    protected boolean isRegisterFlow()
    {
        return true;
    }

    @Override
    protected boolean isLoginFlow()
    {
        return false;
    }
}
