/*
 * Shows a non-cancelable dialog that lists recipients and sends one gift to each of them in turn,
 * with per-row progress and result. The constructor wraps each user in a GiftItem in the initial
 * state. Pressing give moves every item to waiting and starts a chain: sendNext issues one
 * request, the success or error callback records the result through the adapter, and the callback
 * then calls sendNext again until the list runs out. The dialog, the adapter and the network
 * callbacks all share the item list and sendIndex, and results are delivered on the main thread.
 * When the chain ends, the single button is enabled and the listener, if set, is told.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GiftSendDialog extends AlertDialog {
    /**
     * One entry per element of the users list, in the same order; its indexes are the positions
     * used by the adapter, by sendIndex and by the progress handler messages.
     */
    private List<GiftItem> gifts = new ArrayList<>();
    private int giftId;

    private TextView titleView;
    private View buttonsGroup;
    private View cancelButton;
    private View giveButton;
    private View singleButton;
    private ListView giftList;
    private GiftAdapter adapter;

    /**
     * Index of the recipient being sent; -1 before the first send so the pre-increment in sendNext
     * lands on 0. Both callbacks read this field when a result arrives, which gives the right row
     * because only one request is in flight at a time.
     */
    private int sendIndex = -1;

    private OnGiftSendListener listener;

    /**
     * A null user list leaves the dialog with no rows, so pressing give goes straight to the done
     * state.
     */
    public GiftSendDialog(Context context, List<User> users, int giftId) {
        super(context);
        if (users != null) {
            for (User u : users) {
                gifts.add(new GiftItem(u, GiftItem.STATE_INIT));
            }
        }
        this.giftId = giftId;
    }

    public void setListener(OnGiftSendListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is built and set before super.onCreate so that AlertDialog installs it
        // when it creates its own layout.
        final View view = View.inflate(getContext(), R.layout.dialog_gift, null);
        // Back presses and outside taps cannot close the dialog; only the cancel button or the
        // single button dismisses it.
        setCancelable(false);
        setView(view);

        titleView = (TextView) view.findViewById(R.id.dialog_title);
        buttonsGroup = view.findViewById(R.id.dialog_btns_group);
        cancelButton = view.findViewById(R.id.dialog_cancel);
        giveButton = view.findViewById(R.id.dialog_give);
        singleButton = view.findViewById(R.id.dialog_single_btn);
        // The single button stays disabled through the whole sending sequence and is enabled only
        // by showDone, so the dialog cannot be closed mid-sequence.
        singleButton.setEnabled(false);
        giftList = (ListView) view.findViewById(R.id.dialog_pack_list);
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        giveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSending();
            }
        });

        // Starts in the preparing layout: the "give to" title and the cancel/give pair are
        // visible, and the single button is hidden.
        showPreparingState();
        // Runs after the adapter is attached so the measurement covers every recipient row.
        adjustListHeight();

        super.onCreate(savedInstanceState);
    }

    // Caps the list height at 30% of the screen height
    private void adjustListHeight() {
        // Sums the list padding, the measured height of each row inflated fresh through getView,
        // and the dividers; a row that throws while measuring is counted as 46 dp instead.
        int listHeight = giftList.getPaddingTop() + giftList.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            try {
                View child = adapter.getView(i, null, giftList);
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(DensityUtil.getScreenWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(DensityUtil.getScreenHeight(), View.MeasureSpec.AT_MOST)
                );
                listHeight += child.getMeasuredHeight();
            } catch (Exception e) {
                e.printStackTrace();
                listHeight += DensityUtil.dpToPx(46);
            }
        }
        if (giftList.getDividerHeight() > 0) {
            // The divider count is rows minus header and footer views minus one, e.g. 5 rows with
            // no headers or footers add 4 divider heights.
            listHeight += giftList.getDividerHeight() * (adapter.getCount() - giftList.getHeaderViewsCount() - giftList.getFooterViewsCount() - 1);
        }
        // Example: a 1920 px tall screen gives a 576 px cap; a list shorter than the cap keeps the
        // height from its layout.
        int maxHeight = (int) (DensityUtil.getScreenHeight() * 0.3);
        if (listHeight > maxHeight) {
            ViewGroup.LayoutParams params = giftList.getLayoutParams();
            params.height = maxHeight;
            giftList.setLayoutParams(params);
            giftList.requestLayout();
        }
    }

    private void showPreparingState() {
        titleView.setText("赠送给");
        buttonsGroup.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
    }

    private void showSendingState() {
        titleView.setText("赠送中");
        // Hides cancel and give so the sequence can be neither restarted nor abandoned, and shows
        // the disabled single button until showDone.
        buttonsGroup.setVisibility(View.GONE);
        singleButton.setVisibility(View.VISIBLE);
        singleButton.setEnabled(false);
    }

    private void startSending() {
        showSendingState();
        // Every row shows the waiting text with an empty bar before the first request goes out.
        for (GiftItem item : gifts) {
            item.state = GiftItem.STATE_WAIT;
        }
        adapter.notifyDataSetChanged();
        // Reset to -1 so that sendNext starts at index 0.
        sendIndex = -1;
        sendNext();
    }

    // Sends the gift to the recipients one after another
    private void sendNext() {
        // Pre-increment: the first call after startSending moves -1 to 0; for three recipients,
        // reaching 3 ends the sequence.
        sendIndex++;
        if (sendIndex >= gifts.size()) {
            showDone();
        } else {
            final GiftItem item = gifts.get(sendIndex);
            if (item == null || item.user == null) {
                return;
            }

            // Puts the row into the in-progress state and arms its progress animation before the
            // request is sent.
            adapter.markSending(sendIndex);

            // The request runs on the io scheduler and its result is observed on the main thread,
            // so the adapter updates and the next sendNext call happen on the UI thread.
            ApiService.getInstance().api.gamegift(GiftRequest.create(giftId, item.user.id))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                                   @Override
                                   public void call(Response response) {
                                       handleResponse(response);
                                   }

                                   public void handleResponse(Response response) {
                                       // Only a non-null response with retCode 0 counts as
                                       // success; anything else marks the row failed with the
                                       // unknown-error text.
                                       if (response != null && response.retCode == 0) {
                                           adapter.markResult(sendIndex, true, null);
                                       } else {
                                           adapter.markResult(sendIndex, false, "未知错误");
                                       }
                                       // Moves to the next recipient only after this one has a
                                       // result, so requests never overlap.
                                       sendNext();
                                   }
                               },
                            new BaseErrorHandler() {
                                @Override
                                public void showError(int requestId, int errorCode) {
                                    // Maps the error code to a row message: -2, -3, -4, -7 and -8
                                    // give the network-error text, -5 the expired-account text, -6
                                    // the time-error text, and any other code keeps the
                                    // unknown-error text.
                                    String errorStr = "未知错误";
                                    switch (errorCode) {
                                        case -2:
                                        case -3:
                                        case -4:
                                        case -7:
                                        case -8:
                                            errorStr = "网络错误";
                                            break;
                                        case -5:
                                            errorStr = "账号过期";
                                            break;
                                        case -6:
                                            errorStr = "时间异常";
                                            break;
                                    }
                                    showErrorMessage(requestId, errorStr);
                                }

                                @Override
                                public void showErrorMessage(int requestId, String errorMsg) {
                                    // An empty message leaves the row in its in-progress state
                                    // instead of marking it failed.
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        adapter.markResult(sendIndex, false, errorMsg);
                                    }
                                }

                                @Override
                                public void onErrorFinished(int code) {
                                    // Continues with the next recipient from the error path,
                                    // mirroring the sendNext call on the success path.
                                    sendNext();
                                }
                            }
                    );
        }
    }

    private void showDone() {
        // The enabled single button becomes the only way to close the dialog, and the title
        // switches to the completion text before the listener runs.
        singleButton.setEnabled(true);
        titleView.setText("赠送完成");
        if (listener != null) {
            listener.onComplete();
        }
    }

    class GiftAdapter extends BaseAdapter {
        public void markSending(int position) {
            // Positions at or beyond the list size are ignored; otherwise the row changes state
            // and the whole list is refreshed.
            if (gifts.size() > position) {
                GiftItem item = gifts.get(position);
                item.state = GiftItem.STATE_PROGRESS;
                // sendFlag 1 asks getView to start the progress animation; getView sets it to 2 so
                // that later redraws do not start another one.
                item.sendFlag = 1;
                notifyDataSetChanged();
            }
        }

        public void markResult(int position, boolean success, String errorMsg) {
            if (gifts.size() > position) {
                GiftItem item = gifts.get(position);
                item.state = success ? GiftItem.STATE_SUCCESS : GiftItem.STATE_FAILED;
                item.errorMsg = errorMsg;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return gifts != null ? gifts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (gifts != null && position < gifts.size()) ? gifts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder of a recycled view, then sets visibility by state. Init shows only
            // avatar and name. Waiting shows the text and an empty bar. In-progress shows the text
            // and the animated bar. Success shows its icon. Failed shows its icon and the error
            // text.
            GiftViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_gift_send, null);
                holder = new GiftViewHolder();
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.gift_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.gift_nickname);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gift_progress);
                // Progress runs from 0 to 100, matching the cap in progressHandler.
                holder.progressBar.setMax(100);
                holder.successView = convertView.findViewById(R.id.gift_send_success);
                holder.failedView = convertView.findViewById(R.id.gift_send_failed);
                holder.sendingText = (TextView) convertView.findViewById(R.id.gift_send);
                holder.errorText = (TextView) convertView.findViewById(R.id.gift_error_msg);
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }

            GiftItem item = (GiftItem) getItem(position);
            if (item != null && item.user != null) {
                User user = item.user;
                ImageUtils.loadImage(holder.avatar, user.avatar);
                holder.nickname.setText(user.nickname);
                if (item.state == GiftItem.STATE_INIT) {
                    holder.successView.setVisibility(View.GONE);
                    holder.failedView.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    holder.sendingText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else if (item.state == GiftItem.STATE_WAIT) {
                    holder.successView.setVisibility(View.GONE);
                    holder.failedView.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    holder.sendingText.setVisibility(View.VISIBLE);
                    holder.sendingText.setText("等待中");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                } else if (item.state == GiftItem.STATE_PROGRESS) {
                    holder.successView.setVisibility(View.GONE);
                    holder.failedView.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    holder.sendingText.setVisibility(View.VISIBLE);
                    holder.sendingText.setText("赠送中");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(item.progress);
                    // Starts the animation only on the first bind after markSending; moving the
                    // flag from 1 to 2 stops the repeated notifyDataSetChanged calls from queuing
                    // more animation messages.
                    if (item.sendFlag == 1) {
                        item.sendFlag = 2;
                        progressHandler.sendMessage(
                                progressHandler.obtainMessage(position, holder.progressBar)
                        );
                    }
                } else if (item.state == GiftItem.STATE_SUCCESS) {
                    holder.successView.setVisibility(View.VISIBLE);
                    holder.failedView.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    holder.sendingText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else if (item.state == GiftItem.STATE_FAILED) {
                    holder.successView.setVisibility(View.GONE);
                    holder.failedView.setVisibility(View.VISIBLE);
                    holder.errorText.setVisibility(View.VISIBLE);
                    if (item.errorMsg != null) {
                        holder.errorText.setText(item.errorMsg);
                    }
                    holder.sendingText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        // Advances the progress bar of the item at msg.what by 3 every 20 ms up to 100
        private Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what carries the row index and obj the bar captured at the first bind; the value
                // is stored in item.progress so that a rebind through getView shows the same
                // progress.
                int index = msg.what;
                ProgressBar progressBar = (ProgressBar) msg.obj;
                GiftItem item = null;
                if (gifts != null && gifts.size() > index) {
                    item = gifts.get(index);
                }
                if (item != null && progressBar != null) {
                    // Example: starting from 0, 33 steps reach 99 and the 34th gives 102, clamped
                    // to 100, which takes roughly 0.7 s at 20 ms per step.
                    item.progress += 3;
                    if (item.progress > 100) {
                        item.progress = 100;
                    }
                    progressBar.setProgress(item.progress);

                    // Refreshes the whole list on every step, and the rows rebind from
                    // item.progress.
                    notifyDataSetChanged();

                    // Stops rescheduling at 100; the bar then stays full whether or not the result
                    // has arrived.
                    if (item.progress < 100) {
                        progressHandler.sendMessageDelayed(
                                progressHandler.obtainMessage(index, progressBar), 20
                        );
                    }
                }
            }
        };
    }

    /**
     * Caches one row's child views in the row's tag so that getView skips findViewById on recycled
     * rows.
     */
    class GiftViewHolder {
        SimpleDraweeView avatar;
        TextView nickname;
        ProgressBar progressBar;
        View successView;
        View failedView;
        TextView sendingText;
        TextView errorText;
    }

    /**
     * Per-recipient state: the user, the animation progress, one of the five STATE values, the
     * sendFlag animation guard (0 unarmed, 1 armed, 2 started) and the failure message.
     */
    class GiftItem {
        User user;
        int progress;
        int state = STATE_INIT;
        public static final int STATE_INIT = 0;
        public static final int STATE_WAIT = 1;
        public static final int STATE_PROGRESS = 2;
        public static final int STATE_SUCCESS = 3;
        public static final int STATE_FAILED = 4;

        int sendFlag = 0;
        String errorMsg;

        private GiftItem(User user, int state) {
            this.user = user;
            this.state = state;
        }
    }

    /**
     * Called from showDone once the index has passed the last recipient.
     */
    public interface OnGiftSendListener {
        void onComplete();
    }
}
