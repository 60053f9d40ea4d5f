/*
 * Hosts a compact comment or reply editor over the calling screen, with a rich-text editor, a
 * two-page kaomoji panel, an optional single picture and a send button. The static launchers pack
 * the target and reply ids into intent extras. onCreate reads those extras, builds the views and
 * the editor, then gives a presenter the inner view callback, through which it reports loaded
 * drafts, upload progress and completion. The emoji panel, the soft keyboard and the flags
 * emojiShown, resuming and submitting interact: closing the keyboard leaves the screen unless one
 * of those flags is set. Back presses save the current HTML as a draft through the presenter
 * before closing.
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
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.domain.model.CommentEditInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.CommentEditContract;
import unnamed.CommentEditPresenter;
import unnamed.EmojiItem;
import unnamed.ErrorAction2;
import unnamed.ErrorHandler;
import unnamed.KaomojiPackOne;
import unnamed.KaomojiPackTwo;
import unnamed.KeyboardUtils;
import unnamed.MediaSelector;
import unnamed.RichEditUtils;
import unnamed.ImageHelper;
import unnamed.ToastHelper;
import unnamed.DensityUtils;
import unnamed.DpUtils;

/**
 * Receives emoji clicks through onEmojiClick, which turns each click into an insert or delete in
 * the editor.
 */
public class ConvenientEditActivity extends SecondaryBaseActivity implements KzEmojiGridFragment.OnEmojiClickListener {
    private CommentEditPresenter presenter;
    /**
     * Set only by showEditInfo when the presenter delivers the draft; pickImage skips saving
     * content while it is still null.
     */
    private CommentEditInfo editInfo;
    private RichEditor editor;
    private View editLayout;
    private View emojiLayout;
    private View emojiButton;
    private ViewPager emojiPager;
    private ViewPagerIndicator emojiIndicator;
    private View sendButton;
    private LottieAnimator sendAnim;
    private LoadingView loadingView;
    private String title;
    private String hint;
    private String commentedObjectType;
    /**
     * Left at -1 when the extra is absent, like commentId and replyUserId below.
     */
    private int commentedObjectId;
    private int commentId;
    private int replyUserId;
    /**
     * True only when a comment_id extra was given, as startReply does; it hides the picture button
     * and routes sending to postReply.
     */
    private boolean isEditing;
    private boolean emojiShown = false;
    /**
     * True from the start of onResume until the delayed emoji reopen runs, so a keyboard closing
     * during that window does not exit the screen.
     */
    private boolean resuming = false;

    /**
     * For code 101 it asks that no error be shown, and when showErrorMessage still receives that
     * code it clears submitting after the base handling so sending can be tried again.
     */
    private ErrorHandler errorHandler = new ErrorAction2(this) {
        @Override
        public boolean shouldShowError(int code) {
            return code != 101;
        }

        @Override
        public void showErrorMessage(int code, String msg) {
            super.showErrorMessage(code, msg);
            if (code == 101) {
                submitting = false;
            }
        }
    };

    /**
     * Callback object handed to the presenter; each method runs the matching UI change on this
     * activity.
     */
    CommentEditContract.CommentEditView view = new CommentEditContract.CommentEditView() {
        @Override
        public void setPresenter(CommentEditContract.CommentEditPresenter p) {
            attachPresenter(p);
        }

        @Override
        public ErrorHandler getPresenterContext() {
            return errorHandler;
        }

        // Loads the draft HTML into the editor and refreshes the send button so a restored
        // non-empty draft can be sent at once.
        @Override
        public void showEditInfo(CommentEditInfo e) {
            editInfo = e;
            editor.setHtml(editInfo.content);
            updateSendButton();
        }

        // Shows the same success notification as finishEdit; once it is dismissed the editor is
        // cleared first, so the draft saved by onBackPressed is empty, then result 10 is set for
        // the caller.
        @Override
        public void showLoading() {
            ToastHelper.showNotification(ConvenientEditActivity.this, "评论发送成功", new ToastHelper.OnDismissListener() {
                @Override
                public void onDismiss() {
                    editor.setHtml("");
                    setResult(10);
                    onBackPressed();
                }
            });
        }

        // When true, fades the loading overlay in unless it is already showing; when false, fades
        // it out and hides it 200 ms later so the fade can play, with bindToLifecycle dropping the
        // hide if the activity ends first.
        @Override
        public void setSaveEnabled(boolean enabled) {
            if (loadingView == null) return;
            if (enabled) {
                if (!loadingView.isLoadingShown()) {
                    loadingView.startLoading(true);
                    loadingView.startAnimation(AnimationUtils.loadAnimation(ConvenientEditActivity.this, android.R.anim.fade_in));
                }
            } else {
                if (loadingView.isLoadingShown()) {
                    loadingView.startAnimation(AnimationUtils.loadAnimation(ConvenientEditActivity.this, android.R.anim.fade_out));
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    loadingView.hide();
                                }
                            });
                }
            }
        }

        // Writes the value as an upload percentage with two decimals, for example 42.5 becomes
        // "已上传 42.50 %"; it does nothing while the overlay is hidden.
        @Override
        public void setAlpha(float alpha) {
            if (loadingView.isLoadingShown()) {
                loadingView.setErrorText(String.format("已上传 %.2f %%", alpha));
            }
        }

        @Override
        public void finishEdit() {
            ToastHelper.showNotification(ConvenientEditActivity.this, "评论发送成功", new ToastHelper.OnDismissListener() {
                @Override
                public void onDismiss() {
                    editor.setHtml("");
                    setResult(10);
                    onBackPressed();
                }
            });
        }

        // Does nothing, so setPresenter keeps no reference; the activity uses only the presenter
        // it built in onCreate.
        public void attachPresenter(CommentEditContract.CommentEditPresenter p) {
        }
    };

    @Override
    public String getScreenName() {
        return "_test";
    }

    /**
     * Sends no comment_id extra, so the activity opens in comment mode with commentId -1.
     */
    public static void startComment(Activity context, int requestCode, String commentedObjectType, int commentedObjectId, String hint, String title) {
        Intent intent = new Intent(context, ConvenientEditActivity.class);
        intent.putExtra("commented_object_type", commentedObjectType);
        intent.putExtra("commented_object_id", commentedObjectId);
        intent.putExtra("hint", hint);
        intent.putExtra("title", title);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends no title extra; the reply target goes in comment_id and reply_user_id.
     */
    public static void startReply(Activity context, int requestCode,
                                  String commentedObjectType,
                                  int commentedObjectId,
                                  int commentId,
                                  int replyUserId,
                                  String hint) {
        Intent intent = new Intent(context, ConvenientEditActivity.class);
        intent.putExtra("commented_object_type", commentedObjectType);
        intent.putExtra("commented_object_id", commentedObjectId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("reply_user_id", replyUserId);
        intent.putExtra("hint", hint);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Allows at most one image per comment.
     */
    private void pickImage() {
        //选择图片时要保存编辑内容到editInfo
        if (editInfo != null) {
            editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
        }
        // The presenter tracks inserted images; the selector opens only while that list is empty.
        if (presenter.isImageListEmpty()) {
            new MediaSelector.Builder()
                    .setMode(20)
                    .setMaxCount(1)
                    .setHint("选择评论配图")
                    .setListener(new MediaSelector.MediaSelectListener() {
                        @Override
                        public void onSelected(List<MediaInfo> mediaInfoList) {
                            if (null == mediaInfoList || mediaInfoList.size() == 0) {
                                return;
                            }
                            MediaInfo media = mediaInfoList.get(0);
                            // Names the upload file after the current time in whole seconds, for
                            // example 123456789 ms gives "123456".
                            String filename = Integer.toString((int) (System.currentTimeMillis() / 1000L));
                            // Copies the picked media into an upload file; an empty path means the
                            // copy failed.
                            String uploadFilePath = ImageHelper.saveUploadFile(Uri.parse(media.uri), filename);
                            if (!TextUtils.isEmpty(uploadFilePath)) {
                                // Inserts the local file into both the draft info and the editor
                                // at a 50 dp size.
                                RichEditUtils.insertLocalImage(editInfo, editor, uploadFilePath, DpUtils.dipToPx(50.0F));
                            } else {
                                ToastHelper.showError(ConvenientEditActivity.this, "选择图片失败");
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).build().startLoading(this);
        } else {
            ToastHelper.showError(this, "评论仅支持插入1张图");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Transition settings are applied before super.onCreate.
        setTransitionAnim(false);
        overrideTransition(false);

        Intent intent = getIntent();
        commentedObjectType = intent.getStringExtra("commented_object_type");
        commentedObjectId = intent.getIntExtra("commented_object_id", -1);
        commentId = intent.getIntExtra("comment_id", -1);
        replyUserId = intent.getIntExtra("reply_user_id", -1);
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("hint");
        // A missing or empty hint, or the draft label, is replaced with the default prompt.
        if (hint == null || hint.isEmpty() || hint.equals("编辑草稿")) {
            hint = "写下你的评论~";
        }
        isEditing = (commentId != -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convinient_edit);
        initViews();
        initEditor(hint);
        // For plain comments the presenter receives commentId -1.
        presenter = new CommentEditPresenter(view, commentedObjectType, commentedObjectId, commentId);
        presenter.start();

        // Two kaomoji grids, one per page, with the indicator tracking the pager.
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getSupportFragmentManager(),
                Arrays.asList(KzEmojiGridFragment.newInstance(KaomojiPackOne.items),
                KzEmojiGridFragment.newInstance(KaomojiPackTwo.items)));
        emojiPager.setAdapter(adapter);
        emojiIndicator.setViewPager(emojiPager);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so keyboard changes during resume do not close the screen.
        resuming = true;
        super.onResume();

        // After 100 ms, reopens the emoji panel if it was open; otherwise setEmojiVisible brings
        // the keyboard back up.
        Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        resuming = false;
                        setEmojiVisible(true, emojiShown);//延迟重开表情
                    }
                });
    }

    private void initViews() {
        editLayout = findViewById(R.id.rl_edit_layout);
        emojiLayout = findViewById(R.id.emoji_layout);
        editor = (RichEditor) findViewById(R.id.content);
        editor.setVisibility(View.INVISIBLE);//准备好了才显示
        emojiButton = findViewById(R.id.emoji);
        loadingView = (LoadingView) findViewById(R.id.loading);
        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        emojiIndicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        sendButton = findViewById(R.id.send);
        sendAnim = (LottieAnimator) findViewById(R.id.send_anim);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoji();
            }
        });
        View pictureButton = findViewById(R.id.picture);
        // Reply mode has no picture button, so the edit area margins are reset to fill its place.
        if (isEditing) {//回复状态不显示
            pictureButton.setVisibility(View.GONE);

            //动态调一下边距
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
            lp.setMargins(DensityUtils.dipToPx(16), 0, 0, DensityUtils.dipToPx(7));
            editLayout.setLayoutParams(lp);
        } else {
            // throttleFirst drops taps within 500 ms of the last accepted one, so one quick double
            // tap opens the selector only once.
            RxView.clicks(pictureButton)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            pickImage();
                        }
                    });
        }
        // Tapping outside the editor area exits, saving the draft.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Closing the keyboard normally exits the screen; the flags skip this while the emoji
        // panel is open, during resume, or while sending.
        KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean opened) {
                //点击表情或恢复时会隐藏键盘，不需要关闭
                //关闭键盘时默认退出, 本地保存编辑内容
                if (!opened && !emojiShown && !resuming && !submitting) {
                    onBackPressed();
                }
            }
        });
        // Saves and clears the draft, opens the full editor with request code 100, then makes this
        // window fully transparent so it stays invisibly underneath until onActivityResult closes
        // it.
        findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
                presenter.saveDraft(editInfo);
                editor.setHtml("");
                if (isEditing) {
                    CommentEditActivity.startReply(ConvenientEditActivity.this, 100, commentedObjectType, commentedObjectId, commentId, replyUserId, hint);
                } else {
                    CommentEditActivity.startComment(ConvenientEditActivity.this, 100, commentedObjectType, commentedObjectId, hint, title);
                }

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.0f;
                getWindow().setAttributes(lp);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * When the full editor returns, result 10 is passed on to the caller and the screen closes
     * through the base onBackPressed, bypassing this class's draft save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 10) {
                setResult(10);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Skips saving when the activity is already finishing or destroyed, so repeated calls save
        // only once.
        if (!isDestroyed() && !isFinishing()) {
            //退出时保存编辑
            editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
            presenter.saveDraft(editInfo);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter and releases the editor before base teardown.
        presenter.detach();
        editor.destroy();
        super.onDestroy();
    }

    private void initEditor(String hint) {
        editor.setPadding(10, 10, 10, 10);
        editor.setEditorBackgroundColor(getResources().getColor(R.color.transparent));
        editor.setEditorFontColor(getResources().getColor(R.color.ColorBody));
        editor.setPlaceholder(hint);
        editor.setPlaceholderColor(getResources().getColor(R.color.ColorTip));
        // The editor grows with its content up to 118 dp.
        editor.setMaxHeight(DensityUtils.dipToPx(118));

        editor.setOnEventListener(new RichEditor.OnEventListener() {
            @Override
            public void onEditorReady(boolean firstReady) {
                // Shown and focused only once the editor reports ready.
                editor.setVisibility(View.VISIBLE);
                editor.focus();
            }

            @Override
            public void onContentChanged(String s) {
                // Each content change re-evaluates whether sending is allowed.
                updateSendButton();
            }

            @Override
            public void onTagClick(String tag, String param) {
            }

            @Override
            public void onTagLongClick(String tag, String param) {
            }
        });
        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, the emoji panel closes and the keyboard opens; returning false
                // lets the editor still handle the touch.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    //点击编辑器后关闭表情
                    setEmojiVisible(true, false);
                }
                return false;
            }
        });
    }

    /**
     * Guards against sending twice; it also disables the send button in updateSendButton and stops
     * the keyboard listener from exiting while sending.
     */
    private boolean submitting = false;

    private void submit() {
        if (!submitting) {
            submitting = true;
            //将发送按钮置灰
            sendButton.setSelected(false);
            // The keyboard is collapsed first; the content is read and sent 500 ms later.
            editor.blur();//先折叠键盘
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
                    // Replies send only the content and replyUserId, while comments send the whole
                    // editInfo, including any image.
                    if (isEditing) {
                        presenter.postReply(editInfo.content, replyUserId);
                    } else {
                        presenter.submit(editInfo);
                    }
                }
            });

            // The send animation starts at once, without waiting for the delayed send.
            sendAnim.setVisibility(View.VISIBLE);
            sendAnim.playAnimation();
        }
    }

    /**
     * The button is enabled and highlighted only when the content, with line breaks removed, is
     * non-empty and no send is running.
     */
    private void updateSendButton() {
        String content = RichEditUtils.removeLineBreaks(editor.getHtml());
        sendButton.setEnabled(!TextUtils.isEmpty(content) && !submitting);
        sendButton.setSelected(!TextUtils.isEmpty(content) && !submitting);
    }

    private void setEmojiVisible(boolean animate, boolean visible) {
        // emojiShown is updated first so the keyboard listener sees it when the keyboard hides
        // below.
        emojiShown = visible;
        if (animate) {
            if (emojiShown) {
                // Shows the panel 250 ms after hiding the keyboard right away, so the two do not
                // show at once.
                Observable.timer(250, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Long>() {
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
            editor.focus();
        } else {
            // Without animation, the panel is hidden and the editor unfocused, leaving the
            // keyboard untouched.
            emojiLayout.setVisibility(View.GONE);
            emojiButton.setSelected(false);
            editor.unfocus();
        }
    }

    private void toggleEmoji() {
        setEmojiVisible(true, !emojiShown);
    }

    @Override
    public void onEmojiClick(EmojiItem emoji) {
        // Clicking the item whose text matches code point 0x1F519 deletes text instead of
        // inserting it.
        String delText = EmojiItem.getEmojiText(0x1F519);
        if (emoji.getText().equals(delText)) {
            editor.deleteText();
        } else {
            editor.insertText(emoji.getText());
        }
    }


    /**
     * Pages the kaomoji grid fragments; the list is fixed when the adapter is built.
     */
    class EmojiPagerAdapter extends FragmentStatePagerAdapter {
        private List<KzEmojiGridFragment> fragments;

        EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragments == null ? 0 : fragments.size();
        }
    }
}
