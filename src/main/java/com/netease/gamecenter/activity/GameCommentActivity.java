/*
 * Shows the comment thread for one game, where hot comments come first and regular comments follow
 * in pages of 10, along with an input box for posting new comments or replies and an emoji panel.
 * refreshComments loads the hot list and the first page. Their callbacks fill hotComments and
 * gameComments, and updateList merges both into the adapter. Paging runs on offset, hasMore and
 * loading, and commentsRequestSeq discards pages that a newer request has replaced. Reply state
 * lives in replyId, replyPrefix and replyPrefixLength, and getInputText strips the prefix. Unsent
 * text is kept per game in the static drafts map.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.Toast;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.GameComment;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.view.ExpandableLayoutListView;
import com.netease.gamecenter.view.LoadingView;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.gamecenter.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Response;
import retrofit.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DrawableUtils;
import unnamed.Analytics;
import unnamed.CommentRequestBody;
import unnamed.DataManager;
import unnamed.DimenUtil;
import unnamed.EmojiCategoryFace;
import unnamed.EmojiCategorySymbol;
import unnamed.EmojiItem;
import unnamed.GameCommentListAdapter;
import unnamed.LogUtils;
import unnamed.RequestErrorAction;
import unnamed.ToastBuilder;

/**
 * Acts as its own listener for emoji grid clicks, loading-view retry, pull-to-refresh and
 * load-more on the list, and delete, report, copy and reply actions raised by the comment adapter.
 */
public class GameCommentActivity extends SecondaryBaseActivity implements KzEmojiGridFragment.OnEmojiClickListener, LoadingView.OnRetryListener, XListView.XListViewListener, GameCommentListAdapter.OnCommentActionListener {

    private ImageView backButton;
    private View appBar;
    private ExpandableLayoutListView commentList;
    private GameCommentListAdapter commentAdapter;
    private EditText commentEdit;
    private TextView postButton;
    private ViewPager emojiPager;
    private ViewPagerIndicator emojiIndicator;
    private View bottomInfo;
    private View emojiLayout;
    private ImageView emojiButton;
    private View contentView;

    private PagerAdapter emojiAdapter;
    /**
     * Drafts keyed by game id. Being static, they outlive this activity and are shared by every
     * instance in the process. saveDraft writes an entry on back press, and a successful post
     * removes it.
     */
    private static Map<Integer, CommentDraft> drafts = new HashMap<>();
    private int gameId;

    private ArrayList<GameComment> hotComments = new ArrayList<>();
    private ArrayList<GameComment> gameComments = new ArrayList<>();

    /**
     * Offset sent with the next page request. refreshComments resets it to 0, which also tells
     * commentsCallback to clear the list before adding. Each response moves it to the server's
     * nextOffset.
     */
    private int offset = 0;
    /**
     * Together with loading, this gates loadMoreComments so that only one page request runs at a
     * time and none is made once the server reports the end.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Bumped by each loadGameComments call. A response is applied only if its captured number
     * still equals this value.
     */
    private int commentsRequestSeq = 0;

    /**
     * Message 1 shows the emoji panel. setEmojiState posts it with a delay and removes it whenever
     * the panel should be hidden, so a pending show cannot fire after a hide.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    emojiLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * The panel is visible only while both this flag and keyboardShown are true (see
     * setEmojiState).
     */
    private boolean emojiVisible = false;
    private boolean keyboardShown = false;

    /**
     * Comment being replied to, or null. It is stored in the draft so the reply can be restored
     * when the screen reopens.
     */
    private GameComment replyTarget;

    /**
     * Replaces the hot list wholesale. A response with null data keeps the previous hot comments,
     * but the list is still redrawn.
     */
    private Action1<ListResponse<GameComment>> hotCallback = new Action1<ListResponse<GameComment>>() {
        @Override
        public void call(ListResponse<GameComment> response) {
            closeLoadingView();
            List<GameComment> data = response.data;
            if (data != null) {
                hotComments.clear();
                hotComments.addAll(data);
            }
            updateList();
        }
    };

    /**
     * Reached only through the sequence-checked wrapper in loadGameComments. At offset 0 the page
     * replaces the list, and at any other offset it is appended.
     */
    private Action1<ListResponse<GameComment>> commentsCallback = new Action1<ListResponse<GameComment>>() {
        @Override
        public void call(ListResponse<GameComment> response) {
            LogUtils.d("GameCommentActivity", "commentsCallback onResponse");
            // Both spinners stop, since the same callback serves a pull-to-refresh and a
            // load-more.
            commentList.stopRefresh();
            commentList.stopLoadMore();
            loading = false;
            closeLoadingView();
            List<GameComment> data = response.data;
            if (data != null) {
                if (offset == 0) {
                    gameComments.clear();
                }
                gameComments.addAll(data);
            }
            updateList();
            // Without paging metadata the offset stays unchanged, so the next load-more asks for
            // the same position.
            hasMore = !response.isFinish();
            if (response.meta != null && response.meta.paging != null) {
                offset = response.meta.paging.nextOffset;
            }

            // With seven or fewer comments in total, pull-to-load is switched off outright. For
            // example, 5 comments disable it even if hasMore is true. Above that, the footer shows
            // the finished state once the server says there is no more.
            if (gameComments.size() <= 7) {
                commentList.setPullLoadEnable(false);
            } else {
                commentList.setFinish(!hasMore);
            }
        }
    };

    /**
     * The server answers with the deleted comment. Its id is removed from both lists because the
     * same comment can appear as hot and as regular. Unsuccessful responses and ids of 0 or below
     * change nothing.
     */
    private retrofit.Callback<GameComment> deleteCallback = new retrofit.Callback<GameComment>() {
        @Override
        public void onResponse(Response<GameComment> response, Retrofit retrofit) {
            if (!response.isSuccess()) {
                return;
            }
            GameComment comment = response.body();
            if (comment != null) {
                int commentId = comment.id;
                if (commentId > 0) {
                    removeComment(gameComments, commentId);
                    removeComment(hotComments, commentId);
                    updateList();
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            new RequestErrorAction(GameCommentActivity.this).handleError(t);
        }
    };

    /**
     * A successful report only shows a confirmation toast. The list is left unchanged.
     */
    private retrofit.Callback<GameComment> reportCallback = new retrofit.Callback<GameComment>() {
        @Override
        public void onResponse(Response<GameComment> response, Retrofit retrofit) {
            if (!response.isSuccess()) {
                return;
            }
            ToastBuilder.with(GameCommentActivity.this).type(0).text("举报成功").duration(1500).show();
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            new RequestErrorAction(GameCommentActivity.this).handleError(t);
        }
    };
    private static final String TAG = "GameCommentActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // While the emoji panel is up, the input loses focus when the screen returns.
        if (emojiVisible) {
            commentEdit.clearFocus();
        }
    }

    @Override
    public String getPageName() {
        return "Comment";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is forced out of fullscreen before super.onCreate and before the layout is
        // set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Analytics.getInstance().trackPage(getPageName());

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing game id becomes -1. The "keyboard" extra asks for the input to be opened with
        // the keyboard showing.
        gameId = intent.getIntExtra("gameid", -1);
        keyboardShown = intent.getBooleanExtra("keyboard", false);
        initViews();

        if (keyboardShown) {
            if (!emojiVisible) {
                DimenUtil.showKeyboard(commentEdit);
            } else {
                emojiLayout.setVisibility(View.VISIBLE);
            }
            emojiButton.setSelected(emojiVisible);
        }
    }

    /**
     * The draft is read before any view exists. A draft with a reply target is restored as prefix
     * plus saved body, since saved text never includes the prefix.
     */
    private void initViews() {
        CommentDraft draft = null;
        if (drafts.containsKey(gameId)) {
            draft = drafts.get(gameId);
        }
        setContentView(R.layout.game_comment_fragment);
        initAppBar(R.id.activity_game_comment_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_41), "评论", null, null, null, null);
        backButton = appBarIcon;
        appBar = findViewById(R.id.activity_game_comment_appbar);

        commentList = (ExpandableLayoutListView) findViewById(R.id.game_comment_list);
        commentAdapter = new GameCommentListAdapter(this, 0, commentList);
        commentAdapter.bindListView(commentList);
        commentEdit = (EditText) findViewById(R.id.game_comment_edit);
        commentEdit.setTypeface(AppContext.getInstance().defaultFont);
        if (draft != null) {
            replyTarget = draft.comment;
            if (draft.comment != null) {
                replyId = draft.comment.id;
                // setReplyText returns the prefix length, and the prefix string is then cut from
                // the edit's own text so afterTextChanged compares against exactly what is shown.
                replyPrefixLength = DimenUtil.setReplyText(commentEdit, draft.comment.user, draft.text);
                replyPrefix = commentEdit.getText().toString().substring(0, replyPrefixLength);
            } else {
                commentEdit.setText(draft.text);
            }
        }
        // Touching the input switches to keyboard mode and hides the panel. Returning false lets
        // the EditText still take focus and place the cursor.
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEmojiState(true, false);
                uiHandler.sendEmptyMessageDelayed(0, 50);
                return false;
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit inside the prefix drops the whole reply. clearReply's setText("")
                // re-enters this method, but by then replyPrefixLength is 0, so this branch does
                // not fire again.
                if (replyPrefixLength > 0 && !s.toString().startsWith(replyPrefix)) {
                    clearReply();
                }
                // Only the body after the reply prefix counts. A prefix followed by spaces alone
                // leaves Post disabled.
                String text = getInputText();
                if (text != null && text.trim().length() > 0) {
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                }
            }
        });
        // Both are enabled up front. commentsCallback may later turn load-more off for short
        // lists.
        commentList.setPullLoadEnable(true);
        commentList.setPullRefreshEnable(true);

        commentList.setAdapter(commentAdapter);
        commentList.setXListViewListener(this);

        emojiLayout = findViewById(R.id.emoji_layout);
        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        // Two emoji pages, one for the face category and one for the symbol category. Their grid
        // fragments report clicks back to onEmojiClick.
        emojiAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), Arrays.<KzEmojiGridFragment>asList(KzEmojiGridFragment.newInstance(EmojiCategoryFace.EMOJIS), KzEmojiGridFragment.newInstance(EmojiCategorySymbol.EMOJIS)));
        emojiPager.setAdapter(emojiAdapter);
        emojiIndicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setViewPager(emojiPager);

        postButton = (TextView) findViewById(R.id.game_commemt_post_btn);
        postButton.setTypeface(AppContext.getInstance().defaultFont);
        // The text is checked again on click. The button is disabled before posting to block a
        // double submit. It comes back through the text watcher or through postComment's
        // network-error handler.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getInputText();
                if (text == null || text.trim().length() == 0) {
                    ToastBuilder.with(GameCommentActivity.this).type(1).text("请输入有效的评论").duration(2000).show();
                    return;
                }
                postButton.setEnabled(false);
                postComment(text);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bottomInfo = findViewById(R.id.comment_info_bottom);

        contentView = findViewById(android.R.id.content);
        uiHandler.sendEmptyMessageDelayed(0, 50);
        // Touching outside the input while the keyboard is up clears the flag and hides the
        // keyboard, unless the emoji panel holds the space. Returning false keeps the touch
        // flowing to children.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardShown) {
                    keyboardShown = false;
                    uiHandler.sendEmptyMessageDelayed(0, 50);
                    if (!emojiVisible) {
                        DimenUtil.hideKeyboard(commentEdit);
                    }
                }
                return false;
            }
        });
        // Does the same for touches on the list, which consumes its own touches before they reach
        // the content view.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardShown) {
                    uiHandler.sendEmptyMessageDelayed(0, 50);
                    keyboardShown = false;
                    if (!emojiVisible) {
                        DimenUtil.hideKeyboard(commentEdit);
                    }
                }
                return false;
            }
        });
        emojiButton = (ImageView) findViewById(R.id.game_commemt_emoji);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();
            }
        });

        // The loading view uses this activity as its retry listener, so a retry runs
        // refreshComments again.
        showLoadingView(this);
        refreshComments();
    }

    /**
     * Example: (true, true) selects the emoji button and shows the panel 250 ms later, after
     * toggleEmojiPanel has asked the keyboard to hide. Any other pair cancels a pending show and
     * hides the panel at once.
     */
    private void setEmojiState(boolean keyboard, boolean emoji) {
        keyboardShown = keyboard;
        emojiVisible = emoji;
        if (keyboardShown && emojiVisible) {
            uiHandler.sendEmptyMessageDelayed(1, 250);
            emojiButton.setSelected(true);
        } else {
            uiHandler.removeMessages(1);
            emojiLayout.setVisibility(View.GONE);
            emojiButton.setSelected(false);
        }
    }

    /**
     * Example: keyboard up and panel closed gives setEmojiState(true, true), then the keyboard is
     * hidden and the panel appears. Pressing again gives (true, false), the panel goes and the
     * keyboard returns. If the keyboard flag was off, the panel is always opened.
     */
    private void toggleEmojiPanel() {
        if (!keyboardShown) {
            setEmojiState(true, true);
        } else {
            setEmojiState(true, !emojiVisible);
        }
        if (!emojiVisible) {
            DimenUtil.showKeyboard(commentEdit);
        } else {
            DimenUtil.hideKeyboard(commentEdit);
        }
    }

    @Override
    public void onBackPressed() {
        // The draft is saved only on this path, which the app-bar back button also takes.
        saveDraft();
        super.onBackPressed();
    }

    /**
     * The draft keeps the body without the reply prefix, plus the reply target. An empty body
     * removes the entry and so drops the reply target too. Whitespace-only text is still kept,
     * because the length is checked without trimming.
     */
    private void saveDraft() {
        String text = getInputText();
        if (text == null || text.length() <= 0) {
            drafts.remove(gameId);
        } else {
            CommentDraft draft = new CommentDraft();
            draft.text = text;
            draft.comment = replyTarget;
            drafts.put(gameId, draft);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "mOnCommentsCallback onDestroy");
        super.onDestroy();
    }

    /**
     * Setting loading here makes load-more requests wait until the refreshed first page arrives.
     */
    private void refreshComments() {
        offset = 0;
        loading = true;
        loadHotComments();
        loadGameComments();
    }

    private void loadMoreComments() {
        // loading is set after the call starts. The request is asynchronous, so the flag is still
        // in place before any response can run.
        if (!loading && hasMore) {
            loadGameComments();
            loading = true;
        }
    }

    /**
     * DataManager.load serves the request first. If it fails, the API is called directly once, and
     * a second failure goes to the default error handling. This path never touches loading.
     */
    private void loadHotComments() {
        Observable<ListResponse<GameComment>> observable = ApiService.getInstance().api.getHotGameComments(gameId)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.<ListResponse<GameComment>>bindToLifecycle());

        DataManager.getInstance().load(observable)
                .observeOn(AndroidSchedulers.mainThread()).compose(GameCommentActivity.this.<ListResponse<GameComment>>bindToLifecycle())
                .subscribe(hotCallback, new RequestErrorAction() {
                    @Override
                    public void onError(Throwable t) {
                        ApiService.getInstance().api.getHotGameComments(gameId)
                                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).compose(GameCommentActivity.this.<ListResponse<GameComment>>bindToLifecycle())
                                .subscribe(hotCallback, new RequestErrorAction());
                    }
                });
    }

    private void loadGameComments() {
        // Each call takes a new sequence number. If a refresh starts while a page is still
        // loading, the older page's response fails the check and is dropped.
        final int seq = ++commentsRequestSeq;
        final Action1<ListResponse<GameComment>> callback = new Action1<ListResponse<GameComment>>() {
            @Override
            public void call(ListResponse<GameComment> response) {
                // Only the latest request may update the list, so a page that was in flight when
                // a refresh started is dropped.
                if (seq == commentsRequestSeq) {
                    commentsCallback.call(response);
                }
            }
        };
        // Asks for 10 comments from the offset current at call time.
        Observable<ListResponse<GameComment>> observable = ApiService.getInstance().api.getGameCommentList(gameId, offset, 10).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.<ListResponse<GameComment>>bindToLifecycle());

        DataManager.getInstance().load(observable)
                .observeOn(AndroidSchedulers.mainThread()).compose(GameCommentActivity.this.<ListResponse<GameComment>>bindToLifecycle())
                .subscribe(callback, new RequestErrorAction() {
                    @Override
                    public void onServerError(int code, com.netease.gamecenter.api.Response response) {
                        super.onServerError(code, response);
                        loading = false;
                        commentList.stopRefresh();
                        commentList.stopLoadMore();
                    }

                    @Override
                    public void onNetworkError() {
                        loading = true;
                        ApiService.getInstance().api.getGameCommentList(gameId, offset, 10).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).compose(GameCommentActivity.this.<ListResponse<GameComment>>bindToLifecycle())
                                .subscribe(callback, new RequestErrorAction() {
                                    @Override
                                    public void onServerError(int code, com.netease.gamecenter.api.Response response) {
                                        loading = false;
                                        showLoadingError(code);
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        loading = false;
                                        showLoadingError();
                                    }
                                });
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result reloads the whole thread, whatever the request code.
        switch (resultCode) {
            case Activity.RESULT_OK:
                refreshComments();
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onRetry() {
        refreshComments();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    @Override
    public void onLoadMore() {
        loadMoreComments();
    }

    /**
     * Example: 2 hot and 10 regular comments give a 12-item list with hotStartIndex 0 and hotCount
     * 2. With no hot comments, hotStartIndex is -1. A comment present in both lists is shown
     * twice.
     */
    private void updateList() {
        ArrayList<GameComment> comments = new ArrayList<>();
        comments.addAll(hotComments);
        comments.addAll(gameComments);
        if (hotComments.size() > 0) {
            commentAdapter.hotStartIndex = 0;
        } else {
            commentAdapter.hotStartIndex = -1;
        }
        commentAdapter.hotCount = hotComments.size();
        commentAdapter.setComments(comments);
    }

    /**
     * 回复评论id
     */
    private int replyId = -1;
    /**
     * Number of leading characters in the input that belong to the reply prefix. 0 means no reply,
     * and getInputText then returns the whole text.
     */
    private int replyPrefixLength = 0;
    private String replyPrefix = "";

    /**
     * On success the new comment is put at the top of the regular list locally, with no reload.
     * Other errors go to RequestErrorAction. Only a network error re-enables Post here.
     */
    private void postComment(String text) {
        ApiService.getInstance().api.postGameComment(gameId, CommentRequestBody.create(text, replyId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.<GameComment>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GameComment>() {
            @Override
            public void call(GameComment comment) {
                // Analytics is recorded before clearReply, because clearReply resets replyId to
                // -1.
                Analytics.getInstance().trackComment(gameId, comment.content, comment.id, replyId);
                String text = getResources().getString(R.string.alert_success_comment);
                ToastBuilder.with(GameCommentActivity.this).type(0).text(text).duration(1500).show();
                clearReply();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                drafts.remove(gameId);
                if (comment != null) {
                    gameComments.add(0, comment);
                    updateList();
                }
            }
        }, new RequestErrorAction(GameCommentActivity.this, true) {
            @Override
            public void onNetworkError() {
                super.onNetworkError();
                postButton.setEnabled(true);
            }
        });
    }


    /**
     * Removal goes through the iterator so that every match can be dropped during the loop. A null
     * list is ignored.
     */
    private void removeComment(List<GameComment> comments, int commentId) {
        if (comments != null) {
            Iterator<GameComment> iterator = comments.iterator();
            while (iterator.hasNext()) {
                GameComment comment = iterator.next();
                if (comment != null && comment.id == commentId) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * The reply fields are reset before setText, so the afterTextChanged call this triggers sees
     * no prefix and does not recurse into clearReply. replyPrefix is left as is but is ignored
     * while the length is 0.
     */
    private void clearReply() {
        replyId = -1;
        replyPrefixLength = 0;
        replyTarget = null;
        commentEdit.setText("");
    }

    @Override
    public void onDeleteComment(GameComment comment) {
        if (comment != null) {
            // enqueueCall runs the request, and deleteCallback updates both lists once the server
            // confirms.
            enqueueCall(ApiService.getInstance().api.deleteGameComment(comment.id), deleteCallback);
        }
    }

    @Override
    public void onReportComment(GameComment comment) {
        if (comment != null) {
            enqueueCall(ApiService.getInstance().api.reportComment(comment.id), reportCallback);
        }
    }

    @Override
    public void onCopyComment(GameComment comment) {
        ClipboardManager itemManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the comment's raw content as plain text under the label "comment text".
        itemManager.setPrimaryClip(ClipData.newPlainText("comment text", comment.content));
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReplyComment(GameComment comment) {
        if (comment != null && comment.user != null) {
            replyTarget = comment;
            String name = comment.user.nickname;
            String text = String.format(getResources().getString(R.string.comment_reply_prefix), name);
            int start = text.indexOf("@");
            int userNameLength = text.indexOf(": ", start) + 2;
            replyPrefixLength = text.length();
            replyPrefix = text;

            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_6)), start, userNameLength, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            commentEdit.setText(spannable);
            commentEdit.setSelection(commentEdit.length());
            commentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
            replyId = comment.id;
        }
    }

    private String getInputText() {
        String text = commentEdit.getText().toString();
        if (replyPrefixLength > 0) {
            return text.substring(replyPrefixLength);
        } else {
            return text;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] listLocation = new int[2];
                commentList.getLocationOnScreen(listLocation);
                if (event.getRawY() < listLocation[1] + commentList.getHeight()) {
                    setEmojiState(false, true);
                    DimenUtil.hideKeyboard(commentEdit);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onEmojiClick(EmojiItem emoji) {
        // The grid's delete key is the item whose text matches code point 0x1f519. It is sent to
        // the input as a DEL key press, so it removes text as the keyboard's delete would.
        String delString = EmojiItem.fromCodePoint(0x1f519);
        if (emoji.getText().equals(delString)) {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            commentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
        } else {
            // With no cursor the emoji is appended. Otherwise it is inserted at the cursor or
            // replaces the selected range.
            int start = commentEdit.getSelectionStart();
            int end = commentEdit.getSelectionEnd();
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

    /**
     * Pages over a fixed list of emoji grid fragments, one page per list entry.
     */
    class EmojiPagerAdapter extends FragmentStatePagerAdapter {
        private List<KzEmojiGridFragment> fragments;

        public EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Unsent input for one game. The text never includes the reply prefix, and comment is the
     * reply target or null.
     */
    static class CommentDraft {
        GameComment comment;
        String text;
    }

}
