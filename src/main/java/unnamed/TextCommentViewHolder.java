/*
 * Comment row with a plain TextView body. When the comment replies to someone, the text starts
 * with "回复@name " and the "@name" part is coloured.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;

public class TextCommentViewHolder extends CommentViewHolder {

    private TextView textView;

    public TextCommentViewHolder(View itemView, CommentActionListener listener) {
        super(itemView, listener);
        textView = (TextView) itemView.findViewById(R.id.detail);

        textView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void bind(final CommentListAdapter3.CommentItem item, boolean hideReplies) {
        super.bind(item, hideReplies);

        // Empty content clears the text, so no reply prefix is shown either.
        if (!TextUtils.isEmpty(item.comment.getContent())) {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            User replyUser = item.comment.replyUser;
            if (replyUser == null && item.comment.replyComment != null) {
                replyUser = item.comment.replyComment.user;
            }
            if (replyUser != null) {
                builder.append("回复@").append(replyUser.nickname).append(" ");

                int color = textView.getResources().getColor(R.color.ColorTextSub);
                // The span skips the two leading characters and excludes the trailing space. For a
                // name "Bo", the prefix "回复@Bo " has length 6, and the span 2 to 5 covers "@Bo".
                builder.setSpan(new ForegroundColorSpan(color), 2, builder.length() - 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            }
            builder.append(item.comment.getContent());
            textView.setText(builder);
        } else {
            textView.setText("");
        }
        // A tap on the body reports onCommentClick, the same callback as a tap on the header
        // layout.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(item);
            }
        });
    }
}
