/*
 * Shows one forum group in a list row: its icon, name, intro, a line of formatted post and member
 * counts, and its score. The constructor looks up the child views once and installs a click
 * handler. bind fills the views from the item and stores it, so a click reports whichever item was
 * bound last.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

public class ForumItemHolder extends BaseViewHolder2<GroupInfo2> {
    /**
     * May be null, in which case clicks are ignored.
     */
    ItemClickListener listener;
    /**
     * Null until bind runs, so a click before any bind passes null to the listener.
     */
    GroupInfo2 item;

    private SimpleDraweeView icon;
    private TextView nameView;
    private TextView descView;
    private TextView countView;
    private View hotGroup;
    private TextView hotView;

    public ForumItemHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.name_textView);
        descView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.desc_textView);
        countView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.count_textView);
        hotGroup = itemView.findViewById(com.netease.gamecenter.R.id.hot_group);
        hotView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.hot_value);
        // Placeholder shown until bind loads the group's avatar.
        ImageUtils.setDefaultImage(icon);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ForumItemHolder.this.listener != null) {
                    ForumItemHolder.this.listener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public void bind(GroupInfo2 item, Object... param) {
        this.item = item;
        ImageUtils.loadImage(icon, this.item.avatar);
        nameView.setText(this.item.name);
        descView.setText(this.item.intro);
        // Builds text of the form "<posts>帖子 · <members>成员" from the two counts after each is
        // passed through formatCount.
        String desc = String.format("%s帖子 · %s成员", StringUtils2.formatCount(this.item.postCount), StringUtils2.formatCount(this.item.population));
        countView.setText(desc);
        // Concatenating with an empty string gives the score's plain text form.
        hotView.setText(item.score + "");
    }
}
