/*
 * Lets the signed-in user edit a free-text introduction of at most 175 characters and save it to
 * the server. A caller starts it with startEditIntro, which passes the current text under the
 * "desc" extra, and onCreate pre-fills the editor with it. A text watcher keeps the save button
 * and the character counter in step with each edit. saveIntro validates the text, skips the
 * request when nothing changed, and otherwise sends the updated user and stores the server's reply
 * as the current user before leaving.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ErrorAction2;
import unnamed.AccountManager;
import unnamed.ToastHelper;
import unnamed.IconUtils;

public class EditMyIntroActivity extends SecondaryBaseActivity {

    /**
     * Original text from the launching intent, possibly null; saveIntro compares the trimmed edit
     * with it.
     */
    private String description;
    private EditText introEdit;
    private TextView countHint;

    /**
     * The "desc" key must match the one onCreate reads.
     */
    public static void startEditIntro(Activity activity, int reqCode, String desc) {
        Intent intent = new Intent(activity, EditMyIntroActivity.class);
        intent.putExtra("desc", desc);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public String getScreenName() {
        return "signature_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        description = getIntent().getStringExtra("desc");
        setContentView(R.layout.activity_edit_team_desc);

        initAppBar(R.id.appbar, IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "签名", null, null, null, "保存");
        appBarIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveIntro();
            }
        });
        introEdit = (EditText) findViewById(R.id.content);
        introEdit.setHint("好好介绍一下自己吧~让更多人认识你");
        countHint = (TextView) findViewById(R.id.count_hint_textview);

        // The watcher is attached before setText below, so loading the initial text already runs
        // updateSaveButton and updateCountHint.
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton(s.toString());
                updateCountHint();
            }
        });

        introEdit.setText(description);
        introEdit.setSelection(introEdit.length());
    }


    /**
     * Enables saving only for non-empty text and recolours the button; the early return skips work
     * when the state is unchanged. Whitespace-only text counts as non-empty here and is rejected
     * later by saveIntro.
     */
    private void updateSaveButton(String newDesc) {
        boolean enabled = !TextUtils.isEmpty(newDesc);
        if (appBarTextButton.isEnabled() == enabled) {
            return;
        }
        appBarTextButton.setEnabled(enabled);
        if (enabled) {
            appBarTextButton.setTextColor(getResources().getColor(R.color.skin_color_8));
        } else {
            appBarTextButton.setTextColor(getResources().getColor(R.color.ColorButtonTextSub));
        }
    }

    /**
     * Below 155 characters nothing is shown; from 155 to 175 it shows how many remain (160 gives n
     * = 15); above 175 it shows the overflow (180 gives n = 5). Only the digits of n are coloured:
     * the span starts after the fixed four-character prefix and runs for
     * String.valueOf(n).length() characters, two for 15.
     */
    private void updateCountHint() {
        String string = introEdit.getText().toString();
        if (string.length() < 155) {
            countHint.setText("");
        } else if (string.length() <= 175) {
            int n = 175 - string.length();
            String text = "还可输入" + n + "个字";
            SpannableString span = new SpannableString(text);
            int color = getResources().getColor(R.color.skin_color_8);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            int start = "还可输入".length();
            int end = start + String.valueOf(n).length();
            span.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            countHint.setText(span);
        } else {
            int n = string.length() - 175;
            String text = "超出字数" + n + "个字";
            SpannableString span = new SpannableString(text);
            int color = getResources().getColor(R.color.skin_color_10);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            int start = "超出字数".length();
            int end = start + String.valueOf(n).length();
            span.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            countHint.setText(span);
        }
    }

    /**
     * Checks run in order on the raw text: empty, longer than 175, then whitespace-only after
     * trimming. Each failure refocuses the editor, shows the keyboard and returns without a
     * request. Because the length check comes before trimming, 176 characters are rejected even
     * when padding spaces make up the excess.
     */
    private void saveIntro() {
        String newDesc = introEdit.getText().toString();
        // 先确定出输入正常再进行关闭键盘等动作
        if (newDesc.isEmpty()) {
            introEdit.setHint("简介为必填项");
            introEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(introEdit, 0);
            return;
        } else if (newDesc.length() > 175) {
            ToastHelper.showError(EditMyIntroActivity.this, "简介超出字数上限，请重新输入");
            introEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(introEdit, 0);
            introEdit.setSelection(newDesc.length());
            return;
        } // 检测输入无误
        newDesc = newDesc.trim();
        if (newDesc.isEmpty()) {
            // Clearing the field lets the new hint appear and, through the watcher, disables
            // saving.
            introEdit.setText("");
            introEdit.setHint("请输入有效的签名");
            introEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(introEdit, 0);
            return;
        } // 检测输入无误。。。

        // An unchanged intro leaves without a request; a null original always goes on to save.
        if (description != null && description.equals(newDesc)) {
            onBackPressed();
            return;
        }

        showLoadingView(null);

        // The new intro is set on getCurrentUser().clone(); the current user is replaced only by
        // the server's reply on success.
        User user = AccountManager.getCurrentUser().clone();
        user.intro = newDesc;
        // Runs on the io scheduler and delivers on the main thread; bindToLifecycle ends delivery
        // with this activity. The error handler runs its base onErrorFinished before closing the
        // loading view.
        ApiService.getInstance().api.updateUserInfoRx(user)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(EditMyIntroActivity.this.<User>bindToLifecycle())
                .subscribe(new Action1<User>() {
                               @Override
                               public void call(User user) {
                                   closeLoadingView();
                                   AccountManager.setCurrentUser(user);
                                   onBackPressed();
                               }
                           },
                        new ErrorAction2(EditMyIntroActivity.this) {

                            @Override
                            public void onErrorFinished(int code) {
                                super.onErrorFinished(code);
                                closeLoadingView();
                            }
                        }
                );
        // The keyboard is hidden as soon as the request starts, without waiting for its result.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(introEdit.getWindowToken(), 0);
        }

    }


}
