/*
 * Draws one recommended group cell: avatar, name, formatted post count, and a join button whose
 * label and style follow the membership type. Taps on the cell and on the button are passed to the
 * TeamActions callbacks together with the currently bound item. updateJoinButton is public, so the
 * button can be restyled without a full bind.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

import rx.functions.Action2;

public class TeamViewHolder extends BaseViewHolder2<GroupSetting> {

    private SimpleDraweeView avatar;
    private TextView nameView;
    private TextView threadNumView;
    private TextView joinButton;
    private TeamActions listeners;
    private GroupSetting item;

    public TeamViewHolder(View itemView, TeamActions listeners) {
        super(itemView);
        this.listeners = listeners;
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        // Applied once per holder, not on every bind.
        ImageUtils.tintWithMask(avatar);
        nameView = (TextView) itemView.findViewById(R.id.name);
        threadNumView = (TextView) itemView.findViewById(R.id.thread_num);
        joinButton = (TextView) itemView.findViewById(R.id.join_btn);
        // Both listeners are set once and read item at tap time, so they follow rebinding; a
        // missing callback makes the tap do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TeamViewHolder.this.listeners != null && TeamViewHolder.this.listeners.teamAction != null) {
                    TeamViewHolder.this.listeners.teamAction.call(item, v);
                }
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TeamViewHolder.this.listeners != null && TeamViewHolder.this.listeners.joinAction != null) {
                    TeamViewHolder.this.listeners.joinAction.call(item, v);
                }
            }
        });
    }

    @Override
    public void bind(GroupSetting item, Object... param) {
        // The item is stored even when it is null or has no group. Taps then pass that item, and
        // the views keep their previous content.
        this.item = item;
        if (item == null || item.group == null) return;
        GroupInfo2 teamInfo = item.group;
        ImageUtils.loadImage(avatar, teamInfo.avatar);
        nameView.setText(teamInfo.name);
        String content = String.format("帖子 %s", StringUtils2.formatCount(teamInfo.postCount));
        threadNumView.setText(content);

        updateJoinButton();
    }

    /**
     * Both callbacks receive the bound item and the tapped view; either may be left null.
     */
    public static class TeamActions {
        public Action2<GroupSetting, View> joinAction;
        public Action2<GroupSetting, View> teamAction;
    }

    /**
     * Reads the stored item, so bind must have run first; a null setting leaves the button
     * untouched. memberType -2 or -100 shows the "join" label in filled style, -1 shows the "under
     * review" label outlined, and any other value shows the "joined" label outlined.
     */
    public void updateJoinButton() {
        Context context = joinButton.getContext();
        TeamSetting setting = item.setting;
        if (setting != null) {
            if (setting.memberType == -2 || setting.memberType == -100) {
                joinButton.setText("加入");
                joinButton.setTextColor(context.getResources().getColor(R.color.ColorTextLight));
                joinButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_color_8_radius_2dp));
            } else if (setting.memberType == -1) {
                joinButton.setText("审核中");
                joinButton.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
                joinButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_empty_color_8_radius_2dp));
            } else {
                joinButton.setText("已加入");
                joinButton.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
                joinButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_empty_color_8_radius_2dp));
            }
        }
    }

    public static int getLayoutId() {
        return R.layout.item_recommend_team;
    }
}
