/*
 * Shows one root comment and its replies, with a bottom input bar, an emoji panel and reply
 * targeting. The two launch methods pack intent extras that readIntent reads back, and onCreate
 * builds a CommentPresenter from them, then the views, then the send subscription, and then starts
 * the presenter. The presenter pushes data through viewCallback, which stores the root comment,
 * merges replies by id into an insertion-ordered map and rebuilds adapter items with buildItems.
 * Post clicks go through a throttled CommentSender stream to presenter.sendComment. toggleInput
 * switches between keyboard, emoji panel and hidden input, and hasChanged decides whether
 * onBackPressed returns result code 11.
 */
package com.netease.gamecenter.comment.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.SecondaryBaseActivity;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.im.input.EmojiPanel;
import com.netease.ypw.android.business.view.LoadingView;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.gamecenter.view.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

import unnamed.AbstractCommentSource;
import unnamed.AdapterCallbacks;
import unnamed.BasePresenter;
import unnamed.CollectionUtils;
import unnamed.CommentContract;
import unnamed.GroupInfo;
import unnamed.CommentSender;
import unnamed.CommentSource;
import unnamed.EmojiItem;
import unnamed.EmojiCategoryFace;
import unnamed.EmojiCategorySymbol;
import unnamed.MultiTypeAdapter;
import unnamed.NavIcons;
import unnamed.Logger2;
import unnamed.ToastUtils;
import unnamed.Navigator;

public class CommentDetailActivity extends SecondaryBaseActivity implements KzEmojiGridFragment.OnEmojiClickListener {
    private XRecyclerView commentList;
    private LoadingView loadingView3;

    private CommentAdapter adapter;
    private TextView postButton;
    private EditText commentEdit;
    private ImageView emojiButton;
    private View emojiLayout;
    private ViewPager emojiPager;
    private ViewPagerIndicator emojiIndicator;
    private CommentPresenter presenter;
    private GroupInfo commentState;
    private View bottomBar;

    /**
     * Set only by launchWithSource through the "u" extra. When it is non-empty, the app bar text
     * button appears and navigates to it.
     */
    private String sourceUrl;

    /**
     * Sum of the scroll dy in the current direction; it restarts whenever the scroll direction
     * flips.
     */
    private int scrollDistance = 0;

    /**
     * Supplies strings, source-type mapping, the error view and the confirm dialog to
     * AbstractCommentSource; the same instance is given to the presenter through getCommentSource
     * and to the adapter through getStateHandler.
     */
    CommentSource stateHandler = new AbstractCommentSource() {
        @Override
        protected String getString(int resId) {
            return CommentDetailActivity.this.getString(resId);
        }

        @Override
        protected int getSourceType(int sourceId) {
            // Source id 101 maps to type 2, and every other id maps to type 1.
            switch (sourceId) {
                case 101:
                    return 2;
                default:
                    return 1;
            }
        }

        @Override
        protected void showError(int entryState, String msg) {
            loadingView3.showError();
            loadingView3.setErrorText(msg);
            // Tapping the error view asks the presenter to reload.
            loadingView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.reload();
                }
            });
        }

        @Override
        protected void showConfirmDialog(final int entryState, String msg) {
            ToastUtils.showDialog(CommentDetailActivity.this, msg, new ToastUtils.Callback() {
                @Override
                public void onAction() {
                    handleDialogAction(entryState);
                }
            });
        }
    };

    /**
     * Post-button clicks fire into this sender, and bindSendButton subscribes to its click stream.
     */
    CommentSender sendEvents = new CommentSender();

    private boolean inputVisible = false;
    private boolean emojiVisible = false;
    private int commentId = -1;
    private String targetType = "";
    private int targetId = -1;
    private String inputText = "";
    /**
     * -1 means no explicit reply target; when a comment is sent, it falls back to the root
     * comment's author.
     */
    private int replyToUserId = -1;
    private String replyToNickname = null;
    private String title;

    /**
     * Set by posting, liking or deleting; makes onBackPressed report a result.
     */
    private boolean hasChanged = false;

    /**
     * Message 1 shows the emoji panel. toggleInput posts it with a 250 ms delay, right after
     * hiding the soft keyboard.
     */
    private Handler emojiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                emojiLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            } else if (v == postButton) {
                // getInputText already trims, so text that is only whitespace triggers the dialog.
                // The text is stored in inputText before fire() because the send subscriber reads
                // that field.
                String content = getInputText();
                if (content.trim().length() == 0) {
                    ToastUtils.showDialog((Activity) v.getContext(), "请输入有效的评论");
                } else {
                    inputText = content;
                    sendEvents.fire();
                }
            } else if (v == emojiButton) {
                // Keeps input active and flips the emoji panel on or off.
                toggleInput(true, !emojiVisible, commentEdit);
            }
        }
    };

    /**
     * Uses startActivityForResult with request code 101, so ctx must be an Activity for the cast
     * to succeed. The reply-user extras are added only when a user is given.
     */
    public static void launch(Context ctx, String title, String targetType, int targetId, int commentId, User replyToUser) {
        Intent intent = new Intent(ctx, CommentDetailActivity.class);
        intent.putExtra("i", commentId);
        intent.putExtra("t", targetType);
        intent.putExtra("ti", targetId);
        if (replyToUser != null) {
            intent.putExtra("rui", replyToUser.id);
            intent.putExtra("run", replyToUser.nickname);
        }
        intent.putExtra("tt", title);
        intent.putExtra("requestCode", 0);
        ((Activity) ctx).startActivityForResult(intent, 101);
    }

    /**
     * Puts the translated URL under the "t" key, the same key launch uses for targetType. It
     * starts with plain startActivity, so no result returns to the caller.
     */
    public static void launchWithSource(Context ctx, String sourceShortUrl, String sourceTranslatedUrl, String sourceTitle, int targetId, int commentId, User replyToUser) {
        Intent intent = new Intent(ctx, CommentDetailActivity.class);
        intent.putExtra("i", commentId);
        intent.putExtra("t", sourceTranslatedUrl);
        intent.putExtra("ti", targetId);
        intent.putExtra("tt", sourceTitle);
        intent.putExtra("u", sourceShortUrl);
        if (replyToUser != null) {
            intent.putExtra("rui", replyToUser.id);
            intent.putExtra("run", replyToUser.nickname);
        }
        ctx.startActivity(intent);
    }

    /**
     * Missing int extras read as -1. The input starts visible only when a reply user id was
     * passed.
     */
    private void readIntent() {
        Intent intent = getIntent();
        commentId = intent.getIntExtra("i", -1);
        targetType = intent.getStringExtra("t");
        targetId = intent.getIntExtra("ti", -1);
        sourceUrl = intent.getStringExtra("u");
        replyToUserId = intent.getIntExtra("rui", -1);
        replyToNickname = intent.getStringExtra("run");
        title = intent.getStringExtra("tt");
        // Missing int extras read as -1. The input starts visible only when a reply user id was
        // passed.
        inputVisible = replyToUserId != -1;
    }

    /**
     * On finger-up, this shows the keyboard and hides the emoji panel. It returns false so that
     * the EditText still handles the touch itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_UP) {
                toggleInput(true, false, (EditText) view);
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The post button is enabled only when the trimmed text is non-empty; for example, "
            // " leaves it disabled.
            if (editable.toString().length() == 0) {
                postButton.setEnabled(false);
            } else {
                String text = getInputText();
                postButton.setEnabled(text != null && text.trim().length() > 0);
            }
        }
    };

    private void handleDialogAction(int entryState) {
        // Entry states 103, 104 and 105 keep the screen open after the dialog; any other state
        // leaves it.
        switch (entryState) {
            case 103:
            case 104:
            case 105:
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * A LinkedHashMap keeps first-insertion order, so a re-delivered id updates its value without
     * moving. The comments list is the flattened copy that buildItems reads.
     */
    private Map<Integer, CommentInfo> commentsById = new LinkedHashMap<Integer, CommentInfo>();
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();

    private void updateAdapter(boolean resetScrollPos) {
        adapter.setData(buildItems(), resetScrollPos);
    }

    /**
     * Returns an empty list until a root comment exists. The root item is first, then, if there
     * are replies, a header item with a null comment carrying highlightIndex, then one item per
     * reply. CommentAdapter maps a null comment to view type 7.
     */
    private List<MultiTypeAdapter.Item> buildItems() {
        List<MultiTypeAdapter.Item> result = new ArrayList<MultiTypeAdapter.Item>();
        if (rootComment != null) {
            result.add(new MultiTypeAdapter.Item(2, rootComment, rootComment.id, commentState));
            if (!CollectionUtils.isEmpty(comments)) {
                result.add(new MultiTypeAdapter.Item(3, null, -1, highlightIndex));
                for (CommentInfo comment : comments) {
                    result.add(new MultiTypeAdapter.Item(3, comment, commentId, false, commentState));
                }
            }
        }
        return result;
    }

    /**
     * Taken from the presenter, decremented locally when a reply is deleted, and read by the
     * adapter through getTotalCount.
     */
    private int totalCount = 0;
    private CommentInfo rootComment;
    private int highlightIndex = -1;

    private CommentContract.View viewCallback = new CommentContract.View() {
        @Override
        public void setPresenter(BasePresenter presenter) {
            bindPresenter((CommentContract.Presenter) presenter);
        }

        public void bindPresenter(CommentContract.Presenter presenter) {
        }

        @Override
        public CommentSource getCommentSource() {
            return stateHandler;
        }

        @Override
        public void onCommentLoaded(CommentInfo data) {
            loadingView3.hide();
            rootComment = data;
            updateAdapter(true);

            // When the screen was opened to reply to the root author, the root comment becomes the
            // reply target.
            if (data.user != null && replyToUserId == data.user.id) {
                setReplyTarget(data);
            }
        }

        @Override
        public void onCommentsLoaded(List<CommentInfo> data, boolean replaceAll, int totalCount) {
            // A full reload clears the map first; otherwise the page is merged. For example, with
            // map {1,2} and page [2,3], the result is 1,2,3 with entry 2 replaced. The scroll
            // position is reset only on a full reload.
            if (replaceAll) {
                commentsById.clear();
            }

            for (CommentInfo info : data) {
                commentsById.put(info.id, info);
            }

            comments.clear();
            comments.addAll(commentsById.values());

            CommentDetailActivity.this.totalCount = totalCount;
            updateAdapter(replaceAll);
        }

        @Override
        public void onLoading() {
            loadingView3.showLoading();
        }

        @Override
        public void onLoadFinished(boolean noMoreToLoad) {
            commentList.loadComplete();
            commentList.setBottomRefreshable(!noMoreToLoad);
        }

        @Override
        public void onCommentPosted() {
            // Clearing the text makes textWatcher disable the post button again. The list itself
            // is not refreshed here.
            hasChanged = true;
            commentEdit.setText("");
            CollectionUtils.hideSoftInput(commentEdit);
            ToastUtils.showToast(CommentDetailActivity.this, "评论发表成功");
        }

        @Override
        public void onCommentLiked(int commentId) {
            adapter.notifyDataSetChanged();
            hasChanged = true;
        }

        @Override
        public void onCommentDeleted(int commentId) {
            // Deleting the root comment empties the screen and leaves after the toast callback.
            // Deleting a known reply removes it, rebuilds the list and lowers totalCount. An
            // unknown id only sets hasChanged.
            if (CommentDetailActivity.this.rootComment != null && CommentDetailActivity.this.rootComment.id == commentId) {
                CommentDetailActivity.this.rootComment = null;
                CommentDetailActivity.this.comments = new ArrayList<CommentInfo>();
                CommentDetailActivity.this.adapter.setData(new ArrayList<MultiTypeAdapter.Item>(), true);
                CommentDetailActivity.this.adapter.notifyDataSetChanged();
                ToastUtils.showToast(CommentDetailActivity.this, "评论删除成功", new ToastUtils.Callback() {
                    @Override
                    public void onAction() {
                        onBackPressed();
                    }
                });
            } else if (CommentDetailActivity.this.commentsById.containsKey(commentId)) {
                CommentDetailActivity.this.commentsById.remove(commentId);
                CommentDetailActivity.this.comments.clear();
                CommentDetailActivity.this.comments.addAll(CommentDetailActivity.this.commentsById.values());
                CommentDetailActivity.this.totalCount--;
                CommentDetailActivity.this.updateAdapter(true);
                ToastUtils.showToast(CommentDetailActivity.this, "评论删除成功");
            }

            hasChanged = true;
        }

        @Override
        public void onCommentReported(int commentId) {
            ToastUtils.showToast(CommentDetailActivity.this, "评论举报成功");
        }

        @Override
        public void onHighlightIndex(int index) {
            // This is only stored; it takes effect the next time buildItems runs.
            highlightIndex = index;
        }

        @Override
        public void onCommentStateChanged(GroupInfo state) {
            // A null state is ignored. Otherwise the adapter is rebuilt with the new state and the
            // bottom bar is updated.
            if (state != null) {
                CommentDetailActivity.this.commentState = state;
                CommentDetailActivity.this.updateAdapter(true);
                CommentDetailActivity.this.onCommentStateChanged(state);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are changed before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // readIntent must run first, because the presenter is built from targetId, commentId and
        // targetType. initViews must run before start, because presenter callbacks touch the list,
        // adapter and loading view.
        this.readIntent();
        this.presenter = new CommentPresenter(this.viewCallback, targetId, commentId, targetType);
        this.initViews();
        this.bindSendButton();
        this.presenter.start();
    }

    @Override
    public void onBackPressed() {
        // Result code 11 with the comment id is set only when something changed, and it reaches
        // callers that used launch with request code 101.
        if (hasChanged) {
            Intent intent = new Intent();
            intent.putExtra("id", commentId);
            setResult(11, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "Comment";
    }

    private void onCommentStateChanged(GroupInfo state) {
        // Only display mode 1 shows the bottom bar. A reply nickname from the intent forces the
        // input visible with a reply hint, and then the current input and emoji flags are applied.
        if (state.displayMode == 1) {
            bottomBar.setVisibility(View.VISIBLE);

            if (!CollectionUtils.isEmptyText(replyToNickname)) {
                inputVisible = true;
                setReplyHint(replyToNickname);
            }

            toggleInput(inputVisible, emojiVisible, commentEdit);
        }
    }

    public void initViews() {
        setContentView(R.layout.activity_comment_detail);
        // The app bar text button gets a label only when a source URL was passed; otherwise it
        // gets null.
        String appBarTextContent = !TextUtils.isEmpty(this.sourceUrl) ? "查看详情" : null;
        initAppBar(R.id.appbar, NavIcons.getIcon(R.drawable.icon_72_goback, R.color.ColorIconSecondary), title, null, null, null, appBarTextContent);
        appBarIcon.setOnClickListener(clickListener);
        commentList = (XRecyclerView) findViewById(R.id.related_comments_list);
        // The layout, shared with comment.detail, keeps this screen's list and edit box hidden.
        commentList.setVisibility(View.VISIBLE);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        commentList.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // Reaching the list bottom asks the presenter for more comments with
                // loadComments(false).
                CommentDetailActivity.this.presenter.loadComments(false);
            }
        });
        commentList.setLayoutManager(linearLayoutManager);
        adapter = new CommentAdapter();
        adapter.setCallbacks(new AdapterCallbacks.Callback2() {
            @Override
            public int getTotalCount(MultiTypeAdapter.Item item) {
                return totalCount;
            }

            @Override
            public String getTitle() {
                return CommentDetailActivity.this.title;
            }

            @Override
            public CommentSource getStateHandler() {
                return stateHandler;
            }

            @Override
            public void onLike(int commentId) {
                Logger2.debug("add like:" + commentId);
                presenter.likeComment(commentId);
            }

            @Override
            public void onDelete(int commentId) {
                presenter.deleteComment(commentId);
            }

            @Override
            public void onReport(int commentId) {
                presenter.reportComment(commentId);
            }

            @Override
            public void onLoadMoreReplies(int commentId) {
                CommentDetailActivity.this.presenter.loadReplies(commentId);
            }

            @Override
            public void onCopy(CommentInfo commentInfo) {
                ((ClipboardManager) getSystemService(AppContext.CLIPBOARD_SERVICE)).setText(commentInfo.comment);
                ToastUtils.showToast(CommentDetailActivity.this, "复制成功");
            }

            @Override
            public void onReply(MultiTypeAdapter.Item item) {
                // Replying and tapping an item both make that item's comment the reply target.
                CommentDetailActivity.this.setReplyTarget(item.comment);
            }

            @Override
            public void onItemClick(MultiTypeAdapter.Item item) {
                CommentDetailActivity.this.setReplyTarget(item.comment);
            }
        });
        commentList.setAdapter(adapter);
        commentList.loadComplete();
        commentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, +20 then +20 gives 40, which passes the 34-pixel limit and hides
                // the input. +20 then -10 restarts the count at -10.
                if ((scrollDistance > 0 && dy < 0) || (scrollDistance < 0 && dy > 0)) {
                    scrollDistance = dy;
                } else {
                    scrollDistance += dy;
                }

                if (scrollDistance > 34 || scrollDistance < -34) {
                    toggleInput(false, false, commentEdit);
                }
            }
        });
        loadingView3 = (LoadingView) findViewById(R.id.reply_loading);
        bottomBar = findViewById(R.id.bottombar);
        postButton = (TextView) findViewById(R.id.game_commemt_post_btn);
        commentEdit = (EditText) findViewById(R.id.game_comment_bottom_edit);
        commentEdit.setVisibility(View.VISIBLE);
        commentEdit.setTypeface(AppContext.getInstance().defaultFont);
        commentEdit.setOnTouchListener(touchListener);
        commentEdit.addTextChangedListener(textWatcher);
        emojiLayout = findViewById(R.id.emoji_layout);
        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        emojiPager.setAdapter(new EmojiPanel.EmojiPagerAdapter(getSupportFragmentManager(), Arrays.asList(KzEmojiGridFragment.newInstance(EmojiCategoryFace.EMOJIS), KzEmojiGridFragment.newInstance(EmojiCategorySymbol.EMOJIS))));
        emojiIndicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setViewPager(emojiPager);
        emojiButton = (ImageView) findViewById(R.id.game_commemt_emoji);
        postButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        appBarTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and opens the source URL with Navigator; nothing happens when
                // no source URL was given.
                if (!TextUtils.isEmpty(CommentDetailActivity.this.sourceUrl)) {
                    finish();
                    Navigator.open(CommentDetailActivity.this, CommentDetailActivity.this.sourceUrl);
                }
            }
        });
    }

    private String getInputText() {
        return commentEdit.getText().toString().trim();
    }

    /**
     * A null comment or author clears and disables the edit box. Otherwise the box is enabled, the
     * hint names the author, the input reopens with its current emoji state, and replyToUserId is
     * set to the author's id.
     */
    public void setReplyTarget(CommentInfo commentInfo) {
        if (commentInfo == null || commentInfo.user == null) {
            commentEdit.setText("");
            commentEdit.setEnabled(false);
        } else {
            commentEdit.setEnabled(true);
            setReplyHint(commentInfo.user.nickname);
            restoreInput();
            if (commentInfo.user == null) {
                replyToUserId = -1;
            } else {
                replyToUserId = commentInfo.user.id;
            }
        }
    }

    public void restoreInput() {
        toggleInput(true, emojiVisible, commentEdit);
    }

    private void setReplyHint(String name) {
        // The comment_reply_prefix string resource is a format string that receives the nickname.
        String hint = String.format(getResources().getString(R.string.comment_reply_prefix), name);
        commentEdit.setHint(hint);
    }

    @Override
    public void onEmojiClick(EmojiItem emoji) {
        // The emoji built from code point 0x1F519 acts as backspace and sends a DEL key press to
        // the edit box.
        String DEL = EmojiItem.fromCodePoint(0x1F519);
        if (emoji.getText().equals(DEL)) {
            commentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = commentEdit.getSelectionStart();
            int end = commentEdit.getSelectionEnd();

            // With no cursor (-1), the emoji is appended. With a selection, the selection is
            // replaced; otherwise the emoji is inserted at the cursor.
            if (start == -1) {
                commentEdit.append(emoji.getText());
            } else {
                Editable editable = commentEdit.getText();
                if (end == -1) {
                    editable.insert(start, emoji.getText());
                } else {
                    editable.replace(start, end, emoji.getText());
                }
            }
        }
    }

    private void bindSendButton() {
        // throttleFirst passes the first click and drops any further clicks within 500 ms. The
        // subscription is composed with bindToLifecycle from the base activity.
        sendEvents.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).compose(this.<Void>bindToLifecycle()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The fallback to the root author is written into the field, so later sends keep
                // that target until setReplyTarget changes it.
                if (replyToUserId == -1 && rootComment != null && rootComment.user != null) {
                    replyToUserId = rootComment.user.id;
                }
                presenter.sendComment(inputText, replyToUserId);
            }
        });
    }

    /**
     * Covers three outcomes: input with emoji shows the panel after a delay and hides the
     * keyboard; input without emoji hides the panel and shows the keyboard; no input hides both.
     * Removing message 1 first cancels any pending delayed show, so a quick toggle cannot reopen
     * the panel.
     */
    private void toggleInput(boolean isInput, boolean isEmoji, EditText editText) {
        emojiVisible = isEmoji;
        inputVisible = isInput;
        emojiHandler.removeMessages(1);

        if (inputVisible) {
            if (emojiVisible) {
                emojiHandler.sendEmptyMessageDelayed(1, 250);
                CollectionUtils.hideSoftInput(editText);
            } else {
                emojiLayout.setVisibility(View.GONE);
                CollectionUtils.showSoftInput(editText);
            }
            emojiButton.setSelected(emojiVisible);
        } else {
            emojiLayout.setVisibility(View.GONE);
            emojiButton.setSelected(false);
            CollectionUtils.hideSoftInput(editText);
        }
    }

    class CommentAdapter extends MultiTypeAdapter {
        private CommentAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            Item item = items.get(position);
            // A null comment gives type 7. A subType of "comment" gives type 2 when version is at
            // most 1 and type 6 otherwise. A subType of "reply" gives type 8, and any other
            // subType gives type 0. The type number passed to the Item constructor is not
            // consulted here.
            return item.comment == null ? 7 : item.comment.subType.equals("comment") ? //
                    (item.comment.version <= 1 ? 2 : 6) : //
                    item.comment.subType.equals("reply") ? 8 : 0;
        }
    }

}
