/*
 * Edits one field of the signed-in user, the nickname or the phone number, chosen by the integer
 * "type" extra. onCreate sets the title, input type, filters and initial text for that mode, and a
 * text watcher sends every edit through updateState, which controls the clear button, the save
 * button and, for nicknames, a length hint. Saving runs save, then checkInput, then saveUser,
 * which sends the user with the changed field and on success stores the returned user as current
 * and leaves the screen.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.PageTraceZones;
import unnamed.ErrorAction2;
import unnamed.AccountManager;
import unnamed.EmojiInputFilter;
import unnamed.ToastHelper;
import unnamed.CountFormatter;
import unnamed.IconUtils;

public class EditNameActivity extends SecondaryBaseActivity {
    // 0: nickname, 1: phone
    private int editType = 0;

    private EditText nameEdit;
    private ImageView clearButton;
    private TextView introHint;

    @Override
    public String getScreenName() {
        // Unknown modes fall back to PageTraceZones.placeholder.
        switch (editType) {
            case 0:
                return "nickname_edit";
            case 1:
                return "phone_edit";
            default:
                return PageTraceZones.placeholder;
        }
    }

    // Screen tracing is skipped for this page
    @Override
    public void traceScreen() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            editType = intent.getIntExtra("type", 0);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        String title = "";
        if (editType == 0) {
            title = "修改昵称";
        } else if (editType == 1) {
            title = "修改手机";
        }
        initAppBar(R.id.edit_name_appbar, IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), title, null, null, null, "保存");
        appBarIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        appBarTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                save();
            }
        });

        clearButton = (ImageView) findViewById(R.id.edit_name_delete);
        clearButton.setVisibility(View.GONE);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        introHint = (TextView) findViewById(R.id.edit_name_intro);

        nameEdit.setTypeface(AppContext.getInstance().defaultFont);
        // Prefill happens only when logged in. The clear button shown here is recomputed by
        // updateState at the end of onCreate, so a null nickname or phone still ends with it
        // hidden.
        if (AccountManager.isLoggedIn()) {
            if (editType == 0) {
                nameEdit.setText(AccountManager.getCurrentUser().nickname);
            } else if (editType == 1) {
                nameEdit.setText(AccountManager.getCurrentUser().phone);
            }

            nameEdit.setSelection(nameEdit.length());
            clearButton.setVisibility(View.VISIBLE);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState(s.toString());
            }
        });

        if (editType == 1) {
            // Phone mode uses the phone keyboard and hides the nickname hint; nickname mode
            // installs EmojiInputFilter, and setFilters replaces any filters already on the field.
            nameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            nameEdit.setHint("手机号");
            introHint.setVisibility(View.GONE);
        } else if (editType == 0) {
            nameEdit.setFilters(new InputFilter[]{new EmojiInputFilter()});
        }


        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText("") also reaches updateState through the watcher, which disables saving.
                nameEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        // Needed once for the initial text, because setText above ran before the watcher was
        // attached.
        updateState(nameEdit.getText().toString());
    }

    /**
     * The first block sets both buttons from emptiness alone. In nickname mode the second block
     * overrides the save button, so saving there needs 1 to 10 characters. For example, an
     * 11-character nickname keeps the clear button visible but disables saving and shows the limit
     * hint formatted with 10 in the strong text colour, while "abc" enables saving and shows the
     * ok hint.
     */
    private void updateState(String name) {
        if (TextUtils.isEmpty(name)) {
            clearButton.setVisibility(View.GONE);
            appBarTextButton.setEnabled(false);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            appBarTextButton.setEnabled(true);
        }
        if (editType == 0) {
            if (TextUtils.isEmpty(name) || name.length() > 10) {
                String str = String.format(getResources().getString(R.string.edit_info_name_hint), 10);
                introHint.setText(str);
                introHint.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
                appBarTextButton.setEnabled(false);
            } else {
                introHint.setText(getResources().getString(R.string.edit_info_name_hint_ok));
                introHint.setTextColor(getResources().getColor(R.color.ColorTextSub));
                appBarTextButton.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing unless a user is logged in and checkInput passes. Nicknames go through
     * CountFormatter.trimWhitespace before sending; phone numbers are sent as typed.
     */
    private void save() {
        if (AccountManager.isLoggedIn() && checkInput()) {
            String contents = nameEdit.getText().toString();
            User user = AccountManager.getCurrentUser().clone();
            showLoadingView(null);
            if (editType == 0) {
                user.nickname = CountFormatter.trimWhitespace(contents);
                saveUser(user);
            } else if (editType == 1) {
                user.phone = contents;
                saveUser(user);
            }
        }
    }

    /**
     * Same io-to-main-thread, lifecycle-bound request as in EditMyIntroActivity; on success the
     * returned user becomes current and the screen closes, and on error the loading view is
     * closed.
     */
    private void saveUser(User user) {
        if (user != null) {
            ApiService.getInstance().api.updateUserInfoRx(user)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(EditNameActivity.this.<User>bindToLifecycle())
                    .subscribe(new Action1<User>() {
                                   @Override
                                   public void call(User user) {
                                       closeLoadingView();
                                       AccountManager.setCurrentUser(user);
                                       onBackPressed();
                                   }
                               },
                            new ErrorAction2(EditNameActivity.this) {

                                @Override
                                public void onErrorFinished(int code) {
                                    closeLoadingView();
                                }
                            }
                    );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only nickname mode is checked: the raw text must be 1 to 10 characters and must not be empty
     * after trimWhitespace. Three spaces pass the length check but fail the second and toast the
     * whitespace message. A failure toasts and returns false; phone mode always returns true.
     */
    private boolean checkInput() {
        // verify
        String contents = nameEdit.getText().toString();


        if (editType == 0) {
            String strError = "";
            if (contents == null || contents.length() <= 0 || contents.length() > 10) {
                strError = String.format(getResources().getString(R.string.edit_info_name_length_content), 10);
            } else if (TextUtils.isEmpty(CountFormatter.trimWhitespace(contents))) {
                strError = "昵称不可为纯空格";
            }

            if (strError.length() > 0) {
                ToastHelper.showError(this, strError);
                return false;
            }
        }

        return true;
    }

}
