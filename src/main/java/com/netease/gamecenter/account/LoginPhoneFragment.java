/*
 * Drives a login screen that takes a phone number and an SMS code, built on BaseAccountFragment.
 * onCreateView binds the views and adds text watchers. Each edit of the phone or the code reruns
 * updateTipList, updateSmsButton and updateLoginButton, which enable the buttons from field
 * lengths and list matching saved accounts under the phone box. Requesting a code records the
 * request in SmsCodeHelper and starts a countdown that locks the request button, and a countdown
 * still running when the view is rebuilt is resumed. Login passes the phone and code to the
 * inherited submitSmsCode, and the typed number is cached between visits unless a session started.
 */
package com.netease.gamecenter.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Feature;
import com.netease.loginapi.expose.URSAPI;

import java.util.List;

import unnamed.ConfigCache;
import unnamed.AccountManager2;
import unnamed.CollectionUtils;
import unnamed.LoginAccountAdapter;
import unnamed.LoginErrorHelper;
import unnamed.SmsCodeHelper;
import unnamed.ToastUtils;

public class LoginPhoneFragment extends BaseAccountFragment
{

    private EditText phoneInput;
    private EditText smsCodeInput;
    private View clearPhoneButton;
    private TextView requestSmsButton;
    private TextView loginButton;
    private TextView helpText;
    private ListView tipList;
    private LoginAccountAdapter tipAdapter;

    /**
     * Set only by onSessionStart. It makes onDestroy remove the cached phone number instead of
     * saving the current text.
     */
    private boolean clearCacheOnDestroy = false;

    @Override
    public String getFragmentName()
    {
        return "LoginPhoneFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login_phone, container, false);

        phoneInput = (EditText) view.findViewById(R.id.login_phone_num);
        smsCodeInput = (EditText) view.findViewById(R.id.login_sms_code);

        clearPhoneButton = view.findViewById(R.id.login_phone_delete);

        requestSmsButton = (TextView) view.findViewById(R.id.login_require_sms);

        loginButton = (TextView) view.findViewById(R.id.login_btn);
        helpText = (TextView) view.findViewById(R.id.login_help_text);
        tipList = (ListView) view.findViewById(R.id.login_tiplist);

        initViews(view);

        loginButton.setText("登录");
        helpText.setText("登录遇到问题？");

        helpText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLoginHelp();
            }
        });

        // The cached number is restored before the phone watcher is attached, so filling it in
        // runs no updates and does not open the tip list. The cursor is moved to the end of the
        // text.
        String phone = ConfigCache.get("login_phone_cache");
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
                // Each edit recomputes the tip list, the request button and the login button from
                // the live field text; none of them keeps its own copy of the number.
                updateTipList();
                updateSmsButton();
                updateLoginButton();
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
                updateLoginButton();
            }
        });

        clearPhoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text also fires the phone watcher. The explicit updates then run on
                // the empty text, which hides this clear button and disables both action buttons.
                phoneInput.getText().clear();

                updateSmsButton();
                updateLoginButton();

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

                // The request is marked first so that getRemainingSeconds returns the new
                // countdown length, and the button is locked before the inherited requestSmsCode
                // call goes out.
                SmsCodeHelper.markSmsRequested();
                startSmsCountdown(SmsCodeHelper.getRemainingSeconds());

                requestSmsCode(phone);
            }
        });
        helpText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLoginHelp();
            }
        });
        // Returning true consumes every touch that reaches the background, so a tap outside the
        // inputs only hides the tip list.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // click outside, dismiss tip list
                if (tipList.getVisibility() == View.VISIBLE)
                {
                    tipList.setVisibility(View.GONE);
                }
                return true;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener()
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
                    // The button stays disabled while the code is checked. onApiResult and
                    // onStateRefreshed recompute it from the fields, which turns it back on if
                    // they are still valid.
                    loginButton.setEnabled(false);

                    submitSmsCode(phone, smsCode);
                }
            }
        });


        updateLoginButton();
        updateSmsButton();

        // If SmsCodeHelper still reports seconds left, for example 40, the countdown resumes from
        // 40 instead of leaving the button open.
        int remainingSecs = SmsCodeHelper.getRemainingSeconds();
        if (remainingSecs > 0)
        {
            startSmsCountdown(remainingSecs);
        }

        // The adapter is created after the watchers, but no text change can fire before this point
        // because the cached number was set before the watchers existed, so updateTipList never
        // sees a null adapter during setup.
        tipAdapter = new LoginAccountAdapter(getActivity(), 1);
        tipList.setAdapter(tipAdapter);
        tipList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String str = tipAdapter.getAccount(position);
                // setText fires the phone watcher, whose updateTipList can show the list again, so
                // the list is hidden only after the text is set.
                phoneInput.setText(str);
                CollectionUtils.showKeyboard(smsCodeInput);
                tipList.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Locks the request button for secs seconds through the inherited runCountdown and writes the
     * seconds left on it at each tick. On finish the button is re-enabled with its normal label,
     * and SmsCodeHelper's countdown is cleared so that a later rebuild does not resume it.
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
     * Shows the saved accounts that match the typed phone, and hides the list when none match. The
     * list is positioned in its parent from window coordinates so that it lines up under the phone
     * box.
     */
    private void updateTipList()
    {
        String phone = phoneInput.getText().toString();

        List<String> accounts = LoginErrorHelper.getMatchingPlainAccounts(phone);
        if (accounts.size() <= 0)
        {
            tipList.setVisibility(View.GONE);
        }
        else
        {
            tipList.setVisibility(View.VISIBLE);
            tipAdapter.setAccounts(accounts, phone);

            // update layout
            int[] l1 = new int[2];
            int[] l2 = new int[2];
            phoneInput.getLocationInWindow(l1);
            ((View) tipList.getParent()).getLocationInWindow(l2);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipList.getLayoutParams();
            lp.leftMargin = l1[0];
            lp.width = phoneInput.getMeasuredWidth();
            // Height is 50 dp per shown row, capped at three rows, plus 2 dp and one more dp for
            // each row after the first. With 5 matches this is 150 + 2 + 2 = 154 dp; with 1 match
            // it is 50 + 2 + 0 = 52 dp.
            lp.height = CollectionUtils.dpToPx(50 * Math.min(accounts.size(), 3) + 2 + Math.min(accounts.size(), 3) - 1);
            // The phone box's window y minus the parent's window y gives its offset inside the
            // parent. Adding the box's height puts the top of the list right below it, and the
            // left margin matches the box's window x.
            lp.topMargin = l1[1] - l2[1] + phoneInput.getMeasuredHeight();
        }
    }

    /**
     * A phone counts as ready at 11 or more characters, so a 10-digit entry leaves the button off.
     * While a countdown runs the button is left alone so its seconds label is not overwritten. The
     * clear button shows whenever any text is present.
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

    /**
     * Login needs a phone of at least 11 characters and a code at least as long as the feature's
     * sms_num value. That value is used when it is a positive Number, otherwise 6: sms_num 4
     * enables login after 4 digits, while a missing feature needs 6.
     */
    private void updateLoginButton()
    {
        String phone = phoneInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();

        boolean phoneOkay = (!CollectionUtils.isEmpty(phone) && phone.length() >= 11);

        Feature f = AccountManager2.getInstance().getFeature();
        Object smsNum = f == null ? null : f.getAdditionalProperty("sms_num");
        int smsLen = smsNum instanceof Number ? ((Number) smsNum).intValue() : 0;
        if (smsLen <= 0)
        {
            smsLen = 6;
        }
        boolean codeOkay = (!CollectionUtils.isEmpty(smsCode) && smsCode.length() >= smsLen);

        if (phoneOkay && codeOkay)
        {
            loginButton.setEnabled(true);
        }
        else
        {
            loginButton.setEnabled(false);
        }

    }

    /**
     * Saves the typed number for the next visit, or removes it once a session has started. It
     * reads phoneInput, so it relies on onCreateView having run.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (clearCacheOnDestroy)
        {
            ConfigCache.remove("login_phone_cache");
        }
        else
        {
            String s = phoneInput.getText().toString();
            ConfigCache.put("login_phone_cache", s);
        }
    }

    /**
     * The login screen passes name, credential and type unchanged to the inherited completeAuth.
     */
    @Override
    protected void onSubmit(String name, String credential, int type)
    {
        completeAuth(name, credential, type);
    }

    /**
     * Recomputes the login button from the current fields, which undoes the disable done on submit
     * when the input is still valid.
     */
    @Override
    protected void onApiResult(URSAPI api)
    {
        updateLoginButton();
    }

    /**
     * The flag is set before closePage so that onDestroy removes the cached number instead of
     * saving it.
     */
    @Override
    protected void onSessionStart()
    {
        clearCacheOnDestroy = true;
        closePage();
    }

    @Override
    protected void onStateRefreshed()
    {
        updateLoginButton();
    }

    /**
     * Both flag overrides mark this screen as the login flow and not the registration flow.
     */
    @Override
    protected boolean isRegisterFlow()
    {
        return false;
    }

    @Override
    protected boolean isLoginFlow()
    {
        return true;
    }
}
