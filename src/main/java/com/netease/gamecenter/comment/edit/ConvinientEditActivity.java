/*
 * Hosts a compact comment editor. start() launches it for a result, and onCreate reads the extras,
 * sets up a RichEditor and hands a view callback to CommentEditPresenter. The presenter delivers a
 * CommentEditInfo through showEditInfo, which fills the editor and enables sending. Edits are
 * copied back into editInfo.content as line-break-stripped HTML before a picture is picked, before
 * a draft is saved on exit and before submitting. Keyboard and emoji-panel visibility are
 * coordinated through emojiShown, keyboardRequested and resuming; when the keyboard hides while
 * none of those conditions hold, the screen closes. Result 10 marks a successful send.
 */
package com.netease.gamecenter.comment.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.netease.gamecenter.R;
import com.netease.gamecenter.domain.model.CommentEditInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.richeditor.RichEditor;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;
import com.netease.gamecenter.view.LoadingView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.ErrorHandler;
import unnamed.ErrorReporter;
import unnamed.CommentEditContract;
import unnamed.CommentEditPresenter;
import unnamed.EmojiCategoryFace;
import unnamed.EmojiCategorySymbol;
import unnamed.EmojiItem;
import unnamed.MediaSelector;
import unnamed.RichEditUtils;
import unnamed.ImageSaver;
import unnamed.ToastUtils;
import unnamed.KeyboardUtils;
import unnamed.DensityUtil;
import unnamed.Logger2;

/**
 * 便捷编辑评论的页面
 * 1. 支持上传一张图片
 * 2. 退出时会保存编辑内容
 */
public class ConvinientEditActivity extends SecondaryBaseActivity implements KzEmojiGridFragment.OnEmojiClickListener {
    /**
     * Always requests the keyboard; the caller receives result code 10 or 12 through
     * onActivityResult for the given requestCode.
     */
    public static void start(Activity context, int requestCode, int id, String type, String title, String hint, boolean fromRich) {
        Intent intent = new Intent(context, ConvinientEditActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("keyboard", true);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        context.startActivityForResult(intent, requestCode);
    }

    View container;
    RichEditor editor;
    View emojiLayout;
    private MediaSelector mediaPicker;

    /**
     * Copies the current HTML into editInfo before opening the picker, since insertLocalImage
     * later receives editInfo. Only one image is allowed: the picker is capped at one item and is
     * not opened at all when the presenter already holds an image.
     */
    void pickPicture() {
        if (editInfo != null) {
            editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
        }
        if (presenter.isImageListEmpty()) {
            mediaPicker = new MediaSelector.Builder()
                    .setMode(20)
                    .setMaxCount(1)
                    .setTitle("选择评论配图")
                    .setListener(new MediaSelector.MediaSelectListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSelected(List<MediaInfo> medias) {
                            if (medias != null && medias.size() != 0) {
                                MediaInfo mediaInfo = medias.get(0);
                                // The saved file is named by whole seconds, e.g. 12345678 ms gives
                                // "12345"; two picks in the same second share a name.
                                int randFileName = (int) (System.currentTimeMillis() / 1000);
                                String path = ImageSaver.save(Uri.parse(mediaInfo.uri), Integer.toString(randFileName));
                                if (!TextUtils.isEmpty(path)) {
                                    // An empty path from ImageSaver means the copy failed, so a
                                    // toast is shown instead of inserting a 50dp preview.
                                    RichEditUtils.insertLocalImage(editInfo, editor, path, DensityUtil.dp2px(50));
                                } else {
                                    ToastUtils.show(ConvinientEditActivity.this, "选择图片失败");
                                }
                            }
                        }
                    }).build();
            mediaPicker.startLoading(this);
        } else {
            ToastUtils.show(this, "评论仅支持插入1张图");
        }
    }

    ViewPager emojiPager;
    ViewPagerIndicator emojiIndicator;
    View emojiButton;
    View sendButton;
    View fullscreenView;
    LoadingView loadingView;
    LottieAnimator sendAnimation;
    View pictureButton;
    private CommentEditPresenter presenter;
    private CommentEditInfo editInfo;
    /**
     * Stays -1 when the intent carries no "id".
     */
    private int commentId = -1;
    private String type = "";
    private String title = "";
    private boolean keyboardRequested = false;
    private boolean emojiShown = false;
    /**
     * True for about 100 ms during onResume so the keyboard listener ignores hide events in that
     * window instead of closing the screen.
     */
    private boolean resuming = false;
    private String hint = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransitionAnim(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras are read before the layout is built because setupEditor applies hint and the
        // presenter is constructed with type and commentId.
        readIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convinient_edit);
        initViews();
        setupEditor();
        // Created after initViews and setupEditor so showEditInfo callbacks find the editor and
        // buttons ready.
        presenter = new CommentEditPresenter(editView, type, commentId, -1);
        presenter.subscribe();

        emojiAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), Arrays.asList(
                KzEmojiGridFragment.newInstance(EmojiCategoryFace.EMOJIS),
                KzEmojiGridFragment.newInstance(EmojiCategorySymbol.EMOJIS)
        ));

        emojiPager.setAdapter(emojiAdapter);
        emojiIndicator.setViewPager(emojiPager);
    }

    @Override
    protected void onResume() {
        resuming = true;
        super.onResume();
        // After 100 ms, clears resuming and restores either the keyboard or the emoji panel
        // according to emojiShown.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        resuming = false;
                        setEmojiVisible(true, emojiShown);
                    }
                });
    }

    private void initViews() {
        container = findViewById(R.id.container);
        emojiLayout = findViewById(R.id.emoji_layout);
        editor = (RichEditor) findViewById(R.id.content);
        // Kept hidden until the editor reports onReady.
        editor.setVisibility(View.INVISIBLE);
        emojiButton = findViewById(R.id.emoji);
        loadingView = (LoadingView) findViewById(R.id.loading);
        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        emojiIndicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        fullscreenView = findViewById(R.id.fullscreen);
        sendButton = findViewById(R.id.send);
        sendAnimation = (LottieAnimator) findViewById(R.id.send_anim);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEmoji();
            }
        });
        pictureButton = findViewById(R.id.picture);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPicture();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the keyboard here closes the screen through the keyboard listener unless
                // the emoji panel is showing.
                KeyboardUtils.hideKeyboard(editor);
            }
        });
        KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean visiable) {
                Logger2.log("keyboard visibility change " + visiable);
                // A hidden keyboard means the user dismissed input, so the screen closes; the
                // emoji panel and the resume window are exempt.
                if (!visiable && !emojiShown && !resuming) {
                     onBackPressed();
                }
            }
        });
        fullscreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the launching intent so the caller gets its own extras back with result
                // 12.
                Intent intent = new Intent(getIntent());
                setResult(12, intent); // 返回值12表示切换到全屏编辑
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Several paths reach this (keyboard listener, success toast, full-screen button); the
        // guard skips calls once finishing. A draft is saved on each exit that has editInfo,
        // including after a successful send, when the editor was just cleared.
        if (!isDestroyed() && !isFinishing()) {
            if (editInfo != null) {
                editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
                presenter.saveDraft(editInfo);
            }
            super.onBackPressed();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        commentId = intent.getIntExtra("id", -1);
        keyboardRequested = intent.getBooleanExtra("keyboard", false);
        // type and, before the default below, hint may be null when the extra is absent.
        type = intent.getStringExtra("type");
        hint = intent.getStringExtra("hint");
        if (hint == null) {
            hint = "写下你的评论~";
        }
    }

    /**
     * Bound only once editInfo has arrived, because send() reads editInfo.content.
     */
    private void bindSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.unsubscribe();
        editor.destroy();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "_test";
    }

    private void setupEditor() {
        editor.setPadding(10, 10, 10, 10);
        editor.setEditorBackgroundColor(getResources().getColor(R.color.transparent));
        editor.setEditorFontColor(getResources().getColor(R.color.ColorBody));
        editor.setPlaceholder(hint);
        editor.setPlaceholderColor(getResources().getColor(R.color.ColorTip));
        editor.setMaxHeight(DensityUtil.dp2px(118));
        editor.setOnEventListener(new RichEditor.RichEditorEventListener() {
            @Override
            public void onReady(boolean isEmpty) {
                // 编辑区域初始化完成后再显示
                editor.setVisibility(View.VISIBLE);
                editor.focusEditor();
            }

            @Override
            public void onTextChange(String content) {
                updateSendState();
            }

            @Override
            public void onImageClick(String src, String imageUri) {

            }

            @Override
            public void onImageUpload(String pathName, String previewUri) {

            }
        });
        // Returning false lets the editor still process the touch itself.
        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (MotionEventCompat.getActionMasked(motionEvent)) {
                    case MotionEvent.ACTION_UP:
                        // 点击输入框时主动弹出软键盘
                        setEmojiVisible(true, false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Set by send() and cleared only when the error callback sees code 101; while set it blocks
     * repeat submits and keeps the send button disabled.
     */
    private boolean sending = false;

    /**
     * finishInput runs first and the HTML is read and submitted 500 ms later; the send animation
     * starts immediately without waiting for the result.
     */
    private void send() {
        if (!sending) {
            sending = true;
            sendButton.setSelected(false);
            editor.finishInput();
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
                            presenter.submit(editInfo);
                        }
                    });
            sendAnimation.setVisibility(View.VISIBLE);
            sendAnimation.playAnimation();
        }
    }

    private void updateSendState() {
        String content = RichEditUtils.removeLineBreaks(editor.getHtml());
        // Enabled and selected only for non-empty stripped content while no send is in flight.
        sendButton.setEnabled(!TextUtils.isEmpty(content) && !sending);
        sendButton.setSelected(!TextUtils.isEmpty(content) && !sending);
    }

    /**
     * Receives the presenter's callbacks; showEditInfo stores editInfo, and the other methods
     * drive the send outcome and upload progress.
     */
    CommentEditContract.CommentEditView editView = new CommentEditContract.CommentEditView() {
        @Override
        public void setPresenter(CommentEditContract.CommentEditPresenter presenter) {
            bindPresenter(presenter);
        }

        public void bindPresenter(CommentEditContract.CommentEditPresenter presenter) {

        }

        @Override
        public ErrorReporter getPresenterContext() {
            return callback;
        }

        @Override
        public void showEditInfo(CommentEditInfo editInfo) {
            ConvinientEditActivity.this.editInfo = editInfo;
            fillEditor();
            bindSendButton();
            updateSendState();
        }

        @Override
        public void showLoading() {
            finishEdit();
        }

        @Override
        public void finishEdit() {
            ToastUtils.showSuccess(ConvinientEditActivity.this, "评论发送成功", new ToastUtils.Callback() {
                @Override
                public void onDone() {
                    // The editor is emptied before onBackPressed so the draft saved there is
                    // blank, then result 10 is set.
                    editor.setHtml("");
                    setResult(10);
                    onBackPressed();
                }
            });
        }

        @Override
        public void setSaveEnabled(boolean uploading) {
            if (loadingView != null) {
                if (uploading) {
                    if (!loadingView.isShowing()) {
                        loadingView.show(true);
                        loadingView.startAnimation(AnimationUtils.loadAnimation(ConvinientEditActivity.this, android.R.anim.fade_in));
                    }
                } else {
                    if (loadingView.isShowing()) {
                        loadingView.startAnimation(AnimationUtils.loadAnimation(ConvinientEditActivity.this, android.R.anim.fade_out));
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(ConvinientEditActivity.this.<Long>bindToLifecycle())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        loadingView.hide();
                                    }
                                });
                    }
                }
            }
        }

        @Override
        public void setAlpha(float percentage) {
            if (loadingView.isShowing()) {
                // Shows progress with two decimals, e.g. 42.5 gives "已上传 42.50 %"; "%%" prints a
                // literal percent sign.
                loadingView.setErrorText(String.format("已上传 %.2f %%", percentage));
            }
        }
    };

    ErrorReporter callback = new ErrorHandler(this) {
        @Override
        public boolean shouldShowError(int error) {
            // Error 101 is suppressed from display.
            return error != 101;
        }

        @Override
        public void showErrorMessage(int error, String msg) {
            super.showErrorMessage(error, msg);
            // Clearing sending on error 101 lets send() run again.
            if (error == 101) {
                sending = false;
            }
        }
    };


    private void fillEditor() {
        editor.setHtml(editInfo.content);
    }

    private void setEmojiVisible(boolean keyboard, boolean emoji) {
        // emojiShown is updated before the keyboard is hidden so the keyboard listener sees the
        // panel state and does not close the screen.
        emojiShown = emoji;
        keyboardRequested = keyboard;
        if (keyboardRequested) {
            // With the emoji panel requested, the keyboard hides now and the panel appears 250 ms
            // later; otherwise the panel hides and the keyboard shows. With no keyboard requested,
            // both are dropped and the editor loses focus.
            if (emojiShown) {
                // 稍后再显示表情面板
                Observable.timer(250, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                emojiLayout.setVisibility(View.VISIBLE);
                            }
                        });
                KeyboardUtils.hideKeyboard(editor);
            } else {
                emojiLayout.setVisibility(View.GONE);
                KeyboardUtils.showKeyboard(editor);
            }
            emojiButton.setSelected(emojiShown);
            editor.focusEditor();
        } else {
            emojiLayout.setVisibility(View.GONE);
            emojiButton.setSelected(false);
            editor.blurEditor();
        }
    }

    private void toggleEmoji() {
        setEmojiVisible(true, !emojiShown);
    }

    @Override
    public void onEmojiClick(EmojiItem item) {
        // The item whose value equals the code point 0x1F519 acts as a delete key; any other item
        // is inserted as text.
        String closeChar = EmojiItem.fromCodePoint(0x1F519);
        if (item.getValue().equals(closeChar)) {
            editor.deleteBackward();
        } else {
            editor.insertText(item.getValue());
        }
    }

    EmojiPagerAdapter emojiAdapter;

    /**
     * Serves the fixed emoji grid fragments given at construction, one per category.
     */
    class EmojiPagerAdapter extends FragmentStatePagerAdapter {
        private List<KzEmojiGridFragment> fragments;

        EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
