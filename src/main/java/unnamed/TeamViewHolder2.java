/*
 * Group row holder that calls a TeamRecommendContract.Presenter directly instead of going through
 * listener actions. bind stores the group and its setting. Tapping the row opens the group page
 * with the provider's trace zone. Tapping the button may ask for an application reason, then calls
 * joinTeam and records a join trace.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.ypw.android.business.trace.TraceZone;

//组列表中item
public class TeamViewHolder2 extends RecyclerView.ViewHolder {

    SimpleDraweeView icon;
    TextView nameView;
    TextView threadNumView;
    TextView joinButton;

    GroupInfo2 item;
    /**
     * The setting from the last bind; both updateJoinButton and the join click check read it.
     */
    TeamSetting status;
    TeamRecommendContract.Presenter listener;
    TraceZoneProvider zoneProvider;

    public TeamViewHolder2(View itemView, final TeamRecommendContract.Presenter listener, TraceZoneProvider zoneProvider) {
        super(itemView);
        this.listener = listener;
        this.zoneProvider = zoneProvider;

        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        ImageUtils.tintWithMask(icon);
        nameView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.name);
        threadNumView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.thread_num);
        joinButton = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.join_btn);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // With no provider, the page is opened with a null zone.
                    TraceZone zone = TeamViewHolder2.this.zoneProvider == null ? null : TeamViewHolder2.this.zoneProvider.getZone();
                    TeamIndexActivity.startWithZone((Activity) v.getContext(), item.groupId, zone);
                }
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The login check runs last, so its prompt appears only for a bound, joinable
                // group that has a listener. Of the two codes that show the join label, only -2
                // passes this test; with -100 a tap does nothing.
                if (item != null && status != null && listener != null && status.memberType == -2 &&
                        LoginGuard.checkLogin((Activity) v.getContext(), 1)) {
                    // Verified groups ask for a reason first. joinTeam and the trace run only from
                    // the dialog callback, with the entered text.
                    if (item.verified) {
                        DialogUtils.showApplyDialog(v.getContext(), item.name, new ValueCallback<String>() {
                            @Override
                            public void accept(String s) {
                                listener.joinTeam(item.groupId, s);
                                TraceManager.getInstance().traceGroupJoin(item.groupId, 0);
                            }
                        });
                    } else {
                        // Unverified groups join at once with an empty reason.
                        listener.joinTeam(item.groupId, "");
                        TraceManager.getInstance().traceGroupJoin(item.groupId, 0);
                    }
                }
            }
        });
    }

    public void bind(GroupSetting gs) {
        if (gs != null) {
            // A GroupSetting without a group sets item to null, which turns off both click
            // handlers, but the button is still restyled from the setting.
            item = gs.group;
            if (item != null) {
                FrescoImageLoader.loadImage(icon, item.avatar);
                nameView.setText(item.name);
                // The raw count is shown, so 1234 appears as "1234", unlike the formatted count in
                // TeamRecommendViewHolder.
                threadNumView.setText(item.postCount + "");
            }
            status = gs.setting;
            updateJoinButton();
        }

    }

    /**
     * status must be non-null here; bind passes gs.setting straight through without checking it.
     */
    public void updateJoinButton() {
        Context context = joinButton.getContext();
        // Same state mapping as TeamRecommendViewHolder, with a longer join label.
        if (status.memberType == -2 || status.memberType == -100) {
            joinButton.setText("加入小组");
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
