/*
 * Serves one section of a vlayout DelegateAdapter as a flat list of CommentItem rows. Each row's
 * type picks the layout when holders are created: 1 is a title, 2 a comment, 3 a detail comment
 * and 4 a detail reply, and any other value also gets a title. The caller supplies the rows
 * through setItems and an action listener through setListener. The listener is handed to each
 * holder as it is created, so it must be set before rows are created. Compact mode affects only
 * the binding of title rows.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter3 extends DelegateAdapter.ListAdapterItem<RecyclerView.ViewHolder> {
    /**
     * Returned by onCreateLayoutHelper; when none has been set, a default with margins is created
     * lazily.
     */
    private LayoutHelper decoration;

    /**
     * One row. type is the view type; group marks which source list the row came from
     * (CommentListPresenter uses 1 and 2); commentId is -1 for title rows there.
     */
    public static class CommentItem {
        public int type;
        public int group;
        public CommentInfo comment;

        public int commentId;
        public GroupInfo groupInfo;

        public int relation;
        public int groupId;
        public int flags;
        public int flag = -1;
        public int displayMode;

        public String name;

        /**
         * Keeps the defaults: relation -2, null name, defaultFlags and displayMode 1. groupInfo
         * stays null and groupId stays 0.
         */
        public CommentItem(int type, int group, CommentInfo comment, int commentId, int flag) {
            this.relation = -2;
            this.name = null;
            this.flags = CommentConstants.defaultFlags;
            this.displayMode = 1;
            this.type = type;
            this.group = group;
            this.comment = comment;
            this.commentId = commentId;
            this.flag = flag;

        }

        public CommentItem(int type, int group, CommentInfo comment, int commentId, GroupInfo groupInfo) {
            this.relation = -2;
            this.name = null;
            this.flags = CommentConstants.defaultFlags;
            this.displayMode = 1;
            this.type = type;
            this.group = group;
            this.comment = comment;
            this.commentId = commentId;
            this.groupInfo = groupInfo;
            // The defaults set above are overwritten from CommentUtils using the comment and
            // groupInfo. displayMode stays 1 when groupInfo is null.
            this.groupId = groupInfo == null ? 0 : groupInfo.gid;

            this.relation = CommentUtils.checkUserRelation(comment, groupInfo);
            this.name = CommentUtils.getNameByType(groupInfo, relation);
            this.flags = CommentUtils.getFlags(groupInfo, relation, CommentConstants.defaultFlags);
            if (groupInfo != null) {
                this.displayMode = groupInfo.displayMode;
            }
        }
    }

    /**
     * CommentListPresenter writes replacement rows straight into this list, which is the same list
     * object passed to setItems.
     */
    List<CommentItem> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Title row; it is also the fallback in the default case below.
            case 1: { // 标题
                View sortView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_comment_title, parent, false);
                holder = new SortHeaderViewHolder(sortView, listener);
            }
            break;
            case 2: { // 评论
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_comment, parent, false);
                holder = new RichCommentViewHolder(view, listener);
            }
            break;
            case 3: { // 详情页评论
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_detail_comment, parent, false);
                holder = new ImageCommentViewHolder(view, listener);
            }
            break;
            case 4: { // 详情页回复
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_detail_reply, parent, false);
                holder = new TextCommentViewHolder(view, listener);
            }
            break;
            default: {
                View sortView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_comment_title, parent, false);
                holder = new SortHeaderViewHolder(sortView, listener);
            }
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentItem item = items.get(position);
        // Titles are bound with the compact flag and comment holders with hideLine. A holder of
        // any other class gets no bind call.
        if (holder instanceof SortHeaderViewHolder) {
            ((SortHeaderViewHolder) holder).bind(item, compact);
        } else if (holder instanceof CommentViewHolder) {
            // hideLine is true for the last row or when the next row is not a title. For example,
            // with [title, a, b, title, c], a hides its line, b shows it, and c hides it as the
            // last row.
            boolean hideLine = (position + 1 >= items.size()) || (items.get(position + 1).type != 1);
            ((CommentViewHolder) holder).bind(item, hideLine);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public void setItems(List<CommentItem> items) {
        // Stores the caller's list itself, without copying, and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<CommentItem> getItems() {
        return items;
    }

    private CommentViewHolder.CommentActionListener listener;

    public void setListener(CommentViewHolder.CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Read only when title rows are bound; the setter redraws all rows so that titles pick up the
     * change.
     */
    private boolean compact = false; // 精简模式

    public void setCompactMode(boolean compact) {
        this.compact = compact;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Builds a 16dp left and right margin helper only when setDecoration has not supplied one.
        // CommentListPresenter supplies its own in its constructor.
        if (decoration == null) {
            DefaultLayoutRegistry style = new DefaultLayoutRegistry();
            style.setMargin(DensityUtil.dpToPx(16), 0,
                    DensityUtil.dpToPx(16), 0);
            decoration = style;
        }
        return decoration;
    }

    public void setDecoration(LayoutHelper decoration) {
        this.decoration = decoration;
    }
}
