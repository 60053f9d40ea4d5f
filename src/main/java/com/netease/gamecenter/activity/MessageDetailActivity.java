/*
 * Shows one inbox message passed in the Intent under "message", then fetches the server's copy and
 * reports the message as read if that copy is unread. The title, date and HTML body on screen come
 * from the Intent copy; the fetched copy only replaces the message field and decides whether
 * markAsRead runs. When the read response, or a result delivered with token 37, carries a positive
 * credit reward, the page plays the adding-credit effect.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.GAMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ErrorSubscriber;
import unnamed.FileUtil;
import unnamed.MessageReadRequest;
import unnamed.ResultDispatcher;

public class MessageDetailActivity extends BaseActivity implements ResultDispatcher.Listener {

    private GAMessage message;

    private ImageView backButton;

    private TextView titleText;
    private TextView timeText;
    private TextView contentText;

    @Override
    public String getPageName() {
        return "MessageDetail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        Intent intent = getIntent();
        if (intent != null) {
            // message stays null when there is no Intent or no extra; the null checks below then
            // skip binding and fetching, leaving only the bare views.
            message = (GAMessage) intent.getSerializableExtra("message");
        }

        backButton = (ImageView) findViewById(R.id.back_bar_left_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleText = (TextView) findViewById(R.id.message_detail_title);

        timeText = (TextView) findViewById(R.id.message_detail_time);

        contentText = (TextView) findViewById(R.id.message_detail_content);
        contentText.setTypeface(AppContext.getInstance().defaultFont);

        if (message != null) {
            // createTime is in seconds, hence the multiply by 1000; a zero or negative time falls
            // back to the current moment, so the date line is never blank.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.M.d");
            Date date;
            if (message.createTime > 0) {
                date = new Date(message.createTime * 1000);
            } else {
                date = new Date();
            }
            timeText.setText(format.format(date));
            titleText.setText(message.title);
            if (!FileUtil.isEmpty(message.content)) {
                // The content is HTML; together with the link movement method below, its links
                // respond to taps.
                contentText.setText(Html.fromHtml(message.content));
            }
            contentText.setLinksClickable(true);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());

            loadDetail();
        }
    }

    private void loadDetail() {
        // A negative id skips the fetch, so such a message is shown as passed in and is never
        // marked read.
        if (message != null && message.id >= 0) {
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
                            // Only the field is updated; the views keep showing the text taken
                            // from the Intent.
                            message = msg;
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

    @Override
    public void onResultReceived(int tokenId, Object data, Bundle meta) {
        if (tokenId == 37) {
            GAMessage msg = (GAMessage) data;
            if (msg != null && "credit".equals(msg.type) && msg.rawContent != null) {
                int credit = 0;
                try {
                    JSONObject creditJSON = new JSONObject(msg.rawContent).getJSONObject("credit");
                    if (creditJSON != null) {
                        if (!creditJSON.isNull("credit")) {
                            credit = creditJSON.getInt("credit");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (credit > 0) {
                    getResources().getString(R.string.message_read_credit);
                    showAddingCreditEffect(credit, 0, 0);
                }
            }
        }
    }

    @Override
    public void onEventCode(int reqid, int code, Bundle meta) {
    }
}
