/*
 * Holder for one card in the horizontal user strip. bind shows the nickname, the avatar with its
 * identity badge, the level and title, and a follow control. A tap opens that user's page, tagged
 * with the zone from the provider.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.ypw.android.business.trace.TraceZone;

//推荐用户里面的item
public class UserItemViewHolder extends RecyclerView.ViewHolder {

    private UserAvatarView avatarView;
    private TextView nameView;
    private UserIdentityView identityView;
    private FollowView followView;

    /**
     * The last user bound; a tap does nothing while it is null.
     */
    private User user;
    private TraceZoneProvider zoneProvider;

    public UserItemViewHolder(View itemView, TraceZoneProvider zoneProvider) {
        super(itemView);
        this.zoneProvider = zoneProvider;

        avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
        nameView = (TextView) itemView.findViewById(R.id.name);
        identityView = (UserIdentityView) itemView.findViewById(R.id.user_identity_recommend);
        followView = (FollowView) itemView.findViewById(R.id.follow_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    // With no provider, the user page is opened with a null zone.
                    TraceZone zone = UserItemViewHolder.this.zoneProvider == null ? null : UserItemViewHolder.this.zoneProvider.getZone();
                    OtherUserActivity.start(v.getContext(), user.id, zone);
                }
            }
        });
    }

    public void bind(User user) {
        this.user = user;
        // A null user leaves the views with their previous content.
        if (user != null) {
            nameView.setText(user.nickname);
            avatarView.setAvatarIdentity(user.avatar, user.identityType);
            identityView.setValue(user.level, user.identityType, user.title);
            followView.bindWithSource(user, 0);
        }
    }
}
