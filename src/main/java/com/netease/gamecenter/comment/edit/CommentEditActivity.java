/*
 * Collects a new comment or a reply in a rich-text editor and hands it to CommentEditPresenter,
 * which fills the editor through showEditInfo, posts the text and reports upload progress and
 * results back through the anonymous view object. Callers launch it with startComment or
 * startReply, and the intent extras pick the mode: a comment_id other than -1 makes it a reply and
 * hides the picture button. A two-page kaomoji pager under the editor feeds onEmojiClick, while
 * setEmojiVisible swaps between that panel and the soft keyboard. editInfo is shared state that is
 * null until showEditInfo runs; submit, pickImage and onBackPressed copy the editor HTML into it
 * before passing it on.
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
import android.view.animation.AnimationUtils;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.domain.model.CommentEditInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.ErrorHandler;
import unnamed.CommentEditContract;
import unnamed.CommentEditPresenter;
import unnamed.DrawableUtils;
import unnamed.EmojiItem;
import unnamed.ErrorReporter;
import unnamed.ImageUtils;
import unnamed.KaomojiPackOne;
import unnamed.KaomojiPackTwo;
import unnamed.KeyboardUtils;
import unnamed.MediaSelector;
import unnamed.NotificationPopup;
import unnamed.RichEditUtils;
import unnamed.ScreenUtils;

/**
 * Implements KzEmojiGridFragment.OnEmojiClickListener; onEmojiClick turns each tapped item into
 * either a text insert or a backward delete in the editor.
 */
public class CommentEditActivity extends SecondaryBaseActivity implements KzEmojiGridFragment.OnEmojiClickListener {

    private RichEditor editor;
    private View emojiLayout;
    private View emojiButton;
    /**
     * True while the emoji panel, not the keyboard, is the active input; setEmojiVisible
     * overwrites it on every call and toggleEmoji reads it to flip.
     */
    private boolean emojiShown = false;
    private String commentedObjectType;
    private int commentedObjectId;
    /**
     * Stays -1 when launched through startComment; any other value switches the screen to reply
     * mode via isEditing.
     */
    private int commentId;
    private int replyUserId;
    private String hint;
    /**
     * Assigned only in showEditInfo; it carries the current content into saveDraft, submit and
     * image insertion.
     */
    private CommentEditInfo editInfo;
    private CommentEditPresenter presenter;
    /**
     * Error 101 gets no error string from this handler. Every error clears submitting so the send
     * button can be tapped again.
     */
    private ErrorReporter requestCallback = new ErrorHandler(this) {
        @Override
        public boolean shouldShowError(int errorId) {
            if (errorId == 101) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void showErrorMessage(int error, String errmsg) {
            super.showErrorMessage(error, errmsg);
            submitting = false;
        }
    };
    private LoadingView loadingView;
    private ViewPager emojiPager;
    private ViewPagerIndicator emojiIndicator;
    /**
     * True only for replies; it routes submit to postReply instead of submit and hides the picture
     * button in initViews.
     */
    private boolean isEditing;
    private String title;

    /**
     * Starts the screen for a new comment: no comment_id extra is set, so onCreate reads -1 and
     * isEditing stays false. The title extra becomes the app bar title.
     */
    public static void startComment(Activity activity, int requestCode,
                                    String type, int typeId, String comment, String title) {
        Intent intent = new Intent(activity, CommentEditActivity.class);
        intent.putExtra("commented_object_type", type);
        intent.putExtra("commented_object_id", typeId);
        intent.putExtra("hint", comment);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the screen in reply mode by passing comment_id and reply_user_id; no title extra is
     * set, so the app bar title is null.
     */
    public static void startReply(Activity activity, int requestCode,
                                  String type, int typeId, int commentId, int replyUserId, String reply) {
        Intent intent = new Intent(activity, CommentEditActivity.class);
        intent.putExtra("commented_object_type", type);
        intent.putExtra("commented_object_id", typeId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("reply_user_id", replyUserId);
        intent.putExtra("hint", reply);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the current HTML into editInfo first, since the image is inserted through editInfo.
     * Only one picture is allowed: the selector opens, capped at one item, only while the
     * presenter's image list is empty; otherwise an error popup says a comment holds just one
     * image.
     */
    private void pickImage() {
        if (editInfo != null) {
            editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
        }
        if (presenter.isImageListEmpty()) {
            new MediaSelector.Builder()
                    .setMode(20)
                    .setMaxCount(1)
                    .setHint("选择评论配图")
                    .setListener(new MediaSelector.MediaSelectListener() {
                        @Override
                        public void onSelected(List<MediaInfo> list) {
                            // A null or empty selection is ignored and nothing is inserted.
                            if (list == null || list.size() == 0)
                                return;
                            MediaInfo mediaInfo = list.get(0);
                            // The upload file is named after the current time in whole seconds,
                            // e.g. 1,700,000,000,123 ms gives the name "1700000000".
                            int ts = (int) (System.currentTimeMillis() / 1000);
                            String path = ImageUtils.saveUploadFile(Uri.parse(mediaInfo.uri), Integer.toString(ts));
                            // An empty path means the picked file could not be saved, so the user
                            // gets a "failed to pick image" popup instead.
                            if (!TextUtils.isEmpty(path)) {
                                RichEditUtils.insertLocalImage(editInfo, editor, path, ScreenUtils.dipToPx(50.0F));
                            } else {
                                NotificationPopup.showError(CommentEditActivity.this, "选择图片失败");
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .build()
                    .startLoading(this);
        } else {
            NotificationPopup.showError(this, "评论仅支持插入1张图");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All launch extras are read first; missing int extras fall back to -1, which is what
        // isEditing and the presenter's ids rely on.
        Intent intent = getIntent();
        commentedObjectType = intent.getStringExtra("commented_object_type");
        commentedObjectId = intent.getIntExtra("commented_object_id", -1);
        commentId = intent.getIntExtra("comment_id", -1);
        replyUserId = intent.getIntExtra("reply_user_id", -1);
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("hint");
        // A null, empty or "edit draft" hint is replaced by the default placeholder text.
        if (hint == null || hint.isEmpty() || hint.equals("编辑草稿"))
            hint = "写下你的评论~";
        isEditing = commentId != -1;
        super.onCreate(savedInstanceState);
        // Slide-down entrance; onBackPressed plays the matching exit animation.
        overridePendingTransition(R.anim.anim_down_in, 0);
        setContentView(R.layout.activity_comment_edit);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_close, R.color.ColorIconSecondary), title, null, null, null, "");
        initViews();
        initEditor(hint);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The presenter talks back through the anonymous view, so it is created only after
        // initViews and initEditor have bound the widgets it touches.
        presenter = new CommentEditPresenter(view, commentedObjectType, commentedObjectId, commentId);
        presenter.start();
        // Two pages, one per kaomoji pack, in that order; the indicator follows the pager.
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getSupportFragmentManager(), Arrays.asList(KzEmojiGridFragment.newInstance(KaomojiPackOne.items), KzEmojiGridFragment.newInstance(KaomojiPackTwo.items)));
        emojiPager.setAdapter(adapter);
        emojiIndicator.setViewPager(emojiPager);
        // Shows the keyboard with the emoji panel hidden, 200 ms after creation rather than at
        // once.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long delay) {
                        setEmojiVisible(true, false);
                    }
                });
    }

    private void initViews() {
        this.emojiLayout = findViewById(R.id.emoji_layout);
        this.editor = (RichEditor) findViewById(R.id.content);
        this.emojiButton = findViewById(R.id.emoji);
        this.loadingView = (LoadingView) findViewById(R.id.loading);
        this.emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        this.emojiIndicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoji();
            }
        });
        // Send button; updateSendButton enables it only once the editor holds content.
        appBarTextButton.setText("发表");
        appBarTextButton.setTextColor(getResources().getColorStateList(R.color.text_appbar));
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        View imageView = findViewById(R.id.picture);
        // 关闭回复界面图片功能
        if (isEditing) {
            imageView.setVisibility(View.GONE);
        } else {
            // throttleFirst passes the first tap and drops further taps for 500 ms, so a quick
            // double tap opens a single selector.
            RxView.clicks(imageView)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            pickImage();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Returns early if the activity is already closing, so the draft is not saved a second
        // time.
        if (isDestroyed() || isFinishing()) return;
        // The current text is handed to saveDraft on every exit, so leaving keeps it as a draft.
        editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
        // The draft is saved before super.onBackPressed finishes the activity.
        presenter.saveDraft(editInfo);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.anim_down_out);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own cleanup.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "comment_edit";
    }

    /**
     * Callback surface the presenter drives; every method here changes the screen on the
     * presenter's request.
     */
    CommentEditContract.CommentEditView view = new CommentEditContract.CommentEditView() {
        @Override
        public void setPresenter(CommentEditContract.CommentEditPresenter presenter) {
            bindPresenter(presenter);
        }

        public void bindPresenter(CommentEditContract.CommentEditPresenter presenter) {

        }

        @Override
        public ErrorReporter getPresenterContext() {
            return requestCallback;
        }

        // Replaces the editor contents with the loaded content and re-checks whether sending is
        // possible.
        @Override
        public void showEditInfo(CommentEditInfo info) {
            editInfo = info;
            editor.setHtml(editInfo.content);
            updateSendButton();
        }

        @Override
        public void showLoading() {
            // Shows the "comment sent" notification and, when it is dismissed, leaves the same way
            // finishEdit does.
            NotificationPopup.showNotification(CommentEditActivity.this, "评论发送成功", new NotificationPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Cleared before leaving so onBackPressed does not hand the sent text to
                    // saveDraft; result code 10 tells the caller a comment was sent.
                    editor.setHtml("");
                    setResult(10);
                    onBackPressed();
                }
            });
        }

        @Override
        public void setSaveEnabled(boolean enabled) {
            // true fades the loading view in unless it is already shown; false fades it out and,
            // 200 ms later when the fade has run, restarts it. The timer is bound to the activity
            // lifecycle so it does not fire after the screen goes away.
            if (loadingView != null) {
                if (enabled) {
                    if (!loadingView.isLoadingShown()) {
                        loadingView.startLoading(true);
                        loadingView.startAnimation(AnimationUtils.loadAnimation(CommentEditActivity.this, android.R.anim.fade_in));
                    }
                } else {
                    if (loadingView.isLoadingShown()) {
                        loadingView.startAnimation(AnimationUtils.loadAnimation(CommentEditActivity.this, android.R.anim.fade_out));
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(CommentEditActivity.this.<Long>bindToLifecycle())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long delay) {
                                        loadingView.restartLoading();
                                    }
                                });
                    }
                }
            }
        }

        @Override
        public void setAlpha(float progress) {
            // Progress is shown with two decimals only while the loading view is up, e.g. 42.5
            // renders as "已上传 42.50 %".
            if (loadingView.isLoadingShown())
                loadingView.setErrorText(String.format("已上传 %.2f %%", progress));
        }

        @Override
        public void finishEdit() {
            NotificationPopup.showNotification(CommentEditActivity.this, "评论发送成功", new NotificationPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    editor.setHtml("");
                    setResult(10);
                    onBackPressed();
                }
            });
        }
    };
    /**
     * Styles the editor, sets the placeholder and keeps the send button in step with every content
     * change.
     */
    private void initEditor(String hint) {
        editor.setPadding(20, 20, 20, 20);
        editor.setEditorBackgroundColor(getResources().getColor(R.color.ColorBgCard));
        editor.setEditorFontColor(getResources().getColor(R.color.ColorBody));
        editor.setPlaceholder(hint);
        editor.setPlaceholderColor(getResources().getColor(R.color.ColorTip));
        editor.setOnEventListener(new RichEditor.OnEventListener() {
            @Override
            public void onContentChanged(String action) {
                updateSendButton();
            }

            @Override
            public void onActionEvent(String action, String value) {

            }

            @Override
            public void onStateEvent(String action, String value) {

            }

            @Override
            public void onFocusChange(boolean focus) {

            }
        });
        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent pEvent) {
                // Lifting a finger on the editor brings the keyboard back and hides the emoji
                // panel; returning false lets the editor still handle the touch.
                if (MotionEventCompat.getActionMasked(pEvent) == MotionEvent.ACTION_UP) {
                    setEmojiVisible(true, false);
                }
                return false;
            }
        });
    }

    /**
     * Guard against double submission: set by submit and cleared only by requestCallback when an
     * error is shown.
     */
    private boolean submitting = false;
    /**
     * A second tap while a send is pending returns at once. flushInput runs before the delayed
     * read below.
     */
    private void submit() {
        if (!submitting) {
            submitting = true;
        } else {
            return;
        }
        editor.flushInput();
        // give the editor time to finish its input before reading the content
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long delay) {
                        // The content is read only after the delay; replies send just the text and
                        // replyUserId, new comments send the whole editInfo.
                        editInfo.content = RichEditUtils.removeLineBreaks(editor.getHtml());
                        if(isEditing)
                            presenter.postReply(editInfo.content, replyUserId);
                        else
                            presenter.submit(editInfo);
                    }
                });


    }

    /**
     * The button is enabled only if something remains after RichEditUtils.removeLineBreaks;
     * content that reduces to an empty string disables it.
     */
    private void updateSendButton() {
        String content = RichEditUtils.removeLineBreaks(editor.getHtml());
        appBarTextButton.setEnabled(!TextUtils.isEmpty(content));
    }

    /**
     * visible false hides the panel, clears the button state and drops editor focus. visible true
     * with isShown true hides the keyboard now and shows the panel 250 ms later; with isShown
     * false it hides the panel, focuses the editor and shows the keyboard. emojiShown takes
     * isShown in every case.
     */
    private void setEmojiVisible(boolean visible, boolean isShown) {
        emojiShown = isShown;
        if (visible) {
            if (emojiShown) {
                Observable.timer(250, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long delay) {
                                emojiLayout.setVisibility(View.VISIBLE);
                            }
                        });
                KeyboardUtils.hideKeyboard(editor);
            } else {
                emojiLayout.setVisibility(View.GONE);
                editor.requestEditorFocus();
                KeyboardUtils.showKeyboard(editor);
            }
            emojiButton.setSelected(emojiShown);
        } else {
            emojiLayout.setVisibility(View.GONE);
            emojiButton.setSelected(false);
            editor.releaseEditorFocus();
        }
    }

    /**
     * Flips between panel and keyboard based on the current emojiShown.
     */
    private void toggleEmoji() {
        setEmojiVisible(true, !emojiShown);
    }

    @Override
    public void onEmojiClick(EmojiItem emojiItem) {
        // U+1F519 is the delete key of the emoji pad
        String del = EmojiItem.codePointToString(0x1F519);
        // Text equality decides delete versus insert, so any item whose text matches that code
        // point acts as backspace.
        if (emojiItem.getText().equals(del)) {
            editor.deleteBackward();
        } else {
            editor.insertText(emojiItem.getText());
        }
    }

    /**
     * Serves the prebuilt emoji fragments by position; a null list gives a count of 0.
     */
    class EmojiPagerAdapter extends FragmentStatePagerAdapter {

        private List<KzEmojiGridFragment> fragments;

        EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
