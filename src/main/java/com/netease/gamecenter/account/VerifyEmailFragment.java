/*
 * Asks for the account password again and then opens SetPayPswdActivity. The account from
 * LoginManager is shown in a locked field. A password watcher enables the confirm button and shows
 * the visibility toggle once any text is typed, and confirm passes both values to the inherited
 * verifyPassword. When onSubmit runs it starts SetPayPswdActivity with the values it receives and
 * closes the page; if the fragment is destroyed without that, PaymentManager is told that
 * verification was canceled.
 */
package com.netease.gamecenter.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.loginapi.expose.URSAPI;

import unnamed.CollectionUtils;
import unnamed.PaymentManager;
import unnamed.LoginManager;

public class VerifyEmailFragment extends BaseAccountFragment
{

    private EditText emailInput;
    private EditText pswdInput;
    private View clearEmailButton;
    private ImageView showPswdButton;
    private TextView confirmButton;

    /**
     * Set only in onSubmit. Without it, onDestroy reports a canceled verification to
     * PaymentManager.
     */
    private boolean passwordSet = false;

    @Override
    public String getFragmentName()
    {
        return "LoginEmailFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_login_email, container, false);

        emailInput = (EditText) view.findViewById(R.id.login_email);
        pswdInput = (EditText) view.findViewById(R.id.login_pswd);

        clearEmailButton = view.findViewById(R.id.login_email_delete);
        showPswdButton = (ImageView) view.findViewById(R.id.login_pswd_show);

        confirmButton = (TextView) view.findViewById(R.id.login_btn);
        TextView helpText = (TextView) view.findViewById(R.id.login_help_text);

        confirmButton.setText("确认");
        helpText.setText("忘记密码？");

        String email = LoginManager.getInstance().getAccount();
        emailInput.setText(email);
        // The account cannot be edited: the field is disabled and its clear button is made
        // invisible while keeping its space in the layout.
        emailInput.setEnabled(false);
        clearEmailButton.setVisibility(View.INVISIBLE);

        pswdInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // NOP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // NOP
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateConfirmButton();
                // The show-password toggle is visible only while the password field has text.
                showPswdButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        showPswdButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An exact match on the hidden-password type decides the direction, and any other
                // type switches back to hidden. After the type changes, the selection is put back
                // at the end of the text; this is skipped for an empty field.
                if (pswdInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                {
                    pswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPswdButton.setImageResource(R.drawable.icon_36_ignore);
                    if (pswdInput.length() > 0)
                    {
                        pswdInput.setSelection(pswdInput.length());
                    }
                }
                else
                {
                    pswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPswdButton.setImageResource(R.drawable.icon_36_unignore);
                    if (pswdInput.length() > 0)
                    {
                        pswdInput.setSelection(pswdInput.length());
                    }
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String email = emailInput.getText().toString();
                String pswd = pswdInput.getText().toString();

                // The button stays disabled until onApiResult recomputes it from the password
                // field.
                confirmButton.setEnabled(false);
                verifyPassword(email, pswd);
            }
        });

        updateConfirmButton();

        helpText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showForgotPassword();
            }
        });

        CollectionUtils.showKeyboard(pswdInput);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Any way of leaving before onSubmit, such as back or a failed check, counts as canceled.
        if (!passwordSet)
        {
            PaymentManager.getInstance().onVerifyCanceled();
        }
    }

    private void updateConfirmButton()
    {
        String pswd = pswdInput.getText().toString();
        if (pswd.isEmpty())
        {
            confirmButton.setEnabled(false);
        }
        else
        {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * The values are passed to SetPayPswdActivity.start in the order hasMobile, phone, code.
     * passwordSet is set before closePage so that onDestroy does not report a cancel.
     */
    @Override
    protected void onSubmit(String phone, String code, int hasMobile)
    {
        passwordSet = true;
        SetPayPswdActivity.start(getActivity(), hasMobile, phone, code);
        closePage();
    }

    @Override
    protected void onApiResult(URSAPI api)
    {
        updateConfirmButton();
    }

    @Override
    protected void onSessionStart()
    {}

    @Override
    protected void onStateRefreshed()
    {}

    @Override
    protected boolean isRegisterFlow()
    {
        return false;
    }

    @Override
    protected boolean isLoginFlow()
    {
        return false;
    }
}
