/*
 * Lets the user edit a group's introduction and save it to the server. onCreate reads the group id
 * and current text from the launching intent, fills the editor, and a text watcher keeps the save
 * button and a character counter in step with the text. The save button runs submit, which rejects
 * empty, over-150-character or whitespace-only input, closes without a request when the trimmed
 * text is unchanged, and otherwise sends it as "intro" through modifyTeamInfo. On success the
 * trimmed text goes back to the caller in the "desc" extra with RESULT_OK.
 */
package com.netease.gamecenter.team;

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
import com.netease.gamecenter.team.bean.ResponseModifyTeam;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Request;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.NoOpErrorHandler;
import unnamed.NotificationPopup;
import unnamed.DrawableUtils;

public class EditTeamDescActivity extends SecondaryBaseActivity {
    private EditText contentEdit;
    private TextView countHintView;
    private int groupId;
    /**
     * Original introduction from the "desc" extra; it prefills the editor and is compared with the
     * trimmed input in submit to skip unchanged saves.
     */
    private String desc;

    @Override
    public String getScreenName() {
        return "group_intro_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window flags are applied before super.onCreate and setContentView, so the screen is
        // laid out as non-fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The extras must be present and must carry "desc": a null bundle fails here and a null
        // desc fails at setSelection below.
        Bundle data = this.getIntent().getExtras();
        groupId = data.getInt("id");
        desc = data.getString("desc");
        super.onCreate(savedInstanceState);
        getZone().addProperties("group_id", groupId);
        setContentView(R.layout.activity_edit_team_desc);
        // The trailing "保存" label creates appBarTextButton, the save button wired to submit below.
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "简介", null, null, null, "保存");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        contentEdit = (EditText) findViewById(R.id.content);
        countHintView = (TextView) findViewById(R.id.count_hint_textview);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(s.toString());
                updateCountHint();
            }
        });
        // setText fires afterTextChanged, so the save button state and the counter are set up from
        // the existing text before any typing.
        contentEdit.setText(desc);
        // Puts the cursor after the last character of the prefilled text.
        contentEdit.setSelection(desc.length());
    }

    /**
     * Save is enabled only for non-empty text; the color is changed only when the enabled state
     * flips, so repeated calls in the same state do nothing.
     */
    private void updateSubmitState(String text) {
        boolean enabled = !TextUtils.isEmpty(text);
        if (appBarTextButton.isEnabled() != enabled) {
            appBarTextButton.setEnabled(enabled);
            if (enabled) {
                appBarTextButton.setTextColor(getResources().getColor(R.color.skin_color_8));
            } else {
                appBarTextButton.setTextColor(getResources().getColor(R.color.ColorButtonTextSub));
            }
        }
    }

    /**
     * Three bands by UTF-16 length: under 130 the hint is blank; 130 to 150 shows what is left,
     * e.g. 140 gives "还可输入10个字"; over 150 shows the excess, e.g. 155 gives "超出字数5个字".
     */
    private void updateCountHint() {
        String string = contentEdit.getText().toString();
        if (string.length() < 130) {
            countHintView.setText("");
        } else if (string.length() <= 150) {
            String prefix = "还可输入";
            int count = 150 - string.length();
            String hintText = prefix + count + "个字";
            SpannableString spannableString = new SpannableString(hintText);
            int teamNameInputLengthLimitColor = getResources().getColor(R.color.skin_color_8);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(teamNameInputLengthLimitColor);
            // The span runs from the end of the prefix over just the digits of count, so for
            // "还可输入10个字" only "10" (indices 4 to 6) is colored.
            spannableString.setSpan(foregroundColorSpan, prefix.length(), prefix.length() + String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            countHintView.setText(spannableString);
        } else {
            String prefix = "超出字数";
            int count = string.length() - 150;
            String hintText = prefix + count + "个字";
            SpannableString spannableString = new SpannableString(hintText);
            int teamNameInputLengthLimitErrorColor = getResources().getColor(R.color.skin_color_10);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(teamNameInputLengthLimitErrorColor);
            spannableString.setSpan(foregroundColorSpan, prefix.length(), prefix.length() + String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            countHintView.setText(spannableString);
        }
    }

    /**
     * Checks run in order: empty, too long, blank after trimming, unchanged; only input passing
     * all four reaches the network.
     */
    private void submit() {
        final String input = contentEdit.getText().toString();
        // Empty input shows a required-field hint and reopens the keyboard; no request is made.
        if (input.isEmpty()) {
            contentEdit.setHint("简介为必填项");
            contentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contentEdit, 0);
        } else if (input.length() > 150) {
            NotificationPopup.showError(this, "简介超出字数上限，请重新输入");
            contentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contentEdit, 0);
            contentEdit.setSelection(input.length());
        } else {
            final String trimmed = input.trim();
            if (trimmed.isEmpty()) {
                // Clearing whitespace-only text lets the new hint show and, through the watcher,
                // disables the save button and blanks the counter.
                contentEdit.setText("");
                contentEdit.setHint("请输入有效的简介");
                contentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentEdit, 0);
            } else {
                // Compared after trimming, so an edit that only adds surrounding spaces finishes
                // with no result set, which Android reports to the caller as RESULT_CANCELED.
                if (desc.equals(trimmed)) {
                    finish();
                    return;
                }
                Request request = new Request();
                request.addProperties("intro", trimmed);
                // The request runs on the io scheduler, its callbacks run on the main thread, and
                // bindToLifecycle ties the subscription to this activity's lifecycle.
                ApiService.getInstance().api.modifyTeamInfo(groupId, request)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(EditTeamDescActivity.this.bindToLifecycle())
                        .subscribe(new Action1<ResponseModifyTeam>() {
                            @Override
                            public void call(ResponseModifyTeam response) {
                                handleResponse(response);
                            }

                            public void handleResponse(ResponseModifyTeam response) {
                                closeLoadingView();
                                // A retCode of 0 is success; any other code shows the server's
                                // errorDesc and leaves the screen open so the user can retry.
                                if (response.retCode == 0) {
                                    Intent intent = new Intent();
                                    // The caller receives the trimmed text, which is what was sent
                                    // to the server.
                                    intent.putExtra("desc", trimmed);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    NotificationPopup.showError(EditTeamDescActivity.this, response.errorDesc);
                                }
                            }
                        }, new NoOpErrorHandler() {
                            @Override
                            public void onErrorFinished(int messageId) {
                                // On a request error the loading view is closed and a generic
                                // error is shown; the screen stays open.
                                closeLoadingView();
                                NotificationPopup.showError(EditTeamDescActivity.this, "未知错误");
                            }
                        });
                // Shown after subscribing; both callbacks above close it, and the keyboard is
                // hidden while the request is in flight.
                showLoadingView(null);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                }
            }
        }
    }
}
