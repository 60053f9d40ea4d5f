/*
 * Shows a RecyclerView list of users, each row with avatar, nickname, identity badge and an
 * optional follow control, and opens that user's profile screen on tap. setUsers replaces the list
 * and redraws every row, and each holder reads the adapter's filterType, source and showFollow
 * when binding. The holder also listens to the follow control's text so it can show or hide a
 * shadow view to match.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;

import java.util.List;

public class FollowListAdapter extends RecyclerView.Adapter {
    private List<User> users;
    private int filterType;
    private int source;
    private boolean showFollow;

    public FollowListAdapter(int filterType, int source, boolean showFollow) {
        this.filterType = filterType;
        this.source = source;
        this.showFollow = showFollow;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFollowViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createFollowViewHolder.
        bindFollowViewHolder((FollowViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding never runs before setUsers supplies data.
        return users == null ? 0 : users.size();
    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public FollowViewHolder createFollowViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false);
        return new FollowViewHolder(view);
    }

    public void bindFollowViewHolder(FollowViewHolder holder, int position) {
        User user = users.get(position);
        holder.bindUser(user);
    }

    class FollowViewHolder extends RecyclerView.ViewHolder implements FollowView.UpdateStateListener{
        int uid;
        private UserAvatarView avatarView;
        TextView nameView;
        FollowView followView;
        UserIdentityView identityView;
        View shadowView;

        FollowViewHolder(View itemView) {
            super(itemView);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.name);
            followView = (FollowView) itemView.findViewById(R.id.follow_view);
            identityView = (UserIdentityView) itemView.findViewById(R.id.uiv_identity_fans);
            shadowView = itemView.findViewById(R.id.view_shadow);
            // Registers this holder once, at creation, so onTextChanged fires for the follow
            // control across all later bindings of the row.
            followView.setOnUpdateState(this);
        }

        private void bindUser(User user) {
            // A null user leaves the row showing whatever a previous binding put there.
            if (user != null) {
                uid = user.id;
                nameView.setText(user.nickname);
                avatarView.setAvatarIdentity(user.avatar, user.identityType);
                if (showFollow) {
                    followView.setVisibility(View.VISIBLE);
                    // filterType 1 binds with bindWithSource and 2 with bindFromFriend; any other
                    // value leaves the control visible but not rebound.
                    if(filterType == 1) {
                        followView.bindWithSource(user, source);
                    } else if(filterType == 2) {
                        followView.bindFromFriend(user, source);
                    }
                } else {
                    followView.setVisibility(View.GONE);
                    // The shadow is hidden together with the follow control; when the control is
                    // shown, onTextChanged decides the shadow instead.
                    shadowView.setVisibility(View.GONE);
                }
                identityView.setValue(user.level, user.identityType, user.title);
                // The listener reads the uid field at click time, so after a recycled row is
                // rebound it opens the newest user's profile, passed as the "uid" extra.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), OtherUserActivity.class);
                        intent.putExtra("uid", uid);
                        v.getContext().startActivity(intent);
                    }
                });
            }
        }

        @Override
        public void onTextChanged(String text) {
            // Only the exact text "关注TA" shows the shadow and any other text hides it; a null text
            // would throw here.
            if (text.equals("关注TA")) {
                shadowView.setVisibility(View.VISIBLE);
            } else {
                shadowView.setVisibility(View.GONE);
            }
        }
    }
}
