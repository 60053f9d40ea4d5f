/*
 * Shows one game comment with its replies and lets the user reply to it or to any reply, using
 * either the soft keyboard or a kaomoji panel. Intent extras are read first; then a presenter is
 * built around the anonymous view callback and the views are wired. The presenter loads data and
 * reports back through that callback, which fills the adapter and picks the default reply target.
 * A post click stores the text and fires a throttled trigger whose subscriber submits the reply.
 * The reply target fields, the "@name: " prefix length and a single draft kept in ConfigCache
 * under "comment_id"/"comment_content" are shared by the tap, text-watcher, send and back-press
 * paths.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.im.input.EmojiPanel;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

import unnamed.ActivityErrorHandler;
import unnamed.CallbackHub;
import unnamed.CommentDetailAdapter;
import unnamed.ConfigCache;
import unnamed.DrawableUtils;
import unnamed.EmojiItem;
import unnamed.GameCommentPresenter;
import unnamed.GameDataManager;
import unnamed.KaomojiPackOne;
import unnamed.KaomojiPackTwo;
import unnamed.KeyboardUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoginGuard;
import unnamed.Navigator;
import unnamed.NotificationPopup;

/**
 * Receives taps on comments and on the sort control from the adapter, and kaomoji taps from the
 * emoji grid fragments.
 */
public class GameCommentDetailActivity extends SecondaryBaseActivity implements CommentDetailAdapter.CommentActionListener, KzEmojiGridFragment.OnEmojiClickListener {
    private GameCommentPresenter commentManager;
    private XRecyclerView commentList;
    private EditText commentInput;
    private LoadingView loadingView5;
    private TextView postButton;
    private ViewPagerIndicator emojiIndicator;
    private ImageView emojiToggle;
    private View emojiLayout;
    private ViewPager emojiPager;
    /**
     * Last panel state requested through updateKeyboard; the emoji toggle flips it.
     */
    private boolean emojiShown = false;
    private boolean enableSort = false;
    private boolean enable2Game = false;
    private String title;
    private String url;
    private CommentDetailAdapter commentAdapter;
    private int commentId;
    /**
     * Only the value 0 makes putResultExtras add commentId to the result.
     */
    private int requestCode = -1;
    private boolean openKeyboard;
    /**
     * Length of the reply prefix at the start of the input, or 0 when there is none; getInputText
     * strips this many characters and the text watcher compares against it.
     */
    private int replyPrefixLength = 0;
    private int gameId = -1;
    /**
     * Written by the post click just before the trigger fires, and read by the throttled
     * subscriber, which cannot take arguments.
     */
    private String pendingReplyText = "";
    private String replyUserName = null;
    /**
     * -1 means no reply target; a successful send resets it so the next send falls back to
     * replyComment.
     */
    private int replyCommentId;
    private int replyUserId = -1;
    private CommentInfo replyComment;
    /**
     * Set only when the comment on this screen is itself deleted, so onBackPressed drops the
     * stored draft instead of saving one.
     */
    private boolean commentDeleted;
    /**
     * Post clicks go through this hub so throttleFirst can drop repeated taps.
     */
    CallbackHub sendTrigger = new CallbackHub();

    @Override
    public String getScreenName() {
        return "comment_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras are read before anything else so commentId and gameId are already set when the
        // zone property and the presenter are created.
        readIntentExtras();

        super.onCreate(savedInstanceState);

        getZone().addProperties("comment_id", commentId);

        // The presenter must exist before initViews, because the adapter and the bottom-refresh
        // listener are both given it.
        commentManager = new GameCommentPresenter(commentListener, this, gameId, commentId);
        commentDeleted = false;
        initViews();
        setupSendClicks();
        loadingView5.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                commentManager.loadInitial();
            }
        });
        // Shows the loading state before the first request; the reload callback above repeats the
        // same request after an error.
        loadingView5.restartLoading();
        commentManager.loadInitial();
    }

    @Override
    public void onBackPressed() {
        updateKeyboard(false, false, commentInput);
        String input = getInputText();
        // Only one draft is stored at a time, keyed by the id of the comment it replies to.
        int id = ConfigCache.getInt("comment_id", -1);
        // If the shown comment was deleted, any stored draft is removed. Otherwise the draft is
        // overwritten when there is text, or when the stored draft already belongs to the current
        // target; for example, with a draft for comment 7 and the input cleared while replying to
        // 7, "" is saved and the old text is gone.
        if (commentDeleted) {
            if (id != -1) {
                ConfigCache.remove("comment_id");
                ConfigCache.remove("comment_content");
            }
        } else if (!TextUtils.isEmpty(input) || id == replyCommentId) {
            // keep the unfinished reply as a draft
            ConfigCache.putInt("comment_id", replyCommentId);
            ConfigCache.putString("comment_content", input);
        }
        Intent intent = new Intent();
        putResultExtras(intent);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    private void readIntentExtras() {
        // Every int extra defaults to -1, which the rest of the class treats as absent.
        Intent intent = getIntent();
        commentId = intent.getIntExtra("commentId", -1);
        gameId = intent.getIntExtra("gameId", -1);
        openKeyboard = intent.getBooleanExtra("openKeyboard", false);
        replyCommentId = intent.getIntExtra("replyCommentId", -1);
        requestCode = intent.getIntExtra("requestCode", -1);
        enableSort = intent.getBooleanExtra("enableSort", false);
        enable2Game = intent.getBooleanExtra("enable2Game", false);
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        replyUserName = intent.getStringExtra("replyUserName");
        replyUserId = intent.getIntExtra("replyUserId", -1);
    }

    private void initViews() {
        setContentView(R.layout.activity_comment_reply);
        String goToGame = null;
        // The app-bar text button gets a label only when enable2Game is set.
        if (enable2Game) {
            goToGame = "查看详情";
        }
        Game game = null;
        if (gameId != -1) {
            game = GameDataManager.getInstance().getOrCreateGame(gameId);
        }

        // An explicit title wins; the game name is the fallback when a gameId was given.
        String subTitle = title;
        if (TextUtils.isEmpty(subTitle) && game != null) {
            subTitle = game.getName();
        }
        initAppBar(R.id.activity_game_comment_detail_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                        R.color.ColorIconSecondary),
                subTitle,
                null,
                null,
                null,
                goToGame);
        appBarIcon.setOnClickListener(clickListener);

        commentList = (XRecyclerView) findViewById(R.id.related_comments_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(linearLayoutManager);
        commentList.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                commentManager.loadInitial();
            }
        });
        commentAdapter = new CommentDetailAdapter(this, this, commentManager, enableSort);
        commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // accumulate scrolling in one direction; hide the input once it passes the threshold
                if (scrollOffset > 0 && dy < 0 || scrollOffset < 0 && dy > 0) {
                    scrollOffset = dy;
                } else {
                    scrollOffset += dy;
                }
                if (scrollOffset > 34 || scrollOffset < -34) {
                    updateKeyboard(false, false, commentInput);
                }
            }
        });
        loadingView5 = (LoadingView) findViewById(R.id.reply_loading);
        postButton = (TextView) findViewById(R.id.game_commemt_post_btn);
        commentInput = (EditText) findViewById(R.id.game_comment_bottom_edit);
        commentInput.setTypeface(AppContext.getInstance().defaultFont);
        commentInput.setOnTouchListener(touchListener);
        commentInput.addTextChangedListener(inputWatcher);
        emojiLayout = findViewById(R.id.emoji_layout);
        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        emojiPager.setAdapter(new EmojiPanel.EmojiPagerAdapter(getSupportFragmentManager(), Arrays.asList(
                KzEmojiGridFragment.newInstance(KaomojiPackOne.items),
                KzEmojiGridFragment.newInstance(KaomojiPackTwo.items)
        )));
        emojiIndicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setViewPager(emojiPager);
        emojiToggle = (ImageView) findViewById(R.id.game_commemt_emoji);
        postButton.setOnClickListener(clickListener);
        emojiToggle.setOnClickListener(clickListener);
        appBarTextButton.setOnClickListener(clickListener);

        // The keyboard or panel starts as the openKeyboard extra asked; a replyUserName extra
        // pre-fills the prefix with empty content.
        commentInput.requestFocus();
        updateKeyboard(openKeyboard, emojiShown, commentInput);
        if (!TextUtils.isEmpty(replyUserName)) {
            setReplyPrefix(replyUserName, "");
        }
    }

    // input text without the "@user: " reply prefix
    private String getInputText() {
        String text = commentInput.getText().toString();
        // Relies on the text watcher clearing the input whenever it became shorter than the
        // prefix, otherwise substring would throw.
        if (replyPrefixLength > 0) {
            text = text.substring(replyPrefixLength);
        }
        return text;
    }

    @Override
    public void onCommentClicked(CommentInfo comment) {
        // Without a comment or its author there is nobody to reply to, so the input is emptied and
        // disabled.
        if (comment == null || comment.user == null) {
            commentInput.setText("");
            commentInput.setEnabled(false);
        } else {
            scrollOffset = 0;
            String input = "";
            int id = ConfigCache.getInt("comment_id", -1);
            // A stored draft is restored only when it was written for this same comment.
            if (id == comment.id) {
                input = ConfigCache.getString("comment_content");
            }
            commentInput.setEnabled(true);
            // The prefix is set before replyCommentId changes; setReplyPrefix updates
            // replyPrefixLength before setText, so the watcher sees a full-length text and does
            // not reset the target.
            setReplyPrefix(comment.user.nickname, input);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
            replyCommentId = comment.id;
            replyComment = comment;
            if (comment.user == null) {
                replyUserId = -1;
            } else {
                replyUserId = comment.user.id;
            }
        }
    }

    @Override
    public void onSortClicked() {
        // Opens input while keeping whichever of keyboard or emoji panel was active.
        updateKeyboard(true, emojiShown, commentInput);
    }

    private void setReplyPrefix(String title, String content) {
        String prefixFormat = getResources().getString(R.string.comment_reply_prefix);
        String href = String.format(prefixFormat, title);
        // The colour span runs from "@" to just past ": "; if the formatted prefix were "@Ann: ",
        // start is 0, ": " is at 4, end becomes 6 and replyPrefixLength is 6.
        int start = href.indexOf("@");
        int end = href.indexOf(": ", start);
        end += 2;
        // Must be set before setText so the watcher, which fires during setText, measures against
        // the new prefix.
        replyPrefixLength = href.length();
        SpannableString span = new SpannableString(href + content);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ColorTextStrong)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentInput.setText(span);
        // Puts the cursor after any restored draft text.
        commentInput.setSelection(commentInput.length());
    }

    @Override
    public void onEmojiClick(EmojiItem item) {
        // the back-arrow emoji works as a delete key
        String del = EmojiItem.fromCodePoint(0x1F519);
        if (item.getEmoji().equals(del)) {
            // Sends a real delete key event so the EditText removes the character before the
            // cursor as a keyboard backspace would.
            commentInput.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int index = commentInput.getSelectionStart();
            int endIndex = commentInput.getSelectionEnd();
            // With no selection the kaomoji is appended; otherwise it replaces the selected range,
            // which for a plain cursor means insertion at that point.
            if (index == -1) {
                commentInput.append(item.getEmoji());
            } else {
                Editable e = commentInput.getText();
                if (endIndex == -1) {
                    e.insert(index, item.getEmoji());
                } else {
                    e.replace(index, endIndex, item.getEmoji());
                }
            }
        }
    }

    private void setupSendClicks() {
        // throttleFirst passes the first click in each 500 ms window and drops the rest; the
        // subscription is bound to the activity lifecycle.
        sendTrigger.createObservable().throttleFirst(500, TimeUnit.MILLISECONDS).compose(this.bindToLifecycle()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // After a successful send replyCommentId is -1, so the target falls back to
                // replyComment, normally the parent comment.
                if (replyCommentId == -1 && replyComment != null) {
                    replyCommentId = replyComment.id;
                }
                if (replyUserId == -1 && replyComment != null && replyComment.user != null) {
                    replyUserId = replyComment.user.id;
                }
                // Without both a target comment and a target user the send is silently dropped.
                if (replyUserId == -1 || replyCommentId == -1) {
                    return;
                }
                // Values are copied before setText(""), because clearing the input fires the
                // watcher, which resets replyUserId and replyCommentId to -1.
                String text = pendingReplyText;
                int replyToCommentId = replyCommentId;
                int toUserId = replyUserId;
                commentInput.setText("");
                int id = ConfigCache.getInt("comment_id", -1);
                // A draft stored for this target is emptied, since its text is being sent.
                if (id == replyToCommentId) {
                    ConfigCache.putInt("comment_id", replyToCommentId);
                    ConfigCache.putString("comment_content", "");
                }
                commentManager.submitReply(text, toUserId, replyToCommentId);
            }
        }, new ActivityErrorHandler(this, true));
    }

    private void putResultExtras(Intent intent) {
        switch (requestCode) {
            // The caller gets the comment id back only when it passed requestCode 0.
            case 0:
                intent.putExtra("commentId", commentId);
                break;
        }
    }

    private GameCommentPresenter.GameCommentView commentListener = new GameCommentPresenter.GameCommentView() {
        @Override
        public void showComments(final List<CommentInfo> data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws the list with the new comments and the current parent comment.
                    commentAdapter.setComments(data, commentManager.getParentComment());
                }
            });
        }

        @Override
        public void setFinished(boolean finished) {
            // Ends the bottom-refresh indicator; once finished, further bottom loads are turned
            // off.
            commentList.loadComplete();
            if (finished) {
                commentList.setBottomRefreshable(false);
            }
            loadingView5.finishLoading();
        }

        @Override
        public void showNotFound() {
            loadingView5.showError("评论不存在或已删除");
        }

        @Override
        public void showLoadResult(final boolean success, Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the reply target falls back to the parent comment and the input
                    // and panels close.
                    if (success) {
                        NotificationPopup.showNotification(GameCommentDetailActivity.this, getResources().getString(R.string.alert_success_comment));
                        replyCommentId = -1;
                        replyComment = commentManager.getParentComment();
                        commentInput.setText("");
                        updateKeyboard(false, false, commentInput);
                    } else {
                        new ActivityErrorHandler(GameCommentDetailActivity.this, true);
                    }
                }
            });
        }

        @Override
        public void showParentComment(final CommentInfo parentComment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws the header with the parent comment and the already loaded replies.
                    commentAdapter.setComments(commentManager.getComments(), parentComment);
                }
            });
            // Without a replyUserName extra, the parent comment becomes the default reply target,
            // which also restores its draft.
            if (TextUtils.isEmpty(replyUserName)) {
                onCommentClicked(parentComment);
            }
        }

        @Override
        public void onCommentChanged(CommentInfo c, boolean added, Throwable t) {
            // The added flag selects the success path.
            if (added) {
                // When the deleted comment is the one this screen shows, the screen closes after
                // the popup, and back-press logic then discards the draft.
                if (c.id == commentId) {
                    commentDeleted = true;
                    NotificationPopup.showNotification(GameCommentDetailActivity.this, "删除成功", new NotificationPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            onBackPressed();
                        }
                    });
                } else {
                    NotificationPopup.showNotification(GameCommentDetailActivity.this, "删除成功");
                }
            } else {
                NotificationPopup.showError(GameCommentDetailActivity.this, "删除失败");
            }
        }
    };
    /**
     * Accumulated vertical scroll since the last direction change or input tap.
     */
    private int scrollOffset = 0;
    private Handler keyboardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the delayed request from updateKeyboard to reveal the emoji panel.
            if (msg.what == 1) {
                emojiLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // deleting into the reply prefix drops the whole prefix and the reply target
            if (s.toString().length() < replyPrefixLength) {
                s.clear();
                replyPrefixLength = 0;
                replyUserId = -1;
                replyCommentId = -1;
                replyComment = commentManager.getParentComment();
                postButton.setEnabled(false);
            } else {
                // Posting is allowed only when the text after the prefix has non-whitespace;
                // "@Ann: " followed by two spaces leaves the button disabled.
                String text = getInputText();
                postButton.setEnabled(text != null && text.trim().length() > 0);
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On finger-up the emoji panel gives way to the keyboard and the scroll accumulator
            // restarts.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                scrollOffset = 0;
                updateKeyboard(true, false, (EditText) v);
            }
            // Returning false lets the EditText still handle the touch, such as placing the
            // cursor.
            return false;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            } else if (v == postButton) {
                // The reply proceeds only when the login check passes.
                if (LoginGuard.checkLogin(GameCommentDetailActivity.this, 4)) {
                    String input = getInputText();
                    if (input.trim().length() == 0) {
                        NotificationPopup.showError(GameCommentDetailActivity.this, "请输入有效的评论");
                    } else {
                        // The text is stored before firing because the subscriber reads it from
                        // this field.
                        pendingReplyText = input;
                        sendTrigger.notifyListeners();
                    }
                }
            } else if (v == emojiToggle) {
                updateKeyboard(true, !emojiShown, commentInput);
            } else if (v == appBarTextButton) {
                // A URL extra takes precedence over opening the game detail page.
                if (!TextUtils.isEmpty(url)) {
                    Navigator.open(v.getContext(), url);
                } else if (gameId != -1) {
                    GameDetailActivity.start((Activity) v.getContext(), gameId, false, null);
                }
            }
        }
    };

    private void updateKeyboard(boolean toShow, boolean emojiShow, EditText input) {
        emojiShown = emojiShow;
        openKeyboard = toShow;
        // Cancels any pending panel reveal so a quick toggle back to the keyboard does not make
        // the panel appear afterwards.
        keyboardHandler.removeMessages(1);
        if (openKeyboard) {
            // For the emoji panel, the keyboard is hidden now and the panel is shown 250 ms later
            // through the handler; for the keyboard, the panel is hidden immediately.
            if (emojiShown) {
                keyboardHandler.sendEmptyMessageDelayed(1, 250);
                KeyboardUtils.hideKeyboard(input);
            } else {
                emojiLayout.setVisibility(View.GONE);
                KeyboardUtils.showKeyboard(input);
            }
            emojiToggle.setSelected(emojiShown);
        } else {
            // Closing hides both the panel and the keyboard and clears the toggle's selected
            // state.
            emojiLayout.setVisibility(View.GONE);
            emojiToggle.setSelected(false);
            KeyboardUtils.hideKeyboard(input);
        }
    }
}
