/*
 * Runs the comment composer screen: a rich-text editor, an emoji panel paged between face and
 * symbol grids, image insertion from the system picker, and a send button in the app bar. onCreate
 * reads the intent extras, then builds and starts a CommentEditPresenter that talks back through
 * viewCallback. The send button is installed only when showEditInfo delivers commentInfo. The
 * submitting flag blocks repeat sends until an error for action 101 clears it. Leaving the screen
 * saves the editor content as a draft once commentInfo exists, and setEmojiVisible switches
 * between keyboard mode and emoji-panel mode.
 */
package com.netease.gamecenter.comment.ui;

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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.SecondaryBaseActivity;
import com.netease.gamecenter.domain.model.CommentEditInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.richeditor.RichEditor;
import com.netease.gamecenter.richeditor.RichEditorHelper;
import com.netease.gamecenter.view.LoadingView;
import com.netease.gamecenter.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AvatarHelper;
import unnamed.ActivityErrorHandler;
import unnamed.CollectionUtils;
import unnamed.CommentEditContract;
import unnamed.CommentEditPresenter;
import unnamed.ErrorReporter;
import unnamed.ImageUtils;
import unnamed.EmojiItem;
import unnamed.EmojiCategoryFace;
import unnamed.EmojiCategorySymbol;
import unnamed.NavIcons;
import unnamed.ToastUtils;

public class CommentEditActivity extends SecondaryBaseActivity implements KzEmojiGridFragment.OnEmojiClickListener {

    /**
     * Request code for the image picker, matched in onActivityResult; it is kept apart from the
     * 101 that start uses for this activity itself.
     */
    private static final int REQ_PHOTO = 102;

    @Bind(R.id.content)
    RichEditor mEditorContent;

    @Bind(R.id.emoji_layout)
    View mViewChunkEmoji;

    @Bind(R.id.emoji_pager)
    ViewPager mEmojiPager;

    @Bind(R.id.emoji_indicator)
    ViewPagerIndicator mEmojiIndicator;

    @Bind(R.id.emoji)
    View mEmojiBtn;

    @Bind(R.id.loading)
    LoadingView mLoadingView;

    private int commentId = -1;
    private String commentType = "";
    private String commentTitle = "";

    private EmojiPagerAdapter emojiAdapter;

    private boolean keyboardShown = false;
    private boolean emojiAnimated = false;

    /**
     * Opens the editor for a result with request code 101; readIntent reads these extra keys back,
     * and a successful send sets result code 10 in finishEdit.
     */
    public static void start(Activity activity, int id, String type, String title, boolean showKeyboard) {
        Intent intent = new Intent(activity, CommentEditActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("keyboard", showKeyboard);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Errors from the presenter appear as an error toast, and only after the toast ends does
     * onDialogResult decide what happens next.
     */
    ErrorReporter dialogHandler = new ActivityErrorHandler(this) {
        @Override
        public void showErrorMessage(final int action, String msg) {
            ToastUtils.showError(CommentEditActivity.this, msg, new ToastUtils.Callback() {
                @Override
                public void onDone() {
                    onDialogResult(action);
                }
            });
        }
    };

    /**
     * Example: action 101 clears submitting so the user can press send again; any other action
     * leaves through onBackPressed, which also saves a draft if commentInfo has arrived.
     */
    void onDialogResult(int action) {
        switch (action) {
            case 101:
                submitting = false;
                break;
            default:
                onBackPressed();
        }
    }

    @OnClick(R.id.picture)
    void onPicture() {
        ImageUtils.pickImage(this, REQ_PHOTO);
    }

    @OnClick(R.id.emoji)
    void onEmoji() {
        toggleEmojiPanel();
    }

    /**
     * Set by submit and cleared only through onDialogResult(101); on success the screen closes
     * instead of clearing it.
     */
    private boolean submitting = false;

    CommentEditContract.CommentEditView viewCallback = new CommentEditContract.CommentEditView() {

        @Override
        public void setPresenter(CommentEditContract.CommentEditPresenter presenter) {
            bindPresenter(presenter);
        }

        @Override
        public ErrorReporter getPresenterContext() {
            return dialogHandler;
        }

        @Override
        public void showEditInfo(CommentEditInfo message) {
            // commentInfo has to be set first because loadContent reads it. updateSendButton runs
            // after setupSendButton so the new button starts disabled when the loaded content is
            // empty.
            commentInfo = message;
            loadContent();
            setupSendButton();
            updateSendButton();
        }

        @Override
        public void finishEdit() {
            ToastUtils.showSuccess(CommentEditActivity.this, "评论发送成功", new ToastUtils.Callback() {
                @Override
                public void onDone() {
                    // The editor is cleared before onBackPressed, which copies the editor HTML
                    // into the draft, so the draft is saved from the cleared editor rather than
                    // from the text just sent.
                    mEditorContent.setHtml("");
                    setResult(10);
                    onBackPressed();
                }
            });
        }

        @Override
        public void setSaveEnabled(boolean show) {
            // A null check, since ButterKnife.unbind in onDestroy nulls this field while presenter
            // callbacks may still arrive.
            if (mLoadingView == null) {
                return;
            }
            if (show) {
                if (!mLoadingView.isShowing()) {
                    mLoadingView.show(true);
                    mLoadingView.startAnimation(AnimationUtils.loadAnimation(CommentEditActivity.this, android.R.anim.fade_in));
                }
            } else {
                if (mLoadingView.isShowing()) {
                    mLoadingView.startAnimation(AnimationUtils.loadAnimation(CommentEditActivity.this, android.R.anim.fade_out));
                    // Hiding waits 200 ms so the fade-out can play. The lifecycle binding stops
                    // the timer from touching the view after the activity is gone.
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(CommentEditActivity.this.bindToLifecycle())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    mLoadingView.hide();
                                }
                            });
                }
            }
        }

        @Override
        public void setAlpha(float percent) {
            // Progress text appears only while the loading view is showing; for example 42.5
            // formats as "已上传 42.50 %".
            if (mLoadingView.isShowing()) {
                mLoadingView.setErrorText(String.format("已上传 %.2f %%", percent));
            }
        }

        public void showLoading() {
            finishEdit();
        }

        public void bindPresenter(CommentEditContract.CommentEditPresenter presenter) {
        }
    };

    private CommentEditPresenter commentPresenter;

    private CommentEditInfo commentInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Forces the window out of fullscreen before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_edit);
        ButterKnife.bind(this);

        // Must run before initAppBar, which uses commentTitle, and before the presenter is built
        // from commentType and commentId.
        readIntent();

        initAppBar(R.id.appbar, NavIcons.getTinted(R.drawable.icon_72_goback,
                R.color.ColorIconSecondary), commentTitle, null, null, null, "");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The presenter is created after ButterKnife.bind because its callbacks touch the bound
        // views.
        commentPresenter = new CommentEditPresenter(viewCallback, commentType, commentId, -1);
        commentPresenter.start();

        setupEditor();

        // Two pages, faces first and symbols second; the indicator is attached only after the
        // pager has its adapter.
        emojiAdapter = new EmojiPagerAdapter(getSupportFragmentManager(),
                Arrays.asList(KzEmojiGridFragment.newInstance(EmojiCategoryFace.EMOJIS), KzEmojiGridFragment.newInstance(EmojiCategorySymbol.EMOJIS)));
        mEmojiPager.setAdapter(emojiAdapter);
        mEmojiIndicator.setViewPager(mEmojiPager);

        // Bound to the lifecycle, so the delayed call does not reach destroyed views.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindToLifecycle())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // bring up the keyboard shortly after the screen opens
                        setEmojiVisible(true, false);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Guards against a second call after finishing, for example from a toast callback that
        // fires late.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Before showEditInfo, commentInfo is null, so backing out early saves no draft.
        if (commentInfo != null) {
            commentInfo.content = RichEditorHelper.stripNewlines(mEditorContent.getHtml());
            commentPresenter.saveDraft(commentInfo);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_PHOTO:
                // A cancelled pick or a result without data is ignored silently.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    int seconds = (int) (System.currentTimeMillis() / 1000);
                    String filePath = AvatarHelper.getImagePath(selectedImage, Integer.toString(seconds));
                    if (!CollectionUtils.isEmpty(filePath)) {
                        RichEditorHelper.insertLocalImage(commentInfo, mEditorContent, "file://" + filePath, filePath, seconds);
                    } else {
                        ToastUtils.showErrorMessage(this, "选择图片失败");
                    }
                }
                break;
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing id gives -1 and a missing keyboard flag gives false; missing type or title
        // extras give null, which replaces the "" defaults.
        commentId = intent.getIntExtra("id", -1);
        keyboardShown = intent.getBooleanExtra("keyboard", false);
        commentType = intent.getStringExtra("type");
        commentTitle = intent.getStringExtra("title");
    }

    private void setupSendButton() {
        appBarTextBtn.setText("发表");
        appBarTextBtn.setTextColor(getResources().getColorStateList(R.color.text_appbar));
        // Presses go through submit, whose submitting flag ignores repeats while a send is
        // pending.
        appBarTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed before the views are unbound, so it stops calling back before
        // the fields it uses become null.
        commentPresenter.destroy();
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "CommentEdit";
    }

    private void setupEditor() {
        mEditorContent.setPadding(20, 20, 20, 20);

        mEditorContent.setPlaceholder("写下你的评论~");

        mEditorContent.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                updateSendButton();
            }
        });

        // Returning false leaves the touch to the editor; on finger lift it switches back to
        // keyboard mode, which hides the emoji panel.
        mEditorContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    setEmojiVisible(true, false);
                }
                return false;
            }
        });
    }

    /**
     * commentInfo is non-null here because the send button is only wired in showEditInfo. Content
     * is read fresh from the editor at each send.
     */
    private void submit() {
        if (submitting) {
            return;
        }
        submitting = true;
        commentInfo.content = RichEditorHelper.stripNewlines(mEditorContent.getHtml());
        commentPresenter.submit(commentInfo);
    }

    /**
     * Runs on every text change and after loading; the button is enabled only when the HTML is
     * non-empty after stripNewlines.
     */
    private void updateSendButton() {
        String text = RichEditorHelper.stripNewlines(mEditorContent.getHtml());
        appBarTextBtn.setEnabled(!TextUtils.isEmpty(text));
    }

    private void loadContent() {
        mEditorContent.setHtml(commentInfo.content);
    }

    /**
     * Serves the emoji grid fragments by position; a null list gives a count of 0.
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
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * The state is (keyboardVisible, emoji): (false, any) hides both the keyboard and the panel
     * and drops editor focus; (true, true) hides the keyboard at once and shows the panel after
     * 250 ms; (true, false) hides the panel and focuses the editor with the keyboard up.
     */
    private void setEmojiVisible(boolean keyboardVisible, boolean emoji) {
        emojiAnimated = emoji;
        keyboardShown = keyboardVisible;

        if (!keyboardShown) { // hide keyboard
            mViewChunkEmoji.setVisibility(View.GONE);
            mEmojiBtn.setSelected(false);
            mEditorContent.clearFocusEditor();
        } else {
            if (emojiAnimated) {
                Observable.timer(250, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                mViewChunkEmoji.setVisibility(View.VISIBLE);
                            }
                        });
                CollectionUtils.hideKeyboard(mEditorContent);
            } else {
                mViewChunkEmoji.setVisibility(View.GONE);
                mEditorContent.focusEditor();
                CollectionUtils.showKeyboard(mEditorContent);
            }
            // The emoji button's selected state shows whether the panel mode is active.
            mEmojiBtn.setSelected(emojiAnimated);
        }
    }

    private void toggleEmojiPanel() {
        // Example: with the panel showing, emojiAnimated is true, so this switches to the
        // keyboard; otherwise it opens the panel.
        setEmojiVisible(true, emojiAnimated ? false : true);
    }

    @Override
    public void onEmojiClick(EmojiItem kzEmoji) {
        // the back-arrow emoji works as a delete key
        String del = EmojiItem.fromCodePoint(128281);

        // A click that matches the delete emoji deletes backward; any other emoji is inserted as
        // text at the cursor.
        if (kzEmoji.getEmoji().equals(del)) {
            mEditorContent.deleteBackward();
        } else {
            mEditorContent.insertText(kzEmoji.getEmoji());
        }
    }
}
