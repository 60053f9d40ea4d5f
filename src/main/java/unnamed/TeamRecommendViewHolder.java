/*
 * Card holder for one recommended group. bind fills the icon, name, intro, a line with post and
 * member counts, an open-group tag and a join button styled by membership state. Taps on the card
 * and on the button are forwarded, with the bound GroupSetting, to the optional actions in
 * TeamListeners, which the holder reads at tap time.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

import rx.functions.Action2;

//组列表中的每个item
public class TeamRecommendViewHolder extends BaseViewHolder2<GroupSetting> {

    private SimpleDraweeView icon;
    private TextView nameView;
    private TextView descView;
    private TextView countView;
    private TextView joinButton;
    private TextView tagView;

    /**
     * The last value passed to bind, which may be null; the click handlers pass this on.
     */
    GroupSetting item;
    TeamListeners listeners;

    /**
     * Either action may be left null, and the holder then ignores that kind of tap.
     */
    public static class TeamListeners {
        public Action2<GroupSetting, View> onJoinClick;//加入点击
        public Action2<GroupSetting, View> onItemClick;//整个item点击
    }


    public TeamRecommendViewHolder(View itemView, TeamListeners listeners) {
        super(itemView);
        this.listeners = listeners;

        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.name_textView);
        descView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.desc_textView);
        countView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.count_textView);
        joinButton = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.join_btn);
        tagView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.tag_textView);

        ImageUtils.tintWithMask(icon);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on every tap, so actions can be set after construction. Before
                // the first bind, item is null and is passed on as null.
                if (TeamRecommendViewHolder.this.listeners != null && TeamRecommendViewHolder.this.listeners.onItemClick != null) {
                    TeamRecommendViewHolder.this.listeners.onItemClick.call(item, v);
                }
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TeamRecommendViewHolder.this.listeners != null && TeamRecommendViewHolder.this.listeners.onJoinClick != null) {
                    TeamRecommendViewHolder.this.listeners.onJoinClick.call(item, v);
                }
            }
        });

    }

    @Override
    public void bind(GroupSetting gs, Object... args) {
        // item is stored before the null check, so a null GroupSetting, or one with no group,
        // leaves the old texts and image on screen while clicks pass the new value.
        item = gs;
        if (item != null && item.group != null) {
            GroupInfo2 g = item.group;
            ImageUtils.loadImage(icon, g.avatar);
            nameView.setText(g.name);
            descView.setText(g.intro);
            // Both counts are run through StringUtils2.formatCount before they are joined into the
            // posts · members line.
            String count = String.format("%s帖子 · %s成员", StringUtils2.formatCount(g.postCount), StringUtils2.formatCount(g.population));
            countView.setText(count);
            // The tag is shown only when the group reports an open type.
            if (g.isOpenType()) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            updateJoinButton();
        }
    }

    /**
     * item must be non-null, which bind ensures before calling this. A null setting leaves the
     * button as it was.
     */
    public void updateJoinButton() {
        Context context = joinButton.getContext();
        TeamSetting status = item.setting;
        if (null != status) {
            // -2 and -100 show the join label, and -1 shows the pending label. Every other value,
            // including the 0 set after a successful request, shows the joined label. Pending and
            // joined use the same outlined background.
            if (status.memberType == -2 || status.memberType == -100) {
                joinButton.setText("加入");
                joinButton.setTextColor(context.getResources().getColor(com.netease.gamecenter.R.color.ColorTextLight));
                joinButton.setBackgroundDrawable(context.getResources().getDrawable(com.netease.gamecenter.R.drawable.shape_color_8_radius_2dp));
            } else if (status.memberType == -1) {
                joinButton.setText("审核中");
                joinButton.setTextColor(context.getResources().getColor(com.netease.gamecenter.R.color.ColorTextStrong));
                joinButton.setBackgroundDrawable(context.getResources().getDrawable(com.netease.gamecenter.R.drawable.shape_empty_color_8_radius_2dp));
            } else {
                joinButton.setText("已加入");
                joinButton.setTextColor(context.getResources().getColor(com.netease.gamecenter.R.color.ColorTextStrong));
                joinButton.setBackgroundDrawable(context.getResources().getDrawable(com.netease.gamecenter.R.drawable.shape_empty_color_8_radius_2dp));
            }
        }
    }
}
