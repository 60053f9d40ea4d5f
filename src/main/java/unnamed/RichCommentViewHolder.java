/*
 * Comment row with a rich-text body and an inline preview of at most three replies. Each reply is
 * a TextView built in code from the replier's name, an optional reply target and the content. A
 * "more" line appears when the comment's replyCount exceeds three.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.richwidget.widget.RichView;

import java.util.List;

public class RichCommentViewHolder extends CommentViewHolder {

    private RichView richView;

    private View replyLayout;
    private LinearLayout replyContainer;
    private TextView moreRepliesText;

    public RichCommentViewHolder(View itemView, CommentActionListener listener) {
        super(itemView, listener);
        richView = (RichView) itemView.findViewById(R.id.detail);
        replyLayout = itemView.findViewById(R.id.layout3);
        replyContainer = (LinearLayout) itemView.findViewById(R.id.container);
        moreRepliesText = (TextView) itemView.findViewById(R.id.textView1);

        // A long press on the body opens the shared comment menu.
        richView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void bind(final CommentListAdapter3.CommentItem item, boolean hideReplies) {
        super.bind(item, hideReplies);

        richView.setTextColor(richView.getContext().getResources().getColor(R.color.ColorBody));
        richView.setTextSize(richView.getResources().getDimension(R.dimen.SizeD));
        richView.setContent(item.comment);

        bindReplies(item.comment);
    }

    /**
     * When replies is null or empty, the whole reply block is hidden.
     */
    private void bindReplies(CommentInfo comment) {
        List<CommentInfo> replies = comment.replies;
        if (replies != null && !replies.isEmpty()) {

            replyLayout.setVisibility(View.VISIBLE);
            // The row is recycled, so reply views from the previous bind are removed before new
            // ones are added.
            replyContainer.removeAllViews();
            for (int i = 0; i < replies.size(); i++) {

                // Caps the preview at three. With five replies, only indices 0 to 2 are shown.
                if (i >= 3) {
                    break;
                }
                final CommentInfo reply = replies.get(i);
                TextView tv = new TextView(replyContainer.getContext());
                tv.setTextColor(replyContainer.getContext().getResources().getColor(R.color.ColorWeak));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        replyContainer.getContext().getResources().getDimension(R.dimen.SizeC));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only rows after the first get the 2dp top margin.
                if (i != 0) {
                    params.topMargin = DisplayUtils.dipToPx(2.0F);
                }
                tv.setText(buildReplyText(reply));
                tv.setLayoutParams(params);
                replyContainer.addView(tv);
            }

            // Uses the server's replyCount, not the number of replies received. For example,
            // replyCount 8 with three replies present shows the text with 8.
            if (comment.replyCount > 3) {
                moreRepliesText.setVisibility(View.VISIBLE);
                moreRepliesText.setText("查看全部" + comment.replyCount + "条评论");
            } else {
                moreRepliesText.setVisibility(View.GONE);
            }
        } else {
            replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The target user comes from replyUser, falling back to the user of replyComment. For example,
     * nickname A, target B and content "hi" build "A: 回复@B hi". Without a target the result is "A:
     * hi" with two spaces.
     */
    private String buildReplyText(CommentInfo comment) {
        String text = comment.user.nickname + ": ";
        User replyUser = comment.replyUser;
        if (replyUser == null && comment.replyComment != null) {
            replyUser = comment.replyComment.user;
        }
        if (replyUser != null) {
            text += "回复";
            text += ("@" + replyUser.nickname);
        }
        text += (" " + comment.getContent());

        return text;
    }
}
