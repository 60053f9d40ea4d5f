/*
 * Shows one comment and its replies in a single list that the presenter fills through the
 * viewCallback object, which keeps the loaded comment, its status and a merged reply map, and
 * rebuilds the adapter items after each change. Touches on the list expand the compact layout on
 * an upward drag and close the screen on a downward pull from the top. Reply taps and the bottom
 * bar set a reply target through showReplyHint and then open the edit screen with request code
 * 101. A result of 10 from that screen reloads everything, and leaving the screen reports a delete
 * (13) or a change (11) along with the comment id.
 */
package com.netease.gamecenter.comment.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.edit.ConvenientEditActivity;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.BaseErrorHandler;
import unnamed.BitFlags;
import unnamed.CommentListAdapter3;
import unnamed.CommentListContract;
import unnamed.CommentListPresenterImpl;
import unnamed.CommentViewHolder;
import unnamed.CollectionUtils;
import unnamed.DefaultLayoutRegistry;
import unnamed.DelegateAdapter;
import unnamed.DialogUtils;
import unnamed.ErrorReporter;
import unnamed.GroupInfo;
import unnamed.JsonUtils;
import unnamed.LoginGuard;
import unnamed.NotificationPopup;
import unnamed.ScreenUtils;

public class CommentDetailActivity extends BaseActivity {
    private CommentListPresenterImpl presenter;
    private XRecyclerView recyclerView;
    private CommentListAdapter3 adapter;
    private View contentLayout;
    private LoadingView replyLoading;
    private TextView contentText;
    private View bottomBar;

    private String title;
    /**
     * Set by showCommentExtra; while it is null, every reply, comment and row tap is ignored.
     */
    private GroupInfo commentStatus;
    private CommentInfo comment;
    private CommentInfo.Extra extra;

    /**
     * Opens the screen without waiting for a result and uses the extra's name as the title, so
     * extra must not be null here.
     */
    public static void start(Context context, CommentInfo comment, CommentInfo.Extra extra) {
        startWithArgs(context, -1, extra.name, comment, extra, null);
    }

    /**
     * Writes the arguments as intent extras that onCreate reads back. A null argument writes
     * nothing, so onCreate falls back to -1 or null for it. The context must be an Activity,
     * because it is cast to one for the transition call even when no result is requested.
     */
    public static void startWithArgs(Context context, int requestCode, String title, CommentInfo comment, CommentInfo.Extra extra, User replyUser) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        if (title != null) intent.putExtra("title", title);
        if (comment != null) {
            intent.putExtra("commented_object_type", comment.type);
            intent.putExtra("commented_object_id", comment.gid);
            intent.putExtra("comment_id", comment.id);
        }
        if (extra != null) intent.putExtra("extra", JsonUtils.toJson(extra));
        if (replyUser != null) {
            intent.putExtra("reply_user_id", replyUser.id);
            intent.putExtra("reply_user_name", replyUser.nickname);
        }
        // A negative code, such as the -1 that start passes, takes the plain startActivity path.
        if (requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        // 切换到 Activity 的过渡动画
        ((Activity) context).overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
    }

    /**
     * Called after an error popup is dismissed: codes 103, 104 and 105 keep the screen open, and
     * any other code leaves through onBackPressed, which also sets the result.
     */
    private void handleErrorCode(int errorCode){
        switch (errorCode){
            case 103:
            case 104:
            case 105:
                break;
            default:
                onBackPressed();
        }
    }

    /**
     * Handed to the presenter through getPresenterContext. showError turns a string resource into
     * text and takes the same path as a plain message.
     */
    ErrorReporter errorHandler = new BaseErrorHandler() {
        @Override
        public void showError(int errorCode, int stringResId) {
            showErrorMessage(errorCode, getErrorMessage(stringResId));
        }

        @Override
        public void showErrorMessage(final int errorCode, String msg) {
            // An empty message is dropped, so no popup appears and the screen stays open.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // Code 101 shows the error inside the reply loading view, and a tap on that view
            // retries the comment load; any other code pops up a notification and then goes
            // through handleErrorCode.
            if(errorCode == 101){
                CommentDetailActivity.this.replyLoading.showDefaultError();
                CommentDetailActivity.this.replyLoading.setErrorText(msg);
                CommentDetailActivity.this.replyLoading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //这里同样的重新请求数据
                        CommentDetailActivity.this.presenter.loadComment();
                    }
                });
            }else {
                NotificationPopup.showError(CommentDetailActivity.this, msg,new NotificationPopup.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        handleErrorCode(errorCode);
                    }
                });
            }
        }
    };

    /**
     * Falls back to -1 when the intent carries no comment id; reply items and the result intent
     * both use this value.
     */
    private int commentId = -1;
    /**
     * Holds the current reply target, written only by showReplyHint; -1 means no particular user.
     */
    private int replyUserId = -1;
    private boolean dataChanged = false;
    private boolean deleted = false;
    /**
     * Allows the upward-drag expansion once; the touch listener clears it after the first
     * expansion.
     */
    private boolean pullBackEnabled = true;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String objectType = intent.getStringExtra("commented_object_type");
        final int objectId = intent.getIntExtra("commented_object_id", -1);
        this.commentId = intent.getIntExtra("comment_id", -1);
        final String extraJson = intent.getStringExtra("extra");
        // A missing or empty JSON string leaves extra null, so showComment keeps whatever extra
        // the loaded comment already has.
        if (extraJson == null || extraJson.isEmpty()) {
            extra = null;
        } else {
            extra = JsonUtils.fromJson(extraJson, CommentInfo.Extra.class);
        }
        title = intent.getStringExtra("title");
        // This local shadows the field; the field gets its value from showReplyHint further down.
        int replyUserId = intent.getIntExtra("reply_user_id", -1);
        String replyUserName = intent.getStringExtra("reply_user_name");

        // The presenter is built here but started only at the end of onCreate, after every view
        // its callbacks touch has been looked up.
        presenter = new CommentListPresenterImpl(viewCallback, objectType, objectId, commentId);
        setContentView(R.layout.activity_comment_detail);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentLayout = findViewById(R.id.layout1);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // false asks for the next page, which showReplies merges into the replies already
                // shown.
                presenter.loadReplies(false);
            }
        });

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CommentListAdapter3();
        // Starts compact; the first upward drag past the threshold switches compact mode off.
        adapter.setCompactMode(true);
        DefaultLayoutRegistry registry = new DefaultLayoutRegistry();
        registry.setBgColor(getResources().getColor(R.color.ColorBgCard));
        adapter.setDecoration(registry);
        CommentViewHolder.CommentActionListener commentListener = new CommentViewHolder.CommentActionListener() {

            @Override
            public void onSortTypeChanged(int sortType) {
            }

            @Override
            public int getTotalCount(CommentListAdapter3.CommentItem item) {
                // Reports the count last given by showReplies, minus one for each reply deleted
                // since then.
                return totalCount;
            }

            @Override
            public void deleteComment(final int cid) {
                // The presenter is asked to remove the comment only after the user confirms, and
                // the outcome returns through onCommentDeleted.
                DialogUtils.showButtonDialog("确认删除该评论？删除后不可恢复", CommentDetailActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.removeComment(cid);
                    }
                });
            }

            @Override
            public void reportComment(final int cid) {
                presenter.reportComment(cid);
            }

            @Override
            public void onOrderChanged(int order) {
                presenter.setReplyType(order);
            }

            @Override
            public void copyComment(final CommentInfo info) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // If no clipboard service is available, nothing is copied, but the success
                // notification is still shown.
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, info.comment));
                }
                NotificationPopup.showNotification(CommentDetailActivity.this, "复制成功");
            }

            @Override
            public void onReplyClick(CommentListAdapter3.CommentItem item) {
                // 仅当评论状态带有该标志时才打开回复编辑
                if (commentStatus != null && BitFlags.hasFlag(commentStatus.rights, BitFlags.FLAG_MASK_COMBINED)) {
                    openReplyEditor(item.comment);
                }
            }

            // Comment and row taps take the same path as reply and are gated by the same flag.
            @Override
            public void onCommentClick(CommentListAdapter3.CommentItem item) {
                if (commentStatus != null && BitFlags.hasFlag(commentStatus.rights, BitFlags.FLAG_MASK_COMBINED)) {
                    openReplyEditor(item.comment);
                }
            }

            @Override
            public void onItemClick(View view, CommentListAdapter3.CommentItem item) {
                if (commentStatus != null && BitFlags.hasFlag(commentStatus.rights, BitFlags.FLAG_MASK_COMBINED)) {
                    openReplyEditor(item.comment);
                }
            }
        };
        adapter.setListener(commentListener);

        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        delegateAdapter.addAdapter(adapter);
        recyclerView.setAdapter(delegateAdapter);
        // The listener always returns false, so the list still scrolls and handles taps normally.
        recyclerView.setOnTouchListenerWithActionDown(new View.OnTouchListener() {
            // The thresholds are set in dp and converted to pixels once, when the listener is
            // created.
            private final int tapSlop = ScreenUtils.dipToPx(10);
            private final int dragThreshold = ScreenUtils.dipToPx(20);
            private final int dismissThreshold = ScreenUtils.dipToPx(70);
            private boolean pullDown = false;
            private float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        // Pull-to-dismiss is armed only when the gesture starts with the list
                        // scrolled less than 10dp from its top.
                        pullDown = recyclerView.computeVerticalScrollOffset() < tapSlop;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        final float y = event.getY();
                        // The finger has moved up more than 20dp from where it went down, for
                        // example from y=300 to y=250 with 20dp equal to 40px. This expands the
                        // layout once.
                        if (pullBackEnabled && downY - y > dragThreshold) {
                            animateContentShift();
                            adapter.setCompactMode(false);
                            pullBackEnabled = false;
                        }
                        // Any upward movement or a second finger disarms the pull for the rest of
                        // the gesture.
                        if (y - downY < 0 || event.getPointerCount() > 1) {
                            pullDown = false;
                        }
                        // With 70dp equal to 140px, a gesture that goes down at y=100 and is still
                        // armed closes the screen once it moves past y=240.
                        if (pullDown && y - downY > dismissThreshold) {
                            // Disarmed before closing, so later MOVE events of the same gesture
                            // can't call onBackPressed again.
                            pullDown = false;
                            onBackPressed();
                        }
                        break;
                }
                return false;
            }
        });

        replyLoading = (LoadingView)findViewById(R.id.reply_loading);
        bottomBar = findViewById(R.id.bottombar);
        contentText = (TextView)findViewById(R.id.content);
        // Shows the reply user from the intent, if any, and stores that user as the reply target.
        showReplyHint(replyUserId, replyUserName);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until showComment has delivered a comment, a tap on the bar does nothing, even
                // after the login check passes.
                if(LoginGuard.checkLogin(CommentDetailActivity.this, 5)){
                    if(comment != null){
                        // Request code 101 matches the check in onActivityResult; the current hint
                        // text is passed along to the edit screen.
                        ConvenientEditActivity.startReply(CommentDetailActivity.this, 101, comment.type, comment.gid,
                                commentId, CommentDetailActivity.this.replyUserId, contentText.getText().toString());
                    }
                }
            }
        });
        presenter.start();
    }

    /**
     * Slides the content up by animating its top margin to zero over 100ms. For a margin of 200, v
     * runs from 0 to 200, so the margin goes from 200 to 0. The background color changes once the
     * animation ends.
     */
    private void animateContentShift() {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        final int marginTop = lp.topMargin;
        ValueAnimator animator = ValueAnimator.ofInt(0, marginTop).setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int v = (int) animation.getAnimatedValue();
                ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = marginTop - v;

                // A changed margin does not take effect until the layout is requested again.
                contentLayout.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.skin_color_5));
            }
        });
        animator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 10 from the edit screen acts. It reloads the comment and refreshes the
        // replies, and the refresh clears the merged replies so the list starts over.
        if (requestCode == 101) {
            switch (resultCode) {
                case 10:
                    // 强制刷新
                    presenter.loadComment();
                    presenter.loadReplies(true);
                    dataChanged = true;
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A delete takes precedence over a change; when neither happened, no result is set.
        if (deleted) {
            Intent intent = new Intent();
            intent.putExtra("id", commentId);
            setResult(13, intent);
        } else if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("id", commentId);
            setResult(11, intent);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the activity is torn down.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "comment_detail";
    }

    /**
     * Makes the tapped comment's author the reply target, or clears the target to -1 when there is
     * no author. The hint changes even if the login check then fails or the main comment isn't
     * loaded yet.
     */
    private void openReplyEditor(CommentInfo comment) {
        if(comment == null || comment.user == null){
            showReplyHint(-1, null);
        }else {
            showReplyHint(comment.user.id, comment.user.nickname);
        }
        if(LoginGuard.checkLogin(this, 5)){
            if(this.comment != null){
                ConvenientEditActivity.startReply(this, 101, this.comment.type, this.comment.gid,
                        commentId, replyUserId, contentText.getText().toString());
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showReplyHint(int uid, String name) {
        replyUserId = uid;
        if (!TextUtils.isEmpty(name)) {
            // A reply to the logged-in user's own nickname shows a self-reply hint instead of the
            // name.
            if (name.equals(AccountManager.getCurrentUser().nickname)) {
                contentText.setText("回复@我自己");
            } else {
                contentText.setText("回复@" + name);
            }
        } else {
            contentText.setText("写下你的评论~");
        }
    }

    private int totalCount = 0;

    /**
     * The presenter reports through these callbacks; each one updates the activity's state and,
     * where the list changes, rebuilds the items.
     */
    private CommentListContract.CommentListView viewCallback = new CommentListContract.CommentListView() {
        @Override
        public void setPresenter(CommentListContract.CommentListPresenter presenter) {
            attachPresenter(presenter);
        }

        public void attachPresenter(CommentListContract.CommentListPresenter presenter) {

        }

        @Override
        public ErrorReporter getPresenterContext() {
            return errorHandler;
        }

        // Handles a successful delete. If the id is the main comment, the screen closes with the
        // deleted result. If it is a loaded reply, that reply is dropped from the list and the
        // count falls by one.
        @Override
        public void onCommentDeleted(int commentId) {
            if (comment != null && comment.id == commentId) {

                NotificationPopup.showNotification(CommentDetailActivity.this, "评论删除成功", new NotificationPopup.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Set inside the dismiss callback, so onBackPressed returns result 13 only
                        // after the notification closes.
                        deleted = true;
                        onBackPressed();
                    }
                });

            } else if (commentMap.containsKey(commentId)) {
                // The visible list is rebuilt from the map so the remaining replies keep their
                // order.
                commentMap.remove(commentId);
                commentList.clear();
                commentList.addAll(commentMap.values());
                totalCount--;
                updateAdapter();
                NotificationPopup.showNotification(CommentDetailActivity.this, "评论删除成功");

                dataChanged = true;
            }
        }

        @Override
        public void onCommentReported(int cid) {
            NotificationPopup.showNotification(CommentDetailActivity.this, "评论举报成功");
        }

        @Override
        public void showLoading() {
            replyLoading.restartLoading();
        }

        @Override
        public void setRepliesFinished(boolean finished) {
            recyclerView.loadComplete();
            // Once the presenter reports no more pages, the bottom load-more trigger is turned
            // off.
            recyclerView.setBottomRefreshable(!finished);
        }

        // Keyed by reply id, so replies repeated across pages appear only once. If page one holds
        // ids 1, 2, 3 and page two holds 3, 4, the list becomes 1, 2, 3, 4. A repeated id replaces
        // the stored reply but keeps its position.
        private Map<Integer, CommentInfo> commentMap = new LinkedHashMap<>();
        private List<CommentInfo> commentList = new ArrayList<>();
        @Override
        public void showReplies(List<CommentInfo> replies, boolean refresh, int totalCount) {
            // A refresh starts from an empty map; a load-more keeps the replies already merged.
            if (refresh) {
                commentMap.clear();
            }
            for (CommentInfo reply : replies) {
                commentMap.put(reply.id, reply);
            }
            commentList.clear();
            commentList.addAll(commentMap.values());
            // The total comes from the presenter, not from the number of replies loaded, so it can
            // exceed the list size.
            CommentDetailActivity.this.totalCount = totalCount;
            updateAdapter();
        }

        private int selectedReplyType = -1;

        @Override
        public void showReplyType(int replyType) {
            selectedReplyType = replyType;
        }

        @Override
        public void showCommentExtra(GroupInfo status) {
            CommentDetailActivity.this.commentStatus = status;
            updateAdapter();
            // A null status counts as display mode 1 and shows the bar; other modes leave the bar
            // as it is.
            int displayMode = status == null ? 1 : status.displayMode;
            if (displayMode == 1) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void showComment(CommentInfo commentInfo) {
            replyLoading.hideLoading();
            comment = commentInfo;
            // The extra from the intent overrides the extra on the loaded comment.
            if(CommentDetailActivity.this.extra != null && comment != null){
                comment.extra = CommentDetailActivity.this.extra;
            }
            updateAdapter();
            if(commentInfo == null || commentInfo.user == null){
                showReplyHint(-1, null);
            }else {
                showReplyHint(commentInfo.user.id, commentInfo.user.nickname);
            }
        }

        // Builds the items as the main comment, then a header and one item per reply, but the
        // header and replies are added only when there are replies. Each reply item carries the
        // activity's commentId. With no comment loaded, the adapter gets an empty list.
        private void updateAdapter() {
            List<CommentListAdapter3.CommentItem> allViewInfo = new ArrayList<>();
            if (comment != null) {
                allViewInfo.add(new CommentListAdapter3.CommentItem(
                        3,
                        2,
                        comment,
                        comment.id,
                        commentStatus));

                if (!CollectionUtils.isEmpty(commentList)) {
                    // The header item receives the reply type last passed to showReplyType.
                    allViewInfo.add(new CommentListAdapter3.CommentItem(1, 3, null, -1, selectedReplyType));
                    for (CommentInfo commentInfo : commentList) {
                        allViewInfo.add(new CommentListAdapter3.CommentItem(4, 3, commentInfo, commentId, commentStatus));
                    }
                }
            }
            adapter.setItems(allViewInfo);
        }
    };

}
