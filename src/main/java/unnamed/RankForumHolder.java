/*
 * Shows one forum group as a ranked list row, with the same fields as the plain forum row. It adds
 * a "热度"-prefixed score and, for the top three ranks, a rank badge and a "NO." label. The
 * constructor finds the child views, sets the placeholder image and the badge tint once, and
 * installs a click handler that reports the most recently bound item. bind takes the zero-based
 * rank as its first extra argument.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

public class RankForumHolder extends BaseViewHolder2<GroupInfo2> {
    /**
     * Badge drawables indexed by zero-based rank, and the array's length of three decides which
     * ranks get a badge.
     */
    public static int[] RANK_ICONS = {R.drawable.icon_108x90_rank01, R.drawable.icon_108x90_rank02, R.drawable.icon_108x90_rank03};
    ItemClickListener listener;
    GroupInfo2 item;

    private SimpleDraweeView icon;
    private TextView nameView;
    private TextView descView;
    private TextView countView;
    private View hotGroup;
    private TextView hotView;
    public TextView rankView;
    private ImageView rankTagView;

    public RankForumHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        icon = (SimpleDraweeView) itemView.findViewById(com.netease.gamecenter.R.id.icon);
        nameView = (TextView) itemView.findViewById(R.id.name_textView);
        descView = (TextView) itemView.findViewById(R.id.desc_textView);
        countView = (TextView) itemView.findViewById(R.id.count_textView);
        hotGroup = itemView.findViewById(R.id.hot_group);
        hotView = (TextView) itemView.findViewById(R.id.hot_value);
        rankView = (TextView) itemView.findViewById(R.id.rank);
        rankTagView = (ImageView) itemView.findViewById(R.id.rank_tag);
        ImageUtils.setDefaultImage(icon);
        // Applied once here to the badge view, not again on each bind.
        ImageUtils.tintWithMask(rankTagView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RankForumHolder.this.listener != null) {
                    RankForumHolder.this.listener.onItemClick(v, item);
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
        String desc = String.format("%s帖子 · %s成员", StringUtils2.formatCount(this.item.postCount), StringUtils2.formatCount(this.item.population));
        countView.setText(desc);
        // For example, a score of 520 is shown as "热度520".
        hotView.setText("热度" + item.score);
        // Without an extra argument, the badge and rank text keep whatever an earlier bind set.
        if (param != null && param.length > 0) {
            // param[0] must be an Integer so it can unbox, and it must not be negative, because a
            // negative rank would index RANK_ICONS out of bounds.
            int rank = (int) param[0];
            // Only ranks 0 to 2 set the badge and the "NO." text, e.g. rank 0 shows "NO.1". For
            // any other rank, both views are cleared.
            if (rank < RANK_ICONS.length) {
                rankTagView.setImageResource(RANK_ICONS[rank]);
                rankView.setText("NO." + (rank + 1));
            } else {
                rankTagView.setImageDrawable(null);
                rankView.setText("");
            }
        }
    }
}
