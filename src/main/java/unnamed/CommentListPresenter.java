/*
 * Implements the comment list view by keeping two comment lists, flattening them into
 * CommentListAdapter3 rows and switching an empty-state footer on or off. comments (group 1) is
 * replaced whole by setCommentList. allComments (group 2) is rebuilt from commentMap, which merges
 * pages by id in first-seen order. The data setters and removeComment end in refresh, which
 * rebuilds every row and recomputes the empty state; updateComment instead swaps a single row. Row
 * and footer actions go to the CommentPresenter bound through setPresenter, so it and setThreadKey
 * must be set before the user interacts with the list.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.RatingActivity;
import com.netease.gamecenter.comment.detail.CommentDetailActivity;
import com.netease.gamecenter.comment.edit.CommentEditActivity;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CommentListPresenter implements CommentContract.CommentView {

    /**
     * Used for dialogs, notifications, the clipboard and starting other screens.
     */
    private Activity activity;
    private ErrorReporter toaster;
    /**
     * May be null; each use checks for null first.
     */
    private LoadingListener listener;

    private CommentListAdapter3 adapter;
    private EmptyStateAdapter footer;

    /**
     * Rows of group 1. It holds the caller's list itself, and removeComment removes entries from
     * that list.
     */
    private List<CommentInfo> comments = new ArrayList<>();

    private GroupInfo ratingSummary = null;
    /**
     * A LinkedHashMap, so allComments keeps first-arrival order while a repeated id replaces its
     * value without moving.
     */
    private Map<Integer, CommentInfo> commentMap = new LinkedHashMap<>(); // key: id
    /**
     * Cleared and refilled from commentMap.values() after every change to the map; it is never
     * edited on its own.
     */
    private List<CommentInfo> allComments = new ArrayList<>(); // 全部评论

    /**
     * Replaced by the server count in appendComments and lowered by one for each removal found in
     * commentMap. It is the count shown for group 2.
     */
    private int total = 0; // 评论总数

    private CommentContract.CommentPresenter presenter;

    private String threadKey;

    @Override
    public void setPresenter(CommentContract.CommentPresenter presenter) {
        bindPresenter(presenter);
    }

    public CommentListPresenter(Activity activity, ErrorReporter toaster, LoadingListener listener) {
        this.activity = activity;
        this.toaster = toaster;
        this.listener = listener;

        adapter = new CommentListAdapter3();

        // style
        DefaultLayoutRegistry itemDecoration = new DefaultLayoutRegistry();
        // Setting the decoration here means the adapter never builds its default margin helper.
        itemDecoration.setBgColor(this.activity.getResources().getColor(R.color.ColorBgCard));
        adapter.setDecoration(itemDecoration);

        adapter.setListener(new CommentViewHolder.CommentActionListener() {
            @Override
            public void onItemClick(View view, CommentListAdapter3.CommentItem item) {
                String threadKey = getThreadKey();
                // Item click and reply click both open the detail screen with request code 100,
                // passing the thread key, the comment and its user. Only the reply path checks
                // login first.
                CommentDetailActivity.startWithArgs(view.getContext(), 100, threadKey, item.comment, null, item.comment.user);
            }

            @Override
            public void onOrderChanged(int nextOrder) {

            }

            @Override
            public void onSortTypeChanged(int sortType) {
                // A new sort order always reloads from scratch.
                presenter.loadComments(sortType, true);
            }

            @Override
            public void reportComment(int commentId) {
                presenter.reportComment(commentId);
            }

            @Override
            public void copyComment(CommentInfo comment) {
                ClipboardManager cbm = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                // Copies the comment text field to the clipboard.
                cbm.setText(comment.comment);
                NotificationPopup.showNotification(activity, "复制成功");
            }

            @Override
            public void onCommentClick(CommentListAdapter3.CommentItem item) {
            }

            @Override
            public int getTotalCount(CommentListAdapter3.CommentItem item) {
                int count = 0;
                // Group 1 reports comments.size() and group 2 the server total; for example, 3
                // loaded rows against a total of 57 give 57 for group 2. Any other group gives 0.
                switch (item.group) {
                    case 1:
                        count = comments.size();
                        break;
                    case 2:
                        count = total;
                        break;
                }
                return count;
            }

            public String getThreadKey() {
                return threadKey;
            }

            @Override
            public void onReplyClick(CommentListAdapter3.CommentItem item) { // 打开详情（回复列表）
                if (LoginGuard.checkLogin(activity, 13)) {
                    CommentDetailActivity.startWithArgs(activity, 100, threadKey,
                            item.comment, null, item.comment.user);
                }
            }

            @Override
            public void deleteComment(final int commentId) {
                String message = "确认删除该评论？删除后不可恢复";
                // The deletion request is sent only when the dialog's button is clicked.
                DialogUtils.showButtonDialog(message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.deleteComment(commentId);
                    }
                });
            }
        });

        // Shows one empty-state row when both lists are empty.
        footer = new EmptyStateAdapter();
    }

    /**
     * Comment rows come first and the footer follows them.
     */
    public List<DelegateAdapter.ListAdapterItem> getAdapters() {
        List<DelegateAdapter.ListAdapterItem> adapters = new ArrayList<>();
        adapters.add(adapter);
        adapters.add(footer);
        return adapters;
    }

    public int getTotalCount() {
        return total;
    }

    @Override
    public ErrorReporter getToaster() {
        return toaster;
    }

    /**
     * throttleFirst passes the first click and drops any others for 500 ms. clickAction is read at
     * click time, so an action set later by setThreadKey still applies, and clicks before it is
     * set are ignored.
     */
    class ThrottledClickHolder extends RecyclerView.ViewHolder {
        ThrottledClickHolder(View itemView) {
            super(itemView);
            RxView.clicks(itemView)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            if (footer.clickAction != null) {
                                footer.clickAction.call(aVoid);
                            }
                        }
                    });
        }
    }

    class EmptyStateAdapter extends DelegateAdapter.ListAdapterItem {
        private LayoutHelper style;
        boolean visible = false;

        private EmptyStateAdapter() {
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            if (style == null) {
                DefaultItemStyle itemStyle = new DefaultItemStyle();
                itemStyle.setBgColor(activity.getResources().getColor(R.color.ColorBgCard));
                itemStyle.setSpacing(DensityUtil.dpToPx(12));
                style = itemStyle;
            }
            return style;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_empty, parent, false);
            return new ThrottledClickHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // The footer contributes one row when visible and none when hidden.
            return visible ? 1 : 0;
        }

        private Action1<Void> clickAction;

        public void setVisible(boolean visible) {
            // Notifies only when the state actually changes, so repeated refresh calls do not
            // redraw the footer.
            if (this.visible != visible) {
                this.visible = visible;
                notifyDataSetChanged();
            }
        }
    }


    public interface LoadingListener {
        void onLoadFinished(boolean finished);

        void onListVisibilityChanged(boolean visible);
    }

    public void setThreadKey(String threadKey) {
        this.threadKey = threadKey;

        // Reads the threadKey field at click time and calls the presenter, which must be bound by
        // then.
        footer.clickAction = new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                presenter.openEditor(CommentListPresenter.this.threadKey); // 重新加载
            }
        };
    }


    @Override
    public void updateComment(CommentInfo comment) { // 某条评论数据更新
        // Ids not already in commentMap are ignored. Only allComments and the first matching row
        // change; the comments list is left as it is.
        if (commentMap.containsKey(comment.id)) {
            commentMap.put(comment.id, comment);
            allComments.clear();
            allComments.addAll(commentMap.values());
            replaceItem(comment);
        }
    }

    @Override
    public void setRatingSummary(GroupInfo summary) {
        ratingSummary = summary;
        refresh();
    }

    @Override
    public void setCommentList(List<CommentInfo> commentList) {
        comments = commentList;
        refresh();
    }

    @Override
    public void appendComments(List<CommentInfo> comments, boolean reloading, int total) {
        // Without reloading, pages merge: a map holding {1,2,3} that receives [3,4] becomes
        // {1,2,3,4}, and entry 3 takes the new value.
        if (reloading) { // 重新加载
            commentMap.clear();
        }
        for (CommentInfo info : comments) { // 对已加载的评论，防止重复
            commentMap.put(info.id, info);
        }

        allComments.clear();
        allComments.addAll(commentMap.values());
        this.total = total;
        refresh();
    }

    @Override
    public void onCommentDeleted(int commentId) {
        removeComment(commentId);
        NotificationPopup.showNotification(activity, "评论删除成功");
    }

    public void removeComment(int commentId) {
        // position ends equal to comments.size() when the id is not found, so nothing is removed
        // from comments.
        int position = 0;
        for (CommentInfo comment : comments) {
            if (comment.id == commentId) {
                break;
            } else {
                ++position;
            }
        }
        if (position < comments.size()) {
            comments.remove(position);
        }
        // total drops only for ids held in commentMap, so deleting a comment found only in
        // comments leaves the count unchanged.
        if (commentMap.containsKey(commentId)) {
            commentMap.remove(commentId);
            allComments.clear();
            allComments.addAll(commentMap.values());
            --total;
        }
        refresh();
    }


    @Override
    public void onReported(int commentId) {
        NotificationPopup.showNotification(activity, "评论举报成功");
    }

    @Override
    public void openEditor(int targetId, String type, String title) {// 编辑评论
        switch (type) {
            case "thread":
                if (LoginGuard.checkLogin(activity, 4)) {
                    // Threads require the login check (code 4) and then open the comment editor
                    // with request code 101.
                    CommentEditActivity.startComment(activity, 101, type, targetId, null, title);
                }
                break;
            case "game": {
                // Games pass type 4 and collections type 3 to RatingActivity, both with request
                // code 10086.
                Intent intent = new Intent(activity, RatingActivity.class);
                intent.putExtra("id", targetId);
                intent.putExtra("isComment", true);
                intent.putExtra("title", title);
                intent.putExtra("type", 4);
                activity.startActivityForResult(intent, 10086);
                break;
            }
            case "collection": {
                Intent intent = new Intent(activity, RatingActivity.class);
                intent.putExtra("id", targetId);
                intent.putExtra("isComment", true);
                intent.putExtra("title", title);
                intent.putExtra("type", 3);
                activity.startActivityForResult(intent, 10086);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setLoadFinished(boolean finished) { // 设置刷新状态
        if (listener != null) {
            listener.onLoadFinished(finished);
        }
    }

    public void bindPresenter(CommentContract.CommentPresenter presenter) {
        this.presenter = presenter;
    }

    private void updateEmptyState() {
        // The footer appears only when both lists are empty or null, and the listener is then told
        // that the list is hidden.
        if (CollectionUtils.isEmpty(comments) && CollectionUtils.isEmpty(allComments)) {
            footer.setVisible(true);
            if (listener != null) {
                listener.onListVisibilityChanged(false);
            }
        } else {
            footer.setVisible(false);
            if (listener != null) {
                listener.onListVisibilityChanged(true);
            }
        }
    }

    private void refresh() {
        // Rebuilds every row from the current lists and summary, then updates the footer.
        adapter.setItems(buildItems(comments, allComments, ratingSummary));

        updateEmptyState();
    }

    /**
     * With comments [a,b] and allComments [c] the rows are [title 1, a, b, title 2, c]. An empty
     * or null list adds neither its title nor any rows.
     */
    List<CommentListAdapter3.CommentItem> buildItems(List<CommentInfo> comments, List<CommentInfo> allComments, GroupInfo groupInfo) {
        List<CommentListAdapter3.CommentItem> items = new ArrayList<>();
        if (!CollectionUtils.isEmpty(comments)) {

            // Title rows carry commentId -1 and no group info, so an id lookup does not match them
            // unless a comment's id is -1.
            items.add(new CommentListAdapter3.CommentItem(1, 1, null, -1, null));

            for (CommentInfo comment : comments) {
                items.add(new CommentListAdapter3.CommentItem(2, 1, comment, comment.id, groupInfo));
            }
        }

        if (!CollectionUtils.isEmpty(allComments)) {
            items.add(new CommentListAdapter3.CommentItem(1, 2, null, -1, null));
            for (CommentInfo comment : allComments) {
                items.add(new CommentListAdapter3.CommentItem(2, 2, comment, comment.id, groupInfo));
            }
        }
        return items;
    }

    /**
     * Finds the first row whose commentId matches, so when an id appears in both groups only the
     * group 1 row is replaced. The new row keeps the old type, group and groupInfo, and only that
     * position is redrawn.
     */
    private void replaceItem(CommentInfo comment) {
        int position = 0;
        boolean removed = false;
        List<CommentListAdapter3.CommentItem> items = adapter.getItems();
        for (CommentListAdapter3.CommentItem item : items) {
            if (item.commentId == comment.id) {
                removed = true;
                break;
            } else {
                ++position;
            }
        }
        if (removed) {
            CommentListAdapter3.CommentItem item = items.get(position);
            // Writes through adapter.items, the same list that getItems returned.
            adapter.items.set(position, new CommentListAdapter3.CommentItem(item.type, item.group, comment, comment.id, item.groupInfo));
            adapter.notifyItemChanged(position);
        }
    }
}
