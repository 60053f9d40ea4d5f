/*
 * Shows a reply to the user's feedback: a fixed team header and feedback icon at the top, the
 * team's reply with its time, and below it the user's original comment that the reply quotes.
 * bindMessage binds the message passed in the Intent at once. loadDetail then fetches the server
 * copy, stores it, binds it again and calls markAsRead when it is unread. A read response with a
 * positive credit reward plays the adding-credit effect.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.GAMessage;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ErrorSubscriber;
import unnamed.FileUtil;
import unnamed.ImagePicker;
import unnamed.MessageReadRequest;

public class MessageFeedbackActivity extends BaseActivity {

    private View titleBar;
    private TextView titleText;

    private SimpleDraweeView gameIcon;
    private TextView gameName;

    //头部 （回复的用户，我，回复评论的时间）
    private SimpleDraweeView replyUserLogo;//用户头像
    private TextView replyUser;//回复用户
    private TextView replyTime;//回复时间
    private TextView replyContent;//回复的评论内容

    //我的评论
    private TextView originUser;//我
    private TextView originTime;//评论时间
    private TextView originContent;//评论内容

    /**
     * The message on screen: first the Intent copy, then the copy fetched by loadDetail.
     */
    private GAMessage message;

    @Override
    public String getPageName() {
        return "ReplySuggestMessage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_comment);

        Intent intent = getIntent();
        if (intent != null) {
            message = (GAMessage) intent.getSerializableExtra("message");
        }

        titleBar = findViewById(R.id.message_comment_title_bar);
        ImageView backImage = (ImageView) findViewById(R.id.message_comment_back_icon);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleText = (TextView) findViewById(R.id.message_comment_title);
        titleText.setText("示例团队");

        gameIcon = (SimpleDraweeView) findViewById(R.id.message_comment_game_icon);
        ImagePicker.initDraweeView(gameIcon);
        gameIcon.setImageResource(R.drawable.user_feedback_72);
        gameName = (TextView) findViewById(R.id.message_comment_game_name);
        gameName.setText(getResources().getString(R.string.str_post_suggestion));

        replyUserLogo = (SimpleDraweeView) findViewById(R.id.comment_reply_user_logo);
        replyUserLogo.setImageResource(R.drawable.user_youpinwei);
        ImagePicker.initDraweeView(replyUserLogo);
        replyUser = (TextView) findViewById(R.id.comment_reply_user);
        replyUser.setTypeface(AppContext.getInstance().defaultFont);
        replyUser.setText("示例团队");
        replyTime = (TextView) findViewById(R.id.comment_reply_time);
        replyTime.setTypeface(AppContext.getInstance().defaultFont);
        replyContent = (TextView) findViewById(R.id.comment_reply_content);
        replyContent.setTypeface(AppContext.getInstance().defaultFont);

        originUser = (TextView) findViewById(R.id.comment_original_user);
        originUser.setText("我");
        originTime = (TextView) findViewById(R.id.comment_origin_time);
        originTime.setTypeface(AppContext.getInstance().defaultFont);
        originContent = (TextView) findViewById(R.id.comment_origin_content);
        originContent.setTypeface(AppContext.getInstance().defaultFont);

        findViewById(R.id.comment_info_bottom).setVisibility(View.GONE);
        // Binding before the fetch fills the page from the Intent copy right away; the fetch
        // result rebinds it later.
        bindMessage();
        loadDetail();
    }

    private void loadDetail() {
        // Without an Intent message nothing is fetched, and the page shows only its fixed header
        // text.
        if (message != null) {
            ApiService.getInstance().api.getMessageDetail(message.id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .compose(this.<GAMessage>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GAMessage>() {
                        @Override
                        public void call(GAMessage msg) {
                            handleDetail(msg);
                        }

                        public void handleDetail(GAMessage msg) {
                            // Replaces the Intent copy and rebinds, so the reply and the quote
                            // show the server's version.
                            message = msg;
                            bindMessage();
                            if (!msg.isRead) {
                                markAsRead();
                            }
                        }
                    }, new ErrorSubscriber(this));
        }
    }

    /**
     * Posts a read flag of true for message.id; the response matters only when it carries a credit
     * reward.
     */
    private void markAsRead() {
        if (message != null) {
            ApiService.getInstance().api.submitMessageRead(message.id, MessageReadRequest.create(true))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .compose(this.<GAMessage>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GAMessage>() {
                        @Override
                        public void call(GAMessage msg) {
                            handleRead(msg);
                        }

                        public void handleRead(GAMessage msg) {
                            // Only a message of type "credit" with a positive reward triggers the
                            // effect; a zero, negative or missing credit does nothing.
                            if (msg != null && "credit".equals(msg.type) && msg.credit != null) {
                                int credit = msg.credit.credit;
                                if (credit > 0) {
                                    getResources().getString(R.string.message_read_credit);
                                    showAddingCreditEffect(credit, 0, 0);
                                }
                            }
                        }
                    }, new ErrorSubscriber());
        }
    }

    /**
     * Sets the reply content, quote content and quote time only when the message has a value for
     * them, so a second call with a sparser message keeps the earlier text; the reply time is
     * rewritten on every call.
     */
    private void bindMessage() {
        if (message != null) {
            if (message.content != null) {
                // The SPANNABLE buffer together with the link movement method makes links in the
                // HTML reply tappable.
                replyContent.setText(Html.fromHtml(message.content), TextView.BufferType.SPANNABLE);
                replyContent.setMovementMethod(LinkMovementMethod.getInstance());
            }

            Date date;
            if (message.createTime > 0) {
                // Converts seconds to milliseconds; a zero or negative time shows the current
                // moment instead.
                date = new Date(message.createTime * 1000);
            } else {
                date = new Date();
            }
            replyTime.setText(FileUtil.formatDisplayDate(date));

            if (message.quote != null && message.quote.content != null) {
                originContent.setText(Html.fromHtml(message.quote.content));
            }
            // A quote without a positive created_at leaves originTime unchanged.
            if (message.quote != null && message.quote.created_at > 0) {
                date = new Date(message.quote.created_at * 1000);
                originTime.setText(FileUtil.formatDisplayDate(date));
            }
        }
    }
}
