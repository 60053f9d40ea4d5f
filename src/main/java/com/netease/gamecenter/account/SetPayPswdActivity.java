/*
 * Collects a payment password of six characters twice through one EditText and mirrors the typed
 * length on six dot views. The text watcher stores each change in currentInput. When six
 * characters are reached, it locks input and waits 200 ms. It then either saves the entry as
 * firstInput and asks for confirmation, or compares the second entry with the first. A match posts
 * message 0 to messageHandler2, which submits the password together with the ursId, ursToken and
 * loginType from the Intent. A mismatch or a server error clears both entries and starts over.
 * finish() reports a cancel to PaymentManager unless paymentDone has been set.
 */
package com.netease.gamecenter.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ErrorAction2;
import unnamed.IconUtils;
import unnamed.KeyboardUtils;
import unnamed.LoginRequest;
import unnamed.Logger3;
import unnamed.PayPasswordRequest;
import unnamed.PaymentManager;
import unnamed.ToastHelper;

/**
 * Screen state lives in instance fields that only the main thread touches. Text callbacks, the
 * delayed Runnable, the Handler and the Rx results observed on the main thread all run there.
 */
public class SetPayPswdActivity extends SecondaryBaseActivity {

    /**
     * Credentials read from the launching Intent in onCreate. They are sent unchanged to
     * LoginRequest.create together with the confirmed password.
     */
    private int loginType;
    private String ursId;
    private String ursToken;

    private TextView hintText;
    private TextView errorHintText;
    private View editGroup;//包裹各密码输入项的外层布局
    /**
     * Filled in onCreate in on-screen order. Dot i is shown only while the current input is longer
     * than i characters.
     */
    private List<View> passwordDots = new ArrayList<>();
    private EditText fakeEditText;//真正接收字符输入的输入框

    /**
     * False from the moment six characters arrive until the delayed step has run. While it is
     * false, onTextChanged ignores edits, so the clear() calls made inside that step do not
     * overwrite currentInput.
     */
    private boolean inputEnabled = true;
    private String currentInput;
    /**
     * Null or empty means the first entry is still being typed. Non-empty means the next six
     * characters are the confirmation.
     */
    private String firstInput;


    /**
     * Launches this screen with the three login values as extras. onCreate reads them back under
     * the same keys, with loginType defaulting to 0.
     */
    public static void start(Activity activity, int loginType, String ursId, String ursToken) {
        Intent intent = new Intent(activity, SetPayPswdActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("ursId", ursId);
        intent.putExtra("ursToken", ursToken);
        intent.putExtras(intent);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pswd);
        initAppBar(R.id.activity_pay_pswd_appbar,
                IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "支付密码设置", null, null, null, null);

        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginType = getIntent().getIntExtra("loginType", 0);
        ursId = getIntent().getStringExtra("ursId");
        ursToken = getIntent().getStringExtra("ursToken");

        hintText = (TextView) findViewById(R.id.set_pswd_hint);
        errorHintText = (TextView) findViewById(R.id.set_pswd_error_hint);

        hintText.setText("请设置支付密码");
        editGroup = findViewById(R.id.set_pswd_edit_group);

        passwordDots.add(findViewById(R.id.set_pswd_edit_1));
        passwordDots.add(findViewById(R.id.set_pswd_edit_2));
        passwordDots.add(findViewById(R.id.set_pswd_edit_3));
        passwordDots.add(findViewById(R.id.set_pswd_edit_4));
        passwordDots.add(findViewById(R.id.set_pswd_edit_5));
        passwordDots.add(findViewById(R.id.set_pswd_edit_6));

        fakeEditText = (EditText) findViewById(R.id.set_pswd_fake_edit);
        // The only path from typing to submission. onTextChanged tracks the text and dots, and
        // afterTextChanged triggers the step change.
        fakeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(inputEnabled) {
                    Logger3.debug("SetPswd", "onTextChanged: " + s.length());
                    currentInput = s.toString();
                    refreshDots();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses >= rather than ==, so text longer than six characters also triggers the
                // step. The inputEnabled check stops a second trigger while a delayed step is
                // still pending.
                if(s.length() >= 6 && inputEnabled) {
                    Logger3.debug("SetPswd", "afterTextChanged: " + s.length());
                    inputEnabled = false;

                    // refreshDots has already shown the sixth dot by this point, so the full row
                    // stays visible for 200 ms before the step clears it.
                    messageHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may finish during the delay. Skipping the step avoids
                            // touching views, and starting a request, on a destroyed screen.
                            if(isDestroyed()) {
                                return;
                            }

                            // TextUtils.isEmpty also covers the null that the mismatch and error
                            // paths assign to firstInput.
                            if(TextUtils.isEmpty(firstInput)) {
                                switchToConfirmStep();
                            }
                            else {
                                verifyConfirmInput(currentInput);
                            }
                            // Re-enabled only after the step has cleared the EditText. That clear
                            // therefore never reaches currentInput, and typing starts fresh.
                            inputEnabled = true;
                        }
                    }, 200);//延迟 200ms 后再进入下一步
                }
            }
        });
        // onCreateActionMode returns false, so no selection toolbar is created for this field.
        fakeEditText.setCustomSelectionActionModeCallback(selectionCallback);//禁用文本选择的上下文菜单
        // setCustomInsertionActionModeCallback exists only from API 23, so older devices get just
        // the selection callback.
        if (android.os.Build.VERSION.SDK_INT >= 23) {//同时禁用插入位置的浮动工具栏
            fakeEditText.setCustomInsertionActionModeCallback(selectionCallback);
        }

        editGroup.setEnabled(false);//禁用外层输入组

        //弹出输入法
        KeyboardUtils.showKeyboard(fakeEditText);

    }

    @Override
    public String getScreenName() {
        return "payment_code";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs for the app-bar icon, for back, and after the success toast. The cancel is reported
     * only while paymentDone is still false.
     */
    @Override
    public void finish() {
        super.finish();
        if(!paymentDone) {
            PaymentManager.getInstance().onVerifyCanceled();
        }
    }

    /**
     * For example, currentInput "123" shows dots 0 to 2 and hides 3 to 5. A null input counts as
     * length 0 and hides all six.
     */
    private void refreshDots() {//刷新圆点的可见性
        int currentEditLength = currentInput == null ? 0 : currentInput.length();
        for(int i = 0; i < passwordDots.size(); i++) {
            View dot = passwordDots.get(i);
            if(i < currentEditLength) {
                dot.setVisibility(View.VISIBLE);
            }
            else {
                dot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * currentInput is reset by hand because the clear() below happens while inputEnabled is false.
     * The watcher would not record the emptied text.
     */
    private void switchToConfirmStep() {
        firstInput = currentInput;
        currentInput = "";
        refreshDots();//隐藏输入框内已有数字

        hintText.setVisibility(View.VISIBLE);
        hintText.setText("请确认支付密码");
        errorHintText.setVisibility(View.GONE);
        fakeEditText.getText().clear();
    }

    /**
     * On a mismatch both entries are dropped, so the user must type the first password again.
     * hintText stays hidden until the next first entry completes, because switchToConfirmStep is
     * what shows it again.
     */
    private void verifyConfirmInput(String secondInput) {
        if(!firstInput.equals(secondInput)) {
            Logger3.error("SetPayPswd", "两次输入不一致");
            fakeEditText.getText().clear();
            firstInput = null;
            currentInput = null;
            refreshDots();

            hintText.setVisibility(View.GONE);
            errorHintText.setVisibility(View.VISIBLE);
        }
        else {
            // The password is passed as the message's obj, with what = 0. The handler unpacks it
            // and calls setPayPassword on a later pass of the main loop.
            messageHandler2.sendMessage(
                    messageHandler2.obtainMessage(
                            0, firstInput
                    )
            );
        }
    }


    // 0: 设置支付密码；1: 获取支付令牌
    private Handler messageHandler2 = new Handler() {
        // Dispatches on msg.what and casts obj to the password String. Any other value of what is
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                String pswd = (String) msg.obj;
                setPayPassword(pswd);
            }
            else if(msg.what == 1) {
                String pswd = (String) msg.obj;
                fetchPayToken(pswd);
            }
        }
    };

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread.
     * bindToLifecycle ties the subscription to this activity's lifecycle. The progress dialog
     * opened here is closed in both the success and the error branch.
     */
    private void setPayPassword(String password) {
        showProgressDialog();
        ApiService.getInstance().api.setPayPswd(LoginRequest.create(ursId, ursToken, loginType, password))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response>bindToLifecycle())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response voidResponse) {
                        closeProgressDialog();
                        // Set before the toast so that the finish() in onDismiss does not report a
                        // cancel after the token has been delivered.
                        paymentDone = true;
                        String payToken = (String) voidResponse.getAdditionalProperties("pay_token");
                        PaymentManager.getInstance().onTokenResult(true, payToken);
                        ToastHelper.showNotification(SetPayPswdActivity.this,
                                "支付密码设置成功",
                                new ToastHelper.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        SetPayPswdActivity.this.finish();
                                    }
                                });
                    }
                }, new ErrorAction2(this, true) {
                    // Resets the screen to the first entry, including the hint text. The EditText
                    // is cleared while inputEnabled is true, so currentInput briefly receives the
                    // empty text before being set to null.
                    @Override
                    public void onError(int errorCode) {
                        closeProgressDialog();
                        fakeEditText.getText().clear();
                        firstInput = null;
                        currentInput = null;
                        refreshDots();
                        hintText.setText("请设置支付密码");
                    }
                });
    }

    /**
     * Becomes true only in setPayPassword's success branch. finish() reads it to decide whether to
     * report a cancel.
     */
    private boolean paymentDone = false;

    /**
     * Sends a single password entry through PayPasswordRequest and hands the returned pay_token to
     * PaymentManager. On error it clears the entries but leaves the hint text as it is.
     */
    private void fetchPayToken(String password) {
        showProgressDialog();
        ApiService.getInstance().api.getPayToken(PayPasswordRequest.create(password))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response>bindToLifecycle())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response voidResponse) {
                        closeProgressDialog();
                        String payToken = (String) voidResponse.getAdditionalProperties("pay_token");
                        SetPayPswdActivity.this.finish();
                        PaymentManager.getInstance().onTokenResult(true, payToken);
                    }
                }, new ErrorAction2(this, true) {
                    @Override
                    public void onError(int errorCode) {
                        closeProgressDialog();
                        fakeEditText.getText().clear();
                        firstInput = null;
                        currentInput = null;
                        refreshDots();
                    }
                });
    }

    /**
     * Returns false from every callback, so neither selection nor insertion toolbars open. This
     * keeps copy, paste and select actions off the password field.
     */
    private ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

}
