/*
 * Row view for one comment. bind stores the comment, loads the author's avatar and nickname, and
 * builds the detail text from an optional reply prefix followed by the comment text. A tap on the
 * row sends the stored comment to the listener.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;

public class CommentViewHolder2 extends BaseViewHolder2<CommentInfo> {

    private ItemClickListener2<CommentInfo> clickListener;

    private SimpleDraweeView avatarView;    // 用户头像
    private TextView nameView;              // 用户昵称
    private TextView detailView;     // 回复@xxx： 楼主真帅


    private CommentInfo comment;


    public CommentViewHolder2(View itemView, ItemClickListener2<CommentInfo> clickListener) {
        super(itemView);

        this.clickListener = clickListener;

        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        ImageUtils.tintBackground(avatarView);
        nameView = (TextView) itemView.findViewById(R.id.user_name);
        detailView = (TextView) itemView.findViewById(R.id.detail);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentViewHolder2.this.clickListener != null) {
                    CommentViewHolder2.this.clickListener.onItemClick(v, comment);
                }
            }
        });

    }

    @Override
    public void bind(CommentInfo comment, Object... param) {

        this.comment = comment;
        // A null comment leaves the views showing whatever the previous bind put there.
        if (comment == null) return;

        // With no user, the avatar and name keep the values from the row's previous bind.
        if (comment.user != null) {
            FrescoImageLoader.loadImage(avatarView, comment.user.avatar);
            nameView.setText(comment.user.nickname);
        }

        User replyUser = comment.replyUser;
        // The reply target comes from replyUser first and otherwise from the author of
        // replyComment; with neither, no prefix is added. For example, a reply to nickname Ann
        // with text Hi gives 回复@Ann Hi.
        if (replyUser == null && comment.replyComment != null) {
            replyUser = comment.replyComment.user;
        }
        String replyInfo = "";
        if (replyUser != null) {
            replyInfo = "回复@" + replyUser.nickname + " ";
        }
        replyInfo += comment.comment;
        detailView.setText(replyInfo);
    }
}
