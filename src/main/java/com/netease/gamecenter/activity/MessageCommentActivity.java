/*
 * Screen for replying to a comment named in a message. It first renders the comment and game name
 * passed in the launching intent. It then loads the message by id from the server, replaces the
 * comment, renders again, and marks the message read if needed. The edit box starts with a reply
 * prefix naming the comment's author. replyPrefixLength and replyPrefix let the text watcher
 * restore that prefix and let getInputText strip it before posting. Posting sends the reply to the
 * game or collection comment endpoint chosen by the comment's type. Success clears the box and
 * hides the keyboard; failure re-enables the post button.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.GAMessage;
import com.netease.gamecenter.data.GameComment;
import com.netease.gamecenter.view.EmojiKeyboard;
import com.netease.gamecenter.view.LevelView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.CommentRequestBody;
import unnamed.DimenUtil;
import unnamed.ImageLoader;
import unnamed.MessageReadRequest;
import unnamed.Navigator;
import unnamed.RequestErrorAction;
import unnamed.ToastBuilder;

/**
 * Calls bindToLifecycle, which comes from BaseActivity, on every request, tying each subscription
 * to this activity's lifecycle.
 */
public class MessageCommentActivity extends BaseActivity {
    private View titleBar;
    private TextView titleText;
    private View gameGroup;
    private SimpleDraweeView gameIcon;
    private TextView gameNameText;
    private SimpleDraweeView replyUserLogo;
    private TextView replyUserName;
    private LevelView replyUserLevel;
    private TextView replyTime;
    private TextView replyContent;
    private View bottomInfo;
    private SimpleDraweeView originalUserLogo;
    private TextView originalUserName;
    private TextView originalTime;
    private TextView originalContent;
    private EditText commentEdit;
    private EmojiKeyboard emojiKeyboard;
    private View contentView;
    private TextView postButton;

    /**
     * Starts as the intent's copy; replaced by the server copy once the message detail loads.
     */
    private GameComment comment;
    private GAMessage message;
    private String gameName;
    /**
     * -1 when the intent has no "message_id"; that value still goes into the detail and mark-read
     * requests.
     */
    private int messageId;

    /**
     * Length of the prefix taken from the formatted string resource; getInputText cuts exactly
     * this many characters. 0 means there is no prefix to guard or strip.
     */
    private int replyPrefixLength = 0;

    /**
     * Text of the reply prefix as written into the edit box. Empty while it is being written.
     */
    private String replyPrefix = "";

    @Override
    protected String getPageName() {
        return "ReplyMessage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Analytics.getInstance().trackPage(getPageName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_comment);

        // 取消全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        if (intent != null) {
            comment = (GameComment) intent.getSerializableExtra("comment");
            messageId = intent.getIntExtra("message_id", -1);
            gameName = intent.getStringExtra("game_name");
            message = (GAMessage) intent.getSerializableExtra("message");
        }

        titleBar = findViewById(R.id.message_comment_title_bar);
        ((ImageView) findViewById(R.id.message_comment_back_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        titleText = (TextView) findViewById(R.id.message_comment_title);
        gameGroup = findViewById(R.id.message_comment_game_group);
        gameIcon = (SimpleDraweeView) findViewById(R.id.message_comment_game_icon);
        gameNameText = (TextView) findViewById(R.id.message_comment_game_name);
        gameNameText.setText(gameName);

        replyUserLogo = (SimpleDraweeView) findViewById(R.id.comment_reply_user_logo);
        replyUserName = (TextView) findViewById(R.id.comment_reply_user);
        replyUserLevel = (LevelView) findViewById(R.id.comment_reply_userlevel);
        replyUserName.setTypeface(AppContext.getInstance().defaultFont);
        replyTime = (TextView) findViewById(R.id.comment_reply_time);
        replyTime.setTypeface(AppContext.getInstance().defaultFont);
        replyContent = (TextView) findViewById(R.id.comment_reply_content);
        replyContent.setTypeface(AppContext.getInstance().defaultFont);

        originalUserLogo = (SimpleDraweeView) findViewById(R.id.comment_original_user_logo);
        originalUserName = (TextView) findViewById(R.id.comment_original_user);
        originalTime = (TextView) findViewById(R.id.comment_origin_time);
        originalTime.setTypeface(AppContext.getInstance().defaultFont);
        originalContent = (TextView) findViewById(R.id.comment_origin_content);
        originalContent.setTypeface(AppContext.getInstance().defaultFont);

        gameGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment != null) {
                    if (comment.canDetail()) {
                        // Opens the item's uri only when the comment reports it can be shown in
                        // detail; otherwise a two-second type-1 toast shows.
                        Navigator.open(MessageCommentActivity.this, comment.extra.uri);
                    } else {
                        String toast = MessageCommentActivity.this.getResources()
                                .getString(R.string.alert_error_item_not_published);
                        ToastBuilder.make(MessageCommentActivity.this)
                                .setType(1).setText(toast).setDuration(2000).show();
                    }
                }
            }
        });

        commentEdit = (EditText) findViewById(R.id.game_comment_edit);
        // This watcher uses postButton, which is assigned further down. It first fires from
        // fillReplyUser, which runs after that assignment.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the user deletes into the prefix, the prefix is written again with an empty
                // body and the cursor goes to the end. The nested text change sees text starting
                // with replyPrefix and stops there. Without an author there is no prefix to
                // restore, so tracking is turned off.
                if (replyPrefixLength > 0 && !s.toString().startsWith(replyPrefix)) {
                    if (comment != null && comment.user != null) {
                        DimenUtil.setReplyText(commentEdit, comment.user, "");
                        commentEdit.setSelection(commentEdit.length());
                    } else {
                        replyPrefixLength = 0;
                        replyPrefix = "";
                    }
                }
                // The post button is enabled only when the text after the prefix has
                // non-whitespace characters.
                String text = getInputText();
                if (text != null && text.trim().length() > 0) {
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                }
            }
        });
        emojiKeyboard = (EmojiKeyboard) findViewById(R.id.emoji_keyboard);
        // The emoji keyboard is given the edit box, the activity and its toggle button.
        emojiKeyboard.setEditText(commentEdit);
        emojiKeyboard.setActivity(this);
        View emojiButton = findViewById(R.id.game_commemt_emoji);
        emojiKeyboard.setEmojiButton(emojiButton);
        contentView = findViewById(android.R.id.content);


        postButton = (TextView) findViewById(R.id.game_commemt_post_btn);
        postButton.setTypeface(AppContext.getInstance().defaultFont);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getInputText();
                // Checked here as well as in the watcher, because a tap can arrive before the
                // watcher has ever run.
                if (text == null || text.trim().length() == 0) {
                    ToastBuilder.make(MessageCommentActivity.this)
                            .setType(1).setText("请输入有效的评论").setDuration(2000).show();
                    return;
                }
                // Nothing is sent when there is no comment or it has no extra. The button is
                // disabled only when a request goes out, and the error path re-enables it.
                if (comment != null && comment.extra != null) {
                    submitComment(text);
                    postButton.setEnabled(false);
                }
            }
        });


        bottomInfo = findViewById(R.id.comment_info_bottom);
        // For "like" messages the lower info block is hidden.
        if (comment != null && ("like".equals(comment.messageType))) {
            bottomInfo.setVisibility(View.GONE);
        }

        // Both calls render the intent's data right away; the server copy loaded below renders
        // them again.
        fillReplyUser();
        fillContent();

        loadMessageDetail();
    }

    /**
     * Fetches the full message on the io scheduler and handles it on the main thread. The server's
     * comment overwrites the field, and the reply prefix and content are redrawn from it. The game
     * name field is updated too, but gameNameText only changes when fillContent finds a name in
     * extra.
     */
    private void loadMessageDetail() {
        ApiService.getInstance().api.getMessageDetail(messageId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.<GAMessage>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GAMessage>() {
                    @Override
                    public void call(GAMessage gaMessage) {
                        onMessageLoaded(gaMessage);
                    }

                    public void onMessageLoaded(GAMessage m) {
                        comment = m.comment;
                        gameName = m.gameName;
                        fillReplyUser();
                        fillContent();
                        // Read state is sent only for unread messages; the response is ignored.
                        if (!m.isRead) {
                            markMessageRead();
                        }
                    }
                }, new RequestErrorAction(this));
    }

    private void markMessageRead() {
        ApiService.getInstance().api.submitMessageRead(messageId, MessageReadRequest.create(true))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.<GAMessage>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GAMessage>() {
                    @Override
                    public void call(GAMessage message) {
                        onMarkRead(message);
                    }

                    public void onMarkRead(GAMessage message) {
                    }
                }, new RequestErrorAction());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The emoji keyboard is refreshed each time the screen returns to the foreground.
        emojiKeyboard.refresh();
    }

    // 获取输入框实际输入内容，去掉回复前缀
    private String getInputText() {
        // Example: with replyPrefixLength 6 and 9 characters in the box, this returns the last 3.
        // The box is assumed to still start with the prefix, which the watcher keeps in place.
        String text = commentEdit.getText().toString();
        if (replyPrefixLength > 0) {
            text = text.substring(replyPrefixLength);
        }
        return text;
    }

    private void clearInput() {
        // Setting the length to 0 first turns off the watcher's prefix check. Clearing the text
        // then does not write the prefix back.
        replyPrefixLength = 0;
        commentEdit.setText("");
    }

    private void fillReplyUser() {
        if (comment != null && comment.user != null) {
            // The length comes from the string resource, but the text watched for is whatever
            // setReplyText actually writes. Clearing replyPrefix first means the watcher, firing
            // during that write, matches "" and does not restore anything. The written text is
            // captured afterwards.
            String nickName = comment.user.nickname;
            String replyPrefix = String.format(getResources().getString(R.string.comment_reply_prefix), nickName);
            replyPrefixLength = replyPrefix.length();
            this.replyPrefix = "";
            DimenUtil.setReplyText(commentEdit, comment.user, "");
            this.replyPrefix = commentEdit.getText().toString();
            commentEdit.setSelection(commentEdit.length());    // 文本框光标移到最后
        }
    }

    private void fillContent() {
        if (comment != null) {
            // 顶部游戏图标和名称
            if (comment.extra != null) {
                // Collection comments always get the default topic icon; other types load extra's
                // icon when it exists.
                if ("collection".equals(comment.type)) {
                    gameIcon.setActualImageResource(R.drawable.zhuanti_default);
                } else if (comment.extra.icon != null) {
                    ImageLoader.load(gameIcon, comment.extra.icon.getUrl());
                }
                if (comment.extra.name != null) {
                    gameNameText.setText(comment.extra.name);
                }
            }

            if (comment.user != null) {
                // The title and reply header show the author of the comment being replied to;
                // tapping the avatar opens that user's page.
                titleText.setText(comment.user.nickname);
                if (comment.user.avatar != null) {
                    ImageLoader.load(replyUserLogo, comment.user.avatar);
                }
                replyUserLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageCommentActivity.this, OtherUserActivity.class);
                        intent.putExtra("user", comment.user);
                        startActivity(intent);
                    }
                });
                replyUserName.setText(comment.user.nickname);
                replyUserLevel.setLevel(comment.user.level, comment.user.userType, false);
            }

            if (comment.postTime != null) {
                replyTime.setText(comment.postTime);
            }

            if (comment.content != null) {
                // When the comment itself answers someone, the content is drawn with that user's
                // reply prefix; otherwise it is drawn as plain text.
                if (comment.replyComment != null && comment.replyComment.user != null) {
                    DimenUtil.setReplyText(replyContent, comment.replyComment.user, comment.content);
                } else {
                    replyContent.setText(comment.content);
                }
            }


            // The lower block shows the comment that was answered, labeled "我" when its author is
            // the signed-in user (matched by id).
            if (comment.replyComment != null) {
                GameComment reply = comment.replyComment;
                if (reply.user != null) {
                    if (AccountManager.getCurrentUser() != null
                            && AccountManager.getCurrentUser().id == reply.user.id) {
                        originalUserName.setText("我");
                    } else {
                        originalUserName.setText(reply.user.nickname);
                    }
                }

                originalTime.setText(comment.replyComment.postTime);
                originalContent.setText(comment.replyComment.content);
            }
        }
    }

    // 提交回复
    private void submitComment(String content) {
        Observable<GameComment> observable = null;
        // Only "game" and "collection" comments choose an endpoint; for any other type no request
        // is sent. In both requests, comment.id is the parent of the new reply.
        if ("game".equals(comment.type)) {
            observable = ApiService.getInstance().api.postGameComment(comment.extra.id, CommentRequestBody.create(content, comment.id));
        } else if ("collection".equals(comment.type)) {
            observable = ApiService.getInstance().api.postTopicComment(comment.extra.id, CommentRequestBody.create(content, comment.id));
        }
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .compose(this.<GameComment>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GameComment>() {
                        @Override
                        public void call(GameComment gameComment) {
                            onCommentPosted(gameComment);
                        }

                        // The parameter is the newly created reply and shadows the field. The
                        // original comment's id is therefore reached as
                        // MessageCommentActivity.this.comment.
                        public void onCommentPosted(GameComment comment) {
                            // 回复成功，收起软键盘
                            if ("game".equals(comment.type)) {
                                Analytics.getInstance().trackGameComment(comment.extra.id, comment.content, comment.id,
                                        MessageCommentActivity.this.comment.id);
                            } else if ("collection".equals(comment.type)) {
                                Analytics.getInstance().trackTopicComment(comment.extra.id, comment.content, comment.id,
                                        MessageCommentActivity.this.comment.id);
                            }
                            ToastBuilder.make(MessageCommentActivity.this)
                                    .setType(0).setText("回复成功").setDuration(1500).show();
                            clearInput();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        }
                    }, new RequestErrorAction(this) {
                        @Override
                        public void onError() {
                            // The base handler runs first; the button comes back afterwards so the
                            // user can post again.
                            super.onError();
                            postButton.setEnabled(true);
                        }
                    });
        }
    }

}
