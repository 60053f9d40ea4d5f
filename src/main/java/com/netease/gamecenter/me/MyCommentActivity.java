/*
 * Shows one of four lists chosen by the integer "type" extra: a user's comment history (1),
 * received comments (2), received support (3) or support (4), defaulting to 1. onCreate sets the
 * title and empty-state text for that type, then builds at most one loader: a CommentPresenter2
 * for type 1, or a MessageBatchLoader in comment or like mode for the others. Each loader callback
 * hides the loading view, ends the bottom refresh, feeds the shared adapter and switches between
 * the list and the blank view. Scrolling to the bottom asks that same loader for the next page.
 * onDestroy releases or stops the loader, and leaving types 2 and 3 returns an unread count to the
 * caller.
 */
package com.netease.gamecenter.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.detail.CommentDetailActivity;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AccountManager;
import unnamed.CommentAdapter2;
import unnamed.CommentPresenter2;
import unnamed.ImManager;
import unnamed.MessageBatchLoader;

public class MyCommentActivity extends BaseActivity implements CommentAdapter2.CommentClickListener {

    private XRecyclerView recyclerView;
    private KzBlankView blankView;
    private LoadingView loadingView14;

    /**
     * Selects the list: 1 comment history, 2 received comments, 3 received support, 4 support. Any
     * other value builds no loader and leaves the title empty.
     */
    private int commentType;

    /**
     * Only the loader matching commentType is ever assigned and the others stay null, so every use
     * below repeats the same type checks.
     */
    private CommentPresenter2 commentLoader;
    private MessageBatchLoader receivedLoader, supportLoader;

    private CommentAdapter2 adapter;

    //数据源
    private List<CommentInfo> comments = new ArrayList<>();
    /**
     * Ids already present in comments, so an id that arrives again in a later type 1 page is not
     * added a second time.
     */
    private HashSet<Integer> commentIds = new HashSet<>();
    private int userId;

    @Override
    public String getScreenName() {
        return "my_comment";
    }

    /**
     * Puts only "uid", so a screen opened this way reads the default type 1 and shows that user's
     * comment history.
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, MyCommentActivity.class);
        intent.putExtra("uid", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate. A missing "uid" gives -1.
        commentType = getIntent().getIntExtra("type", 1);
        userId = getIntent().getIntExtra("uid", -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Type 1 gets the "own comments" title only when userId equals the logged-in user's id.
        // Any other id gets the generic comments title.
        String title = commentType == 1 ? (userId != AccountManager.getCurrentUserId() ? "评论" : "我的评论") :
                (commentType == 2 ? "收到的评论" :
                        (commentType == 3 ? "收到的支持" :
                                (commentType == 4 ? "支持" : "")));
        ((TextView)findViewById(R.id.title)).setText(title);

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        blankView = (KzBlankView) findViewById(R.id.empty);
        blankView.setImageDrawableId(R.drawable.blankpage07);
        if (commentType == 1) {
            blankView.setText("暂无评论");
        } else if (commentType == 2) {
            blankView.setText("暂无评论");
        } else if (commentType == 3 || commentType == 4) {
            blankView.setText("暂无支持");
        }

        loadingView14 = (LoadingView) findViewById(R.id.loading_view);
        loadingView14.restartLoading();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter2(this, commentType);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // Bottom scrolling goes to the same loader that produced the first page. The type checks
        // mirror those in the initial load below.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                if (commentType == 1) {
                    commentLoader.loadComments(userId);
                } else if (commentType == 2) {
                    receivedLoader.loadNext();
                } else if (commentType == 3 || commentType == 4) {
                    supportLoader.loadNext();
                }
            }
        });

        if (commentType == 1) { // 获取历史评论
            loadMyComments();
        } else if (commentType == 2) {  //  获取收到的评论
            loadReceivedComments();
        } else if (commentType == 3 || commentType == 4) {  //  获取收到的支持
            loadSupportComments();
        }
    }

    private void loadMyComments() {
        commentLoader = new CommentPresenter2();
        commentLoader.setCommentListener(new CommentPresenter2.CommentListener() {
            @Override
            public void onComments(List<? extends CommentInfo> infos) {
                // Callbacks can arrive after the activity is destroyed, and returning early keeps
                // them away from dead views.
                if (isDestroyed()) return;
                loadingView14.hideLoading();
                recyclerView.loadComplete();
                // Once the presenter reports it is finished, bottom loading is switched off so
                // scrolling stops requesting pages.
                if (commentLoader.isFinished()) {
                    recyclerView.setBottomRefreshable(false);
                }
                // Merges the batch into the accumulated list. For example, with ids 1 and 2 shown
                // and a batch of 2 and 3, only 3 is appended.
                for (CommentInfo info : infos) {
                    if (!commentIds.contains(info.id)) {
                        comments.add(info);
                        commentIds.add(info.id);
                    }
                }

                // Visibility follows the accumulated list rather than the batch, so an empty later
                // page keeps the earlier comments on screen.
                if (comments.isEmpty()) {
                    blankView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    blankView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.setComments(comments);
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                if (isDestroyed()) return;
                // While getCursor() is still 0, a failure replaces the loading view with the
                // full-screen error. Later failures only mark the footer as failed and keep the
                // shown comments.
                if (commentLoader.getCursor() == 0) {
                    loadingView14.showDefaultError();
                } else {
                    recyclerView.loadFailed();
                }
            }
        });
        commentLoader.loadComments(userId);
    }

    private void loadReceivedComments() {
        receivedLoader = new MessageBatchLoader(MessageBatchLoader.MODE_COMMENT);
        receivedLoader.register(new MessageBatchLoader.MessageListener() {
            @Override
            public void onMessages(List<? extends IMMessage> messages) {
                if (isDestroyed()) return;
                loadingView14.hideLoading();
                recyclerView.loadComplete();
                if (receivedLoader.isExhausted()) {
                    recyclerView.setBottomRefreshable(false);
                }
                // The batch goes straight to setMessages, and emptiness is judged from the
                // adapter's item count afterwards.
                adapter.setMessages(messages);
                boolean empty = adapter.getItemCount() == 0;
                blankView.setVisibility(empty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        });
        receivedLoader.loadNext();
    }

    private void loadSupportComments() {
        // Same flow as received comments but with the like-mode loader, shared by types 3 and 4.
        supportLoader = new MessageBatchLoader(MessageBatchLoader.MODE_LIKE);
        supportLoader.register(new MessageBatchLoader.MessageListener() {
            @Override
            public void onMessages(List<? extends IMMessage> messages) {
                if (isDestroyed()) return;
                loadingView14.hideLoading();
                recyclerView.loadComplete();
                if (supportLoader.isExhausted()) {
                    recyclerView.setBottomRefreshable(false);
                }
                adapter.setMessages(messages);
                boolean empty = adapter.getItemCount() == 0;
                blankView.setVisibility(empty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        });
        supportLoader.loadNext();
    }

    @Override
    public void onBackPressed() {
        // Types 2 and 3 give the caller an unread count under "number", and type 3 adds unread
        // likes to unread life-extend notices. Types 1 and 4 set no result.
        if (commentType == 2) {
            Intent data = new Intent();
            data.putExtra("number", ImManager.getInstance().getUnreadCommentCount());
            setResult(RESULT_OK, data);
        } else if (commentType == 3) {
            Intent data = new Intent();
            data.putExtra("number", ImManager.getInstance().getUnreadLikeCount()
            + ImManager.getInstance().getUnreadLifeExtendCount());
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each branch touches only the loader created for that type, because the others were never
        // assigned.
        if (commentType == 1) {
            commentLoader.release();
        } else if (commentType == 2) {
            receivedLoader.stop();
        } else if (commentType == 3 || commentType == 4) {
            supportLoader.stop();
        }
    }

    @Override
    public void onCommentClick(View view, CommentInfo commentInfo) {
        // For a reply, the detail screen opens on the comment being replied to. The clicked item's
        // extra is passed in either case.
        CommentInfo info = commentInfo.replyComment == null ? commentInfo : commentInfo.replyComment;
        CommentDetailActivity.start(this, info, commentInfo.extra);
    }
}
