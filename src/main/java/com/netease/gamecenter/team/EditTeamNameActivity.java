/*
 * One screen edits one of three group text values, picked by the "type" extra: group name (1, the
 * default), admin title (2) or creator title (3). onCreate reads the group id, type and current
 * value, then sets the title, intro line, hint and a length filter per type, and a text watcher
 * toggles the clear button and the save button. submit trims the input, finishes without a request
 * when it is unchanged, and otherwise sends it through modifyTeamInfo under a type-specific key.
 * On success the trimmed value goes back to the caller under a type-specific extra with RESULT_OK.
 */
package com.netease.gamecenter.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class EditTeamNameActivity extends SecondaryBaseActivity {
    private EditText nameEdit;
    private ImageView deleteButton;
    private TextView introText;
    private int groupId;
    /**
     * Value from the "name" extra; it may be null, which submit guards against before comparing.
     */
    private String originalName;
    //1 修改组名, 2 管理员称号, 3 群主称号
    private int type;

    /**
     * Maps type to an analytics screen name; any type outside 1 to 3 yields null.
     */
    @Override
    public String getScreenName() {
        String screen = null;
        switch (type){
            case 1:
                screen = "group_name_edit";
                break;
            case 2:
                screen = "admin_title_edit";
                break;
            case 3:
                screen = "owner_title_edit";
                break;
        }

        return screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle data = this.getIntent().getExtras();
        groupId = data.getInt("group_id");
        // Defaults to 1, the group-name mode, when the extra is absent.
        type = data.getInt("type", 1);
        originalName = data.getString("name");
        super.onCreate(savedInstanceState);

        getZone().addProperties("group_id", groupId);

        setContentView(R.layout.activity_edit_team_name);

        String title = "修改小组名字";
        if(type == 1){
            title = "修改小组名字";
        }else if(type == 2){
            title = "修改管理员称号";
        }else{
            title = "修改创建者称号";
        }
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),title , null, null, null, "保存");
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

        deleteButton = (ImageView)findViewById(R.id.edit_name_delete);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        introText = (TextView) findViewById(R.id.edit_name_intro);
        if(type == 1){
            introText.setText("好的小组名称能吸引更多的人~");
        }else if(type == 2){
            introText.setText("管理员称号将在评论处展示");
        }else{
            introText.setText("创建者称号将在评论处展示");
        }

        // The LengthFilter caps both typed and pasted text, so submit needs no over-limit check;
        // e.g. pasting ten characters in name mode keeps only the first seven.
        if(type == 1){
            InputFilter[] filtersArray = new InputFilter[1];
            filtersArray[0] = new InputFilter.LengthFilter(7);
            nameEdit.setHint("小组名字（7个字）");
            nameEdit.setFilters(filtersArray);
        }else if(type == 2){
            InputFilter[] filtersArray = new InputFilter[1];
            filtersArray[0] = new InputFilter.LengthFilter(4);
            nameEdit.setHint("管理员称号（4个字）");
            nameEdit.setFilters(filtersArray);
        }else{
            InputFilter[] filtersArray = new InputFilter[1];
            filtersArray[0] = new InputFilter.LengthFilter(4);
            nameEdit.setHint("创建者称号（4个字）");
            nameEdit.setFilters(filtersArray);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same emptiness test drives both the clear button's visibility and the save
                // button's state.
                updateSubmitState(s.toString());
            }
        });
        // Runs after the filter is installed, so a longer original value is cut to the limit, e.g.
        // a 9-character name shows its first 7; it also fires the watcher, which sets up the clear
        // and save buttons.
        nameEdit.setText(originalName);
        nameEdit.setSelection(nameEdit.length());
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also runs the watcher, which disables the save button.
                nameEdit.setText("");
                deleteButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The save button color changes only when its enabled state flips, so repeated calls with the
     * same emptiness do nothing to it.
     */
    private void updateSubmitState(String text) {
        boolean isEmpty = TextUtils.isEmpty(text);
        if(isEmpty){
            deleteButton.setVisibility(View.GONE);
        }else{
            deleteButton.setVisibility(View.VISIBLE);
        }
        boolean enabled = !isEmpty;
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
     * For types 2 and 3, empty or whitespace-only input makes submit return with no message and no
     * request; only the group-name mode gives feedback.
     */
    private void submit() {
        final String input = nameEdit.getText().toString();
        if (input.isEmpty()) {
            if(type == 1){
                introText.setHint("小组名称为必填项");
                nameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEdit, 0);
            }
        } else {
            final String trimmed = input.trim();
            if (trimmed.isEmpty()) {
                if(type == 1){
                    // Clearing the blank text runs the watcher, which hides the clear button and
                    // disables save, and the intro line is replaced with the validation message.
                    nameEdit.setText("");
                    introText.setText("请输入有效的小组名称");
                    nameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEdit, 0);
                }
            } else {
                // Compared after trimming, so a value that differs only by surrounding spaces
                // finishes with no result set, which Android reports to the caller as
                // RESULT_CANCELED.
                if (originalName != null && originalName.equals(trimmed)) {
                    finish();
                    return;
                }
                Request request = new Request();
                // Each type writes a different request key, so one endpoint serves all three
                // edits.
                if(type == 1){
                    request.addProperties("name", trimmed);
                }else if(type == 2){
                    request.addProperties("admin_title", trimmed);
                }else if(type == 3){
                    request.addProperties("owner_title", trimmed);
                }
                // The request runs on the io scheduler, callbacks run on the main thread, and
                // bindToLifecycle ties the subscription to this activity's lifecycle.
                ApiService.getInstance().api.modifyTeamInfo(groupId, request)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(EditTeamNameActivity.this.bindToLifecycle())
                        .subscribe(new Action1<ResponseModifyTeam>() {
                            @Override
                            public void call(ResponseModifyTeam response) {
                                handleResponse(response);
                            }

                            public void handleResponse(ResponseModifyTeam response) {
                                closeLoadingView();
                                if (response.retCode == 0) {
                                    Intent intent = new Intent();
                                    // The result extra key follows the type, so the caller must
                                    // read "name", "admin_name" or "creator_name" to match the
                                    // mode it launched.
                                    if(type == 1){
                                        intent.putExtra("name", trimmed);
                                    }else if(type == 2){
                                        intent.putExtra("admin_name", trimmed);
                                    }else if(type == 3){
                                        intent.putExtra("creator_name", trimmed);
                                    }
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    // A non-zero retCode shows the server's errorDesc and leaves
                                    // the screen open for another attempt.
                                    NotificationPopup.showError(EditTeamNameActivity.this, response.errorDesc);
                                }
                            }
                        }, new NoOpErrorHandler() {
                            @Override
                            public void onErrorFinished(int messageId) {
                                // On a request error the loading view is closed and a generic
                                // error is shown; the screen stays open.
                                closeLoadingView();
                                NotificationPopup.showError(EditTeamNameActivity.this, "未知错误");
                            }
                        });
                // Shown after subscribing; both callbacks close it, and the keyboard is hidden
                // while the request is in flight.
                showLoadingView(null);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                }
            }
        }
    }
}
