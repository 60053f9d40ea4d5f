/*
 * Sets up the login screen. onCreate calls the base class first, inflates the layout, builds the
 * app bar with a tinted back icon and the title "登录", then looks up the email field, password
 * field and login button and stores them in the fields.
 */
package com.netease.gamecenter.activity.account;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.SecondaryBaseActivity;
import com.netease.gamecenter.kzhotfix.Hotfix;

import unnamed.NavIcons;

public class LoginActivity extends SecondaryBaseActivity {
    private EditText emailInput;
    private EditText passwordInput;
    private Button loginButton;

    public LoginActivity() {
        // Boolean.FALSE unboxes to false, so this body never runs; it only references the Hotfix
        // class.
        if (Boolean.FALSE) {
            System.out.println(Hotfix.class);
        }
    }

    @Override
    public String getPageName() {
        return "Login";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_login);
        initAppBar(R.id.activity_login_appbar, NavIcons.tinted(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "登录", null, null, null, null);
        emailInput = (EditText) findViewById(R.id.login_email);
        passwordInput = (EditText) findViewById(R.id.login_pswd);
        loginButton = (Button) findViewById(R.id.login_login_btn);
    }
}
