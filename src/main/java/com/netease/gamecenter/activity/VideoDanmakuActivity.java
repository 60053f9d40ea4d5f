/*
 * Runs a small input screen for sending a danmaku to one video; it is opened through start, which
 * passes the video id, title and playback position. Typed text is capped at 20 characters, and
 * both the post button and the keyboard send action go through sendDanmaku. The sending flag
 * allows only one request at a time. On success the server's response is set as the result under
 * "info", and the screen closes once the notification is dismissed.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.emoji.KzEmojiEditText;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseDanmakuInfo;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.DanmakuRequest;
import unnamed.KeyboardUtils;
import unnamed.NotificationPopup;
import unnamed.PageTraceZones;

/**
 * Callers receive the posted danmaku's response in onActivityResult under request code 13398.
 */
public class VideoDanmakuActivity extends SecondaryBaseActivity {

    private View postButton;
    private KzEmojiEditText editText;
    private View rootView;
    /**
     * Holds the title and position from the intent. Its content is filled in from the edit text
     * just before each send.
     */
    private DanmakuRequest danmaku = new DanmakuRequest();
    /**
     * Stays -1 when the intent carries no video id.
     */
    private int videoId = -1;
    /**
     * True while a request is in flight, so repeated taps cannot post the same text twice.
     */
    boolean sending = false;

    /**
     * The extras "i", "t" and "d" carry the video id, title and position that onCreate reads back.
     * A pending transition of 0, 0 opens the screen with no animation.
     */
    public static void start(Activity activity, int videoId, String videoTitle, int pos) {
        Intent intent = new Intent(activity, VideoDanmakuActivity.class);
        intent.putExtra("i", videoId);
        intent.putExtra("t", videoTitle);
        intent.putExtra("d", pos);
        activity.startActivityForResult(intent, 13398);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public String getScreenName() {
        return PageTraceZones.placeholder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        traceMode = TRACE_MODE_MANUAL;
        setTransitionAnim(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // The intent values are read before super.onCreate; the position defaults to 0.
        videoId = intent.getIntExtra("i", -1);
        danmaku.title = intent.getStringExtra("t");
        danmaku.position = intent.getIntExtra("d", 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_danmaku);


        postButton = findViewById(R.id.post);
        rootView = findViewById(R.id.root);
        editText = (KzEmojiEditText) findViewById(R.id.edit);
        sending = false;
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindListeners() {
        // A tap on the root view closes the screen. throttleFirst passes the first tap and drops
        // any others within 500 ms.
        RxView.clicks(rootView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onBackPressed();
                    }
                });

        RxView.clicks(postButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Reads the text at click time, so the request always carries what is
                        // shown in the field.
                        danmaku.content = editText.getText().toString();
                        sendDanmaku();
                    }
                });

        // The length filter stops input beyond 20 characters.
        InputFilter[] f = {new InputFilter.LengthFilter(20)};
        editText.setFilters(f);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The post button is enabled only while the text is not empty.
                updatePostButton(s.toString());
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action posts. Returning false leaves the editor's default
                // handling in place.
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    updatePostButton(editText.getText().toString());
                    danmaku.content = editText.getText().toString();
                    sendDanmaku();
                }
                return false;
            }
        });

        // Opens the keyboard on the input field as soon as the listeners are in place.
        KeyboardUtils.showKeyboard(editText);

    }

    private void updatePostButton(String txt) {
        postButton.setEnabled(!txt.isEmpty());
    }

    private void sendDanmaku() {
        // Skips the call while a send is running or the content is empty.
        if(sending || TextUtils.isEmpty(danmaku.content)) {
            return;
        }
        // Set before the request starts and cleared in both the success and error handlers.
        sending = true;
        ApiService.getInstance()
                .danmukuDataSource
                .addDanmaku(videoId, danmaku).compose(this.<ResponseDanmakuInfo>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseDanmakuInfo>() {
                    @Override
                    public void call(ResponseDanmakuInfo data) {
                        // On success the text is cleared and the response is set as the result,
                        // and the screen closes once the notification is dismissed.
                        sending = false;
                        editText.setText("");
                        Intent intent = new Intent();
                        intent.putExtra("info", data);
                        setResult(RESULT_OK, intent);
                        NotificationPopup.showNotification(VideoDanmakuActivity.this, "发送成功", new NotificationPopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                onBackPressed();
                            }
                        });
                    }
                }, new ActivityErrorHandler(this, true) {
                    @Override
                    public void onErrorFinished(int errorCode) {
                        // After an error the text is kept and sending is cleared, so the user can
                        // try again.
                        sending = false;
                    }
                });
    }
}
