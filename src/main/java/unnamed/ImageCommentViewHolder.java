/*
 * Comment row with a rich-text body and an optional link card. The card shows an icon and a name
 * and, when tapped, opens the comment's extra uri through UriRouter.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.richwidget.widget.RichView;

public class ImageCommentViewHolder extends CommentViewHolder {

    private RichView richView;

    private View linkLayout;
    private SimpleDraweeView imageView;
    private TextView linkTitleText;

    public ImageCommentViewHolder(View itemView, CommentActionListener listener) {
        super(itemView, listener);
        richView = (RichView) itemView.findViewById(R.id.detail);
        linkLayout = itemView.findViewById(R.id.layout3);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
        linkTitleText = (TextView) itemView.findViewById(R.id.textView1);

        // A long press on the body opens the same menu as the rest of the row.
        richView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void bind(final CommentListAdapter3.CommentItem item, boolean hideReplies) {
        super.bind(item, hideReplies);

        richView.setTextColor(richView.getContext().getResources().getColor(R.color.ColorBody));
        richView.setTextSize(richView.getResources().getDimension(R.dimen.SizeD));
        richView.setContent(item.comment);


        // The card is hidden when extra, its icon or the icon URL is null. The click listener is
        // cleared so a recycled row does not keep the previous comment's link.
        if (item.comment.extra == null || item.comment.extra.icon == null || item.comment.extra.icon.getUrl() == null) {
            linkLayout.setVisibility(View.GONE);
            linkLayout.setOnClickListener(null);
        } else {
            linkLayout.setVisibility(View.VISIBLE);

            linkTitleText.setText(item.comment.extra.name);
            FrescoImageLoader.loadImage(imageView, item.comment.extra.icon.getUrl());
            // Copied to a final local for the click listener. The cast below requires the row's
            // context to be an Activity.
            final String uri = item.comment.extra.uri;
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriRouter.openUri((Activity) v.getContext(), uri);
                }
            });
        }
    }
}
