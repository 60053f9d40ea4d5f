/*
 * Edits the delivery recipient, phone and address of the logged-in user. onCreate prefills the
 * three editors from the current account. The save button validates any non-empty name and phone
 * and sends an updated copy of the user to the API. On success it replaces the current user and
 * closes the screen once the notification is dismissed, and a progress bar stays visible for the
 * request and is hidden on either outcome.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.emoji.KzEmojiEditText;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.ActivityErrorHandler;
import unnamed.DrawableUtils;
import unnamed.NotificationPopup;
import unnamed.StringUtils2;

public class EditAddrActivity extends SecondaryBaseActivity {
    private KzEmojiEditText recipientEditor;
    private KzEmojiEditText phoneEditor;
    private KzEmojiEditText addressEditor;
    private View backView;
    private ProgressBar savingBar;

    @Override
    public String getScreenName() {
        return "receive_info";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_addr);
        initAppBar(
                R.id.activity_edit_addr_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "收货信息", null, null, null, "保存"
        );

        backView = appBarIcon;
        backView.setOnClickListener(clickListener);
        // Both the back icon and the save text button go through clickListener, which tells them
        // apart by identity.
        appBarTextButton.setOnClickListener(clickListener);

        recipientEditor = (KzEmojiEditText) findViewById(R.id.activity_edit_addr_recipient_editor);
        phoneEditor = (KzEmojiEditText) findViewById(R.id.activity_edit_addr_phone_editor);
        phoneEditor.setInputType(InputType.TYPE_CLASS_PHONE);
        addressEditor = (KzEmojiEditText) findViewById(R.id.activity_edit_addr_addr_editor);

        recipientEditor.addTextChangedListener(textWatcher);
        phoneEditor.addTextChangedListener(textWatcher);
        addressEditor.addTextChangedListener(textWatcher);

        // Fields stay blank when no one is logged in; the phone editor prefers cellphone and falls
        // back to phone when cellphone is empty.
        if (AccountManager.isLoggedIn()) {
            recipientEditor.setText(AccountManager.getCurrentUser().recipient);
            if(!TextUtils.isEmpty(AccountManager.getCurrentUser().cellphone)){
                phoneEditor.setText(AccountManager.getCurrentUser().cellphone);
            }else {
                phoneEditor.setText(AccountManager.getCurrentUser().phone);
            }
            addressEditor.setText(AccountManager.getCurrentUser().address);
        }
        savingBar= (ProgressBar) findViewById(R.id.saving_bar);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backView) {
                EditAddrActivity.this.onBackPressed();
            }
            if (v == appBarTextButton) {
                final String recipient = recipientEditor.getText().toString();
                String phone = phoneEditor.getText().toString();
                String address = addressEditor.getText().toString();
                // Empty recipient and phone pass validation and only non-empty values are checked,
                // name first, so a bad name is reported even when the phone is also wrong.
                if (!recipient.isEmpty() && !StringUtils2.isChineseName(recipient)) {
                    NotificationPopup.showError(EditAddrActivity.this, "请输入正确的收件人姓名");
                } else if (!phone.isEmpty() && !StringUtils2.isPhoneNumber(phone)) {
                    NotificationPopup.showError(EditAddrActivity.this, "请输入正确的手机号码");
                } else if (AccountManager.isLoggedIn()) {
                    savingBar.setVisibility(View.VISIBLE);
                    // Edits go onto the clone, so the account's current user changes only when
                    // handleResult stores the server's returned user; the phone is always saved as
                    // cellphone, even if it was prefilled from phone.
                    final User user = AccountManager.getCurrentUser().clone();
                    user.recipient = recipient;
                    user.cellphone = phone;
                    user.address = address;
                    ApiService.getInstance().api.updateUserInfoRx(user)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(EditAddrActivity.this.<User>bindToLifecycle())
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    savingBar.setVisibility(View.GONE);
                                }
                            })
                            .subscribe(new Action1<User>() {
                                           @Override
                                           public void call(User user) {
                                               handleResult(user);
                                           }

                                           public void handleResult(User newUser) {
                                               savingBar.setVisibility(View.GONE);
                                               AccountManager.setCurrentUser(newUser);
                                               // The screen closes only after the success
                                               // notification is dismissed.
                                               NotificationPopup.showNotification(EditAddrActivity.this, "保存成功", new NotificationPopup.OnDismissListener() {
                                                   @Override
                                                   public void onDismiss() {
                                                       EditAddrActivity.this.onBackPressed();
                                                   }
                                               });
                                           }
                                       }, new ActivityErrorHandler(EditAddrActivity.this)
                            );
                }
            }
        }
    };
}
