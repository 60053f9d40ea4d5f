/*
 * Presents a target's comments in two sections of one RecyclerView. Section 1 comes from the
 * comments list, which setComments replaces whole, and section 2 comes from loadedComments, which
 * updateComments builds up page by page through commentMap. Every change ends in refreshList,
 * which flattens both sections into adapter items and shows the empty view only when both are
 * empty. Delete, report and edit actions from the adapter callback are forwarded to the presenter,
 * and its outcomes come back through the View2 methods. The presenter must be attached through
 * setPresenter or attachPresenter, and initViews must have created the adapter, before any of
 * these calls.
 */
package com.netease.gamecenter.comment.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.ui.CommentDetailActivity;
import com.netease.gamecenter.comment.ui.CommentEditActivity;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AdapterCallbacks;
import unnamed.BaseFragment2;
import unnamed.BasePresenter;
import unnamed.CollectionUtils;
import unnamed.CommentContract;
import unnamed.GroupInfo;
import unnamed.CommentSource;
import unnamed.MultiTypeAdapter;
import unnamed.ToastUtils;

public class CommentViewDivision extends BaseFragment2 implements CommentContract.View2 {

    @Bind(R.id.chunk_empty)
    View mViewChunkEmpty;

    @Bind(R.id.chunk_list)
    RecyclerView mViewChunkList;

    private CommentSource source;
    private String targetId;
    private CommentContract.Listener listener;
    private CommentAdapter adapter;

    /**
     * Source of section 1. setComments replaces the reference and deleteComment removes from
     * whatever list was passed in, so that list must be modifiable.
     */
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    private GroupInfo target = null;
    private CommentContract.Presenter presenter;

    /**
     * Keyed by comment id. A LinkedHashMap keeps first-insertion order, so a later page carrying
     * an id already present replaces its content without moving it, and duplicates across pages
     * collapse to one row.
     */
    private Map<Integer, CommentInfo> commentMap = new LinkedHashMap<Integer, CommentInfo>();
    /**
     * Flattened copy of commentMap's values, rebuilt after each change to the map; section 2
     * renders from this list.
     */
    private List<CommentInfo> loadedComments = new ArrayList<CommentInfo>();
    /**
     * Count reported with the last page. getCount returns it for section 2 items, and each local
     * delete of a section 2 comment lowers it by one.
     */
    private int totalCount = 0;

    @Override
    public void setPresenter(BasePresenter presenter) {
        attachPresenter((CommentContract.Presenter) presenter);
    }

    public CommentViewDivision(CommentSource source, CommentContract.Listener listener) {
        super();
        this.source = source;
        this.listener = listener;
    }

    @Override
    public CommentSource getSource() {
        return source;
    }

    /**
     * throttleFirst lets the first click through and drops further clicks for 500 ms, so a double
     * tap triggers one onEmptyViewClick. targetId is read when the click happens, so the topic
     * from the latest call is used, and each call adds another subscription. The method needs
     * mViewChunkEmpty, which initViews binds.
     */
    public void bindEmptyClick(String topicId) {
        this.targetId = topicId;
        Subscription s = RxView.clicks(mViewChunkEmpty)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        presenter.onEmptyViewClick(targetId);
                    }
                });
        subscriptions.add(s);
    }

    @Override
    public void setTarget(GroupInfo target) {
        this.target = target;

        refreshList(true);
    }

    @Override
    public void setComments(List<CommentInfo> list) {
        this.comments = list;

        refreshList(true);
    }

    @Override
    public void updateComments(List<CommentInfo> list, boolean isRefresh, int totalCount) {
        if (isRefresh) {
            commentMap.clear();
        }

        for (CommentInfo c : list) {
            commentMap.put(c.id, c);
        }

        loadedComments.clear();
        loadedComments.addAll(commentMap.values());

        this.totalCount = totalCount;

        refreshList(isRefresh);
    }

    @Override
    public void updateComment(CommentInfo comment) {
        if (commentMap.containsKey(comment.id)) {
            commentMap.put(comment.id, comment);

            loadedComments.clear();
            loadedComments.addAll(commentMap.values());

            adapter.updateComment(comment);
        }
    }

    @Override
    public void onItemChanged(int position) {
        adapter.refreshItem(position);
    }

    @Override
    public void deleteComment(int id) {
        int i = 0;
        for (CommentInfo comment : comments) {
            if (comment.id == id) {
                break;
            }
            i++;
        }

        if (i < comments.size()) {
            comments.remove(i);
        }

        // The toast and the totalCount decrement happen only when the id was in section 2; the
        // refresh and the listener call below run in every case.
        if (commentMap.containsKey(id)) {
            commentMap.remove(id);

            loadedComments.clear();
            loadedComments.addAll(commentMap.values());

            this.totalCount--;

            // The cast requires the content view's context to be an Activity.
            ToastUtils.show((Activity) getContentView().getContext(), "评论删除成功");
        }

        refreshList(true);

        if (listener != null) {
            listener.onCommentDeleted();
        }
    }

    @Override
    public void onReportSuccess(int id) {
        ToastUtils.show((Activity) getContentView().getContext(), "评论举报成功");
    }

    @Override
    public void openEditActivity(int id, String targetId, String targetGameId) {
        CommentEditActivity.start((Activity) getContentView().getContext(), id, targetId, targetGameId, true);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (listener != null) {
            listener.onLoadingChanged(isLoading);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.division_comment_view;
    }

    @Override
    protected void initViews(View view) {
        ButterKnife.bind(this, view);

        adapter = new CommentAdapter();
        adapter.setCallback(new AdapterCallbacks.Callback2() {
            @Override
            public void onItemRemoved(int position) {

            }

            @Override
            public void onItemClick(MultiTypeAdapter.Item item) {

            }

            // Section 1 reports the size of comments, and section 2 reports the server total
            // rather than the number of comments loaded; any other section gets 0.
            @Override
            public int getCount(MultiTypeAdapter.Item item) {
                int count = 0;
                switch (item.section) {
                    case 1:
                        count = comments.size();
                        break;
                    case 2:
                        count = totalCount;
                        break;
                }

                return count;
            }

            @Override
            public String getTargetId() {
                return targetId;
            }

            @Override
            public CommentSource getSource() {
                return source;
            }

            @Override
            public void onDelete(int id) {
                CommentViewDivision.this.presenter.deleteComment(id);
            }

            @Override
            public void onReport(int id) {
                CommentViewDivision.this.presenter.reportComment(id);
            }

            @Override
            public void onEdit(int id) {
                CommentViewDivision.this.presenter.editComment(id);
            }

            @Override
            public void onCopy(CommentInfo commentInfo) {
                // Puts the comment's text on the system clipboard, then confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) getContentView().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(commentInfo.comment);
                ToastUtils.show((Activity) getContentView().getContext(), "复制成功");
            }

            @Override
            public void onOpenDetail(MultiTypeAdapter.Item item) {
                CommentDetailActivity.launch(getContentView().getContext(), targetId, item.comment.type, item.comment.gid, item.parentId, item.comment.user);
            }
        });

        mViewChunkList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        // The next step turns off change animations, so changed rows are redrawn in place without
        // the cross-fade. The cast relies on the list's item animator being a SimpleItemAnimator.
        mViewChunkList.setAdapter(adapter);
        ((SimpleItemAnimator) mViewChunkList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void attachPresenter(CommentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shown only when both sections are empty; a single non-empty section hides it.
     */
    private void updateEmptyView() {
        if (CollectionUtils.isEmpty(comments) && CollectionUtils.isEmpty(loadedComments)) {
            mViewChunkEmpty.setVisibility(View.VISIBLE);
        } else {
            mViewChunkEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * clearIndex is handed to the adapter unchanged. updateEmptyView runs after setItems so the
     * empty view matches the new items.
     */
    private void refreshList(boolean clearIndex) {
        adapter.setItems(buildItems(), clearIndex);

        updateEmptyView();
    }

    /**
     * Each non-empty section becomes a header item with no comment and id -1. For each comment it
     * then adds the comment's own row, at most its first three replies and, when replyCount is
     * above 0, one extra row. For example, a comment with five replies and replyCount 5 yields 1 +
     * 3 + 1 = 5 rows, and one with no replies and replyCount 0 yields 1.
     */
    private List<MultiTypeAdapter.Item> buildItems() {
        List<MultiTypeAdapter.Item> items = new ArrayList<>();

        if (!CollectionUtils.isEmpty(comments)) {
            int i;

            items.add(new MultiTypeAdapter.Item(1, null, -1, null));

            for (CommentInfo c : comments) {
                // A comment and its replies are all tagged with the top-level comment's id c.id.
                items.add(new MultiTypeAdapter.Item(1, c, c.id, target));

                i = 0;
                for (CommentInfo r : c.replies) {
                    if (i >= 3) {
                        break;
                    }
                    items.add(new MultiTypeAdapter.Item(1, r, c.id, target));
                    i++;
                }

                // The extra row reuses the top-level comment through the five-argument constructor
                // with the true flag. getItemViewType returns 5 for a row whose showMore is set,
                // before it looks at subType.
                if (c.replyCount > 0) {
                    items.add(new MultiTypeAdapter.Item(1, c, c.id, true, null));
                }
            }
        }

        // Section 2 repeats the same layout, using section number 2 and loadedComments.
        if (!CollectionUtils.isEmpty(loadedComments)) {
            int i;

            items.add(new MultiTypeAdapter.Item(2, null, -1, null));

            for (CommentInfo c : loadedComments) {
                items.add(new MultiTypeAdapter.Item(2, c, c.id, target));

                i = 0;
                for (CommentInfo r : c.replies) {
                    if (i >= 3) {
                        break;
                    }
                    items.add(new MultiTypeAdapter.Item(2, r, c.id, target));
                    i++;
                }

                if (c.replyCount > 0) {
                    items.add(new MultiTypeAdapter.Item(2, c, c.id, true, null));
                }
            }
        }

        return items;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 10:
                presenter.reload(true);
                break;
            case 11:
                int id = data.getIntExtra("id", 0);
                if (id != 0) {
                    presenter.reloadComment(id);
                }
                break;
        }
    }

    class CommentAdapter extends MultiTypeAdapter {
        private CommentAdapter() {
        }

        // 1: section header, 5: "more replies" row, 2/3: comment by version, 4: reply
        @Override
        public int getItemViewType(int position) {
            Item data = items.get(position);

            if (data.comment == null) {
                return 1;
            }

            // showMore is checked before subType, so a more-replies row built from a comment still
            // gets 5.
            if (data.showMore) {
                return 5;
            } else if (data.comment.subType.equals("comment")) {
                // Versions 0 and 1 both give 2; version 2 and above give 3.
                return data.comment.version <= 1 ? 2 : 3;
            } else if (data.comment.subType.equals("reply")) {
                return 4;
            }

            // Any other subType gets 0. The equals calls above need a non-null subType.
            return 0;
        }
    }

}
