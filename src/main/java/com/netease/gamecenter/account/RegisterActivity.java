/*
 * Hosts the registration screen: it inflates the register layout and sets up an app bar with a
 * tinted back icon and a title. A click on the icon goes through onBackPressed, so it acts like
 * the system back key.
 */
package com.netease.gamecenter.account;

import android.os.Bundle;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.SecondaryBaseActivity;

import unnamed.NavIcons;

public class RegisterActivity extends SecondaryBaseActivity {
    @Override
    public String getPageName() {
        return "Register";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initAppBar(R.id.appbar, NavIcons.getTintedIcon(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "注册", null, null, null, null);

        appBarIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
