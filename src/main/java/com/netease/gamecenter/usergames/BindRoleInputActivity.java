/*
 * Collects a role name and hands it to BindRoleActivity. The "show_info" extra is read before the
 * superclass setup and decides whether the info text is visible. Tapping search starts the result
 * screen with request code 1. An OK result from that screen closes this one too, so a successful
 * bind returns past both screens.
 */
package com.netease.gamecenter.usergames;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.DrawableUtils;

/**
 * 绑定游戏页面-昵称绑定
 */
public class BindRoleInputActivity extends SecondaryBaseActivity {
    private EditText nameInput;
    private View searchButton;
    private TextView infoView;
    /**
     * Stays false when the extra is absent, which hides the info view.
     */
    private boolean showInfo = false;

    @Override
    public String getScreenName() {
        return "role_name_binding";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadIntentExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_input);
        searchButton = findViewById(R.id.search_btn);
        nameInput = (EditText) findViewById(R.id.input);
        infoView = (TextView) findViewById(R.id.info);
        infoView.setVisibility(showInfo ? View.VISIBLE : View.GONE);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                R.color.ColorIconSecondary), "昵称绑定", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
    }

    private void submitSearch() {
        String name = nameInput.getText().toString();
        // Empty input is ignored without any message. Text made only of spaces is not empty, so it
        // is searched.
        if (!TextUtils.isEmpty(name)) {
            BindRoleActivity.startForSearchResult(BindRoleInputActivity.this, 1, name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out, keeps this screen open for another name.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    private void loadIntentExtras() {
        showInfo = getIntent().getBooleanExtra("show_info", false);
    }
}
