/*
 * Shows the comment list for a game or collection through a paged RecyclerView. CommentPresenter
 * loads and edits comments, and CommentListPresenter supplies the adapters and reports load
 * progress back to the view. The bottom bar opens the editor with the intent's title; it hides on
 * upward scrolling and reappears on downward scrolling. Leaving returns the target id and comment
 * count as the result, and editor results trigger a reload of one comment or a full refresh.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.CommentContract;
import unnamed.CommentListPresenter;
import unnamed.CommentPresenter;
import unnamed.DelegateAdapter;
import unnamed.DrawableUtils;
import unnamed.ErrorDispatcher;

public class UniformCommentActivity extends SecondaryBaseActivity {
    private int targetId = -1;

    @Override
    public String getScreenName() {
        return "common_comment";
    }

    private String title;
    private XRecyclerView recyclerView;

    /**
     * The layout manager is shared by the DelegateAdapter and the RecyclerView.
     */
    VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
    private CommentContract.CommentPresenter presenter;
    private CommentListPresenter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uniform_comments);

        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);

        targetId = intent.getIntExtra("id", -1);
        title = intent.getStringExtra("title");
        // Defaults to empty. It is passed to presenter.openEditor when the bottom bar is tapped.
        if (title == null) {
            title = "";
        }

        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                R.color.ColorIconSecondary), "评论", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniformCommentActivity.this.onBackPressed(); // 模拟点击“返回”方法
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.chunk_list);
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // Load-more passes false, whereas the first load and result 10086 pass true.
                presenter.refreshComments(false);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        commentAdapter = new CommentListPresenter(this, new ErrorDispatcher(this, loadingView), new CommentListPresenter.LoadingListener() {
            @Override
            public void onLoadFinished(boolean finished) {
                // Every call ends the current load-more indicator. Bottom refresh is turned off
                // once the last page has arrived.
                recyclerView.loadComplete();
                if (finished) {
                    recyclerView.setBottomRefreshable(false);
                } else {
                    recyclerView.setBottomRefreshable(true);
                }
            }

            @Override
            public void onListVisibilityChanged(boolean isVisible) {
                // The "no more" footer is shown only while the list itself is visible.
                recyclerView.setNoMoreEnabled(isVisible);
            }
        });

        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        delegateAdapter.addAdapters(commentAdapter.getAdapters());

        recyclerView.setAdapter(delegateAdapter);

        bottomBar = findViewById(R.id.bottombar);

        // Type 4 targets a game; any other type, including a missing extra (-1), targets a
        // collection.
        String targetType = (type == 4 ? "game" : "collection");

        presenter = new CommentPresenter(commentAdapter, targetId, targetType) {
            @Override
            public void onStart() {
                // On start, the thread extra is loaded, followed by a full refresh of the
                // comments.
                loadThreadExtra();
                refreshComments(true);
            }
        };
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A change of direction restarts the offset at that event's delta instead of
                // adding to it. For example, scrollOffset = -30 followed by dy = 10 gives 10.
                if ((dy > 0 && scrollOffset <= 0) || (dy < 0 && scrollOffset > 0)) {
                    scrollOffset = dy;
                } else {
                    scrollOffset += dy;
                }
                // bottom bar toggle
                if (scrollOffset > 70) {
                    // More than 70 px of continuous upward scroll hides the bar, and less than -70
                    // shows it again.
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        bottomBar.setVisibility(View.GONE);
                    }
                }
                if (scrollOffset < -70) {
                    if (bottomBar.getVisibility() == View.GONE) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        bottomBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.openEditor(UniformCommentActivity.this.title);
            }
        });
        bottomBar.setVisibility(View.GONE);// 初始隐藏底部栏
        // The presenter starts only after the adapter, listeners and bottom bar are all wired.
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume shows the bar again, including the first one right after onCreate hid it.
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK with the id and the current comment total is set before finishing, so the
        // caller can update its count.
        Intent intent = new Intent();
        intent.putExtra("id", targetId);
        intent.putExtra("commentNum", commentAdapter.getTotalCount());

        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 11) {
                // An id of 0 means no id was returned, and nothing is reloaded.
                int commentId = data.getIntExtra("id", 0);
                // 删除此评论
                if (commentId != 0) {
                    presenter.reloadComment(commentId);
                }
            }
        } else if (requestCode == 10086) {
            // Request 10086 reloads the whole list from the start.
            presenter.refreshComments(true);
        }
    }

    private int scrollOffset = 0;
    private View bottomBar;
}
