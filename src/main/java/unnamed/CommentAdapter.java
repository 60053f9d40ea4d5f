/*
 * Shows at most three comments as colored note cards in a RecyclerView. setComments replaces the
 * list and asks for a full rebind. Each bound row takes a note background and a dashed divider
 * color from two parallel three-entry tables. Both tables use the same index, a random offset
 * fixed at construction plus the row position, so the colors begin at a random point and
 * neighboring rows differ.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.UserAvatarView;

import java.util.List;
import java.util.Random;

public class CommentAdapter extends RecyclerView.Adapter {
    private List<CommentInfo> comments;
    /**
     * The two tables are parallel: the same index gives a note background and its matching dash
     * color, so their order must stay aligned.
     */
    private static final int[] noteDrawables = {R.drawable.note_red, R.drawable.note_green, R.drawable.note_yellow};
    private static final int[] dashColors = {R.color.ColorDashLineRed, R.color.ColorDashLineGreen, R.color.ColorDashLineYellow};

    private int offset = 0;

    public CommentAdapter() {
        // The offset is 0 to 9. For example, offset 7 at position 1 gives 8 % 3 = 2, the third
        // note and the third dash color.
        offset = new Random().nextInt(10);
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentHolder((CommentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        int size = comments == null ? 0 : comments.size();
        // A null list shows no rows, and a longer list is cut to its first three.
        return Math.min(size, 3);
    }

    public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
        View item = View.inflate(parent.getContext(), R.layout.item_recommend_comment, null);
        return new CommentViewHolder(item);
    }

    public void bindCommentHolder(CommentViewHolder holder, int position) {
        CommentInfo comment = comments.get(position);
        if (comment != null) {
            // When there is no user, the avatar is null and the identity type is 0.
            String avatar = comment.user == null ? null : comment.user.avatar;
            int identityType = comment.user == null ? 0 : comment.user.identityType;
            holder.avatarView.setAvatarIdentity(avatar, identityType);
            holder.contentText.setText(comment.getContent());
            holder.itemGroup.setBackgroundResource(noteDrawables[(offset + position) % 3]);

            // mutate() gives this row its own drawable state, so restyling the stroke does not
            // recolor other views built from the same resource; the casts need the divider
            // background to be a RotateDrawable wrapping a GradientDrawable.
            RotateDrawable rotateDrawable = (RotateDrawable) holder.divider.getBackground().mutate();
            GradientDrawable drawable = (GradientDrawable) rotateDrawable.getDrawable().mutate();

            int color = holder.itemGroup.getResources().getColor(dashColors[(offset + position) % 3]);
            // The stroke is 1dp wide, with 9px dashes and 6px gaps.
            drawable.setStroke(DensityUtil.dpToPx(1), color, 9, 6);
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private UserAvatarView avatarView;
        public View divider;
        public TextView contentText;
        public View itemGroup;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            divider = itemView.findViewById(R.id.divider);
            contentText = (TextView) itemView.findViewById(R.id.content);
            itemGroup = itemView.findViewById(R.id.item_group);
        }
    }
}
