/*
 * List adapter for a user's comments. Rows are inflated from item_user_comment1 as
 * CommentViewHolder2, and every row shares one click listener that opens the comment detail
 * screen. The layout helper is built once, with 16 dp spacing and the card background color read
 * from the activity's resources in the constructor.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.detail.CommentDetailActivity;
import com.netease.gamecenter.domain.model.CommentInfo;

public class CommentAdapter3 extends ListItemAdapter {

    private LayoutHelper decoration;
    private int backgroundColor;

    private ItemClickListener2<CommentInfo> itemClickListener = new ItemClickListener2<CommentInfo>() {
        @Override
        public void onItemClick(View view, CommentInfo item, Object... param) {
            // A reply opens the detail of the comment it answers, and a top-level comment (one
            // with no replyComment) opens itself; the tapped comment's extra is passed in either
            // case.
            CommentInfo replyComment = item.replyComment;
            if (replyComment == null) replyComment = item;
            CommentDetailActivity.start(view.getContext(), replyComment, item.extra);
        }
    };

    public CommentAdapter3(Activity activity) {

        backgroundColor = activity.getResources().getColor(R.color.ColorBgCard);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentHolder((CommentViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Spacing and color are applied only on first creation; later calls return the cached
        // helper unchanged.
        if (decoration == null) {
            decoration = new DefaultLayoutRegistry();
            ((DefaultLayoutRegistry)decoration).setSpacing(DensityUtil.dp2px(16));
            ((DefaultLayoutRegistry)decoration).setBackgroundColor(backgroundColor);
        }
        return decoration;
    }

    public CommentViewHolder2 createCommentHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_comment1, parent, false);
        return new CommentViewHolder2(view, itemClickListener);
    }

    public void bindCommentHolder(CommentViewHolder2 holder, int position) {
        // Assumes items holds CommentInfo entries; the holder's bind accepts a null comment.
        CommentInfo comment = (CommentInfo) items.get(position);
        holder.bind(comment);
    }
}
